/*
 * Lists external networks in an AdapterView, one row per item with name, lock icon, avatar and a
 * join or quit button. getView reuses rows through a tagged ViewHolder and sets the button from
 * the item's joined string. A click sends the join or quit operation. On success it updates the
 * item's joined value, reloads the current user, and only after that reload succeeds shows a toast
 * and calls notifyDataSetChanged so the row redraws.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.ExternalNetworkPO;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;

public class ExternalNetworkAdapter extends BaseAdapter {

    ArrayList<ExternalNetworkPO> items;
    Context context;

    public ExternalNetworkAdapter(Context context, ArrayList<ExternalNetworkPO> appNetworks) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        items = appNetworks != null ? appNetworks : new ArrayList<ExternalNetworkPO>();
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
        // The row id is just its position, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ExternalNetworkPO network = items.get(position);
        ViewHolder holder;
        // A fresh row is inflated and its views cached in a tag once. Recycled rows read the
        // holder back and skip every findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.mx_net_item, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.net_thumbnail);
            holder.name = (TextView) convertView.findViewById(R.id.net_name);
            holder.joinButton = (Button) convertView.findViewById(R.id.join_or_quit);
            holder.lock = (ImageView) convertView.findViewById(R.id.lock);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(network.getName());
        // Permission 0 shows the lock, and any other value hides it.
        if(network.getPermission() == 0) {
            holder.lock.setVisibility(View.VISIBLE);
        } else {
            holder.lock.setVisibility(View.GONE);
        }
        // The default avatar is set before the image load, so a recycled row does not keep showing
        // the previous item's picture.
        holder.thumbnail.setImageResource(R.drawable.mx_default_icon_avatar);

        ImageLoader.getInstance().displayImage(network.getAvatar_url(), holder.thumbnail);
        String joined = network.getJoined();

        // Only "true", "false" and "pending" are handled. Any other value leaves the button's
        // background, text and enabled state untouched.
        if (joined.equals("true")) {
            holder.joinButton.setBackgroundResource(R.drawable.mx_comm_red_button);
            holder.joinButton.setText(R.string.mx_quit);
            holder.joinButton.setEnabled(true);
        }
        if (joined.equals("false")) {
            holder.joinButton.setBackgroundResource(R.drawable.mx_comm_blue_button);
            holder.joinButton.setText(R.string.mx_request_in);
            holder.joinButton.setEnabled(true);
        }
        if (joined.equals("pending")) {
            holder.joinButton.setBackgroundResource(R.drawable.mx_bg_button_disabled);
            holder.joinButton.setText(R.string.mx_pending);
            holder.joinButton.setEnabled(false);
        }
        // A new listener is set on each bind so the click acts on this position's network, not the
        // one the recycled row showed before.
        holder.joinButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Boolean.valueOf is true only for "true", so a joined network sends false.
                // "false" and "pending" both send true.
                new NetworkService().operateNetwork(String.valueOf(network.getId()), Boolean.valueOf(network.getJoined()) ? false : true, new WBViewCallBack(context, true,context.getResources().getString(R.string.mx_warning_dialog_title),
                        context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void success(Object object) {
                        if (object == null) {
                            return;
                        }
                        ExternalNetworkPO resultNet = (ExternalNetworkPO) object;
                        // An empty or null joined value in the result is treated as "true".
                        if (resultNet.getJoined() == null || "".equals(resultNet.getJoined())) {
                            network.setJoined("true");
                        } else {
                            network.setJoined(resultNet.getJoined());
                        }
                        // The toast and refresh wait for this reload, so the row redraws only
                        // after the user data has been fetched again.
                        new UserService().loadCurrentUser(new WBViewCallBack(mContext) {
                            @Override
                            public void success(Object object) {
                                WBSysUtils.toast(mContext, mContext.getResources().getString(R.string.mx_tip_handle_success), Toast.LENGTH_SHORT);
                                ExternalNetworkAdapter.this.notifyDataSetChanged();
                            }

                            @Override
                            public void failure(MXError error) {
                                // A failed reload leaves the handling to the base callback; the
                                // item's joined value has already been updated.
                                super.failure(error);
                            }
                        });
                    }
                });
            }

        });

        return convertView;
    }

    /**
     * Caches one row's child views in the row's tag so each bind avoids lookups.
     */
    class ViewHolder {

        ImageView thumbnail;
        TextView name;
        Button joinButton;
        ImageView lock;
    }
}
