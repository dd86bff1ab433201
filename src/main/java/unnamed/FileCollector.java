package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.util.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Prepares an image for upload: one chunker for the file, named after the purpose and the time,
 * e.g. "avatar_1700000000000.jpg". An empty list when the file is missing.
 */
public final class FileCollector {

    private FileCollector() {
    }

    public static List<UploadChunker> collect(Context context, String path, String namePrefix) {
        List<UploadChunker> chunks = new ArrayList<>();
        if (TextUtils.isEmpty(path)) {
            return chunks;
        }
        File file = new File(path.startsWith("file://") ? path.substring("file://".length()) : path);
        if (!file.exists() || file.length() == 0) {
            return chunks;
        }
        UploadFile uploadFile = new UploadFile(file);
        String ext = FileUtils2.getFileExtension(file.getName());
        uploadFile.setFileName(namePrefix + "_" + System.currentTimeMillis() + (ext.isEmpty() ? "" : "." + ext));
        uploadFile.setFileType(FileType.IMAGE);
        uploadFile.setImageUris("file://" + file.getAbsolutePath());
        chunks.add(new UploadChunker(uploadFile));
        return chunks;
    }
}
