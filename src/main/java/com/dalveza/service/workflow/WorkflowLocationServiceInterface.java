/*
 * Contract for creating an instance's input, output and error locations along with a watcher on
 * the input folder, and for stopping that watcher when the instance is removed.
 */
package com.dalveza.service.workflow;

import com.dalveza.domain.Instance;
import com.dalveza.domain.Location;
import com.dalveza.domain.TO.IdsInstanceRequest;
import com.dalveza.exception.LocationAlreadyExistsException;
import com.dalveza.exception.WatcherException;
import com.dalveza.exception.WatcherFailedException;

import java.nio.file.NoSuchFileException;
import java.util.Set;

import javax.management.InstanceNotFoundException;

public interface WorkflowLocationServiceInterface {

    /**
     * Passing true for orphanedWidget skips the check against locations already stored.
     */
    Set<Location> createLocations(IdsInstanceRequest idsInstanceRequest, Instance instance, boolean orphanedWidget) throws NoSuchFileException, WatcherException, LocationAlreadyExistsException;

    void removeLocation(Instance savedInstance) throws InstanceNotFoundException, WatcherFailedException;
}
