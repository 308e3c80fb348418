/*
 * Checked Throwable subtype, not an Exception, built with a message string.
 */
package com.dalveza.exception;

public class DataForThisFontNotFoundException extends Throwable 
{
	public DataForThisFontNotFoundException(String string) 
	{
		super(string);
	}
}
