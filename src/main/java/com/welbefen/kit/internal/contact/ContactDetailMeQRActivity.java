/*
 * Shows a QR code card with the user's avatar and name and lets the card be saved to the gallery
 * or shared. In share-app mode it falls back to the app's name and icon when those extras are
 * empty. onCreate builds the avatar options and calls initView, which reads the intent extras,
 * loads the avatar and the QR image from the server host, and binds the two buttons. Save and
 * share each render the card view to a temporary file after posting to the view's queue.
 */
package com.welbefen.kit.internal.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.io.File;

import unnamed.ChatMessageUtils;
import unnamed.FileUtils2;

public class ContactDetailMeQRActivity extends BaseActivity {

    public static String QR_TYPE_KEY = "qr_type_key";
    public static String QR_TYPE_SHARE_APP = "qr_type_share_app";
    private static final String QR_CODE_PATH = "/qr_add_friend/get_qrcode";

    private RequestOptions avatarRequestOptions;

    private ImageView avatarView = null;
    private TextView userNameView = null;

    private ImageView qrImageView = null;
    private ImageButton backButton = null;

    private TextView titleView = null;

    private String qrCodeUrl;

    /**
     * Holds the QR_TYPE_KEY extra. Only QR_TYPE_SHARE_APP changes the title, name and avatar
     * fallbacks; a missing extra leaves it null, which is handled like the user's own code.
     */
    private String qrType = "";

    private void resizeQrImage(double widthPercents) {
        Display display = getWindowManager().getDefaultDisplay();
        int width = (int) (display.getWidth() * widthPercents);
        ViewGroup.LayoutParams params = qrImageView.getLayoutParams();
        params.width = width;
        params.height = width;

        qrImageView.setLayoutParams(params);
    }

    private void initView() {
        this.setContentView(R.layout.mx_person_detail_me_qr);

        qrType = getIntent().getStringExtra(QR_TYPE_KEY);

        qrImageView = (ImageView) findViewById(R.id.user_qr_image);
        titleView = (TextView) this.findViewById(R.id.title_name);
        if (TextUtils.equals(qrType, QR_TYPE_SHARE_APP)) {
            titleView.setText(R.string.mx_qr_share_app);
        } else {
            titleView.setText(R.string.mx_current_user_qrcode_title);
        }

        backButton = (ImageButton) this.findViewById(R.id.title_left_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        userNameView = (TextView) this.findViewById(R.id.user_name);

        String userName = this.getIntent().getStringExtra("user_name");
        // An empty name shows the app name only in share-app mode; otherwise the layout's own text
        // stays.
        if (userName == null || "".equals(userName)) {
            if (TextUtils.equals(qrType, QR_TYPE_SHARE_APP)) {
                userNameView.setText(R.string.mx_app_name);
            }
        } else {
            userNameView.setText(userName);
        }
        String userAvatar = this.getIntent().getStringExtra("user_avatar");
        // The name query is added only to a non-empty avatar URL. Paths beginning with a slash are
        // then prefixed with the configured server host; full URLs load as they are.
        if (!TextUtils.isEmpty(userAvatar)) userAvatar = userAvatar + "?name=" + userName;
        avatarView = (ImageView) this.findViewById(R.id.user_avatar);
        if (userAvatar == null || "".equals(userAvatar)) {
            if (TextUtils.equals(qrType, QR_TYPE_SHARE_APP)) {
                avatarView.setImageResource(R.drawable.mx_ic_launcher);
            } else {
                avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
            }

        } else {

            if (userAvatar.startsWith("/")) {
                ImageLoader.getInstance().displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + userAvatar, avatarView, avatarRequestOptions);
            } else {
                ImageLoader.getInstance().displayImage(userAvatar, avatarView, avatarRequestOptions);
            }
        }

        // Called before the QR load, so whatever it sets on the image loader is already in place
        // for that request.
        WBSysUtils.setHeader2ImageLoader(this);

        // A fixed path on the kit's server host with no user id in the URL, so the server alone
        // determines which code it returns.
        this.qrCodeUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + QR_CODE_PATH;

        // Memory and disk caching are both skipped, so every opening fetches the QR image from the
        // server again.
        RequestOptions myoptions = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        ImageLoader.getInstance().displayImage(qrCodeUrl, qrImageView, myoptions);


        bindClickListeners();

    }

    /**
     * 将指定 View 渲染并保存到相册。
     */
    private void saveViewToGallery(View view) {
        // A null file means nothing is saved; otherwise the temporary capture is deleted once the
        // album save call returns.
        File file = FileUtils2.captureViewToFile(view, "temp_qr_");
        if (file != null) {
            FileUtils2.saveImageToAlbum(this, "file://" + file.getAbsolutePath(), null);
            file.delete();
        }
    }

    /**
     * 保存按钮点击处理。
     */
    private void onSaveClick(View qrContentInner, View btnSave) {
        // Posting defers the capture to the view's message queue, after pending layout and drawing
        // for the card.
        qrContentInner.post(() -> saveViewToGallery(qrContentInner));
    }

    /**
     * 将指定 View 渲染并分享出去。
     */
    private void shareQrImage(View view) {
        File file = FileUtils2.captureViewToFile(view, "temp_qr_share_");
        if (file != null) {
            // The captured file is handed on by absolute path and is not deleted here.
            ChatMessageUtils.shareFileToConversation(this, file.getAbsolutePath());
        }
    }

    /**
     * 分享按钮点击处理。
     */
    private void onShareClick(View qrContentInner, View btnShare) {
        qrContentInner.post(() -> shareQrImage(qrContentInner));
    }

    /**
     * 绑定二维码卡片下方两个按钮的点击事件。
     */
    private void bindClickListeners() {
        View btnSave = findViewById(R.id.tv_save_image);
        View btnShare = findViewById(R.id.tv_share_image);
        View qrContentInner = findViewById(R.id.qr_content_inner);
        // Each button is bound only when both it and the card view exist in the layout.
        if (btnSave != null && qrContentInner != null) {
            btnSave.setOnClickListener(v -> onSaveClick(qrContentInner, v));
        }
        if (btnShare != null && qrContentInner != null) {
            btnShare.setOnClickListener(v -> onShareClick(qrContentInner, v));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The options must exist before initView, which uses them for the avatar load.
        avatarRequestOptions = new RequestOptions().apply(MXKit.getInstance().getAvatarDisplayImageOptions());

        this.initView();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the screen and consumes the event; other keys go to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            this.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
