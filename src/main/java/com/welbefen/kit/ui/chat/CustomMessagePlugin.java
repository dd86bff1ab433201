/*
 * Renders a generic rich card from a JSON payload parsed with org.json: a title, up to two
 * coloured tags, a subtitle, an optional image, a description and an origin line. Each call
 * overwrites the payload field, so it always holds the most recently rendered message. Every text
 * value passes through removeSpace before display. getPluginMessageView returns null and
 * createPluginMessage does nothing.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ImageUtil;

public class CustomMessagePlugin extends MXChatPlugin {
    /**
     * Set on each parse and kept between calls; null when the content does not parse.
     */
    JSONObject payload = null;

    @Override
    public View getPluginView(Context context, String plugin_message, int pos) {
        View view = null;
        try {
            payload = new JSONObject(plugin_message);
        } catch (Exception e) {
            payload = null;
            MXLog.e("mxdebug", e);
        }
        if (payload != null) {
            view = LayoutInflater.from(context).inflate(R.layout.mx_chat_plugin_custom_message, null);
            TextView title = (TextView) view.findViewById(R.id.custom_message_title);
            ColorTextView ctv = (ColorTextView) view.findViewById(R.id.custom_message_tag);
            ColorTextView ctv_sec = (ColorTextView) view.findViewById(R.id.custom_message_tag_sec);
            TextView subtitle = (TextView) view.findViewById(R.id.custom_message_subtitle);
            ImageView img = (ImageView) view.findViewById(R.id.custom_message_img);
            TextView description = (TextView) view.findViewById(R.id.custom_message_description);
            TextView origin = (TextView) view.findViewById(R.id.custom_message_origin);

            // Both tags start hidden and are shown only when their own value is non-empty.
            ctv.setVisibility(View.GONE);
            ctv_sec.setVisibility(View.GONE);
            String titleStr = payload.optString("title");
            List<JSONObject> tags = new ArrayList<JSONObject>();
            JSONArray jsonArray = payload.optJSONArray("tags");
            if (jsonArray != null && jsonArray.length() > 0) {
                // Only the first tag is read here, and the second only when the array has exactly
                // two elements; with three or more, only the first is shown.
                String firValue = jsonArray.optJSONObject(0).optString("value");
                String firColor = jsonArray.optJSONObject(0).optString("color");
                if (!TextUtils.isEmpty(firValue)) {
                    ctv.setVisibility(View.VISIBLE);
                    ctv.setCtvText(removeSpace(firValue));
                    if (!TextUtils.isEmpty(firColor)) {
                        // Colours are stored without the leading '#', so "FF0000" becomes
                        // "#FF0000" before parsing.
                        ctv.setCtvBackgroundColor(Color.parseColor("#" + firColor));
                    }
                } else {
                    ctv.setVisibility(View.GONE);
                }
                if (jsonArray.length() == 2) {
                    String secValue = jsonArray.optJSONObject(1).optString("value");
                    String secColor = jsonArray.optJSONObject(1).optString("color");
                    if (!TextUtils.isEmpty(secValue)) {
                        ctv_sec.setVisibility(View.VISIBLE);
                        ctv_sec.setCtvText(removeSpace(secValue));
                        if (!TextUtils.isEmpty(secColor)) {
                            ctv_sec.setCtvBackgroundColor(Color.parseColor("#" + secColor));
                        }
                    } else {
                        ctv_sec.setVisibility(View.GONE);
                    }
                }
            }
            // optString returns "" for missing keys, so removeSpace below is never handed null for
            // these fields.
            String subtitleStr = payload.optString("subtitle");
            String imgStr = payload.optString("img");
            String descriptionStr = payload.optString("description");
            String originStr = payload.optString("origin");
            // Without a subtitle, its line is hidden and the description is drawn in grey #999999
            // instead of the layout colour.
            if (TextUtils.isEmpty(subtitleStr)) {
                subtitle.setVisibility(View.GONE);
                description.setTextColor(Color.parseColor("#999999"));
            }
            title.setText(removeSpace(titleStr));
            subtitle.setText(removeSpace(subtitleStr));
            description.setText(removeSpace(descriptionStr));
            if (TextUtils.isEmpty(originStr)) {
                // An empty origin falls back to this plugin's own name string resource.
                origin.setText(context.getResources().getText(getNameResStringID()));
            } else {
                origin.setText(removeSpace(originStr));
            }
            if (TextUtils.isEmpty(imgStr)) {
                img.setVisibility(View.GONE);
            } else {
                img.setVisibility(View.VISIBLE);
                // Unlike the other plugins, this image load passes no display options, so the
                // loader's defaults apply.
                ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(imgStr), img);
            }

            // The listener does nothing, but setting it makes the card clickable, so taps are
            // consumed here and go no further.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        return view;
    }

    /**
     * Turns each literal "&nbsp;" into a plain space and leaves other entities as they are, e.g.
     * "A&nbsp;B" becomes "A B".
     */
    public String removeSpace(String text) {
        return text.replaceAll("&nbsp;", " ");
    }

    @Override
    public View getPluginMessageView(Context context, String pkey, int position, ConversationMessage conversationMessage, int itemViewType) {
        return null;
    }

    @Override
    public void createPluginMessage(Context context, MXChatPluginMessageSender mxChatPluginMessageSender) {

    }
}
