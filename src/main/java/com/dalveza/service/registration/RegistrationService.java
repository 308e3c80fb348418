/*
 * Registers connector instances, their locations, the single widget that holds them, and the
 * single orchestrator, which is known by its IP address. Adding an instance gets or creates the
 * widget, checks whether the stored orchestrator is re-sending an instance with the same port and
 * three locations, has the workflow service build the locations, then saves the widget with the
 * new instance. Removing an instance first tears down its locations and watcher, then deletes it,
 * and drops the widget and the orchestrator once no instances remain. Every method reports failure
 * through the response message and sets success only at the end of a complete path.
 */
package com.dalveza.service.registration;

import com.dalveza.dao.InstanceDaoInterface;
import com.dalveza.dao.LocationDaoInterface;
import com.dalveza.dao.OrchestratorDaoInterface;
import com.dalveza.dao.WidgetDaoInterface;
import com.dalveza.domain.Instance;
import com.dalveza.domain.Location;
import com.dalveza.domain.LocationType;
import com.dalveza.domain.Orchestrator;
import com.dalveza.domain.TO.IdsInstanceRequest;
import com.dalveza.domain.TO.IdsInstanceResponse;
import com.dalveza.domain.TO.LocationResponse;
import com.dalveza.domain.TO.WidgetRegisteredResponse;
import com.dalveza.domain.Widget;
import com.dalveza.exception.InstanceNotFoundException;
import com.dalveza.exception.LocationAlreadyExistsException;
import com.dalveza.exception.OrchestratorNotFoundException;
import com.dalveza.exception.WatcherFailedException;
import com.dalveza.exception.WidgetNotFoundException;
import com.dalveza.service.OutgoingMessageHelper;
import com.dalveza.service.workflow.WorkflowLocationServiceInterface;

import java.nio.file.NoSuchFileException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.jboss.logging.Logger;
import org.springframework.stereotype.Service;

@Service
public class RegistrationService implements RegistrationServiceInterface {
	
	private static final Logger LOGGER = Logger.getLogger(RegistrationService.class);
	
	/**
	 * Prefix and suffix wrap the stored orchestrator's IP in the rejection message that
	 * registerOrchestrator returns when the instance is still registered with that other
	 * orchestrator.
	 */
	public static final String ORCHESTRATOR_ALREADY_REGISTERED_PRE = "This instance is already registered with another server. Remove it from the server at the IP address: ";
	public static final String ORCHESTRATOR_ALREADY_REGISTERED_POST = "  If the Module at that IP no longer exists, you can re-register the Connector from a new Module using the same port and locations.";
	
	@Inject
	private WidgetDaoInterface widgetDao;

	/**
	 * Used only when retrieveWidget finds no widget, so the first registration creates it.
	 */
	@Inject
	private WidgetServiceInterface widgetService;

	@Inject
	private InstanceDaoInterface instanceDao;

	@Inject
	private OrchestratorDaoInterface orchestratorDao;

	@Inject 
	private LocationDaoInterface locationDao;

	/**
	 * Builds and removes an instance's locations and watcher; its file, duplicate-location and
	 * watcher exceptions become response messages here.
	 */
	@Inject 
	private WorkflowLocationServiceInterface workflowLocationService;

	/**
	 * Used to ask a previously stored orchestrator, at its own address, whether this instance is
	 * still registered with it.
	 */
	@Inject
	private OutgoingMessageHelper outgoingMessageHelper;
	
