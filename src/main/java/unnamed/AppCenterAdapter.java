/*
 * Binds AppInfo entries to grid cells with the view-holder pattern and records, for each app id,
 * the holder that currently shows it. getView resets every flag before it decides, because
 * recycled cells keep the previous app's state. Flags depend on the current user having an
 * identity and on the installed version that AppCenterManager reports. Download progress reaches
 * cells through the download manager's progress views and through markDownloading's listener,
 * which looks up the holder at callback time. Delete mode is read only inside getView, so a change
 * shows once the grid rebinds its cells.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppCenterAutoDownHelper;
import com.welbefen.kit.ui.appcenter.internal.AppCenterDownloadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Grid of the app center's apps: avatar, name, need-install/new flags and download progress. In
 * delete mode each real app shows a delete button that posts what 0 to the handler with the app id
 * in obj. Placeholders keep their cell but show nothing; the add button shows the add image.
 */
public class AppCenterAdapter extends BaseAdapter {

    public interface OnInstallListener extends AppInstallListeners.AppInstallListener {
    }

    private final Context context;
    /**
     * Never null, because the constructor and setItems replace a null list with an empty one.
     */
    private List<AppInfo> items;
    private Handler handler;
    private OnInstallListener onInstallListener;
    private boolean deleteMode = false;
    /**
     * Read once from preferences at construction. Later changes to the preference do not reach an
     * existing adapter.
     */
    private final boolean isSilent;
    private final AppCenterManager appCenterManager;
    private final AppCenterDownloadManager downloadManager;
    /** App id to the holder last bound for it, so download progress reaches the shown cell. */
    private final HashMap<String, ViewHolder> viewHolderMap = new HashMap<>();

    public AppCenterAdapter(Context context, List<AppInfo> items, int columnNum) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<AppInfo>();
        this.appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
        this.downloadManager = AppCenterDownloadManager.getInstance();
        this.isSilent = PreferenceHelper.getBoolean(context, "mx_app_loading_is_silent", false);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnInstallListener(OnInstallListener listener) {
        this.onInstallListener = listener;
    }

    public void setItems(List<AppInfo> items) {
        this.items = items != null ? items : new ArrayList<AppInfo>();
        notifyDataSetChanged();
    }

    /**
     * Returns a new list, so a caller that changes it does not alter the adapter's items. The
     * AppInfo objects inside are shared.
     */
    public List<Object> getItems() {
        return new ArrayList<Object>(items);
    }

    public void removeItem(AppInfo appInfo) {
        // List.remove drops only the first entry equal to appInfo, and does nothing if there is
        // none.
        items.remove(appInfo);
        notifyDataSetChanged();
    }

    public void enterDeleteMode() {
        // Does not call notifyDataSetChanged, so the delete buttons appear only on the next bind.
        deleteMode = true;
    }

