/*
 * A BaseAdapter over a caller-owned list, where each getView fully rebinds one row. The selection
 * lives apart from the list: setSelectedFiles replaces it and redraws, and getView checks each row
 * against it by file name.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.FilePO;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of downloaded files to pick from: icon, name, size, download date, and in multiple choice
 * a check box, ticked for the files selected (matched by name).
 */
public class FileDownloadAdapter extends BaseAdapter {

    private final Context context;
    private final List<FilePO> files;
    private final boolean multiSelect;
    private List<FilePO> selectedFiles = new ArrayList<>();

    public FileDownloadAdapter(Context context, List<FilePO> files, boolean multiSelect) {
        this.context = context;
        this.files = files;
        this.multiSelect = multiSelect;
    }

    public void setSelectedFiles(List<FilePO> selectedFiles) {
        // A null selection becomes an empty list, so isSelected can always loop without a null
        // check.
        this.selectedFiles = selectedFiles == null ? new ArrayList<>() : selectedFiles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // getCount treats a null list as empty, but getItem and getView index it directly.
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
     * The files are matched by name only, so two different files with the same name are ticked
     * together. The check scans the whole selection once for each row drawn.
     */
    private boolean isSelected(FilePO file) {
        for (FilePO selected : selectedFiles) {
            if (TextUtils.equals(selected.getName(), file.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, and every view below is reset on each call, so no
        // stale values carry over from the row's earlier file.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_file_download_item, parent, false);
        }
        FilePO file = files.get(position);
        ((ImageView) convertView.findViewById(R.id.file_icon)).setImageResource(FileUtils2.getFileIconResId(file.getName()));
        ((TextView) convertView.findViewById(R.id.file_name)).setText(file.getName());
        ((TextView) convertView.findViewById(R.id.file_size)).setText(FileUtils2.formatFileSize(file.getSize()));
        ((TextView) convertView.findViewById(R.id.file_time)).setText(
                file.getDownload_at() > 0 ? DateFormatUtils.formatDateTime(file.getDownload_at()) : "");
        ImageView checkBox = convertView.findViewById(R.id.checkbox);
        checkBox.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        // The check box is never marked selected outside multiple choice, even when the file is in
        // the selection.
        checkBox.setSelected(multiSelect && isSelected(file));
        return convertView;
    }
}
