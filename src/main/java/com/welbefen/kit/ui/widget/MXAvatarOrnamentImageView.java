/*
 * Shows an avatar image with an optional ornament overlay and a cover image, all from one inflated
 * layout that becomes this frame's child. The constructor reads avatarWidth, and initView looks up
 * the three image views and sizes the avatar. Callers then fill the views through one of the init
 * overloads or the update methods. A showOrnament flag, cleared by hideAvatarOrnament, stops both
 * init overloads from showing the ornament afterwards. updateAvatarOrnamentUrl and
 * setOrnamentDefault show it without checking that flag.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import unnamed.ImageUtil;

public class MXAvatarOrnamentImageView extends FrameLayout {
    private ImageView mAvatar;
    private ImageView mAvatarOrnament;
    private ImageView mAvatarCover;
    private Context mContext;
    private boolean showOrnament = true;
    /**
     * Avatar side length in pixels from the avatarWidth attribute. The -1 default, or any value
     * not above zero, keeps the size given in the layout file.
     */
    private final float mAvatarWidth;

    public MXAvatarOrnamentImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MXAvatarOrnamentImageView);
        mAvatarWidth = typedArray.getDimension(R.styleable.MXAvatarOrnamentImageView_avatarWidth, -1);
        typedArray.recycle();
        mContext = context;
        initView();
    }

    public void initView() {
        // Inflated without a parent, so the layout root's own layout attributes are not applied;
        // addView below gives it this frame's default layout parameters.
        View view = LayoutInflater.from(mContext).inflate
                (R.layout.layout_avatar_ornament, null);
        mAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        mAvatarCover = (ImageView) view.findViewById(R.id.contacts_avatar_cover);
        mAvatarOrnament = (ImageView) view.findViewById(R.id.iv_avatar_ornament);
        mAvatarOrnament.setVisibility(View.GONE);
        if (mAvatarWidth > 0) {
            ViewGroup.LayoutParams layoutParams = mAvatar.getLayoutParams();
            // Width and height both take the attribute value truncated to an int, so 40.6px
            // becomes a 40px square.
            layoutParams.width = layoutParams.height = (int) mAvatarWidth;
            mAvatar.setLayoutParams(layoutParams);
        }
        addView(view);
    }

    public void setAvatarCoverShow(boolean show) {
        if (mAvatarCover != null) {
            if (show) {
                mAvatarCover.setVisibility(VISIBLE);
            } else {
                mAvatarCover.setVisibility(GONE);
            }
        }
    }

    /**
     * Loads through the WBSysUtils helpers. An empty avatar URL shows the bundled default avatar.
     * An empty ornament URL, or an earlier hideAvatarOrnament call, hides the ornament.
     */
    public void init(String avatarUrl, String ornamentUrl) {
        if (mAvatar == null || mAvatarOrnament == null) {
            return;
        }

        if (!TextUtils.isEmpty(avatarUrl)) {
            WBSysUtils.initHead(ImageUtil.toAbsoluteUrl(avatarUrl), mAvatar);
        } else {
            mAvatar.setImageResource(R.drawable.mx_default_icon_avatar);
        }

        if (showOrnament && !TextUtils.isEmpty(ornamentUrl)) {
            mAvatarOrnament.setVisibility(View.VISIBLE);
            WBSysUtils.initAvatarOrnament(ImageUtil.toAbsoluteUrl(ornamentUrl), mAvatarOrnament);
        } else {
            mAvatarOrnament.setVisibility(View.GONE);
        }
    }

    public void init(String avatarUrl, String ornamentUrl, RequestOptions requestOptions) {
        if (mAvatar == null || mAvatarOrnament == null) {
            return;
        }

        // A null options argument falls back to the kit-wide avatar options, and those options
        // then apply to the ornament load too.
        if (requestOptions == null) {
            requestOptions = MXKit.getInstance().getAvatarDisplayImageOptions();
        }

        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(avatarUrl), mAvatar,
                    requestOptions);
        } else {
            mAvatar.setImageResource(R.drawable.mx_default_icon_avatar);
        }

        if (showOrnament && !TextUtils.isEmpty(ornamentUrl)) {
            mAvatarOrnament.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(ornamentUrl),
                    mAvatarOrnament, requestOptions);
        } else {
            mAvatarOrnament.setVisibility(View.GONE);
        }
    }

    public void updateAvatar(String avatarUrl) {
        if (mAvatar != null) {
            // Unlike init, an empty URL leaves the current image in place instead of resetting it
            // to the default avatar.
            if (!TextUtils.isEmpty(avatarUrl)) {
                WBSysUtils.initHead(ImageUtil.toAbsoluteUrl(avatarUrl), mAvatar);
            }
        }
    }

    public void updateAvatar(Uri uri) {
        if (mAvatar != null) {
            if (uri != null) {
                mAvatar.setImageURI(uri);
            }
        }
    }

    public void updateAvatarOrnamentUrl(String avatarOrnamentUrl) {
        if (mAvatarOrnament != null && !TextUtils.isEmpty(avatarOrnamentUrl)) {
            // An empty URL does nothing here, leaving the ornament's visibility and image as they
            // were.
            mAvatarOrnament.setVisibility(View.VISIBLE);
            WBSysUtils.initAvatarOrnament(ImageUtil.toAbsoluteUrl(avatarOrnamentUrl), mAvatarOrnament);
        }
    }

    public void setOrnamentDefault() {
        if (mAvatarOrnament != null) {
            // Only makes the ornament view visible; whatever image it already holds is kept.
            mAvatarOrnament.setVisibility(VISIBLE);
        }
    }

    public void hideAvatarOrnament() {
        if (mAvatarOrnament != null) {
            // No method sets the flag back to true, so for this view every later init call keeps
            // the ornament hidden.
            showOrnament = false;
            mAvatarOrnament.setVisibility(View.GONE);
        }
    }
}
