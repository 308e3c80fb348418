/*
 * Checked exception with a message; InputLocationWatcherService construction can throw it.
 */
package com.dalveza.exception;

public class WatcherException extends Exception {

	public WatcherException(String string) {
		super(string);
	}

}
