/*
 * Holds the shared Logger instance, an AndroidLogger, which getLogger returns.
 */
package com.uk.co.senab.photoview.logging;

public final class LoggerProvider {
	private static Logger logger = new AndroidLogger();
	
	public static Logger getLogger() {
		return logger;
	}
}
