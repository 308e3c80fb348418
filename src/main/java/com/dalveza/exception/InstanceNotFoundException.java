/*
 * Checked exception with no declared constructor; instances carry no message.
 */
package com.dalveza.exception;

public class InstanceNotFoundException extends Exception
{

}
