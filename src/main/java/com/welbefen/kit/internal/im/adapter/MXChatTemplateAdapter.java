/*
 * Binds chat templates into rows with a name, a description and an icon. When the icon URL is
 * empty the icon is cleared, so a recycled row does not keep another template's image. After
 * setShowDetailArrow(true), rows bound afterwards show a detail arrow. Tapping the arrow opens
 * EscalateSceneChatDetailActivity for that template, passing false as the third argument.
 */
package com.welbefen.kit.internal.im.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.bean.ChatTemplate;
import com.welbefen.kit.ui.chat.EscalateSceneChatDetailActivity;

import java.util.List;

import unnamed.ImageUtil;

public class MXChatTemplateAdapter
    extends BaseQuickAdapter<ChatTemplate, MXChatTemplateAdapter.TemplateViewHolder> {

  /**
   * Defaults to false, so arrows appear only after setShowDetailArrow(true); rows already bound
   * change only when rebound.
   */
  private boolean showDetailArrow = false;

  public MXChatTemplateAdapter(@Nullable List<ChatTemplate> data) {
    super(R.layout.mx_template_chat_item_layout, data);
  }

  @Override
  protected void convert(TemplateViewHolder helper, final ChatTemplate item) {
    if (item == null) {
      return;
    }
    helper.titleView.setText(item.getName());
    helper.describeView.setText(item.getDescribe());
    String iconUrl = item.getIcon_url();
    if (!TextUtils.isEmpty(iconUrl)) {
      ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(iconUrl), helper.iconView);
    } else {
      // Clearing the drawable matters for recycling: without it the row would show the image of
      // whichever template used this holder before.
      helper.iconView.setImageDrawable(null);
    }


    if (showDetailArrow) {
      helper.detailArrow.setVisibility(View.VISIBLE);
      // The click handler is attached only when the arrow is visible; a GONE arrow receives no
      // taps, so any listener left from an earlier bind cannot fire.
      helper.detailArrow.setOnClickListener(view -> openTemplate(item, view));
    } else {
      helper.detailArrow.setVisibility(View.GONE);
    }
  }

  private void openTemplate(ChatTemplate item, View view) {
    // Uses the adapter's context, so the activity starts from whatever context the RecyclerView
    // belongs to.
    EscalateSceneChatDetailActivity.start(getContext(), item, false);
  }

  public void setShowDetailArrow(boolean showDetailArrow) {
    this.showDetailArrow = showDetailArrow;
  }

  /**
   * Holds the views found in each inflated row so that convert can reach them directly.
   */
  class TemplateViewHolder extends BaseViewHolder {
    ImageView iconView;
    TextView titleView;
    TextView describeView;
    RelativeLayout rootLayout;
    ImageView detailArrow;

    public TemplateViewHolder(View view) {
      super(view);
      iconView = (ImageView) view.findViewById(R.id.mx_scenes_group_chat_icon);
      titleView = (TextView) view.findViewById(R.id.mx_scenes_group_chat_title);
      describeView = (TextView) view.findViewById(R.id.mx_scenes_group_chat_des);
      rootLayout = (RelativeLayout) view.findViewById(R.id.mx_scenes_group_chat_layout);
      detailArrow = (ImageView) view.findViewById(R.id.mx_scenes_group_chat_title_detail);
    }
  }
}
