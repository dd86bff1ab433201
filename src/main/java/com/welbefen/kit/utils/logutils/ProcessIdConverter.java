/*
 * Logback pattern converter that renders every event as "process-" followed by the value
 * Binder.getCallingPid returned at class initialization.
 */
package com.welbefen.kit.utils.logutils;

import android.os.Binder;

import ch.qos.logback.classic.pattern.ClassicConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

public class ProcessIdConverter extends ClassicConverter {
    private static final int PROCESS_ID = Binder.getCallingPid();

    @Override
    public String convert(ILoggingEvent event) {
        return "process-" + PROCESS_ID;
    }

}
