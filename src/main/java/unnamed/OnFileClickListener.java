package unnamed;

import android.widget.ProgressBar;

import com.welbefen.kit.internal.common.bean.FilePO;

/**
 * Told when a file row is tapped, with the row's progress bar for a download it may start.
 */
public interface OnFileClickListener {
    void onFileClick(ProgressBar progressBar, FilePO file);
}
