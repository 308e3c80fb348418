/*
 * Checked exception created with a message; there is no no-argument constructor.
 */
package com.dalveza.exception;

public class LocationAlreadyExistsException extends Exception 
{

	public LocationAlreadyExistsException(String string) {
		super(string);
	}
}
