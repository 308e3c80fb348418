/*
 * Checked Throwable subtype, not an Exception, carrying no message or cause.
 */
package com.dalveza.exception;

public class AppleSingleWillNotWorkOnWinException extends Throwable 
{
	
}
