/*
 * Persistence contract for Location entities. Methods returning a single Location or Instance
 * declare LocationDoesNotExistException for a missing match, while list methods have no such
 * clause. saveLocation links the location to an instance given by id.
 */
package com.dalveza.dao;

import com.dalveza.domain.Instance;
import com.dalveza.domain.Location;
import com.dalveza.domain.LocationType;
import com.dalveza.exception.LocationDoesNotExistException;

import java.util.List;

public interface LocationDaoInterface {

    void saveLocation(Location location, Long idsInstanceId);

    Location findLocationByPath(String path) throws LocationDoesNotExistException;

    List<Location> findAllLocationsByType(LocationType type);

    List<Location> findAllLocations();

    List<Location> findLocationsForInstance(Long idsInstanceId);

    Location findLocationByTypeAndPort(LocationType type, int port) throws LocationDoesNotExistException;

    Instance findIdsInstanceForInputLocationPath(String inputLocationPath) throws LocationDoesNotExistException;
}
