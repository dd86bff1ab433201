/*
 * Binds template detail entries into rows of title, info text and image. The image comes from the
 * detail photo URL after ImageUtil.toAbsoluteUrl makes it absolute, and null entries are skipped.
 */
package com.welbefen.kit.internal.im.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.bean.ChatTemplateDesDetail;

import java.util.List;

import unnamed.ImageUtil;

public class MXEscalateSceneChatDetailAdapter
    extends BaseQuickAdapter<ChatTemplateDesDetail, MXEscalateSceneChatDetailAdapter.DetailViewHolder> {

  public MXEscalateSceneChatDetailAdapter(@Nullable List<ChatTemplateDesDetail> data) {
    super(R.layout.mx_escalate_scene_group_chat_detail_item_layout, data);
  }

  @Override
  protected void convert(DetailViewHolder helper, ChatTemplateDesDetail item) {
    // Skipping a null entry leaves the row's previous text and image in place.
    if (item == null) {
      return;
    }

    helper.titleView.setText(item.getDetail_title());
    helper.describeView.setText(item.getDetail_info());
    // The photo value is passed straight to toAbsoluteUrl and the loader with no empty check,
    // unlike the template list, which clears its icon when the URL is empty.
    ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(item.getDetail_photo_urls()),
        helper.iconView);
  }

  /**
   * Caches the row's title, info and image views so that convert can reach them directly.
   */
  static class DetailViewHolder extends BaseViewHolder {
    TextView titleView;
    TextView describeView;
    ImageView iconView;

    public DetailViewHolder(View view) {
      super(view);
      titleView = (TextView) view.findViewById(R.id.title_view);
      describeView = (TextView) view.findViewById(R.id.des_view);
      iconView = (ImageView) view.findViewById(R.id.icon_view);
    }
  }
}
