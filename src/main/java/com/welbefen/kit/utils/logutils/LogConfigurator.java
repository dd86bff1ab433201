/*
 * Sets up logback by resetting the shared LoggerContext and giving each named logger a daily
 * rolling file appender and a logcat appender that share one encoder. It then loads the log level
 * from preferences into MXLog and calls MXLog.init. The one-argument confifure wires a fixed set
 * of loggers, each in its own subfolder of the log path, plus any custom loggers from the kit
 * configuration. The two-argument form wires a single logger named after logFileName. Each call
 * resets the context first, so it replaces every appender configured before it, and preference
 * flags can hide the file or logcat output of the standard loggers.
 */
package com.welbefen.kit.utils.logutils;

import android.content.Context;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXLogBean;

import java.io.File;
import java.util.List;

import org.slf4j.LoggerFactory;

import unnamed.PreferenceHelper;

public class LogConfigurator {
    /**
     * 配置日志
     *
     * @param context
     */
    public static void confifure(Context context) {
        // mx_log_level defaults to 2 when nothing is stored; MXLog.init runs only after the level
        // has been assigned.
        configureLogbackDirectly(context, getLogPath(), "mx_log");
        MXLog.LOGLEVEL = PreferenceHelper.getInt(context, "mx_log_level", 2);
        MXLog.init();
    }

    /**
     * Custom loggers keep 100 rolled files instead of 7 and use the caller's pattern as given. The
     * file appender is always attached, but logcat output is added only when needLog is true.
     * Files are named dir/name_ plus the eight-digit day and .l. Two beans with the same name add
     * appenders to one logger.
     */
    private static void configCustomParamLog(Context context, LoggerContext loggerContext, String dir, String name,
                                             String content, boolean needLog) {
        // setup FileAppender
        RollingFileAppender<ILoggingEvent> rollFileAppender = new RollingFileAppender<ILoggingEvent>();
        rollFileAppender.setAppend(true);
        rollFileAppender.setContext(loggerContext);

        TimeBasedRollingPolicy<ILoggingEvent> logFilePolicy = new TimeBasedRollingPolicy<ILoggingEvent>();
        logFilePolicy.setFileNamePattern(dir + "/" + name + "_%d{yyyyMMdd}.l");
        logFilePolicy.setMaxHistory(100);
        logFilePolicy.setParent(rollFileAppender);
        logFilePolicy.setContext(loggerContext);
        // No file is set on the appender, so it writes to the file that the started policy's
        // pattern names for the current day.
        logFilePolicy.start();

        rollFileAppender.setRollingPolicy(logFilePolicy);

        PatternLayoutEncoder logEncoder = new PatternLayoutEncoder();
        logEncoder.setPattern(content);
        logEncoder.setContext(loggerContext);
        logEncoder.start();
        rollFileAppender.setEncoder(logEncoder);
        rollFileAppender.start();

        // setup LogcatAppender
        LogcatAppender logcatTagAppender = new LogcatAppender();
        logcatTagAppender.setContext(loggerContext);
        // The same started encoder instance feeds both the file and logcat appenders.
        logcatTagAppender.setEncoder(logEncoder);
        logcatTagAppender.start();

        // add the newly created appenders to the named logger;
        // qualify Logger to disambiguate from org.slf4j.Logger
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(name);
        root.addAppender(rollFileAppender);
        if(needLog){
            root.addAppender(logcatTagAppender);
        }
    }

    /**
     * Files are named dir/name_appName_ plus the eight-digit day and .l; for example, name mx_log
     * and appName app give mx_log_app_ followed by the day. Seven periods are kept, and older
     * files are removed when the policy starts.
     */
    private static void configLogback(Context context, LoggerContext loggerContext, String dir, String name, String appName) {
        // setup FileAppender
        RollingFileAppender<ILoggingEvent> rollFileAppender = new RollingFileAppender<ILoggingEvent>();
        rollFileAppender.setAppend(true);
        rollFileAppender.setContext(loggerContext);

        TimeBasedRollingPolicy<ILoggingEvent> logFilePolicy = new TimeBasedRollingPolicy<ILoggingEvent>();
        logFilePolicy.setFileNamePattern(dir + File.separator + name + "_" + appName + "_%d{yyyyMMdd}.l");
        logFilePolicy.setMaxHistory(7);
        logFilePolicy.setParent(rollFileAppender);
        logFilePolicy.setContext(loggerContext);
        // 启动的时候删除以前的记录
        logFilePolicy.setCleanHistoryOnStart(true);
        logFilePolicy.start();

        rollFileAppender.setRollingPolicy(logFilePolicy);

        // ExtendedPatternLayoutEncoder registers %process_id during its own start, before the
        // pattern is parsed, which is why setPattern comes first.
        PatternLayoutEncoder logEncoder = new ExtendedPatternLayoutEncoder();
        logEncoder.setPattern("%d{yy-MM-dd HH:mm:ss.SSS}[%process_id][%thread] %-5level-%msg%n");
        logEncoder.setContext(loggerContext);
        logEncoder.start();

        // add the newly created appenders to the named logger;
        // qualify Logger to disambiguate from org.slf4j.Logger
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(appName);

        // Both flags default to false, so output goes to both file and logcat unless hidden. The
        // same keys are read on every call, so a flag applies to all the standard loggers at once.
        boolean fileHide = PreferenceHelper.getBoolean(context, "mx_logback_file_hide", false);
        boolean logcatHide = PreferenceHelper.getBoolean(context, "mx_logback_logcat_hide", false);

        if (!fileHide) {
            // The file appender is started and attached only when it is not hidden; its rolling
            // policy has already been started either way.
            rollFileAppender.setEncoder(logEncoder);
            rollFileAppender.start();
            root.addAppender(rollFileAppender);
        }

        if (!logcatHide) {
            // setup LogcatAppender
            LogcatAppender logcatTagAppender = new LogcatAppender();
            logcatTagAppender.setContext(loggerContext);
            logcatTagAppender.setEncoder(logEncoder);
            logcatTagAppender.start();
            root.addAppender(logcatTagAppender);
        }

    }

