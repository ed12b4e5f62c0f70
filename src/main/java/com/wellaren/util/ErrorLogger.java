/*
 * Writes an exception and its stack trace to the Android error log.
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger
{
	private static final String TAG = "ErrorLogger";

	public static void log(Exception ex)
	{
		Log.e(TAG, String.valueOf(ex), ex);
	}
}
