/*
 * Static logging front end for the SDK. Every call goes through one slf4j logger named by TAG, and
 * init attaches a daily rolling logback file appender to that same named logger, so only messages
 * logged after init reach the files. Each log method first asks checkStoragePermission whether the
 * logger may be used. When it may not, error messages fall back to Android logcat and debug and
 * info messages are dropped. logNew is a separate helper that returns an encrypted Base64 form of
 * a string.
 */
package com.dalletia.log;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import com.dalletia.DalleTia;
import com.dalletia.DalleTiaInitParams;
import com.dalletia.exception.LogDirMkException;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

public class DalleTiaLog {
    private static final String TAG = "DalleTiaAndroid";
    /**
     * Fetched once at class load; logback returns the same instance for the same name, so the
     * appender init adds to the logger looked up by TAG is seen through this field too.
     */
    private static Logger logger = LoggerFactory.getLogger(TAG);

    /**
     * Only a non-null params object whose isDisableStoragePermission() is true makes this false;
     * before params exist, logging goes to the logger.
     */
    private static boolean checkStoragePermission() {
        DalleTiaInitParams initParams = DalleTia.getDalletiaInitParams();
        if (initParams == null || !initParams.isDisableStoragePermission()) {
            return true;
        }
        return false;
    }

    public static void d(String message) {
        if (logger != null && checkStoragePermission()) {
            logger.debug(message);
        }
    }

    public static void e(String message) {
        if (logger != null) {
            if (checkStoragePermission()) {
                logger.error(message);
            } else {
                // With storage disabled, errors still reach logcat, unlike d and i, which drop the
                // message.
                Log.e(TAG, message);
            }
        }
    }

    public static void i(String message) {
        if (logger != null && checkStoragePermission()) {
            logger.info(message);
        }
    }

    public static String getDefaultLogPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DalleTia";
    }

    public static void init(String path) throws LogDirMkException {
        if (TextUtils.isEmpty(path)) {
            path = getDefaultLogPath();
        }
        File logDir = new File(path);
        // An existing directory is reused; only a failed mkdirs aborts, before any logback object
        // is built.
        if (!logDir.exists()) {
            boolean mkSuc = logDir.mkdirs();
            if (!mkSuc) {
                throw new LogDirMkException();
            }
        }
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        RollingFileAppender<ILoggingEvent> rollingFileLogApder = new RollingFileAppender<>();
        rollingFileLogApder.setAppend(true);
        rollingFileLogApder.setContext(loggerContext);


        // No setFile call is made, so the active file name comes from this pattern and rolls
        // daily, and maxHistory 5 removes archives older than five periods.
        TimeBasedRollingPolicy<ILoggingEvent> timeBasedRollingPolicy = new TimeBasedRollingPolicy<>();
        // For path /sdcard/DalleTia, each day's file is /sdcard/DalleTia/DalleTiaAndroid_ followed
        // by that day's yyyyMMdd date.
        timeBasedRollingPolicy.setFileNamePattern(path + File.separator + "DalleTiaAndroid_%d{yyyyMMdd}");
        timeBasedRollingPolicy.setMaxHistory(5);
        timeBasedRollingPolicy.setParent(rollingFileLogApder);
        timeBasedRollingPolicy.setContext(loggerContext);
        // Parent and context are set before start, and the policy and encoder are started before
        // the appender, because logback components only act once started.
        timeBasedRollingPolicy.start();

        rollingFileLogApder.setRollingPolicy(timeBasedRollingPolicy);

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setPattern("%d{yy-MM-dd HH:mm:ss.SSS}[%thread] %-5level-%msg%n");
        encoder.setContext(loggerContext);
        encoder.start();
        rollingFileLogApder.setEncoder(encoder);
        rollingFileLogApder.start();

        ch.qos.logback.classic.Logger fileLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(TAG);
        // Each call adds another appender, so calling init a second time makes every line be
        // written twice.
        fileLogger.addAppender(rollingFileLogApder);
    }

    /**
     * Encrypts the UTF-8 bytes of input with DES keyed from TAG's UTF-8 bytes and returns Base64
     * text. Any exception leaves output as the input, so a null input returns null.
     */
    public static String logNew(String input) {
        String output = input;
        try {
            //Create a key
            DESKeySpec desKeySpec = new DESKeySpec(TAG.getBytes("UTF-8"));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance("DES");
            //Symmetric cipher: the same key encrypts and decrypts
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] res = cipher.doFinal(input.getBytes("UTF-8"));
            output = Base64.encodeToString(res, Base64.DEFAULT);
        } catch (Exception e) {
        }
        return output;
    }

    public static void d(String s, Object... args) {
        if (logger != null) {
            if (checkStoragePermission()) {
                logger.debug(s, args);
            } else {
                String textStr = String.format(s, args);
            }
        }
    }

    public static void i(String s, Object... args) {
        if (logger != null) {
            if (checkStoragePermission()) {
                logger.info(s, args);
            } else {
                String textStr = String.format(s, args);
            }
        }
    }

    public static void e(String s, Object... args) {
        if (logger != null) {
            if (checkStoragePermission()) {
                logger.error(s, args);
            } else {
                // MessageFormatter applies slf4j's {} substitution, so e("code {} of {}", 3, 7)
                // puts "code 3 of 7" in logcat.
                String textStr = MessageFormatter.arrayFormat(s, args).getMessage();
                Log.e(TAG, textStr);
            }
        }
    }
}
