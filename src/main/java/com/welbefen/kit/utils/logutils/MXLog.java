/*
 * Provides two logging paths keyed by a tag string. The v, d, i, w and e methods go to
 * android.util.Log, but only error-level calls whose level is at least LOGLEVEL are printed. The
 * log and error methods forward to an SLF4J logger named by the tag, at INFO or ERROR level, with
 * {} placeholders. The tag constants are the names passed as those tags. Overloads without a tag
 * use APP.
 */
package com.welbefen.kit.utils.logutils;

import android.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MXLog {
    /**
     * These values match the android.util.Log priorities, VERBOSE (2) through ASSERT (7).
     */
    public static final int LEVEL_VERBOSE = 2;
    public static final int LEVEL_DEBUG = 3;
    public static final int LEVEL_INFO = 4;
    public static final int LEVEL_WARN = 5;
    public static final int LEVEL_ERROR = 6;
    public static final int LEVEL_ASSERT = 7;

    //日志
    public static int LOGLEVEL = Log.ERROR;

    /**
     * Each string below becomes a logger name for SLF4J, or an Android tag for the e methods.
     */
    public static final String ERROR = "error";

    public static final String WEB = "web";
    public static final String IMAGE = "glide";

    public static final String APPTUNNEL = "apptunnel";
    public static final String H5LOG = "web_error";
    public static final String H5LOG_DETAIL = "web_console";
    public static final String PEDOMETER = "pedometer";
    public static final String THEME = "mxtheme";

    public static final String MAIL_DEBUG = "mxmail_debug";

    public static final String MAIL_DX = "mxmail_Dx";

    public static final String APP = "app";
    /**
     * Exceptions logged with this tag are printed without a stack trace; see getExceptionMessage.
     */
    public static final String APP_WARN = "mx_app_warning";
    public static final String APPS = "apps";
    public static final String MESSAGE = "mxmessage";
    public static final String HTTP = "mxhttp";
    public static final String MQTTMSG = "mxmqttmsg";
    public static final String MQTTPROCESS = "mxmqttprocess";
    public static final String PUSH = "mxpush";
    public static final String PUSH_ASSIST = "mxpush_assist";

    public static final String APPTUNNEL_DEBUG_LOG = "apptunnelDebugLog";//用于debug打印log

    public static final String TUS = "tus";

    public static final String HR = "mxhr";

    public static final String VIDEO = "mxvideo";

    public static final String MAIL = "mxmail";

    public static final String MDM = "mxmdm";

    public static final String EXCEPTION = "exception";

    public static final String JSSDK = "jssdk";

    public static final String ALIVE = "mxalive";
    public static final String DEBUG = "mxdebug";

    public static final String EMOJI = "emoji";

    /**
     * Does nothing, so no setup is needed before other calls.
     */
    public static void init() {

    }


    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    /**
     * Ignores the tag and compares only the level. For example, with LOGLEVEL 6, level 3 returns
     * false and level 6 returns true.
     */
    public static boolean isLoggable(String tag, int level) {
        return level >= LOGLEVEL ? true : false;
    }

    /**
     * Returns null only when both msg and tr are null. A null msg with a throwable becomes ""
     * followed by the exception text.
     */
    private static String getPrintMsg(String tag, String msg, Throwable tr) {
        if (msg == null && tr == null) {
            // Swallow message if it's null and there's no throwable.
            return null;
        }
        String m = msg == null ? "" : msg;
        return m + getExceptionMessage(tag, tr);
    }

    /**
     * For an IOException with message "disk full" and tag APP_WARN, this yields "\n
     * java.io.IOException: disk full \n". For any other tag, the stack trace follows the last
     * newline.
     */
    private static String getExceptionMessage(String tag, Throwable tr) {
        if (tr == null) {
            return "";
        }
        return String
                .format("\n %s: %s \n%s", tr.getClass().getName(), tr.getMessage(), MXLog.APP_WARN.equals(tag) ? "" : getStackTraceString(tr));
    }

    // Only error-level messages are written to the Android system log.
    private static void printAndroidSystemLog(String tag, String msg, Throwable tr, int level) {
        String printMsg = getPrintMsg(tag, msg, tr);

        // The threshold is checked before the null checks. A null tag, or a null message built
        // from null input, prints nothing.
        if (level >= LOGLEVEL) {
            if (tag != null && printMsg != null) {
                switch (level) {
                    case LEVEL_ERROR:
                        Log.e(tag, printMsg);
                        break;
                }
            }
        }
    }

    private static void printAndroidSystemLog(String tag, Throwable tr, int level) {
        printAndroidSystemLog(tag, null, tr, level);
    }

    private static void printAndroidSystemLog(String tag, String msg, int level) {
        printAndroidSystemLog(tag, msg, null, level);
    }

    public static void v(String tag, String msg) {
        printAndroidSystemLog(tag, msg, LEVEL_VERBOSE);
    }

    public static void v(String tag, String msg, Throwable tr) {
        printAndroidSystemLog(tag, msg, tr, LEVEL_VERBOSE);
    }

    public static void v(String tag, Throwable tr) {
        printAndroidSystemLog(tag, tr, LEVEL_VERBOSE);
    }

    public static void d(String tag, String msg) {
        printAndroidSystemLog(tag, msg, LEVEL_DEBUG);
    }

    /**
     * Uses String.format with % placeholders, unlike the {} placeholders of log. The formatting
     * runs even though the message is then dropped.
     */
    public static void d(String tag, String fmt, Object... args) {
        printAndroidSystemLog(tag, String.format(fmt, args), LEVEL_DEBUG);
    }

    public static void d(String tag, String msg, Throwable tr) {
        printAndroidSystemLog(tag, msg, tr, LEVEL_DEBUG);
    }

    public static void d(String tag, Throwable tr) {
        printAndroidSystemLog(tag, tr, LEVEL_DEBUG);
    }

    public static void i(String tag, String msg) {
        printAndroidSystemLog(tag, msg, LEVEL_INFO);
    }

    public static void i(String tag, String msg, Throwable tr) {
        printAndroidSystemLog(tag, msg, tr, LEVEL_INFO);
    }

    public static void i(String tag, Throwable tr) {
        printAndroidSystemLog(tag, tr, LEVEL_INFO);
    }


    public static void w(String tag, String msg) {
        printAndroidSystemLog(tag, msg, LEVEL_WARN);
    }

    public static void w(String tag, String msg, Throwable tr) {
        printAndroidSystemLog(tag, msg, tr, LEVEL_WARN);
    }

    public static void w(String tag, Throwable tr) {
        printAndroidSystemLog(tag, tr, LEVEL_WARN);
    }

    public static void e(String tag, String msg) {
        printAndroidSystemLog(tag, msg, LEVEL_ERROR);
    }

    public static void e(String tag, String msg, Throwable tr) {
        printAndroidSystemLog(tag, msg, tr, LEVEL_ERROR);
    }

    public static void e(String tag, Throwable tr) {
        printAndroidSystemLog(tag, tr, LEVEL_ERROR);
    }

    /**
     * Logs at INFO level. The logger is looked up by tag on every call.
     */
    public static void log(String tag, String msg) {
        Logger logger = LoggerFactory.getLogger(tag);
        if (logger != null) {
            logger.info(msg);
        }
    }

    public static void log(String msg) {
        log(APP, msg);
    }

    /**
     * Same as log, but at ERROR level.
     */
    public static void error(String tag, String msg) {
        Logger logger = LoggerFactory.getLogger(tag);
        if (logger != null) {
            logger.error(msg);
        }
    }

    /**
     * The format uses SLF4J {} placeholders, filled from arg.
     */
    public static void log(String tag, String format, Object arg) {
        Logger logger = LoggerFactory.getLogger(tag);
        if (logger != null) {
            logger.info(format, arg);
        }
    }

    public static void log(String format, Object arg) {
        log(APP, format, arg);
    }

    public static void error(String tag, String format, Object arg) {
        Logger logger = LoggerFactory.getLogger(tag);
        if (logger != null) {
            logger.error(format, arg);
        }
    }

    public static void log(String tag, String format, Object arg1, Object arg2) {
        Logger logger = LoggerFactory.getLogger(tag);
        if (logger != null) {
            logger.info(format, arg1, arg2);
        }
    }

    public static void log(String format, Object arg1, Object arg2) {
        log(APP, format, arg1, arg2);
    }

    public static void error(String tag, String format, Object arg1, Object arg2) {
        Logger logger = LoggerFactory.getLogger(tag);
        if (logger != null) {
            logger.error(format, arg1, arg2);
        }
    }

    public static void error(String format, Object arg1, Object arg2) {
        error(APP, format, arg1, arg2);
    }

    /**
     * Passes the varargs array to SLF4J, which fills the {} placeholders in order.
     */
    public static void log(String tag, String format, Object... arguments) {
        Logger logger = LoggerFactory.getLogger(tag);
        if (logger != null) {
            logger.info(format, arguments);
        }
    }

    public static void error(String tag, String format, Object... arguments) {
        Logger logger = LoggerFactory.getLogger(tag);
        if (logger != null) {
            logger.error(format, arguments);
        }
    }

    /**
     * Passes t to SLF4J as the throwable of the event.
     */
    public static void log(String tag, String msg, Throwable t) {
        Logger logger = LoggerFactory.getLogger(tag);
        if (logger != null) {
            logger.info(msg, t);
        }
    }

    public static void error(String tag, String msg, Throwable t) {
        Logger logger = LoggerFactory.getLogger(tag);
        if (logger != null) {
            logger.error(msg, t);
        }
    }
}
