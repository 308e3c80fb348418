/*
 * Holds a found document's name, input path and sub-folder path with the instance id. JAXB can
 * bind it as an XML root element, and Java can serialize it.
 */
package com.dalveza.domain.TO;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A document found in an input folder, sent to the orchestrator, which hands it back as an
 * InstanceActivationRequest with the instance port added.
 */
@XmlRootElement
public class InitialInstanceActivationRequest implements Serializable {
    private String documentPath;
    private String inputPath;
    private String name;
    /**
     * Identifies the instance by its id rather than by its port.
     */
    private Long idsInstanceId;

    /**
     * JAXB needs a public no-argument constructor to build the object before filling its fields.
     */
    public InitialInstanceActivationRequest() {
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

    public Long getIdsInstanceId() {
        return idsInstanceId;
    }

    public void setIdsInstanceId(Long idsInstanceId) {
        this.idsInstanceId = idsInstanceId;
    }
}
