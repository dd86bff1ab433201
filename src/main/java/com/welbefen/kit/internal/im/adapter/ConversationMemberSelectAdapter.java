/*
 * Binds ContactPeople into member-picker rows through its own ContactViewHolder, which caches the
 * avatar, name and check-icon views. The name is HTML-escaped and highlighted against the current
 * keyword, then rendered as HTML when a highlight comes back. The check icon reads selection from
 * ConversationMemberSelectActivity.isPersonSelected. The four setters only store fields, so
 * callers must notify the adapter after changing them for visible rows to update.
 */
package com.welbefen.kit.internal.im.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.ConversationMemberSelectActivity;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

import unnamed.StringUtils2;

public class ConversationMemberSelectAdapter extends BaseQuickAdapter<ContactPeople, ConversationMemberSelectAdapter.ContactViewHolder> {

    /**
     * Person ids kept as strings and compared with String.valueOf(id). Null means nobody is
     * disabled. The list is read only when rows are checkable and not in selectedOnly mode.
     */
    private ArrayList<String> disabledIds;
    /**
     * Starts as an empty string rather than null, so highlighting always gets a keyword.
     */
    private String keyword = "";
    private boolean selectedOnly;
    private boolean checkable;


    public ConversationMemberSelectAdapter(@Nullable List<ContactPeople> data) {
        super(R.layout.mx_conversation_member_select_item_layout, data);
    }

    public void setKeyword(String key) {
        this.keyword = key;
    }

    public void setDisabledIds(ArrayList<String> disabledIds) {
        this.disabledIds = disabledIds;
    }

    public void setSelectedOnly(boolean onlySelected) {
        this.selectedOnly = onlySelected;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    @Override
    protected void convert(ContactViewHolder helper, ContactPeople item) {

        // The name is escaped before highlighting so markup characters in it survive Html.fromHtml
        // as text; for example "A<B" becomes "A&lt;B".
        StringBuilder fullname = new StringBuilder(StringEscapeUtils.escapeHtml3(item.getPerson_name()));
        String kw = StringUtils2.highlightWithContext(getContext(), fullname, keyword, 0);
        // An empty highlight result falls back to the raw, unescaped name as plain text.
        if (TextUtils.isEmpty(kw)) {
            helper.nameView.setText(item.getPerson_name());
        } else {
            helper.nameView.setText(Html.fromHtml(kw));
        }

        ImageLoader.getInstance()
                .displayImage(item.getAvatar_url(), helper.avatarView, MXKit.getInstance().getAvatarDisplayImageOptions());

        // When rows are not checkable, the icon is hidden and no selection state is read.
        if (!checkable) {
            helper.selectIconView.setVisibility(View.GONE);
        } else {
            helper.selectIconView.setVisibility(View.VISIBLE);
            int id = item.getPerson_id();
            // In selectedOnly mode the disabled list is ignored; the icon is just tinted selected
            // or tinted normal.
            if (selectedOnly) {
                if (ConversationMemberSelectActivity.isPersonSelected(id)) {
                    int color = MXThemeSkinPreferenceUtil.getThemeColor(getContext());
                    // mutate() gives this drawable its own state, so the theme color filter does
                    // not leak to other users of the same resource.
                    Drawable d = getContext().getResources().getDrawable(R.drawable.mx_icon_checkbox_selected)
                            .mutate();
                    d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    helper.selectIconView.setImageDrawable(d);
                } else {
                    int color = MXThemeSkinPreferenceUtil.getThemeColor(getContext());
                    Drawable d = getContext().getResources().getDrawable(R.drawable.mx_icon_checkbox_normal)
                            .mutate();
                    d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    helper.selectIconView.setImageDrawable(d);
                }
            } else {
                // Disabled takes precedence over selected, and the disabled icon is set as a
                // resource without the theme tint.
                if (disabledIds != null && disabledIds.contains(String.valueOf(id))) {
                    helper.selectIconView.setImageResource(R.drawable.mx_icon_checkbox_disable);
                } else if (ConversationMemberSelectActivity.isPersonSelected(id)) {
                    int color = MXThemeSkinPreferenceUtil.getThemeColor(getContext());
                    Drawable d = getContext().getResources().getDrawable(R.drawable.mx_icon_checkbox_selected)
                            .mutate();
                    d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    helper.selectIconView.setImageDrawable(d);
                } else {
                    int color = MXThemeSkinPreferenceUtil.getThemeColor(getContext());
                    Drawable d = getContext().getResources().getDrawable(R.drawable.mx_icon_checkbox_normal)
                            .mutate();
                    d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    helper.selectIconView.setImageDrawable(d);
                }
            }
        }
    }

    /**
     * Resolves the avatar, name and select-icon views once per created holder, so convert reads
     * fields instead of searching the view tree.
     */
    static class ContactViewHolder extends BaseViewHolder {
        ImageView avatarView;
        TextView nameView;
        ImageView selectIconView;

        public ContactViewHolder(View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.avatar);
            nameView = itemView.findViewById(R.id.name);
            selectIconView = itemView.findViewById(R.id.selectIcon);
        }

    }
}