    public void exitDeleteMode() {
        deleteMode = false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setItems or removeItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The views are looked up once per inflated cell and kept in its tag. A recycled cell
        // reuses them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.mx_cmcontact_public_grid_item, null);
            holder.infoContainer = (RelativeLayout) convertView.findViewById(R.id.app_info_container);
            holder.avatar = (ImageView) convertView.findViewById(R.id.app_avatar_iv);
            holder.nickname = (TextView) convertView.findViewById(R.id.brand_service_nickname);
            holder.deleteBtn = (ImageView) convertView.findViewById(R.id.del_btn);
            holder.newFlag = (ImageView) convertView.findViewById(R.id.app_new_flag);
            holder.needInstallFlag = (ImageView) convertView.findViewById(R.id.app_need_install_flag);
            holder.upgradeProgress = (TextView) convertView.findViewById(R.id.app_upgrade_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AppInfo appInfo = items.get(position);
        // A recycled holder may still be mapped under the app it showed before. For example, {a→h}
        // becomes {b→h} when h is rebound to app b, so callbacks for app a no longer touch this
        // cell.
        viewHolderMap.values().removeAll(Collections.singleton(holder));
        viewHolderMap.put(appInfo.getApp_id(), holder);

        // Registered for every kind of item, including placeholders and the add button, before the
        // early return below.
        downloadManager.addProgressView(appInfo.getApp_id(), holder.upgradeProgress);
        holder.upgradeProgress.setVisibility(downloadManager.appIsDownloading(appInfo.getApp_id()) ? View.VISIBLE : View.GONE);
        // All flags start hidden on each bind, so a recycled cell never shows a flag from its
        // previous app.
        holder.newFlag.setVisibility(View.GONE);
        holder.needInstallFlag.setVisibility(View.GONE);
        holder.deleteBtn.setVisibility(View.GONE);

        if (appInfo.isPlaceHolder()) {
            // INVISIBLE keeps the cell's space in the grid, unlike GONE.
            holder.infoContainer.setVisibility(View.INVISIBLE);
            return convertView;
        }
        holder.infoContainer.setVisibility(View.VISIBLE);

        if (appInfo.isAppCenterAddButton()) {
            holder.avatar.setImageResource(R.drawable.mx_btn_bg_grid_add_selector);
        } else if (appInfo.getAvatar_url() != null) {
            // The avatar is drawn with a corner radius of 10. Entries without a URL fall back to
            // the default head image.
            ImageLoader.getInstance().displayRoundedImage(appInfo.getAvatar_url(), holder.avatar, 10);
        } else {
            holder.avatar.setImageResource(R.drawable.mx_brand_default_head);
        }
        holder.nickname.setText(appInfo.getName());

        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        // Flags need a current identity. The add button never gets them.
        if (user != null && user.getCurrentIdentity() != null && !appInfo.isAppCenterAddButton()) {
            showUpdateFlag(appInfo, holder);
        }

        if (deleteMode && !appInfo.isAppCenterAddButton()) {
            holder.deleteBtn.setVisibility(View.VISIBLE);
            // The listener is set again on every bind, and it captures this bind's appInfo. A
            // recycled cell therefore posts the id it currently shows.
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a handler the tap is ignored.
                    if (handler != null) {
                        Message message = handler.obtainMessage(0);
                        message.obj = appInfo.getApp_id();
                        handler.sendMessage(message);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Type 1 and 3 apps: the need-install flag when no version is installed, the new flag when the
     * server has a newer version. In silent mode only type 1 shows flags.
     */
    private void showUpdateFlag(AppInfo appInfo, ViewHolder holder) {
        // In silent mode, only type 1 goes further. For example, a type 3 app returns here, and a
        // type 2 app returns at the next check.
        if (isSilent && appInfo.getType() != 1) {
            return;
        }
        if (appInfo.getType() != 3 && appInfo.getType() != 1) {
            return;
        }
        int currentVersion = appCenterManager.getCurrentVersion(context, appInfo);
        // The manager's 0 means that no version is installed.
        if (currentVersion == 0) {
            holder.needInstallFlag.setVisibility(View.VISIBLE);
        } else if (appInfo.getVersion_code() > currentVersion) {
            holder.newFlag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the automatic download of appId in its cell: progress in percent, then done.
     */
    public void markDownloading(String appId) {
        // Only apps with a bound cell get a download listener.
        if (!viewHolderMap.containsKey(appId)) {
            return;
        }
        AppCenterAutoDownHelper.getInstance().addDownListener(appId, new AppCenterManager.OnAPPUpgradeListener() {
            @Override
            public void onStart(String appId) {
                // The holder is fetched per callback, because the cell may have been rebound. Null
                // means that no cell shows this app any more.
                ViewHolder holder = viewHolderMap.get(appId);
                if (holder == null || isSilent) {
                    return;
                }
                holder.upgradeProgress.setVisibility(View.VISIBLE);
                holder.upgradeProgress.setText("0%");
                holder.needInstallFlag.setVisibility(View.GONE);
                holder.newFlag.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(int progress, String appId) {
                ViewHolder holder = viewHolderMap.get(appId);
                if (holder == null || isSilent) {
                    return;
                }
                holder.upgradeProgress.setText(progress + "%");
                holder.upgradeProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDownloadComplete(String appId) {
                ViewHolder holder = viewHolderMap.get(appId);
                if (holder == null || isSilent) {
                    return;
                }
                holder.upgradeProgress.setText(context.getString(R.string.mx_tip_complete));
                holder.upgradeProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartInstall(String appId) {
                ViewHolder holder = viewHolderMap.get(appId);
                if (holder == null || isSilent) {
                    return;
                }
                // During installation the progress view stays visible with empty text.
                holder.upgradeProgress.setText("");
                holder.upgradeProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onInstallComplete(String appId) {
                ViewHolder holder = viewHolderMap.get(appId);
                if (holder == null || isSilent) {
                    return;
                }
                holder.upgradeProgress.setVisibility(View.GONE);
            }

            @Override
            public void onUpdateFail(String appId, MXError error) {
                ViewHolder holder = viewHolderMap.get(appId);
                if (holder == null || isSilent) {
                    return;
                }
                // Rebinding lets getView recompute the install and new flags that onStart hid.
                holder.upgradeProgress.setVisibility(View.GONE);
                notifyDataSetChanged();
            }

            // Upgrade info is not used by this listener.
            @Override
            public void onGetUpdateInfoSuccess(AppUpgradeInfo upgradeInfo) {
            }
        });
    }

    /**
     * Holds the views of one cell. It is stored as the cell's tag, and is also the value in
     * viewHolderMap.
     */
    private static class ViewHolder {
        RelativeLayout infoContainer;
        ImageView avatar;
        TextView nickname;
        ImageView deleteBtn;
        ImageView newFlag;
        ImageView needInstallFlag;
        TextView upgradeProgress;
    }
}
