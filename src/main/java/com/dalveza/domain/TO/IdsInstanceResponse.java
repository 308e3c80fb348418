/*
 * Adds the instance's ip and port and the flag instanceExistsOnWidget to the common message and
 * success flag.
 */
package com.dalveza.domain.TO;

/**
 * The answer to registering or removing an instance, naming the instance it is about.
 */
public class IdsInstanceResponse extends BaseResponse {

    private String ip;
    private Integer port;
    private Boolean instanceExistsOnWidget;

    public IdsInstanceResponse() {
    }

    /**
     * Copies only ip and port; success stays false and the flag stays null until set.
     */
    public IdsInstanceResponse(IdsInstanceRequest request) {
        this.ip = request.getIp();
        this.port = request.getPort();
    }

    public String getIp() {
        return ip;
    }

    public Integer getPort() {
        return port;
    }

    public Boolean getInstanceExistsOnWidget() {
        return instanceExistsOnWidget;
    }

    public void setInstanceExistsOnWidget(Boolean instanceExistsOnWidget) {
        this.instanceExistsOnWidget = instanceExistsOnWidget;
    }
}
