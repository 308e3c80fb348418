/*
 * Checked exception with only the implicit no-argument constructor and no message.
 */
package com.dalveza.exception;

public class UnableToCopyFileException extends Exception
{

}
