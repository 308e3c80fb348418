/*
 * Activation request that adds to BaseActivationRequest a target instance id and a port; it is a
 * JAXB root and a Spring component.
 */
package com.dalveza.domain.TO;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.springframework.stereotype.Component;

@XmlRootElement
@Component
public class InstanceActivationRequest extends BaseActivationRequest implements Serializable {

    private Long idsInstanceId;

    /**
     * Primitive int, so an unset port reads as 0, not null.
     */
    private int port;

    public Long getIdsInstanceId() {
        return idsInstanceId;
    }

    public void setIdsInstanceId(Long idsInstanceId) {
        this.idsInstanceId = idsInstanceId;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

}
