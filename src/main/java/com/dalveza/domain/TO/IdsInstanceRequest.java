/*
 * Carries the fields of an instance registration. The test helper instanceRequest sends them as
 * ip, port, inputLocation, outputLocation and errorLocation, matching these property names.
 */
package com.dalveza.domain.TO;

/**
 * An InDesign Server instance to register: its address and port, and its three folders.
 */
public class IdsInstanceRequest {

    private String ip;
    /**
     * A wrapper, so a port left out of the request stays null.
     */
    private Integer port;
    /**
     * The three locations are plain path strings; nothing here checks that the folders exist.
     */
    private String inputLocation;
    private String outputLocation;
    private String errorLocation;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getInputLocation() {
        return inputLocation;
    }

    public void setInputLocation(String inputLocation) {
        this.inputLocation = inputLocation;
    }

    public String getOutputLocation() {
        return outputLocation;
    }

    public void setOutputLocation(String outputLocation) {
        this.outputLocation = outputLocation;
    }

    public String getErrorLocation() {
        return errorLocation;
    }

    public void setErrorLocation(String errorLocation) {
        this.errorLocation = errorLocation;
    }

    @Override
    public String toString() {
        // Prints every field, including the three folder paths.
        return "IdsInstanceRequest [ip=" + ip + ", port=" + port + ", inputLocation=" + inputLocation
                + ", outputLocation=" + outputLocation + ", errorLocation=" + errorLocation + "]";
    }
}
