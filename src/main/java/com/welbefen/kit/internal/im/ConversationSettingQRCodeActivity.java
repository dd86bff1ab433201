/*
 * Shows a conversation's QR code together with its name and avatar, and lets the user save or
 * share an image of the QR area. initView reads the name, id, avatar URL and Conversation object
 * from the intent extras, then loads the QR bitmap asynchronously from the server host plus
 * QR_PATH plus the id. For invite conversations, the save/share row is hidden and a mask with its
 * label appears once the image loads. A missing id finishes the screen before any view besides the
 * title and name is set up.
 */
package com.welbefen.kit.internal.im;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.io.File;

import unnamed.ChatMessageUtils;
import unnamed.FileUtils2;
import unnamed.ImageUtil;
import unnamed.ValueConsumer;

public class ConversationSettingQRCodeActivity extends BaseActivity {
    private ImageView avatarView = null;
    private TextView nameView = null;
    private ImageView qrImage = null;
    private ImageButton backButton = null;
    private TextView titleView = null;
    private int userId;
    private String avatarUrl;
    private Conversation conversation;
    private ImageView qrMaskImage;
    private TextView qrMaskText;

    /**
     * The conversation id is appended directly, so id 15 gives the server host followed by
     * "/qr_conversation/get_qrcode?conversation_id=15".
     */
    private static final String QR_PATH = "/qr_conversation/get_qrcode?conversation_id=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

    }

    /**
     * The temp file is kept for the opening app and is marked for deletion on exit.
     */
    private void saveQrImage(View targetView) {
        // Snapshots the given view into a temp file. Nothing is opened when the snapshot returns
        // null.
        File tempFile = FileUtils2.saveViewToTempFile(targetView, "temp_qr_");
        if (tempFile != null) {
            String uri = "file://" + tempFile.getAbsolutePath();
            FileUtils2.openFileFromUri(this, uri, null);
            tempFile.deleteOnExit();
        }
    }

    // 在二维码区域绘制完成后再截图
    private void saveQrImageAsync(View outerRootView, View targetView) {
        // Captures outerRootView, the QR content area; targetView, the tapped button, is not used.
        outerRootView.post(()->saveQrImage(outerRootView));
    }

    private void shareQrImage(View targetView) {
        // Same snapshot as saving, but the file path goes to the chat share flow instead of being
        // opened.
        File tempFile = FileUtils2.saveViewToTempFile(targetView, "temp_qr_share_");
        if (tempFile != null) {
            ChatMessageUtils.shareFileToConversation(this, tempFile.getAbsolutePath());
        }
    }

    private void shareQrImageAsync(View outerRootView, View targetView) {
        // Posting defers the capture to the view's message queue, like the save path, and shares
        // the QR area rather than the button.
        outerRootView.post(()->shareQrImage(outerRootView));
    }

    private void bindActionButtons() {
        View saveBtn = findViewById(R.id.tv_save_image);
        View shareBtn = findViewById(R.id.tv_share_image);
        View qrContent = findViewById(R.id.qr_content_inner);

        // Each button is bound only when it and the QR content view both exist in the layout.
        if (saveBtn != null && qrContent != null) {
            saveBtn.setOnClickListener(v -> saveQrImageAsync(qrContent, v));
        }
        if (shareBtn != null && qrContent != null) {
            shareBtn.setOnClickListener(v -> shareQrImageAsync(qrContent, v));
        }
    }

    private void initView() {
        setContentView(R.layout.mx_conversation_message_setting_qr);
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(R.string.mx_message_setting_qrcode_title);

        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout llActions = (LinearLayout) findViewById(R.id.ll_actions);
        nameView = (TextView) findViewById(R.id.conversation_name);
        String name = getIntent().getStringExtra("Conversation_name");
        if (name != null && !"".equals(name)) {
            nameView.setText(name);
        }

        // -999 marks a missing id; the screen closes before anything else is loaded.
        int conversation_id = getIntent().getIntExtra("Conversation_id", -999);
        if (conversation_id == -999) {
            finish();
            return;
        }

        // Stays 0 when no user is cached and is passed to the avatar loader.
        userId = 0;
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null) {
            userId = userAccount.getCurrentIdentity().getId();
        }
        avatarUrl = getIntent().getStringExtra("Conversation_avatar");
        // This local variable shadows the field, and it is what the action-row check and the load
        // callback below read.
        Conversation conversation = (Conversation) getIntent().getSerializableExtra("conversation");

        avatarView = (ImageView) findViewById(R.id.conversation_avatar);

        if (avatarUrl != null && !"".equals(avatarUrl)) {
            ImageUtil.loadImageWithUid(avatarView, avatarUrl, userId);
        } else {
            // default icon local
            avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
        }

        // Invite conversations hide the save/share row.
        llActions.setVisibility(conversation.isInvite()?View.GONE:View.VISIBLE);

        qrImage = (ImageView) findViewById(R.id.conversation_qr_image);
        WBSysUtils.setHeader2ImageLoader(this);
        qrMaskImage = (ImageView) findViewById(R.id.conversation_qr_image_mask);
        qrMaskText = (TextView) findViewById(R.id.conversation_qr_mask_text);

        String url = MXKit.getInstance().getKitConfiguration().getServerHost() +
                QR_PATH + conversation_id;

        avatarView.getLayoutParams();
        // On success, the QR image is set and the mask is shown or hidden based on isInvite. Load
        // errors are swallowed by the empty consumer.
        ImageLoader.getInstance()
                .loadImageAsync(this, url, ImageLoader.CACHE_NONE.override(Integer.MIN_VALUE), BitmapDrawable.class)
                .subscribe(new ValueConsumer<BitmapDrawable>() {
                    @Override
                    public void accept(BitmapDrawable bitmapDrawable) throws Exception {
                        qrImage.setImageDrawable(bitmapDrawable);
                        if(conversation.isInvite()) {
                            qrMaskImage.setVisibility(View.VISIBLE);
                            qrMaskText.setText(R.string.mx_label_group_qr_mask);
                        }else {
                            qrMaskImage.setVisibility(View.GONE);
                            qrMaskText.setVisibility(View.GONE);
                        }
                    }
                }, new ValueConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
        // Bound last, after all views are found; the buttons act only when tapped.
        bindActionButtons();
    }

    /**
     * The back key just finishes the screen without setting a result, the same as the title back
     * button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
