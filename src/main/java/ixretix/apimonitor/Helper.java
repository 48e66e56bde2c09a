package ixretix.apimonitor;

import android.util.Log;

import com.talvirex.ENOCoder.Hex;

/**
 * Formatting and logging for the ixretix call wrappers. Nothing here throws: the wrappers call it
 * outside their try blocks.
 */
public class Helper {
	public static final String TAG = "apimonitor";

	/**
	 * Logs at debug level, only when that level is enabled for TAG.
	 */
	public static void log(String s) {
		try {
			if (Log.isLoggable(TAG, Log.DEBUG))
				Log.d(TAG, String.valueOf(s));
		} catch (Throwable e) {
		}
	}

	public static String valueOf(boolean v) {
		return String.valueOf(v);
	}

	public static String valueOf(byte v) {
		return String.valueOf(v);
	}

	public static String valueOf(int v) {
		return String.valueOf(v);
	}

	public static String toString(Object o) {
		try {
			return String.valueOf(o);
		} catch (Throwable e) {
			return o.getClass().getName();
		}
	}

	/**
	 * Hex, or "null".
	 */
	public static String toString(byte[] b) {
		return (b == null ? "null" : Hex.encode(b));
	}
}