	@Override
	public IdsInstanceResponse addIdsInstance(IdsInstanceRequest request, String remoteAddress) {
		LOGGER.info("Attempt to add instance: " + request.toString() + " from remote IP address: " + remoteAddress);
		// The response echoes the request, so the caller sees its parameters even on failure;
		// success stays unset unless the widget, locations and final save all succeed.
		IdsInstanceResponse response = new IdsInstanceResponse(request);
		
		//Find the widget
		Widget widget = null;
		try {
			// Only WidgetNotFoundException leads to creation; any other exception from the lookup
			// leaves this method.
			widget = widgetDao.retrieveWidget();
		} catch (WidgetNotFoundException wfne) {
			try {
				LOGGER.info("No widget found, creating one at IP address: " + request.getIp());
				// If creation fails, the call ends with the message and nothing else is created or
				// saved.
				widget = widgetService.createWidget(request);
			} catch (Exception e) {
				String errMsg = "Failed to set up FontLink Connector. " + e.getMessage();
				response.setMessage(errMsg);
				LOGGER.info(errMsg);
				return response;
			}
		}

		//Get orphaned instance
		boolean orphanedWidget = isOrphanedInstance(request, widget.getInstances(), remoteAddress);
		
		// The new instance gets its port and widget before createLocations so the workflow service
		// receives it already linked; its locations are set only after that call succeeds.
		Instance instance = new Instance();

		instance.setPort(request.getPort());
		instance.setWidget(widget);

		Set<Location> locations = new HashSet<Location>();
		
		try {
			// The orphan result is passed along with the unsaved instance; the empty set above is
			// replaced, or the method returns.
			locations = workflowLocationService.createLocations(request, instance, orphanedWidget);	
		} catch (NoSuchFileException nfe) {
			// File and duplicate-location errors pass their message through unchanged, while any
			// other failure is logged with its stack trace and prefixed.
			response.setMessage(nfe.getMessage());
			return response;
		} catch (LocationAlreadyExistsException le) {
			response.setMessage(le.getMessage());
			return response;
		} catch (Exception e) {
			LOGGER.warn("Failure saving locations.", e);
			response.setMessage("Failure saving locations. " + e.getMessage());
			return response;
		}
		
		instance.setLocations(locations);
		// The instance is persisted through the widget save, so a failed save stores neither the
		// instance nor its link to the widget.
		widget.addInstance(instance);
		try {
			widgetDao.save(widget);
		} catch (Exception e) {
			response.setMessage("An error occurred saving FontLink Connector. " + e.getMessage());
			return response;
		}
		response.setSuccess(Boolean.TRUE);
		return response;
	}

