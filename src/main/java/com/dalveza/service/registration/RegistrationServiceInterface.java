/*
 * Contract for adding and removing connector instances by port, recording the orchestrator, and
 * reading back an instance's input, output and error locations; results return as response
 * objects.
 */
package com.dalveza.service.registration;

import com.dalveza.domain.TO.IdsInstanceRequest;
import com.dalveza.domain.TO.IdsInstanceResponse;
import com.dalveza.domain.TO.LocationResponse;

public interface RegistrationServiceInterface {

	IdsInstanceResponse addIdsInstance(IdsInstanceRequest request, String remoteAddress);
	
	IdsInstanceResponse removeIdsInstance(Integer idsInstancePort);
	
	IdsInstanceResponse registerOrchestrator(IdsInstanceRequest idsInstanceRequest, String remoteAddress);
	
	LocationResponse getLocationsForInstance(Integer idsInstancePort);

}
