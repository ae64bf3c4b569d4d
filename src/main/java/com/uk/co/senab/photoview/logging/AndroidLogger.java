/*
 * Logger that writes debug and info messages to the Android log, returning the byte count that Log
 * reports.
 */
package com.uk.co.senab.photoview.logging;

import android.util.Log;

public class AndroidLogger implements Logger {

	@Override
	public int debug(String tag, String msg) {
		return Log.d(tag, msg);
	}

	@Override
	public int info(String tag, String msg) {
		return Log.i(tag, msg);
	}

}
