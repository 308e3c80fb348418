/*
 * Keeps the single Orchestrator record in the database inside transactions: it reads it as the
 * only row, saves it by persist or merge, and deletes it. retrieveOrchestrator relies on there
 * being at most one row. removeOrchestrator reuses that lookup and turns a missing orchestrator
 * into a null return instead of an exception.
 */
package com.dalveza.dao;

import com.dalveza.domain.Orchestrator;
import com.dalveza.exception.OrchestratorNotFoundException;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.jboss.logging.Logger;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 *
 * Performs the work of adding the orchestrator, removing it, and retrieving it.
 * Currently there is a limit of one orchestrator.
 * If the request to save has no id, it will be persisted, otherwise it will be merged.
 * This allows for the orchestrator to be updated
 *
 */
@Transactional
@Repository
public class OrchestratorDao implements OrchestratorDaoInterface {

    private static final Logger LOGGER = Logger.getLogger(OrchestratorDao.class);

    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public Orchestrator retrieveOrchestrator() throws OrchestratorNotFoundException {
        try {
            Query query = entityManager.createQuery("SELECT o FROM Orchestrator o");
            // With two or more rows this throws NonUniqueResultException, which is not translated.
            return (Orchestrator) query.getSingleResult();
        } catch (NoResultException e) {
            throw new OrchestratorNotFoundException();
        }
    }

    @Override
    public Orchestrator saveOrchestrator(Orchestrator orchestrator) {
        // Every save overwrites the port with this fixed value, discarding whatever the caller
        // supplied.
        orchestrator.setPort(8485);
        // A null id means a new row, created through persist. Otherwise merge copies the state
        // onto the managed copy, and the method returns the argument rather than merge's result.
        if (orchestrator.getOrchestratorId() == null) {
            entityManager.persist(orchestrator);
        } else {
            entityManager.merge(orchestrator);
        }
        return orchestrator;
    }

    @Override
    public Orchestrator removeOrchestrator() {
        Orchestrator toRemove = null;
        try {
            toRemove = retrieveOrchestrator();
        } catch (OrchestratorNotFoundException e) {
        }
        if (toRemove != null) {
            LOGGER.info("Removing Orchestrator at: " + toRemove.getIpAddress());
            entityManager.remove(toRemove);
        } else {
            LOGGER.info("Failed to remove Orchestrator.");
        }
        return toRemove;
    }
}
