/*
 * Maps one row of LOCATION: a folder path, its type, and the instance it belongs to through the
 * INSTANCEID column.
 */
package com.dalveza.domain;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * An input, output or error folder of an instance. This side owns the link to the instance.
 */
@Entity
@Table(name = "LOCATION")
public class Location {

    /**
     * The database gives it on insert, and it is null before that; nothing here sets it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long locationId;

    /**
     * Stored as the constant's name, so renaming a LocationType constant leaves old rows no longer
     * matching it.
     */
    @Enumerated(EnumType.STRING)
    private LocationType locationType;

    private String locationPath;

    /**
     * Many folders point at one instance; the foreign key lives in this table.
     */
    @ManyToOne
    @JoinColumn(name = "INSTANCEID")
    private Instance idsInstance;

    public LocationType getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationType locationType) {
        this.locationType = locationType;
    }

    public String getLocationPath() {
        return locationPath;
    }

    public void setLocationPath(String locationPath) {
        this.locationPath = locationPath;
    }

    public Instance getIdsInstance() {
        return idsInstance;
    }

    public void setIdsInstance(Instance idsInstance) {
        this.idsInstance = idsInstance;
    }

    @Override
    public String toString() {
        // Leaves out the instance and prints only this row's own columns.
        return "Location [locationId=" + locationId + ", locationType=" + locationType + ", locationPath=" + locationPath + "]";
    }
}
