// Stand-in for mobile-ffmpeg (not served): probe result read from ffprobe's JSON ("format" and "streams").
package com.arthenica.mobileffmpeg;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MediaInformation {

    private final JSONObject json;
    private final List<StreamInformation> streams;

    public MediaInformation(JSONObject json, List<StreamInformation> streams) {
        this.json = json;
        this.streams = streams;
    }

    public static MediaInformation from(JSONObject json) {
        List<StreamInformation> streams = new ArrayList<>();
        JSONArray array = json.optJSONArray("streams");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject stream = array.optJSONObject(i);
                if (stream != null) {
                    streams.add(new StreamInformation(stream));
                }
            }
        }
        return new MediaInformation(json, streams);
    }

    /** Duration in seconds, as ffprobe prints it (e.g. "12.48"), or null. */
    public String getDuration() {
        JSONObject format = json.optJSONObject("format");
        return format == null ? null : format.optString("duration", null);
    }

    public List<StreamInformation> getStreams() {
        return streams;
    }
}
