package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.widget.EditText;

import android.app.Fragment;

import java.io.File;

/**
 * Asks where to save a file: a dialog holding a folder path, the downloads folder by default or
 * the given start path, which the user may edit.
 */
public final class FilePicker {

    /** Hears the path chosen, or that the user cancelled. */
    public interface Callback {
        void onFilePicked(String uri);

        void onCancel();
    }

    private static final FilePicker INSTANCE = new FilePicker();

    private FilePicker() {
    }

    public static FilePicker getInstance() {
        return INSTANCE;
    }

    public void pickFile(Fragment fragment, File startPath, int requestCode, final Callback callback) {
        Context context = fragment.getActivity();
        if (context == null) {
            return;
        }
        File start = startPath != null ? startPath
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        final EditText input = new EditText(context);
        input.setText(start.getAbsolutePath());
        new AlertDialog.Builder(context)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String path = input.getText().toString().trim();
                    if (callback != null) {
                        if (path.isEmpty()) {
                            callback.onCancel();
                        } else {
                            callback.onFilePicked(path);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
