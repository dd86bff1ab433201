/*
 * Lombok-generated data holder for a schedule entry: an int type and content holding text with a
 * long date, plus no-arg and all-args constructors.
 */
package com.welbefen.kit.internal.common.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AddScheduleData {
    private int type;
    private ScheduleContent value;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ScheduleContent {
        private String text;
        private long date;
    }
}
