/*
 * Shows one emoji's image and text, plus a panel for the emoji group it belongs to, with a button
 * that adds the group for free, buys it or reports that it is already added. All steps share one
 * WrappedEmoji. handleIntentData builds it from the launch extras, and the detail callbacks fill
 * it in place, copying each non-null field. onCreate must run handleIntentData, initView and
 * initData in that order, because initData may bind views straight away. Adding or buying a group
 * hides the button, preloads every emoji thumbnail into the progress bar, stores the group and its
 * emojis in the chat database, and marks the group as added once the last preload finishes.
 */
package com.welbefen.kit.internal.emoji;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.WrappedEmoji;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.emoji.EmojiGroupManager;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.dialog.EmojiDetailMoreDialog;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AccountManager;
import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.EmojiService;
import unnamed.HttpLogger;
import unnamed.MXUrlUtils;

public class MXEmojiDetailActivity extends RootActivity implements View.OnClickListener {

    /**
     * Keys for the intent extras that handleIntentData reads. Each launch method fills only some
     * of them, so any of them may be missing.
     */
    public static final String EXTRA_EMOJI_DATA = "key_intent_emoji_data";
    public static final String EXTRA_EMOJI_CONVERSATION = "key_intent_emoji_conversation";
    public static final String EXTRA_WRAPPED_EMOJI = "key_intent_wrapped_emoji";
    public static final String EXTRA_EMOJI_UUID = "key_intent_emoji_uuid";
    private ImageView emojiImageView;
    private TextView emojiTextView;

    private ImageView groupThumbnailView;
    private TextView groupNameView;
    private Button addGroupButton;
    private View groupContainer;
    private ProgressBar progressBar;

    /**
     * Filled field by field during the screen's life. Response objects never replace it; only
     * their non-null fields are copied across.
     */
    private WrappedEmoji wrappedEmoji;

    private EmojiService productionService;

    /**
     * Read once in onCreate, before handleIntentData, because the database lookups and inserts all
     * take this account id.
     */
    private int accountId;
    private String emojiUuid;

    /**
     * addText also marks the button's state: onClick compares the button's current text with it to
     * choose a free add or a purchase.
     */
    private String addText;
    private String buyText;
    private String addedText;
    private String stateLowerText;
    private ImageButton backButton;
    private ImageButton moreButton;

    private EmojiDetailMoreDialog moreDialog;
    private Conversation conversation;


    /**
     * Opens the detail screen for an emoji.
     */
    public static void launch(Context context, Emoji emoji) {
        Intent intent = new Intent(context, MXEmojiDetailActivity.class);
        intent.putExtra(EXTRA_EMOJI_DATA, emoji);
        context.startActivity(intent);
    }

    /**
     * Passes a prepared WrappedEmoji, so initData can use its group and production data without
     * querying first.
     */
    public static void launchWithWrapped(Context context, Conversation conversation, WrappedEmoji wrappedEmoji) {
        Intent intent = new Intent(context, MXEmojiDetailActivity.class);
        intent.putExtra(EXTRA_EMOJI_CONVERSATION, conversation);
        intent.putExtra(EXTRA_WRAPPED_EMOJI, wrappedEmoji);
        context.startActivity(intent);
    }

    public static void launchByUuid(Context context, Conversation conversation, String uuid) {
        Intent intent = new Intent(context, com.welbefen.kit.internal.emoji.MXEmojiDetailActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as an application or service context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_EMOJI_UUID, uuid);
        intent.putExtra(EXTRA_EMOJI_CONVERSATION, conversation);
        context.startActivity(intent);
    }

    /**
     * Used as a method reference for the purchase dialog's cancel button.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoji_detail);

        accountId = AccountManager.getCurrentAccountId();
        productionService = new EmojiService();

        addText = getString(R.string.mx_emoji_group_add_text);
        // Starts out formatted with 20. bindGroupState formats it again with the production's
        // integral when that integral is positive.
        buyText = getString(R.string.mx_emoji_group_buy_text, 20);
        addedText = getString(R.string.mx_emoji_group_added_text);
        stateLowerText = getString(R.string.mx_emoji_group_state_lower);

        // handleIntentData must fill wrappedEmoji before initView and initData run, and initView
        // must find the views before initData, which may call loadEmojiData and bind them
        // synchronously.
        handleIntentData();
        initView();
        initData();
    }

    /**
     * Resolves the thumbnail and full path separately and gives both to the loader. The text view
     * keeps its layout default when the emoji has no text.
     */
    private void showEmojiDetail(Emoji emoji) {
        String thumbnail = MXUrlUtils.resolveUrl(emoji.getThumbnail());
        String path = MXUrlUtils.resolveUrl(emoji.getPath());
        ImageLoader.getInstance().displayImage(thumbnail, path, emojiImageView, null, null);
        String text = AccountManager.getEmojiText(emoji, false);
        if (!TextUtils.isEmpty(text))
            emojiTextView.setText(text);
    }