	/**
	 * Compares request params to the existing instances, when the request comes from the stored orchestrator,
	 * to find an orphaned instance with the same port and locations.
	 * @param request	Request with new connector params
	 * @param instances	Existing instances found on the server	
	 * @param remoteAddress	The remote address of the caller
     * @return boolean whether this is an orphaned instance.
     */
	private boolean isOrphanedInstance(IdsInstanceRequest request, Set<Instance> instances, String remoteAddress) {

		// With no stored orchestrator the check is skipped and the result is false.
		Orchestrator orchestrator = null;
		try {
			orchestrator = orchestratorDao.retrieveOrchestrator();
		} catch (OrchestratorNotFoundException e) {
			LOGGER.warn("Could not retrieve Orchestrator from during addIdsInstance.  Skipping check for existing instance.");
		}
			
		if (orchestrator != null && orchestrator.getIpAddress().equals(remoteAddress)) {
			LOGGER.info("Module found for IP address: " + remoteAddress + "; Checking request against existing instances and looking for an orphaned instance.");
			boolean orphanedInstanceFound = false;
			for (Instance instance : instances) {
				// Null instances, or instances with no location set, can never match.
				if (instance == null || instance.getLocations() == null) continue;
				boolean inputMatches = false;
				boolean outputMatches = false;
				boolean errorMatches = false;
				// Each flag is set when some location of that type has a path equal to the
				// request's path for that type; locations of other types are ignored.
				for (Location location : instance.getLocations()) {					
					if (location.getLocationType().equals(LocationType.INPUT) && request.getInputLocation().equals(location.getLocationPath())) {
						inputMatches = true;
					}
					if (location.getLocationType().equals(LocationType.OUTPUT) && request.getOutputLocation().equals(location.getLocationPath())) {
						outputMatches = true;
					}
					if (location.getLocationType().equals(LocationType.ERROR) && request.getErrorLocation().equals(location.getLocationPath())) {
						errorMatches = true;
					}
				}
				// All three paths and the port must match; for example, port 9000 with matching
				// input and output but a different error path is not orphaned, and the loop goes
				// on to the next instance.
				if (inputMatches && outputMatches && errorMatches && request.getPort().equals(instance.getPort())) {
					orphanedInstanceFound = true;
					break;
				}
			}
			if (orphanedInstanceFound) {
				LOGGER.info("Found orphaned Instance for IP address and port: " + request.getIp() + ":" + request.getPort());
				return true;
			}
		}
		LOGGER.info("Found existing Instance for IP address and port: " + request.getIp() + ":" + request.getPort());
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see RegistrationServiceInterface#removeIdsInstance(java.lang.Integer)
	 */
	@Override
	public IdsInstanceResponse removeIdsInstance(Integer idsInstancePort) {
		LOGGER.info("Request to remove Instance at port: " + idsInstancePort);
		IdsInstanceResponse response = new IdsInstanceResponse();
		try {
			// An unknown port throws InstanceNotFoundException, the only case that marks
			// instanceExistsOnWidget as false.
			Instance instance = instanceDao.findInstanceByPort(idsInstancePort);
			//Remove the locations and watcher.
			LOGGER.info("Removing locations and watcher for instance at port: " + idsInstancePort);
			// Locations and watcher are removed first, so a WatcherFailedException here returns
			// before the instance itself is removed.
			workflowLocationService.removeLocation(instance);
			//Remove the instance, if there are no more instances on the widget, take the widget down too.
			LOGGER.info("Removing instance at port: " + idsInstancePort);
			// removeInstance returns the owning widget. A null instance set is not treated as
			// empty, so such a widget is kept.
			Widget widget = widgetDao.removeInstance(instance);
			if (widget.getInstances() != null && widget.getInstances().isEmpty()) {
				LOGGER.info("Removing widget without instances for IP address: " + widget.getIpAddress());
				widgetDao.removeWidget(widget);
				//When we remove the widget, we also remove the only tie to the orchestrator which is the ip.
				LOGGER.info("Removing orchestrator");
				// Removed together with the widget, since the widget's IP is its only link to the
				// orchestrator.
				orchestratorDao.removeOrchestrator();
				
			}
		} catch (InstanceNotFoundException infe) {
			String errMsg = "Instance with port: " + idsInstancePort + " does not exist.";
			response.setMessage(errMsg);
			response.setInstanceExistsOnWidget(Boolean.FALSE);
			LOGGER.info(errMsg);
			return response;
		} catch (WatcherFailedException wfe) {
			response.setMessage(wfe.getMessage());
			LOGGER.info(wfe.getMessage());
			return response;
		} catch (Exception e) {
			String errMsg = "An error occurred saving FontLink Connector." + e.getMessage();
			response.setMessage(errMsg);
			LOGGER.info(errMsg);
			return response;
		}
		response.setSuccess(Boolean.TRUE);
		return response;
	}

	/**
	 * Registers an orchestrator for this node/instance.  If successful returns a populated IdsInstanceResponse with success = true.
	 * If the instance is still registered with an orchestrator at another IP address returns a failure.
	 * 
	 * @param idsInstanceRequest - The request from the service
	 * @param remoteAddress - The remote address of the server
	 * @return the result of registering an orchestrator
	 */
	@Override
	public IdsInstanceResponse registerOrchestrator(IdsInstanceRequest idsInstanceRequest, String remoteAddress) {
		IdsInstanceResponse response = new IdsInstanceResponse(idsInstanceRequest);
		Orchestrator orchestrator = null;
		//Get or create the orchestrator
		try {
			// If an orchestrator is found, the flow continues below; if none is found, one is
			// created with the caller's IP and success is returned without consulting the widget.
			orchestrator = orchestratorDao.retrieveOrchestrator();
			LOGGER.info("Found orchestrator: " +orchestrator.toString());
		} catch (OrchestratorNotFoundException e) {
			// A null or empty address is rejected because it would become the stored orchestrator
			// IP.
			if (remoteAddress == null || remoteAddress.isEmpty()) {
				response.setMessage("Can not configure Orchestrator, remote address is not populated.");
				return response;
			}
			orchestrator = new Orchestrator();
			orchestrator.setIpAddress(remoteAddress);
			orchestratorDao.saveOrchestrator(orchestrator);
			response.setSuccess(Boolean.TRUE);
			LOGGER.info("Saving orchestrator for the first time: " +orchestrator.toString());
			return response;
		}
		//Verify that the orchestrator is registered at this instance.
		//Get the widget.
		Widget widget = null;
		try {
			// An orchestrator that exists without a widget is reported as a connector error.
			widget = widgetDao.retrieveWidget();
		} catch (WidgetNotFoundException e) {
			response.setMessage("Connector error occurred. Please check FontLinkConnector logs.");
			LOGGER.error("Failed to retrieve widget, unable to check for previously registered orchestrator. " + e);
			return response;
		}
		// A caller at the stored IP skips straight to success as a re-registration.
		if (!orchestrator.getIpAddress().equals(remoteAddress)) {
			try {
				// Asks the old orchestrator, at its stored IP and port, whether the instance at
				// this widget's IP and the requested port is registered with it.
				WidgetRegisteredResponse instanceRegistrationResponse = 
						outgoingMessageHelper.isInstanceRegisteredToWidget(orchestrator.getIpAddress(), orchestrator.getPort(), widget.getIpAddress(), idsInstanceRequest.getPort());
				// Still registered: reject with the old IP in the message and leave the stored
				// orchestrator unchanged.
				if (instanceRegistrationResponse.isWidgetRegistered()) {
					response.setMessage(ORCHESTRATOR_ALREADY_REGISTERED_PRE + orchestrator.getIpAddress() + ORCHESTRATOR_ALREADY_REGISTERED_POST);
					LOGGER.info("Instance is already registered, so throw an exception to client, manual un-registration required from:" +orchestrator.toString());
					return response;
				} else {
					LOGGER.info("Widget is not registered with orchestrator, so replace existing orchestrator: " +orchestrator.toString());
					orchestrator = replaceExistingOrchestrator(orchestrator, remoteAddress);
				}
			} catch (Exception e) {
				// Any exception while asking counts as the old orchestrator being gone, so it is
				// replaced and success is returned.
				orchestrator = replaceExistingOrchestrator(orchestrator, remoteAddress);
				response.setSuccess(Boolean.TRUE);
				LOGGER.info("Couldn't contact the existing orchestrator, so assuming the intent is to re-register with new: " +orchestrator.toString());
				return response;
			}
		}
		//Either a re-registration from the stored address or the orchestrator has been replaced.
		response.setSuccess(Boolean.TRUE);
		return response;
	}

	/**
	 * Updates the existing record's IP in place, keeping its other fields such as the port, and
	 * saves it.
	 */
	private Orchestrator replaceExistingOrchestrator(Orchestrator orchestrator, String remoteAddress) {
		orchestrator.setIpAddress(remoteAddress);
		orchestratorDao.saveOrchestrator(orchestrator);
		return orchestrator;
	}

	@Override
	public LocationResponse getLocationsForInstance(Integer idsInstancePort) {
		Instance instance = null;
		LocationResponse response = new LocationResponse();
		try {
			// Looked up by port; an unknown port ends with a message and no success.
			instance = instanceDao.findInstanceByPort(idsInstancePort);
		} catch (InstanceNotFoundException e) {
			response.setMessage("Failed to resolve instance from the port: " + idsInstancePort);
			return response;
		}
		// Also covers a DAO that returns null instead of throwing.
		if (instance == null) {
			response.setMessage("Failed to resolve instance; instance is null for port: " + idsInstancePort);
			return response;
		}
		// Locations are read by instance id from the location DAO, not from the instance's own
		// set.
		List<Location> locations = locationDao.findLocationsForInstance(instance.getInstanceId());
		// If two locations share a type, the later one in the list overwrites the earlier.
		for (Location loc : locations) {
			if (loc.getLocationType().equals(LocationType.INPUT)) {
				response.setInputLocation(loc.getLocationPath());
			}
			if (loc.getLocationType().equals(LocationType.OUTPUT)) {
				response.setOutputLocation(loc.getLocationPath());
			}
			if (loc.getLocationType().equals(LocationType.ERROR)) {
				response.setErrorLocation(loc.getLocationPath());
			}
		}
		// Success is set only when all three paths are present; otherwise the message includes the
		// partly filled response.
		if (response.getInputLocation() == null || response.getOutputLocation() == null || response.getErrorLocation() == null) {
			//Missing something here.
			response.setMessage("Missing a location; " + response.toString());
		} else {
			response.setSuccess(Boolean.TRUE);
		}
		return response;
	}
}
