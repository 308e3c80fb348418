/*
 * Declares the two font activation entry points, one taking an InstanceActivationRequest and one
 * an InPlaceActivationRequest; each returns a DocumentActivationResponse.
 */
package com.dalveza.service.fontActivation;

import com.dalveza.domain.TO.DocumentActivationResponse;
import com.dalveza.domain.TO.InPlaceActivationRequest;
import com.dalveza.domain.TO.InstanceActivationRequest;

public interface ActivationService {

    public DocumentActivationResponse activateFontsForDocument(InstanceActivationRequest document);

    public DocumentActivationResponse activateFontsInPlaceForDocument(InPlaceActivationRequest activationRequest);

}
