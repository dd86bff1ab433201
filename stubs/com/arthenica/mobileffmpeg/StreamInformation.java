// Stand-in for mobile-ffmpeg (not served): one stream of a probe result, read from its ffprobe JSON object.
package com.arthenica.mobileffmpeg;

import org.json.JSONObject;

public class StreamInformation {

    private final JSONObject json;

    public StreamInformation(JSONObject json) {
        this.json = json;
    }

    /** "video", "audio", ... */
    public String getType() {
        return json.optString("codec_type", null);
    }

    public String getCodec() {
        return json.optString("codec_name", null);
    }

    public Long getWidth() {
        return json.has("width") ? json.optLong("width") : null;
    }

    public Long getHeight() {
        return json.has("height") ? json.optLong("height") : null;
    }

    public JSONObject getTags() {
        return json.optJSONObject("tags");
    }

    /** The whole JSON object of the stream. */
    public JSONObject getStreamInfo() {
        return json;
    }
}
