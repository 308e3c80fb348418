/*
 * Holds one font's FontSense id and PostScript name, together with the outcome of getting it: a
 * message, a success flag and a zip location.
 */
package com.dalveza.domain;

/**
 * What every font carries through an activation: its ids, and how fetching it went.
 */
public class BaseFont implements FontInterface {

	private Long fontSenseId;

	private String postScriptName;

	private String message;

	/**
	 * This is a wrapper, so it stays null until set, which is distinct from false.
	 */
	private Boolean success;

	/**
	 * Null until a setter records a location.
	 */
	private String zipLocation;

	@Override
	public Long getFontSenseId() {
		return fontSenseId;
	}

	@Override
	public void setFontSenseId(Long fontSenseId) {
		this.fontSenseId = fontSenseId;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public Boolean getSuccess() {
		return success;
	}

	@Override
	public void setSuccess(Boolean success) {
		this.success = success;
	}

	@Override
	public String getZipLocation() {
		return zipLocation;
	}

	@Override
	public void setZipLocation(String zipLocation) {
		this.zipLocation = zipLocation;
	}

	@Override
	public String getPostScriptName() {
		return postScriptName;
	}

	@Override
	public void setPostScriptName(String postScriptName) {
		this.postScriptName = postScriptName;
	}
}
