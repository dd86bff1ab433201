/*
 * Fills a grid page with conversation menu entries and turns a tap into a handler message. The
 * icon comes from a resource id first, then an avatar URL, then a default image. The message is
 * chosen by three checks in order: an app-backed entry, a type registered as a chat plugin, then
 * the fixed TYPE_CODES table. Any other entry sends nothing.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of the conversation's bottom app panel. A tap posts to the conversation's handler:
 * app entries as code 10 with the menu info, chat plugins as code 100 with the plugin key, and the
 * built-in entries as the code of their menu type.
 */
public class AppPanelAdapter extends BaseAdapter {

    /**
     * Maps a menu type string to its message code. A menu type must match a key exactly, spelling
     * included.
     */
    private static final Map<String, Integer> TYPE_CODES = new HashMap<String, Integer>();

    static {
        TYPE_CODES.put("flipper_image", 12);
        TYPE_CODES.put("flipper_camera", 122);
        TYPE_CODES.put("flipper_video", 13);
        TYPE_CODES.put("flipper_record_video", 133);
        TYPE_CODES.put("flipper_file", 14);
        TYPE_CODES.put("create_a_topic", 16);
        TYPE_CODES.put("filpper_speech_input", 18);
        TYPE_CODES.put("flipper_secret", 123);
        TYPE_CODES.put("filpper_group_note", 301);
    }

    private final Context context;

    private final List<ConversationMenuInfo> list;

    private final boolean multiUser;

    private Handler handler;

    public AppPanelAdapter(Context context, List<ConversationMenuInfo> list, boolean multiUser) {
        this.context = context;
        this.list = list;
        this.multiUser = multiUser;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // A null list shows an empty page.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.mx_added_app_panel_item_layout, null);
            // The delete button is hidden once, when the cell is inflated. This panel never shows
            // it.
            convertView.findViewById(R.id.del_btn).setVisibility(View.GONE);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.app_avatar_iv);
        TextView name = (TextView) convertView.findViewById(R.id.brand_service_nickname);
        final ConversationMenuInfo info = list.get(position);
        // A resource id of 0 means that no built-in icon is set.
        if (info.getResId() != 0) {
            icon.setImageResource(info.getResId());
        } else if (info.getAvatar_url() != null) {
            ImageLoader.getInstance().displayRoundedImage(info.getAvatar_url(), icon, 10);
        } else {
            icon.setImageResource(R.drawable.mx_brand_default_head);
        }
        name.setText(info.getName());
        // The listener is replaced on each bind, so a recycled cell acts for the entry it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(info);
            }
        });
        return convertView;
    }

    private void onItemClick(ConversationMenuInfo info) {
        // Without a handler, taps do nothing.
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        // App-backed entries win even when their type would also match a plugin or the table.
        if (info.getAppInfo() != null) {
            msg.what = 10;
            msg.obj = info;
        } else if (info.getType() != null
                && MXUIEngine.getInstance().getChatManager().getChatPlugin(info.getType()) != null) {
            // A type registered as a chat plugin sends 100 even if TYPE_CODES also lists it.
            msg.what = 100;
            msg.obj = info.getType();
        } else if (TYPE_CODES.containsKey(info.getType())) {
            // For example, "flipper_file" sends what 14 with no obj.
            msg.what = TYPE_CODES.get(info.getType());
        } else {
            // An unknown type returns without sending the message that was obtained.
            return;
        }
        handler.sendMessage(msg);
    }
}
