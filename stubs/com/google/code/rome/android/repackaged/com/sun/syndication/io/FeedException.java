/*
 * Stand-in for the FeedException of ROME for Android (com.google.code.rome.android.repackaged...,
 * not the real library, which is not available here). Thrown when a feed cannot be parsed.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.io;

public class FeedException extends Exception {

	public FeedException(String message, Throwable cause) {
		super(message, cause);
	}
}