    /**
     * Runs when the last preload callback arrives. It swaps the progress bar for a disabled
     * "added" button and records the group as added in EmojiGroupManager.
     */
    private void showGroupAdded(EmojiGroup group) {
        progressBar.setVisibility(View.GONE);
        addGroupButton.setText(addedText);
        addGroupButton.setEnabled(false);
        addGroupButton.setVisibility(View.VISIBLE);
        EmojiGroupManager.markGroupAdded(group, true);
    }

    /**
     * Dismisses the dialog right after sending the order, without waiting for the order's result.
     */
    private void confirmPurchase(EmojiGroup group, DialogInterface dialog, int which) {
        purchaseGroup(group.getUuid());
        dialog.dismiss();
    }

    /**
     * A null or empty list returns before any image request or database write.
     */
    private void preloadEmojis(final EmojiGroup group, List<Emoji> emojis) {
        if (emojis == null || emojis.size() == 0)
            return;
        // Each finished image moves the bar by an equal share of the 100-step bar set in initView.
        // For example, a list of 8 emojis gives 12.5 per image, so the bar reads 12, 25, 37 and so
        // on up to 100.
        final float step = 100f / emojis.size();
        // Failed loads are counted as well as successful ones, so one broken image still lets the
        // count reach the list size.
        final AtomicInteger loadedCount = new AtomicInteger();

        for (Emoji emoji : emojis) {
            String thumbnail = MXUrlUtils.resolveUrl(emoji.getThumbnail());
            ImageLoader.getInstance().preloadImage(this, thumbnail, new ImageLoader.PreloadCallback() {
                @Override
                public void onSuccess(Object tag, Drawable resource) {
                    advanceProgress();
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    advanceProgress();
                }

                private void advanceProgress() {
                    float progress = step * loadedCount.incrementAndGet();
                    HttpLogger.logText("Preload", "progress: " + progress + "%");
                    progressBar.setProgress((int) progress);
                    // Completion is tied to the list size. The group is only shown as added once
                    // that many callbacks have arrived.
                    if (loadedCount.get() == emojis.size()) {
                        showGroupAdded(group);
                    }
                }
            });
        }
        // These inserts run as soon as the preload requests are queued, not after they finish.
        ChatDatabase.getInstance(this).insertEmojiGroup(group, accountId);
        ChatDatabase.getInstance(this).insertEmojiList(emojis, accountId, false);
    }

