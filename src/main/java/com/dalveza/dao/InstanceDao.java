/*
 * Looks up Instance entities inside transactions, translating "no match" from the EntityManager
 * into InstanceNotFoundException so callers never receive null. findInstance chooses the lookup
 * key from the probe object it is given.
 */
package com.dalveza.dao;

import com.dalveza.domain.Instance;
import com.dalveza.exception.InstanceNotFoundException;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 *
 * The purpose of this class is to provide a way to persist and retrieve instances
 * of the Instance class from the database.
 * Methods within this class should always return an Instance (never null).
 *
 */
@Transactional
@Repository
public class InstanceDao implements InstanceDaoInterface {

    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public Instance findInstance(Instance instance) throws InstanceNotFoundException {
        // The primary key wins when present, and the port is used only when the id is null. For
        // example, a probe with id 5 and port 9000 is found by id 5 alone.
        if(instance.getInstanceId() != null) {
            return findInstanceById(instance.getInstanceId());
        }
        return findInstanceByPort(instance.getPort());
    }

    private Instance findInstanceById(Long instanceId) throws InstanceNotFoundException {
        Instance instance = entityManager.find(Instance.class, instanceId);
        // EntityManager.find returns null for a missing key rather than throwing, hence the
        // explicit check.
        if(instance == null) {
            throw new InstanceNotFoundException();
        }
        return instance;
    }

    @Override
    public Instance findInstanceByPort(Integer port) throws InstanceNotFoundException{
        Query query = entityManager.createQuery("SELECT i FROM Instance i WHERE i.port = :port");
        query.setParameter("port", port);
        try {
            // More than one instance on the same port would raise NonUniqueResultException, which
            // is not translated.
            return (Instance) query.getSingleResult();
        } catch (NoResultException nre) {
            throw new InstanceNotFoundException();
        }
    }

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

}
