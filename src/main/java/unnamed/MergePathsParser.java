/*
 * Reads merge-path settings from a JSON object whose start and end the caller handles. The "nm"
 * key supplies the name, "mm" supplies an integer mode id, and any other key is skipped.
 */
package unnamed;

import android.util.JsonReader;

import com.airbnb.lottie.model.content.MergePaths;

import java.io.IOException;

class MergePathsParser {
    private MergePathsParser() {
    }

    static MergePaths parseMergePaths(JsonReader reader) throws IOException {
        String name = null;
        MergePaths.MergePathsMode mode = null;
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "nm":
                    name = reader.nextString();
                    break;
                case "mm":
                    mode = MergePaths.MergePathsMode.forId(reader.nextInt());
                    break;
                default:
                    reader.skipValue();
            }
        }
        // A missing key leaves its value null, and the third constructor argument is always false
        // here.
        return new MergePaths(name, mode, false);
    }
}
