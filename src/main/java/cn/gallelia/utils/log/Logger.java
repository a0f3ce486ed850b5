/*
 * Builds log tags with a fixed prefix and wraps Log for debug output. Tags are cut to fit
 * Android's tag length limit. Every level method drops a null message. LOGD writes only when the
 * tag is loggable at DEBUG.
 */
package cn.gallelia.utils.log;

import android.util.Log;

/**
 * Wrapper for {@link Log}.
 */
public class Logger {

	private Logger() {
	}

	private static final String LOG_PREFIX = "gallelia_";
	private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
	/**
	 * Android's limit on tag length for Log.isLoggable.
	 */
	private static final int MAX_LOG_TAG_LENGTH = 23;

	/**
	 * With the 9-character prefix, names up to 14 characters are kept whole. A longer name keeps
	 * only its first 13 characters; e.g. a 20-character name yields a 22-character tag. A null str
	 * throws.
	 */
	public static String makeLogTag(String str) {
		if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
			return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
		}
		return LOG_PREFIX + str;
	}

	public static String makeLogTag(Class cls) {
		return makeLogTag(cls.getSimpleName());
	}

	public static void LOGD(final String tag, String message) {
		if (message == null) {
			return;
		}
		// Android's default level for a tag is INFO, so this debug line appears only after the
		// tag's level is lowered.
		if (Log.isLoggable(tag, Log.DEBUG)) {
			Log.d(tag, message);
		}
	}

	public static void LOGD(final String tag, String message, Throwable cause) {
		if (message == null) {
			return;
		}
		if (Log.isLoggable(tag, Log.DEBUG)) {
			Log.d(tag, message, cause);
		}
	}

	public static void LOGE(final String tag, String message) {
		if (message == null) {
			return;
		}
	}

	public static void LOGE(final String tag, String message, Throwable cause) {
		if (message == null) {
			return;
		}
	}

	public static void LOGI(final String tag, String message) {
		if (message == null) {
			return;
		}
	}

	public static void LOGI(final String tag, String message, Throwable cause) {
		if (message == null) {
			return;
		}
	}


	public static void LOGV(final String tag, String message) {
		if (message == null) {
			return;
		}
	}
	public static void LOGV(final String tag, String message, Throwable cause) {
		if (message == null) {
			return;
		}
	}

	public static void LOGW(final String tag, String message) {
		if (message == null) {
			return;
		}
	}

	public static void LOGW(final String tag, String message, Throwable cause) {
		if (message == null) {
			return;
		}
	}
}
