/*
 * Contract for the in-place packaging strategy: it takes an InPlaceActivationRequest, the response
 * being built and the prepared containers, and returns the filled response.
 */
package com.dalveza.service.fontActivation;

import com.dalveza.domain.Containers;
import com.dalveza.domain.TO.DocumentActivationResponse;
import com.dalveza.domain.TO.InPlaceActivationRequest;

import java.io.IOException;

public interface InPlaceDocumentPackageStrategyInterface {

    DocumentActivationResponse execute(InPlaceActivationRequest activationRequest, DocumentActivationResponse response,
                                       Containers fontActivationDirectories) throws IOException;

}
