/*
 * Maps a key-value row of PROPERTY that is read and updated by its key.
 */
package com.dalveza.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A stored setting, found by its key.
 */
@Entity
@Table(name = "PROPERTY")
public class Property {

    /**
     * The caller assigns it; it is not generated. The H2 URL of the tests lists KEY and VALUE
     * under NON_KEYWORDS.
     */
    @Id
    private String key;

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
