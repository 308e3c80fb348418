/*
 * Unchecked exception, so callers need not declare it; the message is optional.
 */
package com.dalveza.exception;

public class PropertyNotFoundException extends RuntimeException
{

	public PropertyNotFoundException() {
		super();
	}

	public PropertyNotFoundException(String string) 
	{
		super(string);
	}

}
