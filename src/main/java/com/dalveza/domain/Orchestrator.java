/*
 * Maps the ORCHESTRATOR row that holds the address and port at which the orchestrator is reached.
 */
package com.dalveza.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The Module that registered this connector. There is at most one.
 */
@Entity
@Table(name = "ORCHESTRATOR")
public class Orchestrator {

    /**
     * The database assigns it on insert; no setter exists, so only a stored row has one.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long orchestratorId;

    /**
     * Kept as text as given, with no parsing or checking here.
     */
    private String ipAddress;

    private Integer port;

    public Long getOrchestratorId() {
        return orchestratorId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    @Override
    public String toString() {
        return "Orchestrator [orchestratorId=" + orchestratorId + ", ipAddress=" + ipAddress + ", port=" + port + "]";
    }
}
