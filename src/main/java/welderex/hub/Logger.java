/*
 * Static log calls that pass each message to WelderexLogApi.INSTANCE. The d, debug, logDebug and
 * two-string log names all go to debug, and i and info go to info. The Throwable forms go to
 * exception, except warn, which flattens its throwable into one string for wLog.
 */
package welderex.hub;

import com.welderex.log.api.WelderexLogApi;

/**
 * The static log calls of the hub's Java classes, handed on to {@link WelderexLogApi}.
 */
public final class Logger {

    /**
     * Private, so the class holds only static calls and is not built from outside.
     */
    private Logger() {
    }

    public static void d(String tag, String msg) {
        WelderexLogApi.INSTANCE.debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        WelderexLogApi.INSTANCE.debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        WelderexLogApi.INSTANCE.debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        WelderexLogApi.INSTANCE.info(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        WelderexLogApi.INSTANCE.debug(tag, msg);
    }

    /**
     * The same name as the two-string log, but a Throwable second argument sends it to exception
     * instead of debug.
     */
    public static void log(String tag, Throwable t) {
        WelderexLogApi.INSTANCE.exception(tag, t);
    }

    public static void info(String tag, String msg) {
        WelderexLogApi.INSTANCE.info(tag, msg);
    }

    public static void warn(String tag, Throwable t) {
        // The throwable goes in through its toString, so wLog gets one string and no separate tag
        // or stack trace. For example, tag "Pay" with IOException("timeout") gives "Pay:
        // java.io.IOException: timeout".
        WelderexLogApi.INSTANCE.wLog(tag + ": " + t);
    }

    public static void e(String tag, Throwable t) {
        WelderexLogApi.INSTANCE.exception(tag, t);
    }

    public static void error(String tag, Throwable t) {
        WelderexLogApi.INSTANCE.exception(tag, t);
    }

    public static void logError(String tag, Throwable t) {
        WelderexLogApi.INSTANCE.exception(tag, t);
    }

    public static void exception(String tag, Throwable t) {
        WelderexLogApi.INSTANCE.exception(tag, t);
    }

    public static void logException(String tag, Throwable t) {
        WelderexLogApi.INSTANCE.exception(tag, t);
    }
}
