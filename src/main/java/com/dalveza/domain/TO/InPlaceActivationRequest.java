/*
 * Activation request that adds to BaseActivationRequest the network addresses of a widget and an
 * orchestrator, each as a separate IP string and port string. It is a JAXB root element, a Spring
 * component and serializable. Ports are held as strings, so no number or range check happens here.
 */
package com.dalveza.domain.TO;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.springframework.stereotype.Component;

@XmlRootElement
@Component
public class InPlaceActivationRequest extends BaseActivationRequest implements Serializable {
    private String widgetIp;
    private String widgetPort;
    private String orchestratorIp;
    private String orchestratorPort;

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

    public String getWidgetIp() {
        return widgetIp;
    }

    public void setWidgetIp(String widgetIp) {
        this.widgetIp = widgetIp;
    }

    public String getWidgetPort() {
        return widgetPort;
    }

    public void setWidgetPort(String widgetPort) {
        this.widgetPort = widgetPort;
    }

}
