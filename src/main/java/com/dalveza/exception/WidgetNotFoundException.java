/*
 * Checked exception with a message; requestFont returns that message when widget lookup throws it.
 */
package com.dalveza.exception;

public class WidgetNotFoundException extends Exception
{

	public WidgetNotFoundException(String string) {
		super(string);
	}
}
