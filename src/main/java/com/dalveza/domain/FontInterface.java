package com.dalveza.domain;

/**
 * For the sake of altering outgoing messages returned to the CCM, distinguishes
 * fonts in database from discovered font which need to be added
 */
public interface FontInterface {
	/**
	 * Implemented by the Font entity, whose fontSenseId and postScriptName accessors override
	 * these.
	 */
	public Long getFontSenseId();

	public void setFontSenseId(Long fontSenseId);

	public String getMessage();

	public void setMessage(String message);

	public Boolean getSuccess();

	public void setSuccess(Boolean success);

	public String getZipLocation();

	public void setZipLocation(String zipLocation);

	public String getPostScriptName();

	public void setPostScriptName(String postScriptName);
}
