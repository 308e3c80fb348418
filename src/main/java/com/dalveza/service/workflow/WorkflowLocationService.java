/*
 * Builds input, output and error Location entities for an instance from a request, then starts a
 * polling watcher on the input folder through the executor; removal stops that watcher again. Each
 * folder must exist on disk. Unless the instance is orphaned, no stored location may already use
 * the same path. All checks and entity building finish before the watcher is created, so a failed
 * check leaves no new watcher running. Nothing in this class saves the returned entities.
 */
package com.dalveza.service.workflow;

import com.dalveza.dao.InstanceDaoInterface;
import com.dalveza.dao.LocationDaoInterface;
import com.dalveza.domain.Instance;
import com.dalveza.domain.Location;
import com.dalveza.domain.LocationType;
import com.dalveza.domain.TO.IdsInstanceRequest;
import com.dalveza.exception.LocationAlreadyExistsException;
import com.dalveza.exception.WatcherException;
import com.dalveza.exception.WatcherFailedException;
import com.dalveza.service.PropertiesUtility;
import com.dalveza.service.watcher.ExecutorServiceInterface;
import com.dalveza.service.watcher.IncomingFileHandlerInterface;
import com.dalveza.service.watcher.InputLocationWatcherService;
import com.dalveza.service.watcher.WatcherServiceInterface;

import java.io.File;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.management.InstanceNotFoundException;

import org.jboss.logging.Logger;
import org.springframework.stereotype.Service;

@Service
public class WorkflowLocationService implements WorkflowLocationServiceInterface {

    private static Logger LOGGER = Logger.getLogger(WorkflowLocationService.class);

    /**
     * These are suffixes, and callers put the folder kind in front: "Output" +
     * FOLDER_DOESNOT_EXIST_ERROR reads "Output folder does not exist. Please make sure folder is
     * valid and try again."
     */
    private static final String FOLDER_DOESNOT_EXIST_ERROR = " folder does not exist. Please make sure folder is valid and try again.";
    private static final String PATH_ALREADY_EXISTS_ERROR = "  location already exists. Please choose a unique location.";

    @Inject
    private IncomingFileHandlerInterface fileHandler;

    @Inject
    private LocationDaoInterface locationDao;

    @Inject
    private InstanceDaoInterface instanceDao;

    @Inject
    private ExecutorServiceInterface executor;

    @Inject
    private PropertiesUtility propertiesUtility;

    /**
     * Creates location entities for the input, output and error folders.
     * Starts an InputLocationWatcher for the assigned input directory. The new watcher listens for input files
     * and passes them to the file handler for processing.
     * @param idsInstanceRequest containing the input, output and error folders.
     * @param instance the instance entity the locations belong to.
     * @param orphanedWidget true if instance was loaded to database from existing widget watcher properties.
     * @return the input, output and error location entities.
     */
    @Override
    public Set<Location> createLocations(IdsInstanceRequest idsInstanceRequest, Instance instance, boolean orphanedWidget) throws NoSuchFileException, WatcherException, LocationAlreadyExistsException {
        // Any NoSuchFileException or LocationAlreadyExistsException from validation propagates
        // from here, before a watcher is built or started.
        Set<Location> locations = createLocation(idsInstanceRequest, instance, orphanedWidget);

        // The watcher is keyed on the raw input path string from the request, and its poll
        // interval comes from the properties.
        WatcherServiceInterface inputLocationWatcher = new InputLocationWatcherService(fileHandler,
                                                                                       Paths.get(idsInstanceRequest.getInputLocation()),
                                                                                       propertiesUtility.getInputLocationWatcherPollInterval());
        executor.startInputLocationWatcher(inputLocationWatcher);

        return locations;
    }

