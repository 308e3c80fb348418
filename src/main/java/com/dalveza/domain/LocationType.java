/*
 * Kinds of location, each carrying a fixed label that getDisplayName returns, for example Input
 * for INPUT.
 */
package com.dalveza.domain;

public enum LocationType {
    INVALID("Invalid"), INPUT("Input"), OUTPUT("Output"), ERROR("Error");

    private String displayName;

    LocationType(String name) {
        displayName = name;
    }

    public String getDisplayName() {
        return displayName;
    }
}
