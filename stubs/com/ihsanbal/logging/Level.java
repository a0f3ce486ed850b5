// Stand-in for the ihsanbal LoggingInterceptor library, which no registry serves here: only the
// members HttpManager calls.
package com.ihsanbal.logging;

public enum Level {
    /** Logs the request line and the response status. */
    BASIC
}
