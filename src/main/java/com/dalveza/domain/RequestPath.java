/*
 * Names each kind of request with a fixed relative path, such as fontActivation/document for
 * ACTIVATE_DOCUMENT, which getPath returns unchanged.
 */
package com.dalveza.domain;

public enum RequestPath {
    ACQUIRE_FONT("fontAcquisition"),
    ACQUIRE_FONT_IN_PLACE("inPlaceFontAcquisition"),
    ACTIVATE_DOCUMENT("fontActivation/document"),
    ACTIVATE_DOCUMENT_IN_PLACE("inPlaceFontActivation/document"),
    REGISTRATION_WIDGET("registration/widget");

    private String path;

    RequestPath(String pathValue) {
        this.path = pathValue;
    }

    public String getPath() {
        return path;
    }
}
