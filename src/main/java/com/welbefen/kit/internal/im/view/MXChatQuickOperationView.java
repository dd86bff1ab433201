/*
 * Builds a chat quick-operation bar: one LinearLayout row that can hold a plugin strip, a pending
 * up-coming item, a group cloud-doc entry and a cloud group-space entry as separate children. Each
 * update method finds its own child type by instanceof, then adds, refreshes or removes that
 * child, and usually re-runs updateVisibility afterwards. updateVisibility hides the whole bar
 * while a reply, invalid or panel flag is set, or when the row is empty. Plugin data starts at
 * refreshQuickBar, which picks group or single-chat loading, and every loaded list reaches the row
 * through postUpdatePlugins on the main thread. The flag setters only store values, so callers
 * must call updateVisibility afterwards.
 */
package com.welbefen.kit.internal.im.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.im.bean.ChatUpComing;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.ui.chat.internal.ChatTplConfigHelper;
import com.welbefen.kit.ui.chat.internal.MXChatQuickAppHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ChatCacheManager;
import unnamed.ChatMessageUtils;
import unnamed.CloudDocHelper;
import unnamed.StringUtils2;

public class MXChatQuickOperationView extends FrameLayout {
    private LinearLayout operationLayout;
    private boolean softInputShown;
    private boolean attachShown;
    private boolean smileShown;
    private boolean replyToConversation;
    /**
     * Divider held outside this view and set through setViewDividerOperateDivider;
     * updateVisibility shows it only while the bar is hidden for being empty.
     */
    private View dividerView;
    private boolean conversationInvalid = false;

    public MXChatQuickOperationView(@NonNull Context context) {
        this(context, null);
    }

