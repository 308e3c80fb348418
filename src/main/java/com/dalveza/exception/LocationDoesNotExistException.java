/*
 * Checked exception requiring a message string; no cause or default constructor.
 */
package com.dalveza.exception;

public class LocationDoesNotExistException extends Exception
{

	public LocationDoesNotExistException(String string) {
		super(string);
	}

}
