/*
 * Requests a font package by id through the outgoing message helper and wraps the reply in a
 * FontAcquisitionResponse, with a zip path built from a staging directory.
 */
package com.dalveza.service.fontDownloads;

import com.dalveza.domain.TO.FontAcquisitionResponse;
import com.dalveza.domain.TO.InPlaceActivationRequest;
import com.dalveza.service.OutgoingMessageHelper;
import com.dalveza.service.PropertiesUtility;

import javax.inject.Inject;

import org.jboss.logging.Logger;
import org.springframework.stereotype.Service;

@Service
public class FontAcquisitionService implements FontAcquisitionServiceInterface {

	private static final Logger LOGGER = Logger.getLogger(FontAcquisitionService.class);
	
	@Inject
	private OutgoingMessageHelper outgoingMessageHelper;
	
	@Inject
	private PropertiesUtility propertiesUtility;
	
	@Override
	public FontAcquisitionResponse acquireFont(Long fontSenseId) {
		FontAcquisitionResponse fontAcquisitionResponse = new FontAcquisitionResponse();
		try {
			String response = outgoingMessageHelper.requestFont(fontSenseId);
			fontAcquisitionResponse.setMessage(response);
			// The path is plain concatenation, so a staging dir of "/stage/" and id 7 give
			// "/stage/7.zip"; the directory string needs its own trailing separator.
			fontAcquisitionResponse.setPathToZippedFontPackage(propertiesUtility.getStagingDir()+fontSenseId+".zip");
			// Success is true only when the reply text starts with SUCCESS; any exception,
			// including a null reply, is caught, logged with the id and stored as the message
			// instead of being thrown.
			if (response.startsWith("SUCCESS")) {
				fontAcquisitionResponse.setSuccess(true);
			}
			else {
				fontAcquisitionResponse.setSuccess(false);
			}

		} catch (Exception e){
			LOGGER.warn("Could not download font, fontSenseId: "+fontSenseId);
			fontAcquisitionResponse.setMessage("Unable to download font:  " + e);
		}
		return fontAcquisitionResponse;
	}

	@Override
	public FontAcquisitionResponse acquireFontForInPlaceRequest(Long fontSenseId, InPlaceActivationRequest request) {
		FontAcquisitionResponse fontAcquisitionResponse = new FontAcquisitionResponse();
		try {
			String response = outgoingMessageHelper.requestFont(fontSenseId, request);
			fontAcquisitionResponse.setMessage(response);
			// Same as acquireFont, except the request is forwarded with the id and the default
			// staging directory is used.
			fontAcquisitionResponse.setPathToZippedFontPackage(propertiesUtility.getDefaultStagingDir()+fontSenseId+".zip");
			if (response.startsWith("SUCCESS")) {
				fontAcquisitionResponse.setSuccess(true);
			}
			else {
				fontAcquisitionResponse.setSuccess(false);
			}

		} catch (Exception e){
			LOGGER.warn("Could not download font, fontSenseId: "+fontSenseId);
			fontAcquisitionResponse.setMessage("Unable to download font:  " + e);
		}
		return fontAcquisitionResponse;
	}
}
