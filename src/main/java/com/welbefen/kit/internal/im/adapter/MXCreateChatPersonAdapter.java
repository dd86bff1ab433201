/*
 * Binds a mixed Serializable list used when building a chat's member row. A WBPersonPO renders
 * either as an add button, with a theme-tinted edit icon and a hidden name, or as a person with a
 * name and an avatar. A missing avatar URL falls back to the default avatar resource. A
 * ContactDepartment shows its short name and uses the skin's department icon as the view
 * background. Entries of any other type leave the holder as it was last bound.
 */
package com.welbefen.kit.internal.im.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.seldato.skin.manager.loader.SkinManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.io.Serializable;
import java.util.List;

import unnamed.ImageUtil;

public class MXCreateChatPersonAdapter
    extends BaseQuickAdapter<Serializable, MXCreateChatPersonAdapter.PersonViewHolder> {

  public MXCreateChatPersonAdapter(@Nullable List<Serializable> data) {
    super(R.layout.mx_chat_member_item_layout, data);
  }

  @Override
  protected void convert(PersonViewHolder helper, final Serializable item) {
    if (item instanceof WBPersonPO) {
      WBPersonPO person = (WBPersonPO) item;
      // Department rows put their icon in the background, so clearing it here keeps a recycled
      // department row from showing that icon behind a person's avatar.
      helper.iconView.setBackground(null);
      if (person.isAddBtn()) {
        // INVISIBLE rather than GONE keeps the label's space, so the add button lines up with
        // member rows.
        helper.nameView.setVisibility(View.INVISIBLE);
        helper.iconView.setImageResource(R.drawable.mx_btn_chat_setting_add);
        int themeColor = MXThemeSkinPreferenceUtil.getThemeColor(getContext());
        // mutate gives this drawable its own state, so the color filter below does not tint other
        // places that use the same resource.
        Drawable drawable = getContext().getResources()
            .getDrawable(R.drawable.mx_chat_quick_edit_icon)
            .mutate();
        // SRC_IN keeps the icon's shape and replaces its colors with the theme color.
        drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        helper.iconView.setImageDrawable(drawable);
      } else {
        helper.nameView.setText(person.getName());
        helper.nameView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(person.getAvatar_url())) {
          // Both branches pass the same avatar display options, so real and default avatars are
          // drawn the same way.
          ImageLoader.getInstance()
              .displayImage(ImageUtil.toAbsoluteUrl(person.getAvatar_url()), helper.iconView,
                  MXKit.getInstance().getAvatarDisplayImageOptions());
        } else {
          ImageLoader.getInstance().displayImage(Integer.valueOf(R.drawable.mx_default_icon_avatar), helper.iconView,
              MXKit.getInstance().getAvatarDisplayImageOptions());
        }
      }
    } else if (item instanceof ContactDepartment) {
      helper.nameView.setText(((ContactDepartment) item).getShort_name());
      helper.nameView.setVisibility(View.VISIBLE);
      // Clearing the image keeps a recycled person avatar from covering the department background
      // icon.
      helper.iconView.setImageDrawable(null);
      Drawable deptDrawable = SkinManager.getInstance().getDrawable(R.drawable.mx_icon_department);
      // The background is replaced only when the skin manager supplies a drawable.
      if (deptDrawable != null) {
        helper.iconView.setBackground(deptDrawable);
      }
    }
  }

  static class PersonViewHolder extends BaseViewHolder {
    ImageView iconView;
    TextView nameView;

    public PersonViewHolder(View view) {
      super(view);
      iconView = (ImageView) view.findViewById(R.id.icon_view);
      nameView = (TextView) view.findViewById(R.id.name_view);
    }
  }
}
