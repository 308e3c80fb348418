/*
 * Contract for storing an uploaded zipped font in staging, saved under its id, and reporting the
 * result as an AcquireFontResponse.
 */
package com.dalveza.service;

import com.dalveza.domain.TO.AcquireFontResponse;

import javax.servlet.http.Part;

public interface HttpResponseHelperInterface
{

	/**
	 * Takes a zipped font and writes it to the staging directory.
	 * 
	 * @param input - The part response of zipped font.
	 * @param fontSenseId - The name with which we want the file saved.
	 * @return - An AcquireFontResponse describing whether the font was stored.
	 */
	public abstract AcquireFontResponse downloadZippedFontFile(Part input, Long fontSenseId);

}
