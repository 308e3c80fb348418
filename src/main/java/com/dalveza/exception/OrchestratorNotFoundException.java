/*
 * Checked exception with only the implicit constructor, carrying no message.
 */
package com.dalveza.exception;

public class OrchestratorNotFoundException extends Exception
{

}
