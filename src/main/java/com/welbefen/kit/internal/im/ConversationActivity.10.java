package com.welbefen.kit.internal.im;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuMenu;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ResizeFrameLayout;
import com.welbefen.kit.internal.common.view.wheel.WheelView;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.OcuMenuView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import unnamed.ActionSheetDialog;
import unnamed.BacklogApi;
import unnamed.ChatCacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.ChatUpComingDialog;
import unnamed.ConversationMessageAdapter;
import unnamed.ConversationMessageSender;
import unnamed.DateFormatUtils;
import unnamed.DateRange;
import unnamed.MessageCache;
import unnamed.MessageCollectionApi;
import unnamed.StoragePaths;

/**
 * Conversation screen. It builds on TakePhotoActivity for camera capture and listens to sensor
 * events. The static methods below give nested listener classes access to its private state.
 */
public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

    private ProgressDialog progressDialog;
    private DraftSaveTask draftSaveTask;
    private ChatUpComingDialog chatPanelState;
    private OcuMenuView menuView;
    private RelativeLayout inputContainer;
    private PermissionRequest permissionRequest;
    protected ConversationMessageAdapter messageAdapter;
    private String mark;
    private WBPersonExtension personExtension;
    protected Conversation conversation;
    private ViewStub emptyStub;
    private boolean isNotDisturb;
    private LinearLayout attachPanel;
    private ResizeFrameLayout resizeLayout;
    private View contentView;
    private View attachPanelAnchor;
    private TextView hintText;
    private SensorManager sensorManager;
    private PowerManager.WakeLock wakeLock;
    private Button sendButton2;
    private ImageView iconView;
    private LinearLayout loadingContainer;
    protected ViewStub emptyViewStub;
    private ViewStub stubView;
    private LinearLayout panelLayout;
    private ImageView emojiIcon;
    private ImageView emojiButton;
    private LinearLayout attachBar;
    private LinearLayout submenuContainer;
    private FrameLayout emojiContainer;
    private RelativeLayout bottomLayout;
    private List<ImageView> appPanelDotViews;
    protected ImageButton voiceButton;
    protected ImageButton attachButton;
    private boolean attachPanelShown;
    private ImageButton emojiButton2;
    private boolean emojiMode;
    private LinearLayout bottomLayout2;
    protected ConversationEditText inputEditText;
    private boolean isFirstLoad;
    private boolean atBottom;
    private ConversationOCUOwner ocuOwner;
    private ConversationOcuInfo ocuInfo;
    private EmojiPanel emojiPanel;
    private boolean footerExpanded;
    private boolean graphClicked;
    private Timer refreshTimer;
    private int lastMessageId;
    private ClearDraftTask refreshTask;
    private boolean descendingOrder;
    private int pageIndex;
    protected boolean canLoadMore;
    private boolean hasMore;
    protected RelativeLayout actionPanel;
    private boolean footerShown;
    final ChatCacheManager.CacheListener dataCallback;

    /**
     * Keeps the latest pending text and passes its string to showHint when run. Nothing happens if
     * no text was set.
     */
    class DraftSaveTask implements Runnable {
        private Editable pendingText;

        void setPendingText(Editable text) {
            pendingText = text;
        }

        @Override
        public void run() {
            if (pendingText != null) {
                ConversationActivity.showHint(ConversationActivity.this, pendingText.toString());
            }
        }
    }

    /**
     * Shows the input row and the emoji panel and hides the send button and bottomLayout. The
     * keyboard is hidden only when hasMore is set. After a 300 ms argument, the list scrolls to
     * the top when descendingOrder is set and to the bottom otherwise.
     */
    private void showVoiceInput() {
        if (attachPanelAnchor != null) {
            attachPanelAnchor.setVisibility(View.VISIBLE);
        }
        inputEditText.requestFocus();

        bottomLayout2.setVisibility(View.VISIBLE);
        inputContainer.setVisibility(View.VISIBLE);
        sendButton2.setVisibility(View.GONE);
        Drawable drawable = getResources().getDrawable(R.drawable.mx_chatting_setmode_voice_btn_no_selector);

        voiceButton.setBackground(drawable);
        isFirstLoad = true;

        emojiMode = true;
        Drawable iconDrawable = getResources().getDrawable(R.drawable.mx_btn_chat_bar_switch_selected);
        emojiButton2.setBackground(iconDrawable);
        if (!emojiContainer.isShown()) {
            if (hasMore) {
                if (emojiContainer != null) {
                    emojiContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (emojiContainer != null) {
                    emojiContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        if (hasMore) {
            WindowUtils.hideSoftInput(inputEditText);
        }
        bottomLayout.setVisibility(View.GONE);
        emojiPanel.setVisibility(View.VISIBLE);
        if (descendingOrder) {
            scrollListToTop(300);
        } else {
            scrollToBottomDelayed(300);
        }
    }

    /**
     * Marks the dot at pos with mx_d2 and the rest with mx_d1. The loop starts at 1, so index 0 is
     * never changed, and a pos outside 1..size-1 leaves every dot unselected.
     */
    private void highlightDot(int pos) {
        for (int i = 1; i < this.appPanelDotViews.size(); i++) {
            if (pos == i) {
                this.appPanelDotViews.get(i).setBackgroundResource(R.drawable.mx_d2);
            } else {
                this.appPanelDotViews.get(i).setBackgroundResource(R.drawable.mx_d1);
            }
        }
    }

    static ImageView getIconView(ConversationActivity activity) {
        return activity.iconView;
    }

    static void setAttachPanelShown(ConversationActivity activity, boolean shown) {
        activity.attachPanelShown = shown;
    }

    static void openMessageOptionsDialog(ConversationActivity activity, int[] menuIds, ConversationMessage message, Set options, int position) {
        activity.showMessageOptionsDialog(menuIds, message, options, position);
    }

    /**
     * Sends immediately by passing true to insertAndSendMessage.
     */
    private void insertAndSendMessageNow(ConversationMessage message) {
        insertAndSendMessage(message, true);
    }

    /**
     * Only receivers holding the app signature permission get this broadcast. The force extra
     * carries the show flag.
     */
    public static void sendRefreshBroadcast(Context context, boolean show) {

        String permission = MXKit.getInstance().getAppSignaturePermission();

        Intent intent = new Intent("com.welbefen.action.message.refresh");
        intent.putExtra("com.welbefen.action.message.refresh.force", show);
        context.sendBroadcast(intent, permission);
    }

    /**
     * Titlebar style 1 selects the white flag background. Any other value uses the default one.
     */
    private void applyFlagBackground(View flagView) {

        int theme = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(this);
        if (theme == 1) {
            flagView.setBackground(getResources().getDrawable(R.drawable.mx_conversation_flag_white_bg));
        } else {
            flagView.setBackground(getResources().getDrawable(R.drawable.mx_conversation_flag_bg));
        }
    }

    /**
     * The reason replaces the hint and the typed text is cleared. The three input buttons become
     * unclickable and switch to their disabled drawables. Any open emoji or action panel is
     * hidden.
     */
    private void setInputDisabled(String reason) {
        WBSysUtils.hideSoftInput(this, inputEditText);
        inputEditText.setHint(reason);
        inputEditText.setText("");
        inputEditText.clearFocus();

        voiceButton.setClickable(false);
        emojiButton2.setClickable(false);
        attachButton.setClickable(false);

        voiceButton.setBackgroundResource(R.drawable.mx_chatting_setmode_voice_btn_disable);
        emojiButton2.setBackgroundResource(R.drawable.mx_input_smile_grey_disable);
        attachButton.setBackgroundResource(R.drawable.mx_btn_chat_bar_attach_disable);

        // hide all panel
        if (emojiContainer != null) {
            if (emojiContainer.getVisibility() == View.VISIBLE) {
                emojiContainer.setVisibility(View.GONE);
            }
        }
        if (actionPanel.getVisibility() == View.VISIBLE) {
            actionPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Delete message without refresh listview.
     */
    private void deleteMessageNotRefresh(ConversationMessage message, int networkId) {
        ChatDatabase database = ChatDatabase.getInstance(this);
        List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
        messages.add(message);
        database.deleteMessages(messages, networkId);
        ConversationMessage lastMessage = database.getLastMessage(message.getConversation_id(), networkId);
        if (lastMessage != null) {
            database.updateConversationLastMessage(lastMessage, message.getConversation_id(), networkId);
        }

        MessageCache.getInstance().removeMessage(message);

        ConversationMessageSender.getInstance().cancelSend(message);
    }

    static int getPageIndex(ConversationActivity activity) {
        return activity.pageIndex;
    }

    static void setRefreshType(ConversationActivity activity, int lastMessageId) {
        activity.lastMessageId = lastMessageId;
    }

    static void openOutBoxDialog(ConversationActivity activity, String[] accountNames, Account[] accounts) {
        activity.showOutBoxDialog(accountNames, accounts);
    }

    /**
     * Cancels any running timer and schedules a new task every minute.
     */
    private void restartRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }

        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }

        refreshTask = new ClearDraftTask();
        refreshTimer = new Timer();
        refreshTimer.schedule(refreshTask, 60000, 60000);
    }

    private static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    @NonNull
    private View createDateTimePicker(final String key, final ActionSheetDialog dialog) {
        View view = LayoutInflater.from(ConversationActivity.this).inflate(R.layout.mx_date_hour_wheel_layout, null);
        final WheelView wvDate = (WheelView) view.findViewById(R.id.mx_wv_left);
        final WheelView wvHour = (WheelView) view.findViewById(R.id.mx_wv_right);
        DateRange range = getTimeRange();
        wvDate.setItems(DateFormatUtils.getDateItems(this, range), 0);
        final ArrayList<String> itemList = DateFormatUtils.getHourItems(range);
        wvHour.setItems(itemList, 0);

        final String[] hourValueArr = getResources().getStringArray(R.array.mx_hour_arr_key);
        final String[] defaultHourValueArr = getResources().getStringArray(R.array.mx_hour_arr_value);
        wvDate.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                // On a date change the hour list is rebuilt for that date. Picking the first date
                // resets the hour to index 0. Otherwise the current hour is kept by matching it
                // against mx_hour_arr_key, falling back to 0 when there is no match. The match
                // must run before setItems replaces the items.
                ArrayList<String> list = DateFormatUtils.getHourItemsForDate(wvDate, range, ConversationActivity.this);
                int position = 0;
                if (selectedIndex != 0) {
                    for (int i = 0; i < hourValueArr.length; i++) {
                        if (TextUtils.equals(wvHour.getSelectedItem(), hourValueArr[i])) {
                            position = i;
                            break;
                        }
                    }
                }
                wvHour.setItems(list, position);
            }
        });

        final TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        final TextView tv_no_remind = (TextView) view.findViewById(R.id.tv_no_remind);

        tv_no_remind.setVisibility(View.VISIBLE);

        tv_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                String text = wvDate.getSelectedItem();
                String date;
                String hour;
                // For the first date, both wheel texts are used as shown. For later dates, the
                // text from "周" onward is cut off, so those items must contain "周", or substring
                // throws. The hour then comes from mx_hour_arr_value by position, so that array
                // must be at least as long as the hour list.
                if (wvDate.getSelectedPosition() == 0) {
                    date = wvDate.getSelectedItem();
                    hour = wvHour.getSelectedItem();

                } else {
                    date = text.substring(0, text.indexOf("周")).trim();
                    hour = defaultHourValueArr[wvHour.getSelectedPosition()];
                }

                // The chosen date and hour become the timestamp passed as the fourth addBacklog
                // argument.
                String timestampStr = String.valueOf(DateFormatUtils.parseTimestamp(
                        ConversationActivity.getSelectedDateStr(ConversationActivity.this, date + " " + hour)));

                // remind at the start of the next hour
                Calendar calendar = Calendar.getInstance();
                // The reminder falls at the start of the next hour. Calendar.add rolls over days,
                // so 23:40 gives 00:00 on the next day. The five-argument set keeps seconds and
                // milliseconds from now, so 14:25:37 gives 15:00:37.
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                Calendar remindCal = Calendar.getInstance();
                remindCal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), 0);

                BacklogApi backlogApi = new BacklogApi();
                // The reminder time is sent as Unix seconds. Dividing by 1000 drops the
                // milliseconds.
                backlogApi.addBacklog(key, String.valueOf(remindCal.getTimeInMillis() / 1000), null, timestampStr, null, null, null, new WBViewCallBack(ConversationActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)));
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Same reminder time as the OK button, but with null in place of the chosen timestamp.
        tv_no_remind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                Calendar remindCal = Calendar.getInstance();
                remindCal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), 0);

                BacklogApi backlogApi = new BacklogApi();
                backlogApi.addBacklog(key, String.valueOf(remindCal.getTimeInMillis() / 1000), null, null, null, null, null, new WBViewCallBack(ConversationActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)));
            }
        });
        return view;
    }

    /**
     * The favorite type comes from the message's plugin location type. After a successful call the
     * list refreshes only when canLoadMore is set, then a toast confirms.
     */
    private void favoriteMessage(ConversationMessage message) {

        String favoriteType = ChatMessageUtils.getPluginLocationType(message);

        MessageCollectionApi api = new MessageCollectionApi();
        api.collectMessageWithType(message.getMessage_id(), favoriteType, new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object response) {
                ConversationActivity activity = ConversationActivity.this;
                if (activity.canLoadMore) {
                    ConversationActivity.refreshMessages(activity);
                }
                WBSysUtils.toast(mContext, R.string.mx_work_circle_message_fav, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * The file name is the current time in milliseconds, with no extension. Nothing happens when
     * external storage is not mounted.
     */
    private void takePhotoFromCamera() {
        String cameraPhotoName = System.currentTimeMillis() + "";

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        File file = new File(StoragePaths.getPhotoDir(), cameraPhotoName);
        getTakePhoto().takePhotoToFile(file);
    }

    static ChatUpComingDialog getFooterController(ConversationActivity activity) {
        return activity.chatPanelState;
    }

    static void setDraftSaveTask(ConversationActivity activity, DraftSaveTask task) {
        activity.draftSaveTask = task;
    }

    static void openVoiceInput(ConversationActivity activity) {
        activity.showVoiceInput();
    }

    /**
     * 底部菜单布局
     */
    private void initFooter() {
        panelLayout = (LinearLayout) this.findViewById(R.id.footer_texttolist_container);
        this.panelLayout.setVisibility(View.VISIBLE);
        emojiIcon = (ImageView) this.findViewById(R.id.footer_texttolist_switcher);
        this.stubView = (ViewStub) this.findViewById(R.id.conversation_footer_ocu);
        this.stubView.inflate();

        // stubView and emptyViewStub are always toggled as a pair, so exactly one of them is
        // visible. atBottom picks which one starts visible.
        if (atBottom) {
            stubView.setVisibility(View.VISIBLE);
            emptyViewStub.setVisibility(View.GONE);
        } else {
            stubView.setVisibility(View.GONE);
            emptyViewStub.setVisibility(View.VISIBLE);
        }

        this.emojiIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConversationActivity activity = ConversationActivity.this;

                // Each click flips the expanded state. Expanded shows the OCU view and hides
                // emptyViewStub. This switcher also hides the soft keyboard, which the
                // switch2input button below does not.
                boolean isGraphShow = !isFooterExpanded(activity);
                setOcuMode(activity, isGraphShow);
                if (isGraphShow) {
                    ViewStub ocuStub = ConversationActivity.getLazyStub(activity);
                    ocuStub.setVisibility(View.VISIBLE);
                    // 强制隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);

                    emptyViewStub.setVisibility(View.GONE);

                } else {
                    ViewStub ocuStub = ConversationActivity.getLazyStub(activity);
                    ocuStub.setVisibility(View.GONE);
                    emptyViewStub.setVisibility(View.VISIBLE);
                }
            }
        });

        this.emojiButton = (ImageView) this.findViewById(R.id.conversation_footer_switch2input);
        this.emojiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConversationActivity activity = ConversationActivity.this;

                boolean isGraphShow = !isFooterExpanded(activity);

                setOcuMode(activity, isGraphShow);
                if (isGraphShow) {
                    ViewStub ocuStub = ConversationActivity.getLazyStub(activity);
                    ocuStub.setVisibility(View.VISIBLE);
                    emptyViewStub.setVisibility(View.GONE);
                } else {
                    ViewStub ocuStub = ConversationActivity.getLazyStub(activity);
                    ocuStub.setVisibility(View.GONE);
                    emptyViewStub.setVisibility(View.VISIBLE);
                }
            }
        });

        this.attachBar = (LinearLayout) this.findViewById(R.id.conversation_footer_menu_container);
        this.loadingContainer = (LinearLayout) findViewById(R.id.request_loading);
        // Without an OCU owner the menu bar stays empty. The menu data itself is read from
        // ocuInfo.
        if (this.ocuOwner == null) {
            return;
        }
        int ocuCount = this.ocuInfo.getOcuMenus().size();

        ConversationOcuMenu menu;
        // weightSum equals the menu count and each item gets weight 1, so items share the width
        // equally. For example, 3 menus each take a third of the bar.
        this.attachBar.setWeightSum(this.ocuInfo.getOcuMenus().size());
        // Existing menu views and submenus are removed first, so repeated calls do not duplicate
        // entries.
        this.attachBar.removeAllViews();

        this.submenuContainer = (LinearLayout) this.findViewById(R.id.ocu_submenu_container);
        this.submenuContainer.removeAllViews();

        for (int i = 0; i < ocuCount; i++) {
            menu = this.ocuInfo.getOcuMenus().get(i);

            // menuView ends up holding the last menu created. Each listener receives its own menu
            // instance.
            this.menuView = new OcuMenuView(this, menu, i);

            this.menuView.setOnClickListener(new OcuMenuClickListener(menu));
            this.menuView.setOnSubMenuClickListener(new ConversationActivity.ItemClickListener(menu, this.menuView));
            this.attachBar.addView(this.menuView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        }
    }
}
