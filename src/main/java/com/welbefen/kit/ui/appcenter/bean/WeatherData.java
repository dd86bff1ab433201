/*
 * Holds parsed weather data. Lombok @Data generates the accessors, and fastjson maps the short
 * JSON keys onto the longer field names through JSONField.
 */
package com.welbefen.kit.ui.appcenter.bean;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

/**
 * 天气信息类 {"city": "深圳", "tmp": {"min": "26", "max": "27"}, "cond": {"code_n":
 * "305", "txt_n": "小雨", "txt_d": "多云", "code_d": "101"}}
 */
@Data
public class WeatherData {

    private String city;

    /**
     * The minimum and maximum temperatures are kept as strings, as they appear in the JSON.
     */
    private TemBorder tmp;

    @JSONField(name = "cond")
    private WeatherCondition weatherCondition;

    @Data
    public static class TemBorder {

        private String min;

        private String max;
    }

    @Data
    public static class WeatherCondition {

        @JSONField(name = "txt_n")
        private String nightCondition;

        @JSONField(name = "code_n")
        private String nightConCode;

        @JSONField(name = "txt_d")
        private String dayConCondition;

        @JSONField(name = "code_d")
        private String dayConCode;
    }
}
