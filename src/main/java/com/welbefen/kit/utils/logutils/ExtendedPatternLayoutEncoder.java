/*
 * Registers the process_id conversion word, backed by ProcessIdConverter, in logback's global
 * converter map before starting, so patterns can use %process_id.
 */
package com.welbefen.kit.utils.logutils;

import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;

public class ExtendedPatternLayoutEncoder extends PatternLayoutEncoder {

    @Override
    public void start() {
        PatternLayout.defaultConverterMap.put("process_id", ProcessIdConverter.class.getName());
        super.start();
    }

}
