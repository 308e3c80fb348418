/*
 * Transactional JPA repository for Location entities, each tied to one Instance. It saves
 * locations against an instance id, finds them by path, type, instance id or instance port, and
 * resolves which instance owns a given input location. Single-result lookups turn an empty result
 * into LocationDoesNotExistException, whose message names the search key. List lookups return an
 * empty list instead.
 */
package com.dalveza.dao;

import com.dalveza.domain.Instance;
import com.dalveza.domain.Location;
import com.dalveza.domain.LocationType;
import com.dalveza.exception.LocationDoesNotExistException;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Repository
public class LocationDao implements LocationDaoInterface {

    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public void saveLocation(Location location, Long idsInstanceId) {
        // find returns null for an unknown instance id, and the location is then persisted with no
        // instance attached.
        Instance foundInstance = entityManager.find(Instance.class, idsInstanceId);
        location.setIdsInstance(foundInstance);
        entityManager.persist(location);
    }

    @Override
    public Location findLocationByPath(String path) throws LocationDoesNotExistException {
        // Matches on path alone, across every location type.
        Query query = entityManager.createQuery("SELECT l FROM Location l WHERE l.locationPath = :path");
        query.setParameter("path", path);
        try {
            return (Location) query.getSingleResult();
        } catch (NoResultException nre) {
            throw new LocationDoesNotExistException(path);
        }
    }

    @Override
    public List<Location> findAllLocationsByType(LocationType type) {
        Query query = entityManager.createQuery("SELECT l FROM Location l WHERE l.locationType = :type");
        query.setParameter("type", type);
        // An unmatched type returns an empty list, not an exception.
        List<Location> locations = query.getResultList();
        return locations;
    }

    @Override
    public List<Location> findAllLocations() {
        Query query = entityManager.createQuery("SELECT l FROM Location l");
        List<Location> locations = query.getResultList();

        return locations;
    }

    @Override
    public List<Location> findLocationsForInstance(Long idsInstanceId) {
        // Navigates the instance relation by its id, so locations with no instance never match.
        Query query = entityManager.createQuery("SELECT l FROM Location l WHERE l.idsInstance.instanceId = :id");
        query.setParameter("id",idsInstanceId);
        List<Location> locations = query.getResultList();
        return locations;
    }

    @Override
    public Location findLocationByTypeAndPort(LocationType type, int port) throws LocationDoesNotExistException {
        // Both conditions must hold, so at most one location of a given type is expected per
        // instance port. Several such locations would raise NonUniqueResultException.
        Query query = entityManager.createQuery("SELECT l FROM Location l WHERE l.locationType = :type AND l.idsInstance.port = :port");
        query.setParameter("port", port);
        query.setParameter("type", type);
        try {
            return (Location) query.getSingleResult();
        } catch(NoResultException nre) {
            throw new LocationDoesNotExistException("LocationType: " + type + ", port: " + port);
        }
    }

    @Override
    public Instance findIdsInstanceForInputLocationPath(String inputLocationPath) throws LocationDoesNotExistException {
        // Only INPUT locations count here, so a path registered under another type is treated as
        // missing.
        Location location = findLocationByPathAndType(inputLocationPath, LocationType.INPUT);
        return location.getIdsInstance();
    }

    /**
     * The path must match exactly together with the given type.
     */
    private Location findLocationByPathAndType(String inputLocationPath, LocationType locationType) throws LocationDoesNotExistException {
        Query query = entityManager.createQuery("SELECT l FROM Location l WHERE l.locationPath = :path AND l.locationType = :type");
        query.setParameter("path", inputLocationPath);
        query.setParameter("type", locationType);
        try {
            return (Location) query.getSingleResult();
        } catch(NoResultException nre) {
            throw new LocationDoesNotExistException("Input location path: " + inputLocationPath);
        }
    }

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }
}
