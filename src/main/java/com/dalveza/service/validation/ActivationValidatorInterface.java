/*
 * Checks an activation request, returning found problems as text, empty when there are none.
 */
package com.dalveza.service.validation;

import com.dalveza.domain.TO.InstanceActivationRequest;

public interface ActivationValidatorInterface {
	public String validateDocument(InstanceActivationRequest document);
	public String areLocationsValid(InstanceActivationRequest document);
}
