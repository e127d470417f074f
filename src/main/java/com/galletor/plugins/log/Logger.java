package com.galletor.plugins.log;

/**
 * Static entry points, so callers log without holding an instance.
 */
public class Logger {

	public static void logError(Exception loggableError) {

	}

	public static void appendLog(String text) {

	}
} //end class
