/*
 * Contract for fetching a font package by id, either on its own or on behalf of an in-place
 * activation request.
 */
package com.dalveza.service.fontDownloads;

import com.dalveza.domain.TO.FontAcquisitionResponse;
import com.dalveza.domain.TO.InPlaceActivationRequest;

public interface FontAcquisitionServiceInterface {

	FontAcquisitionResponse acquireFont(Long fontSenseId);

	FontAcquisitionResponse acquireFontForInPlaceRequest(Long fontSenseId, InPlaceActivationRequest request);
}
