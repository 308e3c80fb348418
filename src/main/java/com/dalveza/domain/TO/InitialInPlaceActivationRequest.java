/*
 * Standalone, serializable XML root holding the first in-place activation call: a document path,
 * an input path, a name, the orchestrator's IP and port, and a widget port. Unlike
 * InPlaceActivationRequest, it does not extend BaseActivationRequest and carries no widget IP. All
 * values are plain strings stored as given, with no checks.
 */
package com.dalveza.domain.TO;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class InitialInPlaceActivationRequest implements Serializable {
    private String documentPath;
    private String inputPath;
    private String name;
    private String orchestratorIp;
    private String orchestratorPort;
    private String widgetPort;

    /**
     * JAXB needs this no-argument constructor to create the object before it sets the properties.
     */
    public InitialInPlaceActivationRequest() {
    }

    public String getDocumentPath() {
        return documentPath;
    }

    public void setDocumentPath(String documentPath) {
        this.documentPath = documentPath;
    }

    public String getInputPath() {
        return inputPath;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrchestratorIp() {
        return orchestratorIp;
    }

    public void setOrchestratorIp(String orchestratorIp) {
        this.orchestratorIp = orchestratorIp;
    }

    public String getOrchestratorPort() {
        return orchestratorPort;
    }

    public void setOrchestratorPort(String orchestratorPort) {
        this.orchestratorPort = orchestratorPort;
    }

    public String getWidgetPort() {
        return widgetPort;
    }

    public void setWidgetPort(String widgetPort) {
        this.widgetPort = widgetPort;
    }
}
