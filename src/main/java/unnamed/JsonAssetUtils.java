/*
 * Helpers for text and JSON: reading a whole asset or file into one string, serializing only
 * @Expose fields with Gson, and reading keys and values from a String-to-Boolean map.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.utils.logutils.MXLog;
import com.mx.google.gson.Gson;
import com.mx.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class JsonAssetUtils {
    Gson gson = new Gson();

    /**
     * The \A delimiter matches only at the start of input, so the Scanner hands back the whole
     * stream as one token, decoded as UTF-8. An empty asset or an IOException gives null.
     */
    public static String readAssetText(Context context, String assetName) {
        String jsonString = null;
        try {
            InputStream is = context.getAssets().open(assetName);
            Scanner s = new Scanner(is, "utf-8").useDelimiter("\\A");
            jsonString = s.hasNext() ? s.next() : null;
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return jsonString;
    }

    public static String toExposedJson(Object bkuser) {
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        return gson.toJson(bkuser);
    }

    /**
     * Lines are joined with their line breaks dropped, so "a\nb" reads as "ab". A failure is
     * logged and whatever was read so far, possibly empty, is returned.
     */
    private String readFileText(String filePath) {
        String envJson = "";
        try (FileInputStream fin = new FileInputStream(filePath);
             InputStreamReader is = new InputStreamReader(fin);
             BufferedReader reader = new BufferedReader(is)) {
            String str;
            while ((str = reader.readLine()) != null) {
                envJson += str;

            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return envJson;
    }

    /**
     * Returns the matching key's value as "true" or "false", or an empty string when fileName is
     * empty or no key matches.
     */
    public static String lookupValue(HashMap<String, Boolean> envConfig, String fileName) {
        String result = "";
        for (Map.Entry<String, Boolean> entry : envConfig.entrySet()) {
            if (!TextUtils.isEmpty(fileName) && fileName.equals(entry.getKey().toString())) {
                result = entry.getValue().toString();
            }
        }
        return result;
    }

    /**
     * Keys come in HashMap iteration order, which is unspecified.
     */
    public static List<String> keysOf(HashMap<String, Boolean> map) {
        Iterator<HashMap.Entry<String, Boolean>> it = map.entrySet().iterator();
        List<String> keys = new ArrayList<String>();
        while (it.hasNext()) {
            keys.add(it.next().getKey().toString());
        }
        return keys;
    }

}
