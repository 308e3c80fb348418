/*
 * Checked exception whose single constructor takes a message string.
 */
package com.dalveza.exception;

public class WatcherFailedException extends Exception {

	public WatcherFailedException(String e) {
		super(e);
	}

}