    private Set<Location> createLocation(IdsInstanceRequest idsInstanceRequest, Instance instance, boolean orphanedWidget) throws NoSuchFileException, LocationAlreadyExistsException {
        // The folders are checked in the order input, output, error, and the first missing one
        // throws. A request missing both its input and its output folder reports only "Input".
        // File.exists also returns true for a plain file, so this does not prove the path is a
        // directory.
        if (!new File(idsInstanceRequest.getInputLocation()).exists()) {
            throw new NoSuchFileException("Input" + FOLDER_DOESNOT_EXIST_ERROR);
        }
        if (!new File(idsInstanceRequest.getOutputLocation()).exists()) {
            throw new NoSuchFileException("Output" + FOLDER_DOESNOT_EXIST_ERROR);
        }
        if (!new File(idsInstanceRequest.getErrorLocation()).exists()) {
            throw new NoSuchFileException("Error" + FOLDER_DOESNOT_EXIST_ERROR);
        }

        // The entities are built before the duplicate check because the check compares their
        // paths.
        Set<Location> locations = new HashSet<>();
        Location inputLocation = createLocation(LocationType.INPUT, idsInstanceRequest.getInputLocation(), instance);
        Location outputLocation = createLocation(LocationType.OUTPUT, idsInstanceRequest.getOutputLocation(), instance);
        Location errorLocation = createLocation(LocationType.ERROR, idsInstanceRequest.getErrorLocation(), instance);
        locations.add(inputLocation);
        locations.add(outputLocation);
        locations.add(errorLocation);

        // No duplication validation needed for orphan IDS instances.
        if (!orphanedWidget) {
            // Verify inputs, outputs and error not already assigned to an IDS Server
            for (Location location : locationDao.findAllLocations()) {
                // Each stored location, of any type and any instance, is compared to all three new
                // paths by exact string equality. For example, "/data/in" and "/data/in/" count as
                // different. The first match throws and ends the scan.
                if (location.getLocationPath().equals(inputLocation.getLocationPath())) {
                    logAndThrowPathAlreadyExists(inputLocation, instance.getPort(), "Input" + PATH_ALREADY_EXISTS_ERROR);
                }
                if (location.getLocationPath().equals(outputLocation.getLocationPath())) {
                    logAndThrowPathAlreadyExists(outputLocation, instance.getPort(), "Output" + PATH_ALREADY_EXISTS_ERROR);
                }
                if (location.getLocationPath().equals(errorLocation.getLocationPath())) {
                    logAndThrowPathAlreadyExists(errorLocation, instance.getPort(), "Error" + PATH_ALREADY_EXISTS_ERROR);
                }
            }
        }

        return locations;
    }

    /**
     * The warning log carries the port and the location's toString, while the exception carries
     * only the message.
     */
    private void logAndThrowPathAlreadyExists(Location location, Integer port, String errMsg) throws LocationAlreadyExistsException {
        LOGGER.warn(errMsg + "; Port: " + port + "; " + location.toString());
        throw new LocationAlreadyExistsException(errMsg);
    }

    /**
     * Produces an unsaved entity linked to the instance. Only the type, path and instance are set.
     */
    private Location createLocation(LocationType locationType, String path, Instance instance) {
        Location location = new Location();
        location.setLocationType(locationType);
        location.setLocationPath(path);
        location.setIdsInstance(instance);
        return location;
    }

    @Override
    public void removeLocation(Instance savedInstance) throws InstanceNotFoundException, WatcherFailedException {
        // If several INPUT locations exist, the last one iterated wins. If there is none,
        // inputLocation stays null.
        Location inputLocation = null;
        for (Location location : savedInstance.getLocations()) {
            if (location.getLocationType().equals(LocationType.INPUT)) {
                inputLocation = location;
            }
        }

        // An instance with no input location has no watcher to stop, so the method returns without
        // error.
        if (inputLocation != null) {
            try {
                // Any exception from the executor, checked or runtime, is replaced by a
                // WatcherFailedException that names only the path. The original exception is not
                // attached as the cause.
                executor.removeInputLocationWatcher(inputLocation.getLocationPath());
            } catch (Exception ex) {
                LOGGER.warn("Failed to remove watcher for location: " + inputLocation.getLocationPath());
                throw new WatcherFailedException("Failed to remove watcher for location: " + inputLocation.getLocationPath());
            }
        }
    }
}
