/*
 * Reads a video stream's rotation in degrees from mobile-ffmpeg stream information and swaps width
 * and height for quarter turns. getRotation tries the "rotate" tag first, then the first
 * side_data_list entry that has a "rotation" field. It returns 0 when info is null, when neither
 * source is present, or when parsing fails.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.arthenica.mobileffmpeg.StreamInformation;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MediaRotationUtil {
    private MediaRotationUtil() {
    }

    public static int getRotation(@Nullable StreamInformation info) {
        if (info == null) {
            return 0;
        }
        try {
            JSONObject tags = info.getTags();
            if (tags != null && tags.has("rotate")) {
                // A "rotate" tag that is present but cannot be parsed returns 0 here, and side
                // data is not tried.
                return parseRotation(tags.opt("rotate"));
            }
        } catch (Throwable unused) {
        }
        // Each lookup has its own catch block, so an exception while reading the tags still lets
        // side data be tried.
        try {
            JSONObject stream = info.getStreamInfo();
            if (stream != null && stream.has("side_data_list")) {
                JSONArray optJSONArray = stream.optJSONArray("side_data_list");
                if (optJSONArray != null) {
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                        if (optJSONObject != null && optJSONObject.has("rotation")) {
                            // Only the first entry with a rotation key counts, and optInt falls
                            // back to 0 when its value is not numeric.
                            return optJSONObject.optInt("rotation", 0);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return 0;
    }

    private static int parseRotation(Object obj) {
        if (obj == null) {
            return 0;
        }
        try {
            if (obj instanceof String) {
                String trim = ((String) obj).trim();
                if (TextUtils.isEmpty(trim)) {
                    return 0;
                }
                // A value such as " 90 " parses after trimming; "90.0" throws
                // NumberFormatException and yields 0.
                return Integer.parseInt(trim);
            } else if (obj instanceof Number) {
                return ((Number) obj).intValue();
            } else {
                return 0;
            }
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    public static int[] getRotatedSize(int width, int height, int degrees) {
        // Normalizes to 0..359 even for negative input: -90 gives ((-90 % 360) + 360) % 360 = 270,
        // so the sizes are swapped.
        int normalized = ((degrees % 360) + 360) % 360;
        if (normalized == 90 || normalized == 270) {
            return new int[]{height, width};
        }
        return new int[]{width, height};
    }
}
