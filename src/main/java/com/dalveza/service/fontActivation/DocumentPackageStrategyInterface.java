/*
 * Contract for a strategy that packages the fonts of an instance-request document using prepared
 * container directories, then fills in and returns the response it was given.
 */
package com.dalveza.service.fontActivation;

import com.dalveza.domain.Containers;
import com.dalveza.domain.TO.DocumentActivationResponse;
import com.dalveza.domain.TO.InstanceActivationRequest;

import java.io.IOException;

public interface DocumentPackageStrategyInterface {

    DocumentActivationResponse execute(InstanceActivationRequest document, DocumentActivationResponse response, Containers fontActivationDirectories) throws IOException;

}
