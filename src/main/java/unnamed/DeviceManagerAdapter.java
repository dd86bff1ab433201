/*
 * Binds DeviceManager entries to mx_device_manager_item rows, filling the name, OS version and
 * last-login text. The edit-mode flag is read only when a row is bound, so setEditMode shows or
 * hides delete buttons once the list rebinds its rows. The delete listener is read at click time,
 * so it may be set after rows exist.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.DeviceManager;

import java.util.List;

/**
 * Rows of the user's devices: name, system and last login. In edit mode each row shows a delete
 * button that reports its position.
 */
public class DeviceManagerAdapter extends BaseAdapter {

    /** Hears the delete button of a row. */
    public interface OnDeleteListener {
        void onDelete(int position);
    }

    private final Context context;
    private final List<DeviceManager> devices;
    private OnDeleteListener onDeleteListener;
    private boolean editMode;

    public DeviceManagerAdapter(Context context, List<DeviceManager> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.onDeleteListener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the row order and not the device.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_device_manager_item, parent, false);
        }
        // Every field is rewritten on each bind because a recycled row still shows the previous
        // device.
        DeviceManager device = devices.get(position);
        ((TextView) convertView.findViewById(R.id.mx_device_name)).setText(device.getDevice_name());
        ((TextView) convertView.findViewById(R.id.mx_device_os)).setText(device.getDevice_os_version());
        ((TextView) convertView.findViewById(R.id.mx_device_last_login)).setText(device.getLast_login_at());
        View delete = convertView.findViewById(R.id.mx_device_delete);
        // Visibility is set both ways each time, since a recycled row may carry the other mode's
        // state.
        delete.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // A new click listener is set on every bind so the reported position is the row now shown,
        // not the one the recycled view first held.
        delete.setOnClickListener(v -> {
            // Clicks with no listener set do nothing.
            if (onDeleteListener != null) {
                onDeleteListener.onDelete(position);
            }
        });
        return convertView;
    }
}