    /**
     * The group panel appears only when the group is available and the store is enabled. loading =
     * true hides it. A group not yet added gets one of three button states: disabled with the
     * lower-state label when groupState is 3, buy text when integral is positive, and add text
     * otherwise. For example, an integral of 50 gives buy text formatted with 50, and because that
     * differs from addText, a click opens the purchase dialog.
     */
    private void bindGroupState(EmojiGroup group, boolean loading) {
        if (AccountManager.isGroupAvailable(group) && AccountManager.isStoreEnabled()) {
            if (loading) {
                groupContainer.setVisibility(View.INVISIBLE);
                return;
            }

            groupContainer.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(group.getSurface())) {
                String thumbnail = MXUrlUtils.resolveUrl(group.getSurface());
                ImageLoader.getInstance().displayImage(thumbnail, groupThumbnailView, MXKit.getInstance().getAvatarDisplayImageOptions());
            }

            if (!TextUtils.isEmpty(group.getName()))
                groupNameView.setText(group.getName());

            if (!AccountManager.isGroupAdded(this, group.getUuid())) {
                addGroupButton.setVisibility(View.VISIBLE);
                if (wrappedEmoji.mProduction != null && wrappedEmoji.mProduction.getGroupState() == 3) {
                    addGroupButton.setEnabled(false);
                    addGroupButton.setText(stateLowerText);
                } else {
                    addGroupButton.setEnabled(true);
                    if (wrappedEmoji.mProduction != null && wrappedEmoji.mProduction.getIntegral() > 0) {
                        buyText = getString(R.string.mx_emoji_group_buy_text, wrappedEmoji.mProduction.getIntegral());
                        addGroupButton.setText(buyText);
                    } else {
                        addGroupButton.setText(addText);
                    }
                }
            } else {
                // An added group shows a disabled button, so it cannot fire a click.
                addGroupButton.setEnabled(false);
                addGroupButton.setText(addedText);
            }
        } else {
            groupContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The message embeds the button's current text, so the buy label, including its price, appears
     * in the confirmation.
     */
    private void showPurchaseDialog(final EmojiGroup group) {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setMessage(getString(R.string.mx_emoji_buy_msg, addGroupButton.getText().toString()));
        builder.setPositiveButton(R.string.mx_emoji_cmd_buy, (dialog, which) -> confirmPurchase(group, dialog, which));
        builder.setNegativeButton(R.string.mx_cancel, MXEmojiDetailActivity::dismissDialog);
        builder.create().show();
    }

    /**
     * Looks for the group first in wrappedEmoji, then in the database by the emoji's pack uuid. If
     * neither has it, the production detail is fetched and the panel is bound from the merged
     * result. loading only matters when the group is found locally.
     */
    private void loadEmojiData(final boolean loading) {
        // Nothing is bound when no emoji is known, so the screen keeps its layout defaults.
        if (this.wrappedEmoji.mEmoji == null) {
            MXLog.log("emoji", "[MXEmojiDetailActivity] [setData] wrappedEmoji.mEmoji is NULL!");
            return;
        }
        showEmojiDetail(this.wrappedEmoji.mEmoji);
        EmojiGroup group;
        String groupUuid;
        if (this.wrappedEmoji.mGroup != null) {
            group = this.wrappedEmoji.mGroup;
            groupUuid = group.getUuid();
        } else {
            groupUuid = this.wrappedEmoji.mEmoji.getPackUuid();
            group = ChatDatabase.getInstance(this).queryEmojiGroup(groupUuid, accountId);
        }
        if (group != null) {
            bindGroupState(group, loading);
        } else {
            WBViewCallBack wbViewCallBack = new WBViewCallBack(this) {

                @Override
                public void success(Object obj) {
                    // Copies across only the non-null fields, keeping anything the screen already
                    // had that the response leaves out.
                    if (obj instanceof WrappedEmoji) {
                        WrappedEmoji wrappedEmoji = (WrappedEmoji) obj;
                        if (wrappedEmoji.mEmoji != null) {
                            MXEmojiDetailActivity.this.wrappedEmoji.mEmoji = wrappedEmoji.mEmoji;
                        }
                        if (wrappedEmoji.mGroup != null) {
                            MXEmojiDetailActivity.this.wrappedEmoji.mGroup = wrappedEmoji.mGroup;
                        }
                        if (wrappedEmoji.mProduction != null) {
                            MXEmojiDetailActivity.this.wrappedEmoji.mProduction = wrappedEmoji.mProduction;
                        }
                        if (wrappedEmoji.mEmojiList != null) {
                            MXEmojiDetailActivity.this.wrappedEmoji.mEmojiList = wrappedEmoji.mEmojiList;
                        }
                        bindGroupState(MXEmojiDetailActivity.this.wrappedEmoji.mGroup, false);
                    } else {
                        MXLog.log("emoji", "[MXEmojiDetailActivity] [setData] [getEmojiProductionDetail] success obj:{}", obj);
                    }
                }

                @Override
                public void failure(MXError error) {
                    MXLog.log("emoji", "[MXEmojiDetailActivity] [setData] [getEmojiProductionDetail] error msg:{} code:{}", new Object[]{error.getMessage(), error.getErrorCode()});
                }
            };

            productionService.getEmojiProductionDetail(1, groupUuid, wbViewCallBack);
        }
    }

    /**
     * Wraps the emoji, serialized as JSON, in a single forward message and hands it to the
     * conversation picker under "forward_messages" with data type 5.
     */
    private void sendToConversation() {
        if (wrappedEmoji.mEmoji == null)
            return;
        ConversationMessage forwardMessage = ChatMessageUtils.createEmojiMessage(this.getApplication(), conversation, JSON.toJSONString(wrappedEmoji.mEmoji));
        ArrayList<ConversationMessage> messages = new ArrayList<ConversationMessage>();
        messages.add(forwardMessage);
        Intent intent = new Intent(this, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", 5);
        Bundle bundle = new Bundle();
        bundle.putSerializable("forward_messages", messages);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Returns -1 when there is no cached current user or that user has no current identity.
     */
    public static int getCurrentIdentityId() {
        int identityId = -1;
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            identityId = userAccount.getCurrentIdentity().getId();
        }
        return identityId;
    }

    /**
     * On success it switches the UI exactly as a free add does and preloads the group's emoji
     * list. Failure falls back to WBViewCallBack's own handling.
     */
    private void purchaseGroup(String emojiGroupUuid) {
        WBViewCallBack wbViewCallBack = new WBViewCallBack(this) {

            @Override
            public void success(Object obj) {
                // The order is already placed here, so the button is hidden to block a second
                // order while the preload runs.
                addGroupButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                preloadEmojis(wrappedEmoji.mGroup, wrappedEmoji.mEmojiList);
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
        };

        productionService.orderEmojiGroup(emojiGroupUuid, wbViewCallBack);
    }

    /**
     * Builds wrappedEmoji from the extras. A plain Emoji extra replaces the wrapped one's emoji.
     */
    private void handleIntentData() {
        if (getIntent() == null)
            return;
        this.emojiUuid = getIntent().getStringExtra(EXTRA_EMOJI_UUID);
        this.wrappedEmoji = (WrappedEmoji) getIntent().getSerializableExtra(EXTRA_WRAPPED_EMOJI);
        if (wrappedEmoji == null) {
            wrappedEmoji = new WrappedEmoji();
        }
        Emoji emoji = (Emoji) getIntent().getSerializableExtra(EXTRA_EMOJI_DATA);
        if (emoji != null)
            wrappedEmoji.mEmoji = emoji;
        if (this.emojiUuid == null && this.wrappedEmoji == null) {
            MXLog.log("emoji", "[MXEmojiDetailActivity] [handleIntentData] throw new  NullPointerException(uuid and wrappedEmoji are both null)!");
            return;
        }
        this.conversation = (Conversation) getIntent().getSerializableExtra(EXTRA_EMOJI_CONVERSATION);

        // With only a uuid, the emoji is looked up in the database. With only an emoji, its uuid
        // is taken from it. When both are present, they are kept as given.
        if (this.emojiUuid != null && wrappedEmoji.mEmoji == null) {
            wrappedEmoji.mEmoji = ChatDatabase.getInstance(this).queryEmojiByUuid3(emojiUuid, accountId);
        } else if (wrappedEmoji.mEmoji != null && this.emojiUuid == null) {
            emojiUuid = wrappedEmoji.mEmoji.getUuid();
        }
    }

    /**
     * Tries these cases in order. A group that is already added, found through the wrapped group
     * or the emoji's pack, loads locally. A wrapped group that is not available loads without a
     * fetch. A wrapped group with a uuid fetches its production detail first. Anything else loads
     * locally, where loadEmojiData may still fetch by pack uuid.
     */
    private void initData() {
        if (wrappedEmoji.mGroup != null) {
            String groupUuid = wrappedEmoji.mGroup.getUuid();
            if (!TextUtils.isEmpty(groupUuid)) {
                if (AccountManager.isGroupAdded(this, groupUuid)) {  //当表情组已经下载的时候，直接刷新数据
                    MXLog.log("emoji", "[MXEmojiDetailActivity] [initData] EmojiGroup is exist!");
                    loadEmojiData(false);
                    return;

                }
            }
        }

        if (!TextUtils.isEmpty(emojiUuid)) {
            if (wrappedEmoji.mEmoji != null) {
                String groupUuid = wrappedEmoji.mEmoji.getPackUuid();
                if (!TextUtils.isEmpty(groupUuid)) {
                    if (AccountManager.isGroupAdded(this, groupUuid)) {  //当表情组已经下载的时候，直接刷新数据
                        MXLog.log("emoji", "[MXEmojiDetailActivity] [initData] EmojiGroup is exist!!!");
                        loadEmojiData(false);
                        return;
                    }
                }
            }
        }
        if (this.wrappedEmoji.mGroup != null && !AccountManager.isGroupAvailable(this.wrappedEmoji.mGroup)) {
            loadEmojiData(false);
        } else if ((this.wrappedEmoji.mGroup != null) && (!TextUtils.isEmpty(this.wrappedEmoji.mGroup.getUuid()))) {
            MXLog.log("emoji", "[MXEmojiDetailActivity] [initData] groupUuid:{}", this.wrappedEmoji.mGroup.getUuid());
            WBViewCallBack wbViewCallBack = new WBViewCallBack(this) {

                @Override
                public void success(Object obj) {
                    if (obj instanceof WrappedEmoji) {
                        WrappedEmoji wrappedEmoji = (WrappedEmoji) obj;
                        if (wrappedEmoji.mEmoji != null) {
                            MXEmojiDetailActivity.this.wrappedEmoji.mEmoji = wrappedEmoji.mEmoji;
                        }
                        if (wrappedEmoji.mGroup != null) {
                            MXEmojiDetailActivity.this.wrappedEmoji.mGroup = wrappedEmoji.mGroup;
                        }
                        if (wrappedEmoji.mProduction != null) {
                            MXEmojiDetailActivity.this.wrappedEmoji.mProduction = wrappedEmoji.mProduction;
                        }
                        if (wrappedEmoji.mEmojiList != null) {
                            MXEmojiDetailActivity.this.wrappedEmoji.mEmojiList = wrappedEmoji.mEmojiList;
                        }
                        // The merged data is bound with loading false, so the group panel shows
                        // its full state.
                        loadEmojiData(false);
                    } else {
                        MXLog.log("emoji", "[MXEmojiDetailActivity] [initData] [getEmojiProductionDetail] success obj:{}", obj);
                    }
                }

                @Override
                public void failure(MXError error) {
                    // After a failed fetch, loading true keeps the group panel hidden while the
                    // emoji itself still shows.
                    loadEmojiData(true);
                    MXLog.log("emoji", "[MXEmojiDetailActivity] [initData] [getEmojiProductionDetail] error msg:{} code:{}", new Object[]{error.getMessage(), error.getErrorCode()});
                }
            };

            productionService.getEmojiProductionDetail(1, this.wrappedEmoji.mGroup.getUuid(), wbViewCallBack);
        } else {
            loadEmojiData(false);
        }

    }

    private void initView() {
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        moreButton = (ImageButton) findViewById(R.id.title_right_more);
        emojiImageView = (ImageView) findViewById(R.id.iv);
        groupThumbnailView = (ImageView) findViewById(R.id.iv_group_thumbnail);
        emojiTextView = (TextView) findViewById(R.id.tv_emoji);
        groupNameView = (TextView) findViewById(R.id.tv_group_name);
        addGroupButton = (Button) findViewById(R.id.btn_add_group);
        groupContainer = findViewById(R.id.ll_group_contain);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 100 maximum matches the 100f that preloadEmojis divides into per-image steps.
        progressBar.setMax(100);

        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        addGroupButton.setOnClickListener(this);
        groupContainer.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_button) {
            finish();
        } else if (id == R.id.title_right_more) {
            // The dialog is built anew on each click, so it sees the current wrappedEmoji after
            // any merges.
            moreDialog = new EmojiDetailMoreDialog(this, wrappedEmoji);
            moreDialog.setClickListener(new EmojiDetailMoreDialog.EmojiClickListener() {
                @Override
                public void addToSticker(View anchor, String emojiUuid) {
                    try {
                        // A paid emoji gets only an OK hint instead of being added. Any Throwable
                        // is logged, so a failed add does not end the activity.
                        if (AccountManager.getInstance().isPaidEmoji(MXEmojiDetailActivity.this, wrappedEmoji)) {
                            WBSysUtils.showSystemOnlyOkDialog(MXEmojiDetailActivity.this, "",
                                    getString(R.string.mx_emoji_add_pay_hint), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, int which) {

                                            dialog.dismiss();
                                        }
                                    }, false);
                        } else {
                            AccountManager.addToSticker(anchor.getContext(), emojiUuid);
                        }
                    } catch (Throwable e) {
                        MXLog.log("emoji", "emoji detail#add to sticker error {}", e);
                    }
                }

                @Override
                public void sendEmoji() {
                    // Dismissed after the picker is started, so the dialog does not stay over this
                    // screen when the user returns.
                    sendToConversation();
                    moreDialog.dismiss();
                }
            });
            if (!moreDialog.isShowing())
                moreDialog.show();
        } else if (id == R.id.btn_add_group) {
            // Only an enabled button reaches this branch, and its text is either addText or a buy
            // label. Matching addText adds the group at once; any other text goes through the
            // purchase dialog.
            if (addText.equals(addGroupButton.getText().toString())) {
                addGroupButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                preloadEmojis(wrappedEmoji.mGroup, wrappedEmoji.mEmojiList);
            } else {
                showPurchaseDialog(wrappedEmoji.mGroup);
            }
        } else if (id == R.id.ll_group_contain) {
            // A click with no group or an empty group uuid does nothing.
            if (wrappedEmoji.mGroup == null || TextUtils.isEmpty(wrappedEmoji.mGroup.getUuid())) {
                return;
            }
            String groupUuid = wrappedEmoji.mGroup.getUuid();
            String url = "launchApp://points_Store#/expression_detail?uuid=" + groupUuid;
            NativeOperation operation = new NativeOperation();
            operation.construct(url);
            // A multi-user conversation gets scenario 1002. A single-user conversation or no
            // conversation gets 1001.
            operation.setScenarioId(this.conversation != null && this.conversation.isMultiUser() ? 1002 : 1001);
            UrlAppLaunchHelper.getInstance().launchAnyUrl(this, operation, url, null, false);
        }
    }

}