    // 配置 LogBack 日志框架
    private static void configureLogbackDirectly(Context context, String dir, String name) {
        // The cast requires logback to be the SLF4J binding. reset drops the appenders and logger
        // settings from any earlier configuration.
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        loggerContext.reset();
        configLogback(context, loggerContext, dir + File.separator + "app", name, "app");
        configLogback(context, loggerContext, dir + File.separator + "push", name, "mxpush");
        configLogback(context, loggerContext, dir + File.separator + "message", name, "mxmessage");
        configLogback(context, loggerContext, dir + File.separator + "web", name, "web");
        configLogback(context, loggerContext, dir + File.separator + "error", name, "error");
        configLogback(context, loggerContext, dir + File.separator + "pedometer", name, "pedometer");
        // web_error and web_console share the h5 folder, but their file names differ by appName,
        // so they do not collide.
        configLogback(context, loggerContext, dir + File.separator + "h5", name, "web_error");
        configLogback(context, loggerContext, dir + File.separator + "h5", name, "web_console");
        configLogback(context, loggerContext, dir + File.separator + "debug", name, "mxdebug");
        configLogback(context, loggerContext, dir + File.separator + "alive", name, "mxalive");
        configLogback(context, loggerContext, dir + File.separator + "apps", name, "apps");
        configLogback(context, loggerContext, dir + File.separator + "hr", name, "mxhr");
        configLogback(context, loggerContext, dir + File.separator + "tus", name, "tus");
        configLogback(context, loggerContext, dir + File.separator + "glide", name, "glide");
        configLogback(context, loggerContext, dir + File.separator + "mxmqttprocess", name, "mxmqttprocess");
        configLogback(context, loggerContext, dir + File.separator + "mxmqttmsg", name, "mxmqttmsg");
        configLogback(context, loggerContext, dir + File.separator + "exception", name, "exception");
        configLogback(context, loggerContext, dir + File.separator + "jssdk", name, "jssdk");//JSSDK相关的日志
        configLogback(context, loggerContext, dir + File.separator + "mail_Dx", name, "mxmail_Dx");
        configLogback(context, loggerContext, dir + File.separator + "emoji", name, "emoji");//表情
        configLogback(context, loggerContext, dir + File.separator + "mxtheme", name, "mxtheme");//主题
        configLogback(context, loggerContext, dir + File.separator + "http", name, "mxhttp");//httpclient
        configLogback(context, loggerContext, dir + File.separator + "pushassist", name, "mxpush_assist");//辅助推送

        //读取是否配置其它log文件
        List<MXLogBean> logBeans = MXKit.getInstance().getKitConfiguration().getMXLogBean();
        if (logBeans != null && !logBeans.isEmpty()) {
            for (MXLogBean bean : logBeans) {
                if (bean.getDir() == null) {
                    bean.setDir(getLogPath());
                }
                configCustomParamLog(context, loggerContext, bean.getDir(), bean.getName(), bean.getContent(), bean.isNeedLog());
            }
        }

        // A custom bean whose name matches an appName here ends up with both sets of appenders on
        // one logger, since nothing between the two steps resets the context.
        configLogback(context, loggerContext, dir + File.separator + "mail", name, "mxmail");
        configLogback(context, loggerContext, dir + File.separator + "maildebug", name, "mxmail_debug");
        configLogback(context, loggerContext, dir + File.separator + "video", name, "mxvideo");
        configLogback(context, loggerContext, dir + File.separator + "mdm", name, "mxmdm");
        configLogback(context, loggerContext, dir + File.separator + "apptunnel", name, "apptunnel");
        configLogback(context, loggerContext, dir + File.separator + "apptunnelDebugLog", name, "apptunnelDebugLog");
    }

    /**
     * 获log目录
     *
     * @return log目录路径
     */
    public static String getLogPath() {
        // Base folder for all logs: the kit's sd card folder plus log. The two mail paths below
        // match the folders used for mxmail and mxmail_debug.
        return MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + "log";
    }

    public static String getMailDebugLogPath() {
        return MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + "log" + File.separator + "maildebug";
    }

    public static String getMailLogPath() {
        return MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + "log" + File.separator + "mail";
    }

    /**
     * 配置日志
     *
     * @param context
     * @param logFileName
     */
    public static void confifure(Context context, String logFileName) {
        // logFileName serves as both the subfolder and the logger name; for example, upload writes
        // under log/upload to mx_log_upload_ plus the day and .l.
        configureLogbackDirectly(context, getLogPath(), "mx_log", logFileName);
        MXLog.LOGLEVEL = PreferenceHelper.getInt(context, "mx_log_level", 2);
        MXLog.init();
    }

    // 配置 LogBack 日志框架
    private static void configureLogbackDirectly(Context context, String dir, String name, String logFileName) {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Resetting here discards the loggers set by the other confifure, leaving only this one
        // logger configured.
        loggerContext.reset();
        configLogback(context, loggerContext, dir + File.separator + logFileName, name, logFileName);
    }
}
