/*
 * Checked exception whose only constructor takes a message string.
 */
package com.dalveza.exception;

public class FontFileCouldNotBeDecodedException extends Exception 
{
	public FontFileCouldNotBeDecodedException(String s) 
	{
		super(s);
	}
}
