/*
 * Shows the replies to a group note as a vertical list of rows inside a layout that also has a top
 * and a bottom line. setJoinPersons reads a fastjson array of reply objects and adds one row per
 * entry, showing its serial number, the sender's avatar and name from the person cache, and the
 * reply text. When serial numbers skip ahead, one omission row is placed before the first entry
 * after the gap. A null or empty array hides the list and the top line instead.
 */
package com.welbefen.kit.internal.im.groupnote.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import unnamed.ImageUtil;

public class MXChatGroupNoteJoinPersonListView extends FrameLayout {


    /**
     * Root of the inflated layout. personLayout, topLine and bottomLine are looked up inside it
     * once, in initViews.
     */
    private View inflatedView;
    private LinearLayout personLayout;
    private View topLine;
    private View bottomLine;


    public MXChatGroupNoteJoinPersonListView(@NonNull Context context) {
        this(context, null);
    }

    public MXChatGroupNoteJoinPersonListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain to this one, so initViews runs exactly once per instance
     * whichever constructor is used.
     */
    public MXChatGroupNoteJoinPersonListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated with a null parent, so the XML layout_ attributes on the layout's root are not
        // applied; addView then gives it this FrameLayout's default params.
        inflatedView = View.inflate(getContext(), R.layout.mx_chat_group_note_join_person_list, null);
        personLayout = (LinearLayout) inflatedView.findViewById(R.id.mx_chat_group_note_join_person_layout);
        topLine = inflatedView.findViewById(R.id.mx_chat_group_note_join_person_top_line);
        bottomLine = inflatedView.findViewById(R.id.mx_chat_group_note_join_person_bottom_line);
        addView(inflatedView);
    }

    /**
     * Rows are appended to personLayout; children added by an earlier call are not removed here.
     */
    public void setJoinPersons(JSONArray replyArray) {
        // The empty case hides only the list and the top line; bottomLine keeps whatever
        // visibility it already had.
        if (replyArray == null || replyArray.size() == 0) {
            personLayout.setVisibility(GONE);
            topLine.setVisibility(GONE);
            return;
        }
        personLayout.setVisibility(VISIBLE);
        topLine.setVisibility(View.VISIBLE);

        // lastNum starts at 1, so a first entry numbered 3 or more already counts as a gap. For
        // serials 1, 2, 5, 9: 5 - 2 = 3 > 1 puts one omission row before 5, and 9 gets none
        // because hasOmit is already true.
        int lastNum = 1;
        boolean hasOmit = false;
        for (int i = 0; i < replyArray.size(); i++) {
            JSONObject jsonObject = replyArray.getJSONObject(i);
            String replyContent = jsonObject.getString("replyContent");
            String replyId = jsonObject.getString("replyId");
            // fastjson's getIntValue yields 0 when the key is missing, so a missing serNumber or
            // userId becomes 0 rather than throwing.
            int serNumber = jsonObject.getIntValue("serNumber");
            int userId = jsonObject.getIntValue("userId");
            // The omission row reuses the reply item layout but shows only its omit text, hiding
            // the number, avatar and content views.
            if (serNumber - lastNum > 1 && !hasOmit) {
                View replyView = LayoutInflater.from(getContext()).inflate(R.layout.mx_chat_item_group_note_reply_item_layout, personLayout, false);
                TextView userNumView = (TextView) replyView.findViewById(R.id.user_num_view);
                ImageView userAvatarView = (ImageView) replyView.findViewById(R.id.user_avatar_view);
                TextView replyContentView = (TextView) replyView.findViewById(R.id.group_note_reply_content);
                TextView replyContentOmitView = (TextView) replyView.findViewById(R.id.group_note_reply_content_omit);
                replyContentOmitView.setVisibility(VISIBLE);
                userNumView.setVisibility(GONE);
                userAvatarView.setVisibility(GONE);
                replyContentView.setVisibility(GONE);
                personLayout.addView(replyView);
                hasOmit = true;
            }
            // Updated after the gap check so that each comparison is against the previous entry's
            // serial number.
            lastNum = serNumber;
            View replyView = LayoutInflater.from(getContext()).inflate(R.layout.mx_chat_item_group_note_reply_item_layout, personLayout, false);
            TextView userNumView = (TextView) replyView.findViewById(R.id.user_num_view);
            ImageView userAvatarView = (ImageView) replyView.findViewById(R.id.user_avatar_view);
            TextView replyContentView = (TextView) replyView.findViewById(R.id.group_note_reply_content);
            TextView replyContentOmitView = (TextView) replyView.findViewById(R.id.group_note_reply_content_omit);
            userNumView.setText(String.valueOf(serNumber));
            // If the person is not in the cache, the row gets the default avatar and the text
            // carries no name prefix.
            CachePerson userInfo = MXPersonCacheHolder.getInstance().getCachePersonByID(getContext(), userId);
            StringBuilder userContent = new StringBuilder();
            if (userInfo != null) {
                String avatarUrl = userInfo.getAvatar_url();
                String userName = userInfo.getName();
                ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(avatarUrl), userAvatarView);
                if (!TextUtils.isEmpty(userName)) {
                    userContent.append(userName).append(" ");
                }
            } else {
                userAvatarView.setImageResource(R.drawable.mx_default_icon_avatar);
            }
            // Only the reply content is HTML-escaped before the combined string goes through
            // Html.fromHtml, so markup typed in a reply shows as literal text.
            userContent.append(org.apache.commons.text.StringEscapeUtils.escapeHtml3(replyContent));
            replyContentView.setText(Html.fromHtml(userContent.toString()));
            personLayout.addView(replyView);
        }
    }
}
