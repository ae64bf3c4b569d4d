/*
 * Lets PhotoView log through LoggerProvider.getLogger() rather than calling a fixed log class.
 */
package com.uk.co.senab.photoview.logging;

/**
 * The library's log sink. Each call returns what the backing log call returns.
 */
public interface Logger {

	int debug(String tag, String msg);

	int info(String tag, String msg);
}
