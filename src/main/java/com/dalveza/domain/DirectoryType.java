/*
 * Marks which tree a Directory lies in: input, staging or output.
 */
package com.dalveza.domain;

public enum DirectoryType {

	INPUT, STAGING, OUTPUT
}
