/*
 * Static wrappers over android.util.Log at debug level, except info and error; log and info use
 * the fixed tag, and error adds the stack trace.
 */
package util;

import android.util.Log;

/**
 * The app's log, over android.util.Log.
 */
public final class AppLog
{
	private static final String TAG = "StreamingApp";

	private AppLog() {}

	public static void log(String message) {Log.d(TAG, message);}

	public static void logTagged(String tag, String message) {Log.d(tag, message);}

	public static void debug(String tag, String message) {Log.d(tag, message);}

	public static void info(String message) {Log.i(TAG, message);}

	public static void error(Throwable e) {Log.e(TAG, e.getMessage(), e);}
}
