/*
 * Static logging facade with one method per level. They all lead to logWithThrowable, which builds
 * the text from an optional message and throwable. Text reaches android.util.Log only when its
 * level is at least minLevel, the tag and built text are non-null, and the level is ERROR. With
 * minLevel at its default of ERROR, only the error methods print. The slf4j methods skip minLevel
 * and pass errors straight to a logger named by the tag.
 */
package unnamed;

import android.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MxLog {
    /**
     * These values equal android.util.Log's VERBOSE through ERROR, so minLevel compares directly
     * with the Log levels the methods pass.
     */
    public static final int LEVEL_VERBOSE = 2;
    public static final int LEVEL_DEBUG = 3;
    public static final int LEVEL_INFO = 4;
    public static final int LEVEL_WARN = 5;
    public static final int LEVEL_ERROR = 6;
    /**
     * Mutable and shared by all callers. Lowering it changes what isLoggable reports, but still
     * only ERROR text is printed.
     */
    public static int minLevel = LEVEL_ERROR;
    public static final String TAG_PUSH = "mxpush";
    public static final String TAG_ERROR = "error";
    public static final String TAG_MESSAGE = "mxmessage";
    public static final String TAG_WEB = "web";
    public static final String TAG_WEB_ERROR = "web_error";
    public static final String TAG_WEB_CONSOLE = "web_console";
    public static final String TAG_DEBUG = "mxdebug";
    public static final String TAG_PEDOMETER = "pedometer";
    public static final String TAG_MAIL = "mxmail";
    public static final String TAG_VIDEO = "mxvideo";
    public static final String TAG_MDM = "mxmdm";
    public static final String TAG_ALIVE = "mxalive";
    public static final String TAG_APP_TUNNEL = "apptunnel";
    public static final String TAG_APPS = "apps";
    public static final String TAG_HR = "mxhr";
    /**
     * Throwables logged under this tag get no stack trace from formatException.
     */
    public static final String TAG_APP_WARNING = "mx_app_warning";


    /**
     * Empty; the class needs no setup before use.
     */
    public static void init() {
    }

    /**
     * The tag is ignored and only the level is compared, so with minLevel 6 a level of 5 gives
     * false.
     */
    public static boolean isLoggable(String tag, int level) {
        return level >= minLevel;
    }

    public static void debugFormat(String tag, String format,Object... args) {
        // Formatting happens before any level check, so its cost and any IllegalFormatException
        // occur even when nothing is printed.
        String msg = String.format(format,args);
        debug(tag,msg);
    }

    public static void debugThrowable(String tag, Throwable throwable) {
        logThrowable(tag, throwable, Log.DEBUG);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg, Log.DEBUG);
    }

    public static void debugWithThrowable(String tag, String msg,Throwable throwable) {
        logWithThrowable(tag, msg, throwable, Log.DEBUG);
    }

    public static void infoThrowable(String tag, Throwable throwable) {
        logThrowable(tag, throwable, Log.INFO);
    }

    public static void info(String tag, String msg) {
        log(tag, msg, Log.INFO);
    }

    public static void infoWithThrowable(String tag, String msg,Throwable throwable) {
        logWithThrowable(tag, msg, throwable, Log.INFO);
    }

    public static void verboseWithThrowable(String tag, Throwable throwable) {
        logThrowable(tag, throwable, Log.VERBOSE);
    }

    public static void verbose(String tag, String msg) {
        log(tag, msg, Log.VERBOSE);
    }

    public static void verboseWithThrowableAndMessage(String tag, String msg, Throwable throwable) {
        logWithThrowable(tag, msg , throwable, Log.VERBOSE);
    }

    public static void warnThrowable(String tag, Throwable throwable) {
        logThrowable(tag, throwable, Log.WARN);
    }

    public static void warn(String tag, String msg) {
        log(tag, msg, Log.WARN);
    }

    public static void warnWithThrowable(String tag, String msg, Throwable throwable) {
        logWithThrowable(tag, msg , throwable, Log.WARN);
    }

    public static void errorThrowable(String tag, Throwable throwable) {
        logThrowable(tag, throwable, Log.ERROR);
    }

    public static void error(String tag, String msg) {
        log(tag, msg, Log.ERROR);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable throwable) {
        logWithThrowable(tag, msg , throwable, Log.ERROR);
    }

    /**
     * Returns "" for a null throwable, so nothing is appended. Otherwise it adds a newline, the
     * class name and the message, plus the full stack trace unless the tag is TAG_APP_WARNING. For
     * example, new IOException("x") gives "\n java.io.IOException: x \n" followed by the trace.
     */
    private static String formatException(String tag, Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        String exceptionMessage = throwable.getMessage();
        String className = throwable.getClass().getName();
        StringBuilder sb = new StringBuilder("\n").append(" ").append(className)
                .append(": ").append(exceptionMessage).append(" \n")
                .append(TAG_APP_WARNING.equals(tag) ? "" : Log.getStackTraceString(throwable));

        return sb.toString();
    }

    private static String buildLogMessage(String tag, String msg,Throwable throwable) {
        // A null result, returned only when both parts are null, is read by logWithThrowable as
        // nothing to print. A throwable with a null message gives just the formatted exception.
        if ((msg == null) && (throwable == null)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        if (msg != null) {
            sb.append(msg);
        }
        sb.append(formatException(tag, throwable));
        return sb.toString();
    }

    public static String getStackTraceString(Throwable throwable) {
        String log = Log.getStackTraceString(throwable);
        return log;
    }


    private static void log(String tag, String msg, int logLevel) {
        logWithThrowable(tag, msg, null, logLevel);
    }

    // Only error-level messages are written to the system log.
    private static void logWithThrowable(String tag, String msg,Throwable throwable, int logLevel) {
        String log = buildLogMessage(tag, msg, throwable);
        // Even at ERROR level, a null tag or null text prints nothing, and a minLevel above 6
        // silences everything.
        if (logLevel >= minLevel && tag != null && log != null) {
            if (logLevel == Log.ERROR) {
                Log.e(tag, log);
            }
        }
    }

    private static void logThrowable(String tag, Throwable throwable,int logLevel) {
        logWithThrowable(tag, null, throwable, logLevel);
    }


    /**
     * @see org.slf4j.Logger#error(java.lang.String)
     */
    public static void slf4jError(String tag, String msg) {
        // This skips minLevel: the error goes to slf4j whatever minLevel holds.
        Logger logger = LoggerFactory.getLogger(tag);
        if(logger != null)
            logger.error(msg);
    }

    public static void slf4jErrorWithArg(String tag, String format, Object arg) {
        Logger logger = LoggerFactory.getLogger(tag);
        if(logger != null)
            logger.error(format, arg);
    }

    public static void slf4jErrorWithTwoArgs(String tag, String format, Object arg1, Object arg2) {
        Logger logger = LoggerFactory.getLogger(tag);
        if(logger != null)
            logger.error(format, arg1, arg2);
    }

    public static void slf4jErrorWithArgs(String tag, String format, Object... argArray) {
        org.slf4j.Logger logger = LoggerFactory.getLogger(tag);
        if(logger != null)
            logger.error(format, argArray);
    }

    public static void slf4jErrorWithThrowable(String tag, String msg, Throwable t) {
        org.slf4j.Logger logger = LoggerFactory.getLogger(tag);
        if(logger != null)
            logger.error(msg, t);
    }

    public static void slf4jErrorThrowable(String tag, Throwable t) {
        org.slf4j.Logger logger = LoggerFactory.getLogger(tag);
        // The tag serves as both the logger name and the message text.
        if(logger != null)
            logger.error(tag, t);
    }
}
