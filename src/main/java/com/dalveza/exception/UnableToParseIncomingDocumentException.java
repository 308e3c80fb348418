/*
 * Checked exception that wraps an IOException as its cause.
 */
package com.dalveza.exception;

import java.io.IOException;

public class UnableToParseIncomingDocumentException extends Exception
{

	public UnableToParseIncomingDocumentException(IOException e) 
	{
		super(e);
	}

}
