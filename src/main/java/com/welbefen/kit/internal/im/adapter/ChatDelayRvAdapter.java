/*
 * Binds ChatDelayBean items into the same mx_chat_at_item layout as the mention list, taking
 * sender name, avatar, preview and conversation title straight from the bean. The person cache is
 * consulted only when the bean has no sender name, and then it overrides both avatar and name. The
 * unread indicator is always hidden.
 */
package com.welbefen.kit.internal.im.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ChatDelayBean;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.util.List;

import unnamed.CollectionAdapterCallback;
import unnamed.DateUtils2;
import unnamed.EmojiUtils;
import unnamed.ImageUtil;
import unnamed.ItemChildClickListener;

public class ChatDelayRvAdapter extends BaseQuickAdapter<ChatDelayBean, BaseViewHolder> implements CollectionAdapterCallback, LoadMoreModule {

    private Context context;

    public ChatDelayRvAdapter(Context context, @Nullable List<ChatDelayBean> data) {
        super(R.layout.mx_chat_at_item, data);
        this.context = context;
        setOnItemChildClickListener(new ItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatDelayBean item) {
        helper.getView(R.id.sms_unread_image).setVisibility(View.GONE);

        TextView name = helper.getView(R.id.conversation_name);
        // Cleared first so a recycled row shows no old name when the bean's sender name is empty.
        name.setText("");
        if (!TextUtils.isEmpty(item.getSenderName())) {
            CharSequence span = EmojiUtils.parseEmoji(context, item.getSenderName(),
                    name.getTextSize());
            name.setText(span);
        }
        ImageView avatar = helper.getView(R.id.conversation_avatar);
        if (TextUtils.isEmpty(item.getSenderAvatar())) {
            avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        } else {
            WBSysUtils.initHead(ImageUtil.toAbsoluteUrl(item.getSenderAvatar()), avatar);
        }

        // This is a fallback for beans without a sender name. If the cache also misses, the name
        // stays blank and the avatar stays as set from the bean or the default.
        if (TextUtils.isEmpty(item.getSenderName())) {
            CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(
                    context, item.getSenderId());
            if (null != person) {
                if (TextUtils.isEmpty(person.getAvatar_url())) {
                    avatar.setImageResource(R.drawable.mx_default_icon_avatar);
                } else {
                    WBSysUtils.initHead(ImageUtil.toAbsoluteUrl(person.getAvatar_url()), avatar);
                }

                name.setText((EmojiUtils.parseEmoji(context, person.getName(),
                        name.getTextSize())));
            }
        }

        TextView msgTv = helper.getView(R.id.conversation_lastmsg);
        String text = item.getBodyText();
        String brief = item.getBrief();
        // Preview priority: a non-empty brief is shown as plain text. Otherwise non-empty body
        // text is parsed as HTML with emoji spans. Otherwise the preview is blank.
        if (!TextUtils.isEmpty(brief)) {
            msgTv.setText(brief);
        } else if (!TextUtils.isEmpty(text)) {
            CharSequence span = EmojiUtils.parseEmojiSpanned(context, Html.fromHtml(text),
                    msgTv.getTextSize(), false);
            msgTv.setText(span);
        } else {
            msgTv.setText("");
        }

        // createdAt is multiplied by 1000L before formatting, for example 5 becomes 5000, and the
        // long literal keeps the product in long arithmetic. Zero or negative values show no time.
        if (item.getCreatedAt() > 0) {
            helper.setText(R.id.lastmsg_time,
                    DateUtils2.formateSmartDate(context, item.getCreatedAt() * 1000L));
        } else {
            helper.setText(R.id.lastmsg_time, "");
        }

        TextView multiText = helper.getView(R.id.tv_multi_name);
        multiText.setVisibility(View.GONE);

        // The title line appears only when the bean carries a non-empty conversation name; it was
        // hidden just above.
        String title = item.getConversationName();
        if (!TextUtils.isEmpty(title)) {
            multiText.setVisibility(View.VISIBLE);
            multiText.setText(EmojiUtils.parseEmoji(context, title, multiText.getTextSize()));
        }
    }


}
