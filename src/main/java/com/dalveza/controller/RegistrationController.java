/*
 * Handles registration of instances over REST. Adding an instance is a two-step sequence: the
 * caller's IP address, taken from the current servlet request, is first registered as
 * orchestrator, and only if that succeeds is the instance itself added. Removal and location
 * lookup are keyed by the instance's port alone.
 */
package com.dalveza.controller;

import com.dalveza.domain.TO.IdsInstanceRequest;
import com.dalveza.domain.TO.IdsInstanceResponse;
import com.dalveza.domain.TO.LocationResponse;
import com.dalveza.service.registration.RegistrationServiceInterface;

import javax.inject.Inject;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@RestController
@RequestMapping("/registration")
public class RegistrationController {

    @Inject
    private RegistrationServiceInterface registrationService;

    @RequestMapping(value = "/idsInstance", method = RequestMethod.POST)
    public IdsInstanceResponse addInstance(@RequestBody IdsInstanceRequest idsInstanceRequest) {
        // The address comes from the underlying servlet request rather than from the body, so it
        // reflects the connecting client and not anything the body claims.
        String remoteAddress = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes())
                .getRequest().getRemoteAddr();
        IdsInstanceResponse response = registrationService.registerOrchestrator(idsInstanceRequest,remoteAddress);
        // A failed orchestrator registration is returned unchanged, and the instance is never
        // added.
        if(!response.getSuccess()) {
            return response;
        }
        return registrationService.addIdsInstance(idsInstanceRequest,remoteAddress);
    }

    /**
     * Removal is mapped to PUT, not DELETE, on the same path that GET uses for locations.
     */
    @RequestMapping(value = "/idsInstance/{idsInstancePort}", method = RequestMethod.PUT)
    public IdsInstanceResponse removeInstance(@PathVariable("idsInstancePort") Integer idsInstancePort) {
        return registrationService.removeIdsInstance(idsInstancePort);
    }

    @RequestMapping(value = "/idsInstance/{idsInstancePort}", method = RequestMethod.GET)
    public LocationResponse getLocationsForInstance(@PathVariable("idsInstancePort") Integer idsInstancePort) { return registrationService.getLocationsForInstance(idsInstancePort); }

}