    public MXChatQuickOperationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXChatQuickOperationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        // Inflated without a parent, so the root's XML layout size attributes are not applied;
        // addView then gives it this FrameLayout's default parameters.
        View rootView = View.inflate(getContext(), R.layout.mx_chat_quick_operation_layout, null);
        operationLayout = (LinearLayout) rootView.findViewById(R.id.mx_operation_parent_layout);
        addView(rootView);
    }

    /**
     * When the flag is false, isGroup true with a null list is passed, which removes the plugin
     * strip without reading the single-chat preference. When it is true, group chats load annex
     * plugins, non-OCU single chats load the user's chosen plugins, and OCU single chats leave the
     * strip as it is. The Boolean is unboxed, so a null value throws.
     */
    private void loadQuickBarData(final Conversation conversation, Boolean is_dis_quickbar) throws Exception {
        if (!is_dis_quickbar) {
            postUpdatePlugins(conversation, true, null);
        } else {
            if (conversation.isMultiUser()) {
                loadAnnexPlugins(conversation);
            } else if (!conversation.isOCUConversation()) {
                loadSingleChatPlugins(conversation);
            }
        }
    }

    /**
     * Keeps the last MXChatQuickPluginView child if there are several, decides whether a strip
     * should exist, then refreshes it in place or creates and appends a new one. A single chat
     * keeps the strip only when the current identity has single-chat quick apps switched on and a
     * list was given. A group keeps it whenever the list is non-null, so an empty list still
     * yields a strip holding just the More item.
     */
    private void updatePluginView(final boolean isGroup, List<MXChatQuickApp> quickApps, Conversation conversation) {
        int count = operationLayout.getChildCount();
        View pluginView = null;
        for (int i = 0; i < count; i++) {
            View child = operationLayout.getChildAt(i);
            if (child instanceof MXChatQuickPluginView) {
                pluginView = child;
            }
        }

        if (!isGroup) {
            UserAccount currentAccount = MXCacheManager.getInstance().getCurrentUser();
            if (currentAccount == null || currentAccount.getCurrentIdentity() == null) {
                // With no current identity nothing changes, not even visibility.
                return;
            }

            int identityId = currentAccount.getCurrentIdentity().getId();
            boolean open = MXPreferenceEngine.getInstance(getContext()).getSingleChatQuickAppOpen(identityId);
            // This empty branch falls through to the shared add-or-refresh code below.
            if (open && quickApps != null) {

            } else {
                if (pluginView != null) {
                    operationLayout.removeView(pluginView);
                }
                updateVisibility();
                return;
            }
        } else {
            if (quickApps == null) {
                if (pluginView != null) {
                    operationLayout.removeView(pluginView);
                }
                updateVisibility();
                return;
            }
        }

        if (pluginView != null) {
            MXChatQuickPluginView pluginView1 = (MXChatQuickPluginView) pluginView;
            // A refresh leaves the child count unchanged, so visibility is not recomputed on this
            // path.
            pluginView1.refreshPlugins(conversation.getConversation_id(), isGroup, quickApps);
        } else {
            pluginView = new MXChatQuickPluginView(getContext(), conversation, isGroup, quickApps);
            operationLayout.addView(pluginView);
            updateVisibility();
        }

    }

    /**
     * Drops any existing up-coming child, then shows the first cached item for conversationId
     * whose gtype is 0, but only while its rStatus is still 0. For example, the items [gtype 1,
     * gtype 0 with rStatus 1] show nothing, because the search stops at the first gtype 0 item
     * even though it is already handled.
     */
    public void updateUpComingView(int conversationId) {
        int count = operationLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = operationLayout.getChildAt(i);
            if (child instanceof MXChatUpComingView) {
                operationLayout.removeView(child);
            }
        }

        List<ChatUpComing> upComings = ChatCacheManager.getInstance().getUpComings(conversationId);
        ChatUpComing upComing = null;
        if (upComings != null && !upComings.isEmpty()) {
            for (int i = 0; i < upComings.size(); i++) {
                ChatUpComing temp = upComings.get(i);
                if (temp.getGtype() == 0) {
                    upComing = temp;
                    break;
                }
            }
        } else {
            updateVisibility();
            return;
        }

        if (upComing == null) {
            updateVisibility();
            return;
        }

        if (upComing.getrStatus() != 0) {
            updateVisibility();
            return;
        }


        addAnnouncementView(upComing);
        updateVisibility();
    }


    /**
     * Keeps at most one cloud-doc entry. It is wanted for non-OCU group chats that are a secrecy
     * scene or have folders enabled in their scene config, is appended at the row's end if
     * missing, and is removed in every other case. A repeat call with the same state changes
     * nothing.
     */
    public void updateCloudDocView(Conversation conversation) {
        boolean isGroup = conversation.isMultiUser();
        boolean isCanVisit = ChatMessageUtils.isSecrecyScene(conversation);
        boolean isCloudGroupSpace = conversation.getConv_scene_config() != null && conversation.getConv_scene_config().isIs_enable_folder();
        boolean isOCU = conversation.isOCUConversation();
        int childCount = operationLayout.getChildCount();
        View docView = null;
        for (int i = 0; i < childCount; i++) {
            View child = operationLayout.getChildAt(i);
            if (child instanceof MXChatGroupCloudDocView) {
                docView = child;
            }
        }
        if (isGroup && !isOCU) {
            if (isCloudGroupSpace || isCanVisit) {
                if (docView != null) {
                    return;
                }
                MXChatGroupCloudDocView cloudDocView = new MXChatGroupCloudDocView(getContext(), conversation);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                lp.leftMargin = WindowUtils.dip2px(getContext(), 10);
                operationLayout.addView(cloudDocView, lp);
                updateVisibility();
            } else {
                if (docView != null) {
                    operationLayout.removeView(docView);
                    updateVisibility();
                }

            }
        } else {
            if (docView != null) {
                operationLayout.removeView(docView);
                updateVisibility();
            }
        }
    }

    /**
     * Linear search by the decimal string of the app id, so targetId "42" finds an app whose
     * getId() is 42. Null entries are skipped, the first match wins, and null is returned when
     * nothing matches.
     */
    private MXChatQuickApp findAppById(List<MXChatQuickApp> pluginList, String targetId) {
        for (MXChatQuickApp app : pluginList) {
            if (app != null && TextUtils.equals(targetId, String.valueOf(app.getId())))
                return app;
        }

        return null;
    }

    /**
     * Inserts at index 0 so the up-coming item leads the row; updateCloudGroupSpaceView places its
     * entry right after it.
     */
    private void addAnnouncementView(ChatUpComing upComing) {
        int position = 0;
        MXChatUpComingView view = new MXChatUpComingView(this.getContext(), upComing);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.leftMargin = WindowUtils.dip2px(getContext(), 10);
        if (operationLayout != null) {
            operationLayout.addView(view, position, lp);
        }
    }

    /**
     * Runs through ThreadHelper.runOnMain, so it can be called from the plugin-loading callbacks
     * and the row is still changed on the main thread. A null quickApps makes updatePluginView
     * remove the strip.
     */
    public void postUpdatePlugins(final Conversation conversation, final boolean isGroup, @Nullable final List<MXChatQuickApp> quickApps) {
        ThreadHelper.runOnMain(new Runnable() {
            @Override
            public void run() {
                updatePluginView(isGroup, quickApps, conversation);
            }
        });
    }

    /**
     * Any of the reply, invalid or panel flags hides the whole bar whatever it holds, and leaves
     * the divider as it was. Otherwise the bar shows exactly when the row has children, and the
     * divider takes its place when the row is empty. For example, with every panel closed and only
     * the up-coming item present, the bar is VISIBLE and the divider is GONE.
     */
    public void updateVisibility() {
        if (replyToConversation) {
            setVisibility(View.GONE);
            return;
        }

        if (conversationInvalid) {
            setVisibility(GONE);
            return;
        }

        if (operationLayout == null) {
            setVisibility(GONE);
            return;
        }

        if (softInputShown) {
            setVisibility(GONE);
            return;
        }

        if (attachShown) {
            setVisibility(GONE);
            return;
        }

        if (smileShown) {
            setVisibility(GONE);
            return;
        }

        if (operationLayout.getChildCount() > 0) {
            setVisibility(VISIBLE);
            if (operationLayout != null && operationLayout.getChildCount() > 0 && dividerView != null) {
                dividerView.setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
            if (dividerView != null) {
                dividerView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Only one of the soft-input, attach and smile panels counts as shown: setting one true clears
     * the other two, while setting one false clears only that flag. None of these setters re-run
     * updateVisibility.
     */
    public void setSoftInputShow(boolean softInputShow) {
        this.softInputShown = softInputShow;
        if (softInputShow) {
            attachShown = false;
            smileShown = false;
        }
    }

    public void setAttachShow(boolean attachShow) {
        this.attachShown = attachShow;
        if (attachShow) {
            smileShown = false;
            softInputShown = false;
        }
    }

    public void setSmileShow(boolean smileShow) {
        this.smileShown = smileShow;
        if (smileShow) {
            attachShown = false;
            softInputShown = false;
        }
    }

    /**
     * Like the panel setters, this setter and setReplyToConversationLayout only store the flag
     * until updateVisibility runs.
     */
    public void setConversationInValid(boolean conversationInvalid) {
        this.conversationInvalid = conversationInvalid;
    }

    public void setReplyToConversationLayout(boolean replyToConversation) {
        this.replyToConversation = replyToConversation;
    }

    /**
     * Shows the cloud group-space entry only for a conversation member in a non-OCU group whose
     * conversation is a space and where isMineProhibited is false; in every other case it removes
     * the entry. Visibility is recomputed on every path except when the entry already exists and
     * is still wanted.
     */
    public void updateCloudGroupSpaceView(Conversation conversation) {
        boolean isConversationMember = ChatMessageUtils.isConversationMember(getContext(), conversation);
        boolean isGroup = conversation.isMultiUser();
        boolean isOCU = conversation.isOCUConversation();
        boolean isCloudGroupSpace = CloudDocHelper.getInstance().isConvSpace(conversation);
        int childCount = operationLayout.getChildCount();
        int index = 0;
        View groupSpaceView = null;
        View upComingView = null;
        for (int i = 0; i < childCount; i++) {
            View child = operationLayout.getChildAt(i);
            if (child instanceof MXChatCloudGroupSpaceView) {
                groupSpaceView = child;
            }
            if (child instanceof MXChatUpComingView) {
                upComingView = child;
            }
            // index becomes 1 once any up-coming child has been seen, so the new entry goes right
            // after the up-coming item that addAnnouncementView put first, or at the front when
            // there is no up-coming item.
            index = upComingView != null ? 1 : 0;
        }
        if (isConversationMember && isGroup && !isOCU && isCloudGroupSpace) {
            if (!conversation.isMineProhibited()) {
                if (groupSpaceView != null) {
                    return;
                }
                MXChatCloudGroupSpaceView cloudDocView = new MXChatCloudGroupSpaceView(getContext(), conversation);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                lp.leftMargin = WindowUtils.dip2px(getContext(), 10);
                operationLayout.addView(cloudDocView, index, lp);
            } else {
                if (groupSpaceView != null) {
                    operationLayout.removeView(groupSpaceView);
                }
            }
        } else {
            if (groupSpaceView != null) {
                operationLayout.removeView(groupSpaceView);
            }
        }
        updateVisibility();
    }

    public void setViewDividerOperateDivider(View textView) {
        this.dividerView = textView;
    }

    /**
     * Null and secret chats are skipped and the row is left untouched. Otherwise the template
     * config's is_dis_quickbar value reaches loadQuickBarData through a callback.
     */
    public void refreshQuickBar(final Conversation conversation) {
        if (conversation == null) return;
        if (conversation.isSecretChat()) {
            return;
        }
        ChatTplConfigHelper.getInstance().isIs_dis_quickbar(getContext(), conversation,
                isDisQuickbar -> loadQuickBarData(conversation, isDisQuickbar));
    }

    /**
     * Reduces the loaded plugin list to the annex strip. Unsupported-platform entries are removed
     * from the returned list itself, entries whose place is not "annex" are skipped, duplicate ids
     * keep their first occurrence, and the rest is sorted by ascending sort_num. The error
     * callback does nothing, so the strip keeps its previous state.
     */
    public void loadAnnexPlugins(final Conversation conversation) {
        MXChatQuickAppHelper.getInstance().loadChatPluginData(getContext(), conversation, new MXCommonCallBack() {
            @Override
            public void onSuccess(Object result) {
                List<MXChatQuickApp> pluginList = (List<MXChatQuickApp>) result;
                if (pluginList == null || pluginList.isEmpty()) {
                    postUpdatePlugins(conversation, true, null);
                    return;
                }

                List<MXChatQuickApp> unSupportPlatformPlugins = new ArrayList<MXChatQuickApp>();
                for (int i = 0; i < pluginList.size(); i++) {
                    MXChatQuickApp app = pluginList.get(i);
                    if (app != null && !app.isSupportPlatform()) {
                        unSupportPlatformPlugins.add(app);
                    }
                }

                pluginList.removeAll(unSupportPlatformPlugins);


                // A non-creator with no supported plugins left loses the strip. The creator goes
                // on, and if nothing remains gets a strip holding only the More item.
                if (conversation.getCreator_id() != conversation.getCurrent_user_id() && pluginList.isEmpty()) {
                    postUpdatePlugins(conversation, true, null);
                    return;
                }

                List<MXChatQuickApp> groupAnnexPlugins = new ArrayList<MXChatQuickApp>();

                for (int i = 0; i < pluginList.size(); i++) {
                    MXChatQuickApp app = pluginList.get(i);
                    if (app == null)
                        continue;
                    if (!TextUtils.equals(app.getPlace(), "annex")) {
                        continue;
                    }
                    String targetId = String.valueOf(app.getId());
                    MXChatQuickApp targetApp = findAppById(groupAnnexPlugins, targetId);
                    if (targetApp == null) {
                        groupAnnexPlugins.add(app);
                    }
                }


                // Example: sort_num values 5, 2 and 9 give the order 2, 5, 9, and ties keep their
                // relative order because Collections.sort is stable.
                Collections.sort(groupAnnexPlugins, (MXChatQuickApp itme1, MXChatQuickApp item2) -> {
                    if (itme1 == null) {
                        return -1;
                    }

                    if (item2 == null) {
                        return -1;
                    }

                    int sortNum1 = itme1.getSort_num();
                    int sortNum2 = item2.getSort_num();

                    if (sortNum1 > sortNum2) {
                        return 1;
                    } else if (sortNum1 < sortNum2) {
                        return -1;
                    } else {
                        return 0;
                    }
                });

                postUpdatePlugins(conversation, true, groupAnnexPlugins);
            }

            @Override
            public void mxError(Object error) {

            }
        });
    }

    /**
     * Builds the single-chat strip in the order of the identity's saved comma-separated id list,
     * not the loaded order. Each id is looked up among the loaded plugins, ids with no match or an
     * unsupported platform are dropped, and repeated ids are kept once. For example, a saved
     * "7,3,7" with both apps supported gives [7, 3]. An empty result still reaches
     * updatePluginView as a non-null list, and errors are ignored.
     */
    public void loadSingleChatPlugins(final Conversation conversation) {
        UserAccount currentAccount = MXCacheManager.getInstance().getCurrentUser();
        if (currentAccount == null || currentAccount.getCurrentIdentity() == null) {
            return;
        }

        int identityId = currentAccount.getCurrentIdentity().getId();

        MXChatQuickAppHelper.getInstance().loadChatPluginData(getContext(), conversation, new MXCommonCallBack() {
            @Override
            public void onSuccess(Object result) {
                List<MXChatQuickApp> pluginList = (List<MXChatQuickApp>) result;

                if (pluginList == null || pluginList.isEmpty()) {
                    postUpdatePlugins(conversation, false, null);
                    return;
                }

                String quickAppIds = MXPreferenceEngine.getInstance(MXChatQuickOperationView.this.getContext()).getSingleChatQuickAppList(identityId);
                List<String> quickAppIdList = StringUtils2.arrayToList(quickAppIds.split(","));
                List<MXChatQuickApp> singleChatPlugins = new ArrayList<MXChatQuickApp>();

                for (int i = 0; i < quickAppIdList.size(); i++) {
                    String targetId = quickAppIdList.get(i);
                    MXChatQuickApp app = findAppById(pluginList, targetId);
                    if (app == null)
                        continue;

                    if (!app.isSupportPlatform())
                        continue;

                    String duplicateId = String.valueOf(app.getId());

                    MXChatQuickApp duplicateApp = findAppById(singleChatPlugins, duplicateId);

                    if (duplicateApp == null) {
                        singleChatPlugins.add(app);
                    }
                }

                postUpdatePlugins(conversation, false, singleChatPlugins);
            }

            @Override
            public void mxError(Object error) {

            }
        });
    }
}
