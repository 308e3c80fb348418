/*
 * Checked exception with only the default constructor, so no message.
 */
package com.dalveza.exception;

public class FontNotFoundException extends Exception 
{

}
