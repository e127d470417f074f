/*
 * Static helpers that write errors and informational text to the Android log under one fixed tag.
 */
package com.galletor.plugins.log;

import android.util.Log;

public class Logger {

	private static final String TAG = "galletor";

	public static void logError(Exception loggableError) {
		Log.e(TAG, String.valueOf(loggableError), loggableError);
	}

	public static void appendLog(String text) {
		Log.i(TAG, text);
	}
} //end class
