/*
 * Renders a horizontal strip of quick plugin entries followed by a fixed More entry, each inflated
 * from the same item layout with a 10dp left margin. Tapping an entry hands the app and the
 * conversation to ChatController, and More opens MXChatQuickPluginActivity for the conversation.
 * refreshPlugins clears the strip and rebuilds it from a new list.
 */
package com.welbefen.kit.internal.im.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.ui.chat.MXChatQuickPluginActivity;
import com.welbefen.kit.ui.chat.internal.ChatController;

import java.util.List;

import unnamed.ImageUtil;

public class MXChatQuickPluginView extends LinearLayout {
    private Conversation conversation;
    private boolean multiUser;
    private List<MXChatQuickApp> quickApps;


    public MXChatQuickPluginView(Context context, Conversation conversation, boolean multiUser, List<MXChatQuickApp> quickApps) {
        super(context);
        this.conversation = conversation;
        this.multiUser = multiUser;
        this.quickApps = quickApps;

        setOrientation(HORIZONTAL);
        buildPluginItems();
    }

    private void buildPluginItems() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.leftMargin = WindowUtils.dip2px(getContext(), 10);


        // A null or empty list still produces the More entry, so the strip never ends up with no
        // items.
        if (quickApps == null || quickApps.isEmpty()) {
            addMoreItem(lp);
            return;
        }


        for (int i = 0; i < quickApps.size(); i++) {
            final MXChatQuickApp app = quickApps.get(i);

            // Null entries are skipped and leave no gap.
            if (app == null)
                continue;

            View item = View.inflate(getContext(), R.layout.mx_chat_group_plugin_item_layout, null);
            ImageView iconView = (ImageView) item.findViewById(R.id.mx_chat_plugin_icon);
            TextView nameView = (TextView) item.findViewById(R.id.mx_chat_plugin_name);

            String iconUrl = app.getBottom_icon();

            ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(iconUrl), iconView);
            String pluginName = app.getName();

            // Names longer than four characters are cut to three characters plus an ellipsis, so
            // "Calendar" becomes "Cal..."; a name of exactly four characters is shown whole.
            if (!TextUtils.isEmpty(pluginName) && pluginName.length() > 4) {
                pluginName = pluginName.substring(0, 3);
                pluginName = pluginName.concat("...");
            }

            nameView.setText(pluginName);
            item.setOnClickListener(view -> openPluginApp(app, view));
            addView(item, lp);
        }

        addMoreItem(lp);
    }

    private void openMorePlugins(View view) {
        MXChatQuickPluginActivity.start(getContext(), conversation, multiUser);
    }

    private void addMoreItem(LayoutParams lp) {
        View item = View.inflate(getContext(), R.layout.mx_chat_group_plugin_item_layout, null);
        ImageView iconView = (ImageView) item.findViewById(R.id.mx_chat_plugin_icon);
        TextView nameView = (TextView) item.findViewById(R.id.mx_chat_plugin_name);

        Drawable drawable = getResources().getDrawable(R.drawable.mx_chat_quick_tool_more_icon);
        iconView.setImageDrawable(drawable);
        nameView.setText(R.string.mx_chat_quick_plugin_more_tip);
        item.setOnClickListener(view -> openMorePlugins(view));

        // With a null lp the item gets this LinearLayout's default parameters.
        if (lp != null) {
            addView(item, lp);
        } else {
            addView(item);
        }
    }

    private void openPluginApp(MXChatQuickApp app, View view) {
        ChatController.getInstance().openChatPluginApp(getContext(), app, conversation);
    }

    public void refreshPlugins(int conversationId, boolean multiUser, List<MXChatQuickApp> plugins) {
        // The old items are removed before the rebuild; otherwise the new items and a second More
        // entry would be appended after them.
        removeAllViews();
        this.quickApps = plugins;
        buildPluginItems();
    }
}
