/*
 * Checked exception that carries only a caller-supplied message string.
 */
package com.dalveza.exception;

public class FontAlreadyDecodedException extends Exception {

    public FontAlreadyDecodedException(String s) {
        super(s);
    }

}
