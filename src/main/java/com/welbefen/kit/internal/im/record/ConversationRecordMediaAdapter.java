/*
 * Binds image and video messages into media rows. The video mask is shown for videos and hidden
 * for images, and the thumbnail is loaded as a bitmap. The load tries the local thumbnail first,
 * falling back to the resolved remote thumbnail URL. If that request fails, Glide runs the error
 * request for the message's adapt URL instead.
 */
package com.welbefen.kit.internal.im.record;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.databinding.MxConversationRecordListMediaItemBinding;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.listener.LoggerRequestListener;

import java.util.List;

import unnamed.FileUtils2;
import unnamed.MXUrlUtils;

public class ConversationRecordMediaAdapter extends BaseQuickAdapter<ConversationMessage, ConversationRecordMediaAdapter.MediaViewHolder> {

    public ConversationRecordMediaAdapter(@Nullable List<ConversationMessage> data) {
        super(R.layout.mx_conversation_record_list_media_item, data);
    }

    @Override
    protected void convert(@NonNull ConversationRecordMediaAdapter.MediaViewHolder holder, ConversationMessage item) {

        if (TextUtils.equals("image", item.getMessage_type())) {
            holder.binding.videoMask.setVisibility(View.GONE);
        } else if (TextUtils.equals("video", item.getMessage_type())) {
            holder.binding.videoMask.setVisibility(View.VISIBLE);
        }

        // When FileUtils2.isEmpty reports the local path empty, the resolved thumbnail URL is used
        // instead.
        String localPath = item.getLocalThumbnail();
        if (FileUtils2.isEmpty(localPath)) {
            localPath = MXUrlUtils.resolveUrl(item.getThumbnail_url());
        }

        // The error request is built up front but runs only if the primary load fails; only the
        // primary request carries the logging listener.
        RequestBuilder<Bitmap> errorRequest = Glide.with(getContext()).asBitmap().load(ImageLoader.checkModel(MXUrlUtils.resolveUrl(item.getAdaptUrl())));
        Glide.with(getContext()).asBitmap().load(ImageLoader.checkModel(localPath))
                .listener(new LoggerRequestListener<>("ChatImageAndFile")).error(errorRequest).into(holder.binding.imageView);
    }

    /**
     * Binds the row layout once per holder, so convert uses the binding's views directly.
     */
    static class MediaViewHolder extends BaseViewHolder {

        private MxConversationRecordListMediaItemBinding binding;

        public MediaViewHolder(@NonNull View view) {
            super(view);
            binding = MxConversationRecordListMediaItemBinding.bind(view);
        }
    }
}
