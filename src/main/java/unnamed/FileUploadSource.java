package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The upload payload of a local file on the device: its stream, length, name and the key that
 * identifies it for resuming ("path-length").
 */
public class FileUploadSource extends FileUploadPayload {

    private final Context context;

    public FileUploadSource(File file, Context context) throws FileNotFoundException {
        super(file);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
