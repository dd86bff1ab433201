/*
 * Lists ContactPeople as rows with a rounded-corner avatar and a name highlighted by the current
 * keyword. It uses the same escape-then-highlight steps as the member picker.
 */
package com.welbefen.kit.internal.im.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import unnamed.StringUtils2;

public class MXBannedPostPeopleAdapter extends BaseQuickAdapter<ContactPeople, BaseViewHolder> {

    private RequestOptions avatarOptions;
    /**
     * Null until setKeyword is called, and passed to highlightWithContext as is.
     */
    private String keyword;

    public MXBannedPostPeopleAdapter(@Nullable List<ContactPeople> data) {
        super(R.layout.item_conversation_banned_post, data);

        // Built once and reused for every row. The disk cache keeps the source data, the default
        // avatar serves as both placeholder and error image, and corners are rounded with radius 6
        // and margin 0.
        avatarOptions = new RequestOptions()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.mx_default_icon_avatar)
                .placeholder(R.drawable.mx_default_icon_avatar)
                .transform(new RoundedCornersTransformation(6, 0));
    }

    public void setKeyword(String key) {
        this.keyword = key;
    }

    @Override
    protected void convert(BaseViewHolder helper, ContactPeople item) {
        // Null items are skipped without touching the row.
        if (item == null) {
            return;
        }

        ImageView avatarView = (ImageView) helper.getView(R.id.imgAvatar);
        // When the URL is empty, no load is made and the image view is left as it is.
        if (!TextUtils.isEmpty(item.getAvatar_url())) {
            ImageLoader.getInstance().displayImage(item.getAvatar_url(), avatarView, avatarOptions);
        }

        TextView nameText = (TextView) helper.getView(R.id.tvName);

        // Escaping first keeps markup characters in names as literal text once Html.fromHtml
        // renders the highlight; an empty highlight falls back to the raw name.
        StringBuilder fullname = new StringBuilder(StringEscapeUtils.escapeHtml3(item.getPerson_name()));
        String kw = StringUtils2.highlightWithContext(getContext(), fullname, keyword, 0);
        if (TextUtils.isEmpty(kw)) {
            nameText.setText(item.getPerson_name());
        } else {
            nameText.setText(Html.fromHtml(kw));
        }
    }
}
