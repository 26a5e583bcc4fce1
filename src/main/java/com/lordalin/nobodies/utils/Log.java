/*
 * Static logging helpers in which only the two e overloads that take a message string pass it,
 * with any exception, to one libGDX Logger; their TAG argument is not used.
 */
package com.lordalin.nobodies.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.utils.Logger;

public class Log {
	private static final boolean DEBUG = false;
	public static final String TAG = "NB";
    private static long startTime = System.currentTimeMillis();
	/**
	 * Created at debug level, so the error calls below are never filtered out by level.
	 */
	private static final Logger logger = new Logger("NB", Application.LOG_DEBUG);

	public static void d(Object pObject) {
	}

	public static void i(Object... pObjects) {
	}


	public static void e(Exception e) {
	}

	public static void e(Object pObject) {
	}

	public static void e(String TAG, String pMessage, Exception e) {
        logger.error(pMessage, e);
	}

	public static void e(String TAG, String pMessage) {
		logger.error(pMessage);
	}
}
