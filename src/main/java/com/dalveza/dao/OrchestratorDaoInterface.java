/*
 * Contract for reading, saving and removing the stored Orchestrator, where only retrieval declares
 * OrchestratorNotFoundException.
 */
package com.dalveza.dao;

import com.dalveza.domain.Orchestrator;
import com.dalveza.exception.OrchestratorNotFoundException;

public interface OrchestratorDaoInterface {
    Orchestrator retrieveOrchestrator() throws OrchestratorNotFoundException;
    Orchestrator saveOrchestrator(Orchestrator orchestrator);
    Orchestrator removeOrchestrator();

}
