package com.welbefen.kit.plugin.web;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import unnamed.ChatDatabase;
import unnamed.MXUrlUtils;

public final class WebHelper {

    // throw an AssertionError if some one try to new a instance of this class through reflect.
    private WebHelper() {
        throw new AssertionError();
    }

    public static void destroyWebView(@NonNull WebView webView) {
        // in especial, we should remove webview from parent
        ViewParent parent = webView.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        // clear history
        webView.clearHistory();
        webView.removeAllViews();
        try {
            webView.destroy();
        } catch (Exception e) {
            // failures while destroying are ignored
        }

    }


    /**
     * Opens the link's app URL, falling back to the share page when it cannot be launched.
     */
    private static void openAppUrl(Context context, @NonNull ShareLink shareLink, ConversationMessage message) {
        if (TextUtils.isEmpty(shareLink.getAppUrl())) {
            // no app URL: open the share page
            openShareUrl(context, shareLink, null);
            return;
        }

        Conversation conversation = ChatDatabase.getInstance(context)
                .getConversation(message.getConversation_id(), message.getCurrent_user_id());

        NativeOperation nativeOperation = new NativeOperation();
        nativeOperation.construct(shareLink.getAppUrl());
        // there may be not conversation in database
        nativeOperation.setScenarioId(conversation == null || !conversation.isMultiUser() ? 1001 : 1002);
        boolean launchResult = UrlAppLaunchHelper.getInstance().
                launchAnyUrl(context, nativeOperation, shareLink.getAppUrl(), shareLink.getUrl(), true);
        if (!launchResult) {
            // the app URL could not be launched, so open the share page instead
            openShareUrl(context, shareLink, nativeOperation.getExtParamForUrl());
        }
    }

    private static void openCommonUrl(Context context, @NonNull ShareLink shareLink,
                                      @Nullable String extParams) {
        if (TextUtils.isEmpty(shareLink.getUrl())) {
            // if url is empty, we cannot open the corresponding page
            return;
        }

        Intent intent = new Intent(context, MXWebActivity.class);

        intent.putExtra("MXKIT_WEB_LAUNCH_URL", MXUrlUtils.resolveUrl(shareLink.getUrl()));
        intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", extParams);
        intent.putExtra(MXConstants.IntentKey.MXKIT_WEB_HAS_EXTRA_OPERATE, !shareLink.isOnlyPreview());
        context.startActivity(intent);
    }

    private static void openShareUrl(Context context, @NonNull ShareLink shareLink,
                                     @Nullable String extParams) {
        if (TextUtils.isEmpty(shareLink.getUrl())) {
            // if url is empty, we cannot open the corresponding page
            return;
        }

        Intent intent = new Intent(context, MXWebActivity.class);

        intent.putExtra("MXKIT_WEB_LAUNCH_URL", MXUrlUtils.resolveUrl(shareLink.getUrl()));
        // set shareLink into intent
        intent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareLink);
        intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", extParams);
        intent.putExtra(MXConstants.IntentKey.MXKIT_WEB_HAS_EXTRA_OPERATE, !shareLink.isOnlyPreview());
        context.startActivity(intent);
    }

    public static void openUrl(Context context, @NonNull ShareLink shareLink, ConversationMessage message) {
        if (message.getMessage_id() <= 0 && !shareLink.isCircle() && !shareLink.isApp()) {
            openCommonUrl(context, shareLink, null);
        } else {
            MXDataPlugin.MXShareLinkListener shareLinkListener = MXDataPlugin.getInstance().getMXShareLinkListener();
            boolean hasHandled = shareLinkListener != null && shareLinkListener.onLinkClicked(context, shareLink);
            if (!hasHandled) {
                openAppUrl(context, shareLink, message);
            }
        }
    }

    public static void destroyWebView(@NonNull com.tencent.smtt.sdk.WebView webView) {
        // in especial, we should remove webview from parent
        ViewParent parent = webView.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        // clear history
        webView.clearHistory();
        webView.removeAllViews();
        try {
            webView.destroy();
        } catch (Exception e) {
            // failures while destroying are ignored
        }
    }
}
