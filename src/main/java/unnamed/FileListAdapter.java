/*
 * A list adapter that rebinds recycled rows through a ViewHolder kept as the view's tag. A row tap
 * goes to the click listener with that row's own progress bar, and the listener may pass that bar
 * on to showFileProgress. That method asks DownloadManager for the file's status and either opens
 * the file from the download root at once, or attaches a DownloadListener2 to the file and starts
 * the download. Each listener callback posts its view changes onto the bar. When the download
 * completes, the list is redrawn so the row shows its downloaded mark, and then the file opens.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.io.File;
import java.util.List;

/**
 * Rows of server files: icon, name, size, creator date, a check mark for the selected ones, a
 * downloaded mark, and a progress bar while the file downloads. A tap on a row goes to the file
 * click listener with the row's progress bar; showFileProgress downloads the file there and opens
 * it when done, or opens it at once when it is already downloaded.
 */
public class FileListAdapter extends BaseAdapter {

    private final Context context;
    private final List<? extends FilePO> files;
    /**
     * Null when the one-argument constructor is used; no check mark is ever shown then. When a
     * list is given, a file is shown as selected by contains, which uses FilePO equality.
     */
    private final List<FilePO> selectedFiles;
    /**
     * Only rows drawn after this is set get a click handler, so it should be set before the list
     * is shown.
     */
    private OnFileClickListener fileClickListener;

    public FileListAdapter(Context context, List<? extends FilePO> files) {
        this(context, files, null);
    }

    public FileListAdapter(Context context, List<? extends FilePO> files, List<FilePO> selectedFiles) {
        this.context = context;
        this.files = files;
        this.selectedFiles = selectedFiles;
    }

    public void setOnFileClickListener(OnFileClickListener listener) {
        this.fileClickListener = listener;
    }

    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated, so a recycled row
     * skips the findViewById calls.
     */
    private static class ViewHolder {
        ImageView thumbnail;
        ImageView downloadedFlag;
        ImageView checkMark;
        ProgressBar progressBar;
        TextView nameView;
        TextView sizeView;
        TextView dateView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.mx_net_file_complex_item, null);
            holder = new ViewHolder();
            holder.thumbnail = convertView.findViewById(R.id.file_thumbnail);
            holder.downloadedFlag = convertView.findViewById(R.id.file_downloaded_flag);
            holder.checkMark = convertView.findViewById(R.id.file_ischeck);
            holder.progressBar = convertView.findViewById(R.id.progress_bar);
            holder.nameView = convertView.findViewById(R.id.file_name);
            holder.sizeView = convertView.findViewById(R.id.file_size);
            holder.dateView = convertView.findViewById(R.id.file_create_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FilePO file = files.get(position);
        holder.thumbnail.setImageResource(FileUtils2.getFileIconResId(file.getName()));
        holder.nameView.setText(file.getName());
        holder.sizeView.setText(WBSysUtils.getFileSize(file.getSize()));
        holder.dateView.setText(file.getCreated_at());
        // DownloadManager is asked for the file's status on every bind, so the downloaded mark
        // follows the current state whenever the list redraws.
        boolean downloaded = DownloadManager.getInstance(context).getFileStatus(file) == FileStatus.DOWNLOADED;
        holder.downloadedFlag.setVisibility(downloaded ? View.VISIBLE : View.GONE);
        // findViewById gives null when the layout has no check-mark view, and rows then skip the
        // check mark.
        if (holder.checkMark != null) {
            holder.checkMark.setVisibility(selectedFiles != null && selectedFiles.contains(file) ? View.VISIBLE : View.GONE);
        }
        // The bar is hidden on every bind; it becomes visible only through the start callback of a
        // download begun in showFileProgress.
        holder.progressBar.setVisibility(View.GONE);
        if (fileClickListener != null) {
            convertView.setOnClickListener(v -> fileClickListener.onFileClick(holder.progressBar, file));
        }
        return convertView;
    }

    /**
     * Both the path opened here and the folder passed to downloadFile come from this root, so the
     * file is expected at root/name. For example, report.pdf would be found at root/report.pdf.
     */
    private String savePath() {
        return MXKit.getInstance().getKitConfiguration().getDownloadFileRoot();
    }

    /** Opens the file when it is downloaded; otherwise downloads it, showing progress in the bar. */
    public void showFileProgress(final ProgressBar progressBar, final FilePO file) {
        final FileViewTool fileViewTool = new FileViewTool(context);
        if (DownloadManager.getInstance(context).getFileStatus(file) == FileStatus.DOWNLOADED) {
            // A file that is already downloaded opens at once, with no listener attached and no
            // download started.
            fileViewTool.showFileFromPo(new File(savePath(), file.getName()).getAbsolutePath(), file, context);
            return;
        }
        // The listener is attached to the file before downloadFile is called, so the start
        // callback can reach it.
        file.setListener(new DownloadListener2() {
            @Override
            public void start() {
                // Each change is posted to the bar, so it runs through the view's message queue on
                // the UI thread.
                progressBar.post(() -> {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                });
            }

            @Override
            public void progress(long completedLength, long totalLength) {
                if (totalLength > 0) {
                    // The multiplication happens in long before the division, e.g. 512 of 2048
                    // bytes gives 51200 / 2048 = 25 percent. A total of 0 or less skips the
                    // update, which avoids dividing by zero.
                    final int percent = (int) (completedLength * 100 / totalLength);
                    progressBar.post(() -> progressBar.setProgress(percent));
                }
            }

            @Override
            public void completed() {
                progressBar.post(() -> {
                    progressBar.setVisibility(View.GONE);
                    // Redrawing the list first lets the row show its downloaded mark, and then the
                    // file opens from the same root path used for the download.
                    notifyDataSetChanged();
                    fileViewTool.showFileFromPo(new File(savePath(), file.getName()).getAbsolutePath(), file, context);
                });
            }

            @Override
            public void error(String errorMessage) {
                // On an error the bar is only hidden; the error message is not shown to the user.
                progressBar.post(() -> progressBar.setVisibility(View.GONE));
            }
        });
        DownloadManager.getInstance(context).downloadFile(context, file, savePath());
    }
}
