/*
 * Reads and writes named settings held as Property rows, looked up by key through JPA. Reads fall
 * back to the string default in PropKey when the row is missing or unreadable, while writes expect
 * the row to exist already. The class-level @Transactional runs each public method in a Spring
 * transaction.
 */
package com.dalveza.dao;

import com.dalveza.domain.Property;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.jboss.logging.Logger;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Repository
public class PropertiesDao implements PropertiesDaoInterface {

    private static final Logger LOGGER = Logger.getLogger(PropertiesDao.class);

    /**
     * Pairs a stored key with its default; defaults are strings and are parsed the same way as
     * stored values.
     */
    public enum PropKey {
        INPUT_LOCATION_WATCHER_POLL_INTERVAL("inputLocationWatcherPollInterval", "10");

        private String key;
        private String defaultValue;

        private PropKey(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String getKey() {
            return key;
        }

        public String getDefaultValue() {
            return defaultValue;
        }
    }

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * getSingleResult throws rather than returning null when zero or several rows match the key.
     */
    private Property getKey(String key) {
        Query query = entityManager.createQuery("FROM Property WHERE key = :key");
        query.setParameter("key", key);
        return (Property) query.getSingleResult();
    }

    @Override
    public int getInputLocationWatcherPollInterval() {
        try {
            Property property = getKey(PropKey.INPUT_LOCATION_WATCHER_POLL_INTERVAL.getKey());
            if (property != null) {
                return Integer.valueOf(property.getValue());
            }
        } catch (Exception e) {
            // No row, duplicate rows or a value that is not an integer all end up here and fall
            // through to the default, so a stored "abc" yields 10.
            LOGGER.warn("Could not retrieve input location watcher poll interval from the database, using default value. " + e);
        }

        return Integer.valueOf(PropKey.INPUT_LOCATION_WATCHER_POLL_INTERVAL.defaultValue);
    }

    @Override
    public String setInputLocationWatcherPollInterval(String interval) {
        // There is no catch here, so a missing row makes getKey throw; the value is stored
        // unparsed.
        Property property = getKey(PropKey.INPUT_LOCATION_WATCHER_POLL_INTERVAL.getKey());
        property.setValue(interval);
        entityManager.merge(property);
        LOGGER.info("Setting input location watcher poll interval to: " + interval);
        return "Set polling interval to: " + interval;
    }

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }
}
