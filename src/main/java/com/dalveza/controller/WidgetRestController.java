/*
 * Provides two POST endpoints for font activation on a document, each deserialising the JSON body
 * into its request type and passing it straight to ActivationService. One serves instance-based
 * requests and the other serves in-place requests. Both return the service's
 * DocumentActivationResponse unchanged.
 */
package com.dalveza.controller;

import com.dalveza.domain.TO.DocumentActivationResponse;
import com.dalveza.domain.TO.InPlaceActivationRequest;
import com.dalveza.domain.TO.InstanceActivationRequest;
import com.dalveza.service.fontActivation.ActivationService;

import javax.inject.Inject;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * There is no class-level mapping, so each endpoint carries its full path.
 */
@RestController
public class WidgetRestController {

    @Inject
    private ActivationService activationService;

    @RequestMapping(value = "/fontActivation/document", method = RequestMethod.POST)
    public DocumentActivationResponse activateFonts(@RequestBody InstanceActivationRequest document) {

        return activationService.activateFontsForDocument(document);

    }

    @RequestMapping(value = "/inPlaceFontActivation/document", method = RequestMethod.POST)
    public DocumentActivationResponse activateFontsInPlace(@RequestBody InPlaceActivationRequest document) {

        return activationService.activateFontsInPlaceForDocument(document);

    }




}
