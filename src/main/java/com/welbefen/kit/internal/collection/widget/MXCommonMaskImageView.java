/*
 * Inflates a fixed layout that holds an image inside a CardView, a mask view and a play icon, then
 * shows a remote image with the mask and icon toggled together. The constructor reads two optional
 * dimensions, corner radius and image width, and setupViews applies them before adding the
 * inflated tree as this frame's child. Both setters resolve the URL through
 * ImageUtil.toAbsoluteUrl before loading it with ImageLoader.
 */
package com.welbefen.kit.internal.collection.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.widget.MXScaleImageView;

import unnamed.ImageUtil;

public class MXCommonMaskImageView extends FrameLayout {

    private Context context;
    /**
     * Is -1 when the attribute is absent; any value not above 0 keeps the CardView radius from the
     * layout.
     */
    private final float cornerRadius;
    private final float imageWidth;

    private MXScaleImageView image;
    private View imageMask;
    private View playIcon;

    public MXCommonMaskImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MXCommonMaskImageView);
        cornerRadius = ta.getDimension(R.styleable.MXCommonMaskImageView_imageCornerRadius, -1);
        imageWidth = ta.getDimension(R.styleable.MXCommonMaskImageView_imageWidth, -1);
        this.context = context;
        setupViews();
    }

    public void setupViews() {
        // Inflated with no parent, so the root's layout attributes from XML are dropped and
        // addView later gives it FrameLayout's default params.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_common_mask_image, null);

        image = view.findViewById(R.id.ivImage);
        imageMask = view.findViewById(R.id.ivImageMask);
        playIcon = view.findViewById(R.id.ivPlay);

        CardView cardView = view.findViewById(R.id.cardView);
        if (cornerRadius > 0) {
            cardView.setRadius(cornerRadius);
        }

        if (imageWidth > 0) {
            ViewGroup.LayoutParams layoutParams = playIcon.getLayoutParams();
            // The play icon becomes a square a quarter of the image width, e.g. an imageWidth of
            // 200px gives a 50x50 icon.
            layoutParams.width = layoutParams.height = (int) (1f * imageWidth / 4);
            playIcon.setLayoutParams(layoutParams);
        }

        addView(view);
    }

    public void setImage(String imageUrl, boolean showPlayIcon) {
        if (image != null && imageMask != null) {
            // An empty URL skips loading and leaves whatever image was shown before.
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(imageUrl), image);
            }
            imageMask.setVisibility(showPlayIcon ? View.VISIBLE : View.GONE);
            playIcon.setVisibility(showPlayIcon ? View.VISIBLE : View.GONE);
        }
    }

    public void setImageWithOptions(String imageUrl, boolean showPlayIcon, RequestOptions options) {
        if (image != null && imageMask != null) {
            // Null options fall back to the kit's avatar display options.
            if (options == null) options = MXKit.getInstance().getAvatarDisplayImageOptions();
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(imageUrl), image, options);
            } else {
                // Unlike setImage, an empty URL here resets the view to the placeholder.
                image.setImageResource(R.drawable.mx_image_placeholder);
            }
            imageMask.setVisibility(showPlayIcon ? View.VISIBLE : View.GONE);
            playIcon.setVisibility(showPlayIcon ? View.VISIBLE : View.GONE);
        }
    }
}
