/*
 * Shows a popup for a pushed article: start passes it as a JSON extra, onCreate parses it back,
 * and handleData fills the title from the article's conversation and the body from the first entry
 * of its article list. Content appears either as a single popup image or as title text with an
 * optional picture, and tapping either opens the article's link through the URL launch helper.
 * Each button exit goes through finishConfig, which drops the message from PopupMessageHelper,
 * while onDestroy clears the popup-shown preference on every destroy.
 */
package com.welbefen.kit.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.MXPopUpArticle;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.mx.google.gson.Gson;

import unnamed.ChatDatabase;
import unnamed.ConversationService;
import unnamed.PopupMessageHelper;

public class MXPopUpWindowActivity extends BaseActivity {
    private RelativeLayout parentLayout;
    private TextView titleView;
    private LinearLayout detailBtn;
    private ImageView pictureView;
    private TextView articleDesView;

    private View llImageOnly;
    private View rvNormalContent;
    private ImageView ivOnlyOne;

    private ImageButton btnClose;
    private ImageButton btnNormalClose;

    /**
     * Parsed from the launch intent; stays null when the extra is missing or empty, and onCreate
     * then stops before wiring any listener.
     */
    private MXPopUpArticle popUpArticle;

    /**
     * NEW_TASK allows starting from a non-activity context; CLEAR_TOP removes activities stacked
     * above an existing instance in its task.
     */
    public static void start(Context context, String popUpArticle) {
        Intent intent = new Intent(context, MXPopUpWindowActivity.class);
        intent.putExtra("pop_up_article", popUpArticle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsAddStatusBarPlaceHolderView(false);
        setContentView(R.layout.mx_popu_win_layout);
        // Must run before the null check below, since this is what sets popUpArticle.
        handelIntent();
        parentLayout = (RelativeLayout) findViewById(R.id.mx_pop_up_parent_layout);
        titleView = (TextView) findViewById(R.id.mx_popu_win_title);
        detailBtn = (LinearLayout) findViewById(R.id.mx_popu_detail_btn_layout);
        pictureView = (ImageView) findViewById(R.id.mx_popu_picture_view);
        articleDesView = (TextView) findViewById(R.id.mx_popu_article_des);

        llImageOnly = findViewById(R.id.llImageOnly);
        rvNormalContent = findViewById(R.id.rvNormalContent);
        ivOnlyOne = (ImageView) findViewById(R.id.ivOnlyOne);
        btnClose = (ImageButton) findViewById(R.id.btnClose);
        btnNormalClose = (ImageButton) findViewById(R.id.btnNormalClose);

        // Views are already looked up, but a popup without data gets no close handlers and no
        // registration.
        if (popUpArticle == null)
            return;
        btnClose.setOnClickListener(view -> {
            finishConfig();
        });

        btnNormalClose.setOnClickListener(view -> {
            finishConfig();
        });

        // An alpha of 100 out of 255 makes the detail button background about 39 percent opaque.
        detailBtn.getBackground().setAlpha(100);
        handleData();
        // Registered under the message id; finishConfig unregisters with the same id.
        PopupMessageHelper.getInstance().registerActivity(popUpArticle.getMessage_id(), this);
    }

    private void handelIntent() {
        String str = getIntent().getStringExtra("pop_up_article");
        if (!TextUtils.isEmpty(str)) {
            popUpArticle = new Gson().fromJson(str, MXPopUpArticle.class);
        }
    }

    private void handleData() {
        int networkId = popUpArticle.getNetwork_id();
        int conversationId = popUpArticle.getConversation_id();
        // The identity map is keyed by the network id as a string, so network 5 looks up "5".
        // Without an identity for that network, neither the title nor the article content is
        // filled.
        UserIdentity userIdentity = MXCacheManager.getInstance().getCurrentUser().getIdentityMap().get(String.valueOf(networkId));
        if (userIdentity == null)
            return;
        int identityId = userIdentity.getId();
        // Local copy first; when it is absent the conversation is requested from
        // ConversationService and the title is set later in the callback, so the title view stays
        // empty until then.
        Conversation wpsConversation = ChatDatabase.getInstance(this).getConversation(conversationId, identityId);
        if (wpsConversation != null) {
            String name = wpsConversation.getName();
            // Falls back to the other party's user name when the conversation has no name.
            if (TextUtils.isEmpty(name)) {
                name = wpsConversation.getInterlocutor_user_name();
            }
            titleView.setText(name);
        } else {
            ConversationService service = new ConversationService();
            service.updateConversationFlag(conversationId, networkId, new WBViewCallBack(this) {
                @Override
                public void success(Object object) {
                    // A null result shows a fetch-failed toast and leaves the title unset.
                    if (object == null) {
                        WBSysUtils.toast(mContext, mContext.getString(R.string.mx_toast_conversation_get_fail),
                                Toast.LENGTH_SHORT);
                        return;
                    } else {
                        Conversation wpsConversation = (Conversation) object;
                        String name = wpsConversation.getName();
                        if (TextUtils.isEmpty(name)) {
                            name = wpsConversation.getInterlocutor_user_name();
                        }
                        titleView.setText(name);
                    }
                }

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }
            });
        }

        // Only the first article is displayed; a null or empty array leaves the body and both
        // click handlers unset.
        JSONArray articleArray = JSON.parseArray(popUpArticle.getArticleJsons());
        if (articleArray == null || articleArray.size() == 0)
            return;
        JSONObject item = articleArray.getJSONObject(0);
        String picUrl = item.getString("pic_url");
        String popupPicUrl = popUpArticle.getPopup_pic_url();
        // A non-empty popup_pic_url switches to image-only mode, hiding the normal content and its
        // close button.
        if (!TextUtils.isEmpty(popupPicUrl)){
            llImageOnly.setVisibility(View.VISIBLE);
            rvNormalContent.setVisibility(View.GONE);
            btnNormalClose.setVisibility(View.GONE);
            // Relative paths get the server host prefixed, so "/img/p.png" becomes host +
            // "/img/p.png"; any other form, such as a bare file name, loads nothing while the
            // image layout still shows.
            if (popupPicUrl.startsWith("http") || popupPicUrl.startsWith("/")) {
                if (popupPicUrl.startsWith("/")) {
                    String absUrl = MXKit.getInstance()
                            .getKitConfiguration()
                            .getServerHost() + popupPicUrl;
                    ImageLoader.getInstance()
                            .displayImage(absUrl, ivOnlyOne, Constant.IMAGE_OPTIONS_MEMORY_CACHE_SKIP);
                } else {
                    ImageLoader.getInstance()
                            .displayImage(popupPicUrl, ivOnlyOne, Constant.IMAGE_OPTIONS_MEMORY_CACHE_SKIP);
                }
            }
        }else {
            llImageOnly.setVisibility(View.GONE);
            rvNormalContent.setVisibility(View.VISIBLE);
            articleDesView.setVisibility(View.VISIBLE);
            item.getString("description");
            String title = item.getString("title");
            articleDesView.setText(title);
            // Without a picture URL the picture view is hidden; otherwise the same host-prefix
            // rule as above decides what loads.
            if (TextUtils.isEmpty(picUrl)) {
                pictureView.setVisibility(View.GONE);
            } else {
                pictureView.setVisibility(View.VISIBLE);
                if (picUrl.startsWith("http") || picUrl.startsWith("/")) {
                    if (picUrl.startsWith("/")) {
                        String absUrl = MXKit.getInstance()
                                .getKitConfiguration()
                                .getServerHost() + picUrl;
                        ImageLoader.getInstance()
                                .displayImage(absUrl, pictureView, Constant.IMAGE_OPTIONS_MEMORY_CACHE_SKIP);
                    } else {
                        ImageLoader.getInstance()
                                .displayImage(picUrl, pictureView, Constant.IMAGE_OPTIONS_MEMORY_CACHE_SKIP);
                    }
                }
            }
        }
        String appUrl = item.getString("app_url");
        String url = item.getString("url");
        // The detail button and the single image open the same link; wpsConversation here is the
        // local lookup and is null when the conversation came from the service.
        detailBtn.setOnClickListener(view -> {
            clickDetail(wpsConversation, appUrl, url);
        });

        ivOnlyOne.setOnClickListener(view -> {
            clickDetail(wpsConversation,appUrl, url);
        });
    }

    private void clickDetail(Conversation wpsConversation, String appUrl, String url) {
        NativeOperation operation = new NativeOperation();
        // The app URL both builds the native operation and is passed again to the launcher
        // alongside the plain URL.
        operation.construct(appUrl);
        operation.setScenarioId(1102);
        UrlAppLaunchHelper.getInstance()
                .launchAnyUrl(this, operation, appUrl, url, false);
        // The popup closes right after the launch call returns.
        finishConfig();
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including ones the system starts, so the shown flag is cleared
        // even when finishConfig was never reached.
        MXSharePreferenceEngine.setPopupShowed(this, false);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key presses skip the base handling, leaving the close buttons and the detail action
        // as the ways this code finishes the popup.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Needs popUpArticle to be non-null, which holds because every caller is wired only after
     * onCreate's null check; it unregisters and drops the cached message by the same id before
     * finishing.
     */
    private void finishConfig() {
        PopupMessageHelper.getInstance().unregisterActivity(popUpArticle.getMessage_id());
        PopupMessageHelper.getInstance().removeCachedMessage(popUpArticle.getMessage_id());
        finish();
    }
}
