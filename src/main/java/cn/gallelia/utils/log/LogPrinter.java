/*
 * Sends a message to the Android log at a given priority, splitting text longer than 3500
 * characters into consecutive pieces, each written as its own entry.
 */
package cn.gallelia.utils.log;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

/**
 * log工具，支持超长打印
 */
public class LogPrinter {

	/**
	 * Computed once when the class loads.
	 */
	public static String lineSeparator = lineSeparator();
	final static int MAX_LENGTH_OF_SINGLE_MESSAGE = 3500;

	/**
	 * 打印日志
	 */
	public static void println(int priority, String tag, String msg) {
		if (msg.length() <= MAX_LENGTH_OF_SINGLE_MESSAGE) {
			printChunk(priority, tag, msg);
			return;
		}
		int length = msg.length();
		int offset = 0;
		int cut = MAX_LENGTH_OF_SINGLE_MESSAGE;
		// Example: an 8000-character message prints [0,3500), [3500,7000) and [7000,8000).
		while (offset < length) {
			printChunk(priority, tag, msg.substring(offset, cut));
			offset = cut;
			cut = Math.min(cut + MAX_LENGTH_OF_SINGLE_MESSAGE, length);
		}
	}

	private static void printChunk(int priority, String tag, String msg) {
		Log.println(priority, tag, msg);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static String lineSeparator() {
		// Any failure while loading Build falls back to "\n"; System.lineSeparator() is only
		// called on KitKat or later.
		try {
			Class.forName("android.os.Build");
			return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) ? System.lineSeparator() : "\n";
		} catch (Exception e) {
			return "\n";
		}
	}
}
