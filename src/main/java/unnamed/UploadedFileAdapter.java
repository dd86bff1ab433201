package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.DownloadedFileActivity;
import com.welbefen.kit.internal.common.bean.DecorateFilePO;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.ArrayList;

/**
 * Rows of the user's uploaded files: thumbnail (or type icon), name, creator, date and size, and
 * a downloaded flag. A tap goes to the file click listener, or, in selection mode, toggles the
 * row through the handler (DownloadedFileActivity.MSG_TOGGLE_ITEM); a long press asks the
 * handler for the row menu (MSG_SHOW_MENU). startDownload fetches a file with the row's progress
 * bar showing how far it got.
 */
public class UploadedFileAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<DecorateFilePO> files;
    private OnFileClickListener onFileClickListener;
    private Handler handler;
    private boolean checkable;
    private boolean selectionMode;
    /**
     * selectAll sets -3 when checking and -4 when clearing, as in DownloadedFileAdapter.
     */
    private int selectAllState = -4;

    public UploadedFileAdapter(Context context, ArrayList<DecorateFilePO> files) {
        this.context = context;
        this.files = files;
    }

    public void setOnFileClickListener(OnFileClickListener listener) {
        this.onFileClickListener = listener;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Whether rows take part in selection at all; the check icons show only in selection mode.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public int getSelectAllState() {
        return selectAllState;
    }

    public void setSelectAllState(int state) {
        this.selectAllState = state;
    }

    public void selectAll(boolean checked) {
        if (files == null || files.isEmpty()) {
            return;
        }
        selectAllState = checked ? -3 : -4;
        for (DecorateFilePO file : files) {
            file.setChecked(checked);
        }
        notifyDataSetChanged();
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_uploaded_file_item, parent, false);
            holder = new ViewHolder();
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.icon_selected);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.file_thumbnail);
            holder.name = (TextView) convertView.findViewById(R.id.file_name);
            holder.creator = (TextView) convertView.findViewById(R.id.file_creator);
            holder.createDate = (TextView) convertView.findViewById(R.id.file_create_date);
            holder.downloadedFlag = (ImageView) convertView.findViewById(R.id.file_downloaded_flag);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.file_download_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DecorateFilePO file = files.get(position);
        if (checkable && selectionMode) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.selectedIcon.setImageResource(file.isChecked()
                    ? R.drawable.mx_icon_forwardmsg_checked : R.drawable.mx_icon_forwardmsg_normal);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(file.getThumbnail_url())) {
            holder.thumbnail.setImageResource(FileUtils2.getFileIconResource(file.getContent_type()));
        } else {
            ImageLoader.getInstance().displayImage(MXUrlUtils.resolveUrl(file.getThumbnail_url()), holder.thumbnail,
                    Constant.IMAGE_OPTIONS_ATTACH_ERROR);
        }
        holder.name.setText(file.getName());
        holder.creator.setText(file.getFileCreator());
        holder.createDate.setText(file.getDownload_at() > 0L
                ? DateFormatUtils.formatDate(context, file.getDownload_at()) + "  " + WBSysUtils.getFileSize(file.getSize())
                : WBSysUtils.getFileSize(file.getSize()));
        holder.downloadedFlag.setVisibility(file.getStatus() == FileStatus.DOWNLOADED ? View.VISIBLE : View.GONE);
        holder.progressBar.setVisibility(file.getStatus() == FileStatus.DOWNLOADING ? View.VISIBLE : View.GONE);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkable && selectionMode) {
                    send(DownloadedFileActivity.MSG_TOGGLE_ITEM, Integer.valueOf(position));
                } else if (onFileClickListener != null) {
                    onFileClickListener.onFileClick(holder.progressBar, file);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (selectionMode) {
                    return false;
                }
                send(DownloadedFileActivity.MSG_SHOW_MENU, String.valueOf(position));
                return true;
            }
        });
        return convertView;
    }

    private void send(int what, Object obj) {
        if (handler != null) {
            Message.obtain(handler, what, obj).sendToTarget();
        }
    }

    /**
     * Downloads the file into the download folder; the progress bar shows the share done and the
     * row shows the downloaded flag once it is complete.
     */
    public void startDownload(final ProgressBar progressBar, final FilePO file) {
        file.setListener(new DownloadListener2() {
            @Override
            public void start() {
                file.setStatus(FileStatus.DOWNLOADING);
                progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void progress(long completedLength, long totalLength) {
                file.setStatus(FileStatus.DOWNLOADING);
                final int percent = totalLength > 0 ? (int) (completedLength * 100 / totalLength) : 0;
                progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(percent);
                    }
                });
            }

            @Override
            public void completed() {
                file.setStatus(FileStatus.DOWNLOADED);
                progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void error(String errorMessage) {
                file.setStatus(FileStatus.UNDOWNLOAD);
                progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        notifyDataSetChanged();
                    }
                });
            }
        });
        DownloadManager.getInstance(context).startDownload(file, MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
    }

    private static class ViewHolder {
        ImageView selectedIcon;
        ImageView thumbnail;
        TextView name;
        TextView creator;
        TextView createDate;
        ImageView downloadedFlag;
        ProgressBar progressBar;
    }
}
