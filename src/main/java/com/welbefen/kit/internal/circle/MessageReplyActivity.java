/*
 * Composes a reply to a circle message from text, emoji, @-mentions and photo or video
 * attachments, and posts it through CircleMessageApi. onCreate reads the reply target from the
 * intent extras, restores any saved draft for the current identity and wires up the views. The add
 * tile opens a picker dialog, and its listener asks for runtime permissions before it starts the
 * gallery, video picker or camera. The send button starts the inherited attachment upload.
 * collectUploadedIds then posts the text with the uploaded ids and, on success, returns the reply
 * to the caller and clears the draft. attachmentLayout holds the add tile beside the real
 * attachments, which is why every attachment count subtracts one.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.VideoActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.AutoFeedLayout;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.NewMessageBottomBar;
import com.welbefen.kit.internal.common.view.ResizeFrameLayout;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationMessageCameraActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.CircleMessageApi;
import unnamed.FileUtils2;
import unnamed.UploadChunker;
import unnamed.PhotoSelectDialog;
import unnamed.EmojiUtils;

/**
 * Overrides the inherited hooks for attachments and mentions so that they drive this screen's
 * attachment strip, counter and text field.
 */
public class MessageReplyActivity extends NewMessageBottomBarActivity {
    private static final String TAG = "MessageReplyActivityTag";
    private AutoFeedLayout attachmentLayout;
    private LinearLayout atPersonLayout;
    private ResizeFrameLayout parentLayout;
    private ScrollView scrollContent = null;
    private LinearLayout smileyLayout = null;
    private EmojiPanel emojiPanel = null;
    private NewMessageBottomBar bottomBar;
    private GroupPO sendGroup = null;
    /**
     * Cleared only after a successful post, so the onPause that finishing triggers does not
     * rewrite the draft that was just cleared. onResume sets it back to true.
     */
    private boolean saveDraft = true;
    /**
     * Stays -1 when there is no current user or identity; in that case drafts are neither loaded,
     * saved nor cleared.
     */
    private int identityId = -1;
    private TextView countTips;
    private boolean isConversationTopic = false;
    /**
     * Placeholder until onCreate replaces it with the circle manager's word limit. It bounds the
     * input filter, the "n/max" counter and the emoji insert length.
     */
    private int maxLength = 140;
    private boolean keyboardShown = false;
    /**
     * 键盘高度
     */
    private int keyboardHeight = 787;
    /**
     * Target file for a camera capture, set by createPhotoFile just before the capture starts.
     */
    public File photoFile;
    private PhotoSelectDialog selectDialog;
    private PermissionRequest permissionRequest;
    /**
     * Each picker choice goes through permissionRequest first. Denial is ignored, and a rationale
     * request shows a dialog that lists the denied permissions.
     */
    private final PhotoSelectDialog.SelectListener selectListener = new PhotoSelectDialog.SelectListener() {
        @Override
        public void onGalleryVideo() {
            // A null permission means no storage permission has to be requested, so the picker
            // opens directly.
            String videoPermission = PermissionRequest.getWriteExternalStoragePermission();
            if (videoPermission == null) {
                openVideoPicker();
                return;
            }
            MessageReplyActivity.this.permissionRequest.requestPermissions(new String[]{videoPermission}, new PermissionListener() {
                public void onGranted() {
                    openVideoPicker();
                }

                public void onDenied(List<String> deniedPermissions) {
                }

                public void onShouldShowRationale(List<String> permissions) {
                    PermissionRequest.showDialog(MessageReplyActivity.this, PermissionRequest.deniedPermissionToMsg(permissions));
                }
            });
        }

        @Override
        public void onGalleryPhoto() {
            String photoPermission = PermissionRequest.getWriteExternalStoragePermission();
            if (photoPermission == null) {
                selectImageFromAlbum();
                return;
            }
            MessageReplyActivity.this.permissionRequest.requestPermissions(new String[]{photoPermission}, new PermissionListener() {
                public void onGranted() {
                    selectImageFromAlbum();
                }

                public void onDenied(List<String> deniedPermissions) {
                }

                public void onShouldShowRationale(List<String> permissions) {
                    PermissionRequest.showDialog(MessageReplyActivity.this, PermissionRequest.deniedPermissionToMsg(permissions));
                }
            });
        }

        @Override
        public void onCamera() {
            String[] permissions;
            // The storage permission may be null, and a null entry must not reach the request. In
            // that case only CAMERA is asked for.
            String[] permissionChecks = new String[]{"android.permission.CAMERA", PermissionRequest.getWriteExternalStoragePermission()};
            String[] onlyCamera = new String[]{"android.permission.CAMERA"};
            if (permissionChecks[1] == null) {
                permissions = onlyCamera;
            } else {
                permissions = permissionChecks;
            }
            MessageReplyActivity.this.permissionRequest.requestPermissions(permissions, new PermissionListener() {
                public void onGranted() {
                    takePhoto();
                }

                public void onDenied(List<String> deniedPermissions) {
                }

                public void onShouldShowRationale(List<String> permissions) {
                    PermissionRequest.showDialog(MessageReplyActivity.this, PermissionRequest.deniedPermissionToMsg(permissions));
                }
            });
        }

        @Override
        public void onVideo() {
            // Video recording needs both camera and microphone. Request code 4 identifies the
            // recorder's result.
            MessageReplyActivity.this.permissionRequest.requestPermissions(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, new PermissionListener() {
                public void onGranted() {
                    Intent it = new Intent(MessageReplyActivity.this, ConversationMessageCameraActivity.class);
                    MessageReplyActivity.this.startActivityForResult(it, 4);
                }

                public void onDenied(List<String> deniedPermissions) {
                }

                public void onShouldShowRationale(List<String> permissions) {
                    PermissionRequest.showDialog(MessageReplyActivity.this, PermissionRequest.deniedPermissionToMsg(permissions));
                }
            });
        }
    };
    private ConversationEditText editText;
    private String photoFileName;
    private String repliedToId;
    private String replyToName;
    private String replyToUser;
    private String taskItemId;
    private CircleMessageApi replyService;
    /**
     * Shared by both title buttons and dispatched by view id.
     */
    View.OnClickListener titleClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.title_left_button) {
                // More than one child means at least one attachment besides the add tile, so the
                // user confirms before the work is discarded.
                if (MessageReplyActivity.this.attachmentLayout.getChildCount() > 1) {
                    WBSysUtils.showSystemDialog(MessageReplyActivity.this, MessageReplyActivity.this.getResources().getString(R.string.mx_warning_dialog_title), MessageReplyActivity.this.getString(R.string.mx_dialog_message_reply_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            MessageReplyActivity.this.finish();
                        }
                    }, null, true);
                } else {
                    MessageReplyActivity.this.finish();
                }
            } else if (id == R.id.title_right_button) {
                HashMap params = new HashMap<>();
                MXKit.getInstance().callBackClickNumberEvent(MessageReplyActivity.this, "mx_circles_comment", params);
                // Only starts the upload; collectUploadedIds posts the reply once it receives the
                // uploaded ids.
                MessageReplyActivity.this.uploadAttachments(false);
            }
        }
    };
    private TextView leftButton;
    private TextView rightButton;

    @Override
    protected void onPause() {
        // Saves the trimmed text as the draft for this identity each time the screen pauses, so an
        // unsent reply survives leaving the screen.
        String doc = this.editText.getText().toString().trim();
        if (!(-1 == this.identityId || this.saveDraft == false)) {
            MXPreferenceEngine.getInstance(this).saveCircleReplyDraft(doc, this.identityId);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Re-enables draft saving, which a successful post switches off.
        this.saveDraft = true;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.mx_message_reply);
        // SOFT_INPUT_ADJUST_RESIZE: the window is resized rather than panned when the
        // soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.permissionRequest = new PermissionRequest(this);
        // Drafts are stored per identity, so the identity id is read before any draft is loaded.
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (!(account == null || account.getCurrentIdentity() == null)) {
            this.identityId = account.getCurrentIdentity().getId();
        }
        Intent intent = getIntent();
        // Extras that identify the reply target; they are passed unchanged to postReply when
        // sending.
        this.repliedToId = intent.getStringExtra("replied_to_id");
        this.sendGroup = (GroupPO) intent.getSerializableExtra("send_group_key");
        this.isConversationTopic = intent.getBooleanExtra("isConversationTopic", false);
        this.taskItemId = intent.getStringExtra("taskItemId");
        this.replyToName = intent.getStringExtra("reply_to_name");
        this.replyToUser = intent.getStringExtra("reply_to_user");
        this.replyService = new CircleMessageApi();
        this.leftButton = (TextView) findViewById(R.id.title_left_button);
        this.rightButton = (TextView) findViewById(R.id.title_right_button);
        String buttonColor = MXThemeSkinPreferenceUtil.getCurrentThemeColor(this);
        // Tints the send button background with the current theme color.
        this.rightButton.setBackground(ThemeUtils.changeCircleShapeDrawableColor(this, R.drawable.mx_circle_new_msg_send_btn_bg, buttonColor));
        this.countTips = (TextView) findViewById(R.id.count_tips);
        this.scrollContent = (ScrollView) findViewById(R.id.mx_scroll_content);
        this.parentLayout = (ResizeFrameLayout) findViewById(R.id.mx_message_reply_parent_layout);
        this.atPersonLayout = (LinearLayout) findViewById(R.id.at_person_layout);
        // Uses the last measured keyboard height, or the built-in default before any measurement,
        // so the emoji panel can match the keyboard's size.
        this.keyboardHeight = new MXSharePreferenceUtils(this).getInteger("key_board_height", 787);
        // Each show or hide event records the keyboard state and height. The height is written to
        // preferences only when it differs from the cached value.
        this.parentLayout.setKeyboardListener(new ResizeFrameLayout.KeyboardListener() {
            public void onKeyboardShown(int keyboardHeight) {
                MessageReplyActivity.this.keyboardShown = true;
                if (MessageReplyActivity.this.keyboardHeight != keyboardHeight) {
                    new MXSharePreferenceUtils(MessageReplyActivity.this).saveInteger("key_board_height", keyboardHeight);
                }
                MessageReplyActivity.this.keyboardHeight = keyboardHeight;
            }

            public void onKeyboardHidden(int keyboardHeight) {
                MessageReplyActivity.this.keyboardShown = false;
                if (MessageReplyActivity.this.keyboardHeight != keyboardHeight) {
                    new MXSharePreferenceUtils(MessageReplyActivity.this).saveInteger("key_board_height", keyboardHeight);
                }
                MessageReplyActivity.this.keyboardHeight = keyboardHeight;
            }
        });
        // The real limit replaces the default here, before the counter, filter and emoji limit
        // read it.
        this.maxLength = MXUIEngine.getInstance().getCircleManager().getMaxCircleWords();
        this.countTips.setText("0/" + this.maxLength);
        this.leftButton.setVisibility(View.VISIBLE);
        this.rightButton.setVisibility(View.VISIBLE);
        this.rightButton.setText(R.string.mx_send);
        this.bottomBar = (NewMessageBottomBar) findViewById(R.id.new_message_bottombar);
        this.bottomBar.setSendGroup(this.sendGroup);
        this.bottomBar.hideAddTopicLayout();
        if (this.isConversationTopic) {
            hideAtPersonLayout();
        }
        this.leftButton.setOnClickListener(this.titleClickListener);
        this.rightButton.setOnClickListener(this.titleClickListener);
        this.editText = (ConversationEditText) findViewById(R.id.text);
        this.editText.setMaxLength(this.maxLength);
        // LengthFilter cuts typed or pasted text at maxLength characters, so the counter never
        // goes past, for example, 140/140.
        this.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});
        this.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                Configuration cf = MessageReplyActivity.this.getResources().getConfiguration();
                // Orientation 2 is landscape and action 6 is IME "done". Only in that case is the
                // keyboard hidden by hand. Returning false still lets the default handling run.
                if (!(cf == null || cf.orientation != 2 || i != 6)) {
                    WBSysUtils.hideSoftInput(MessageReplyActivity.this.getApplication(), MessageReplyActivity.this.editText);
                }
                return false;
            }
        });
        if (!(-1 == this.identityId)) {
            String draft = MXPreferenceEngine.getInstance(this).getCircleReplyDraft(this.identityId);
            // A null or empty draft leaves the field empty. Otherwise the draft text is parsed
            // into emoji spans and the counter is set from the restored length, for example
            // "37/140".
            if (!(draft == null || "".equals(draft))) {
                this.editText.getEditableText().append(EmojiUtils.parseEmoji(getApplication(), draft, this.editText.getTextSize()));
                int length = String.valueOf(this.editText.getText()).length();
                if (length == 0) {
                    this.countTips.setText("0/" + this.maxLength);
                } else {
                    this.countTips.setText(length + "/" + this.maxLength);
                }
            }
        }
        this.atPersonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MessageReplyActivity.this.selectAtPersons(MessageReplyActivity.this.sendGroup);
            }
        });
        // Tapping the text hides the emoji panel if it is showing and brings up the keyboard.
        this.editText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (MessageReplyActivity.this.emojiPanel.isShown()) {
                    if (MessageReplyActivity.this.emojiPanel != null) {
                        MessageReplyActivity.this.emojiPanel.setVisibility(View.GONE);
                    }
                    WindowUtils.showKeyBoard(MessageReplyActivity.this.editText);
                } else {
                    WindowUtils.showKeyBoard(MessageReplyActivity.this.editText);
                }
            }
        });
        // With the default locale in English the hint gets a space, as in "Reply Alice". Other
        // languages join the reply word and the name directly.
        if (!(this.replyToName == null || "".equals(this.replyToName))) {
            String language = Locale.getDefault().getLanguage();
            if (TextUtils.equals(Locale.ENGLISH.getLanguage(), language)) {
                this.editText.setHint(getResources().getString(R.string.mx_reply) + " " + this.replyToName);
            } else {
                this.editText.setHint(getResources().getString(R.string.mx_reply) + this.replyToName);
            }
        }
        this.attachmentLayout = (AutoFeedLayout) findViewById(R.id.attachement_file);
        // Runs after attachmentLayout is assigned and before the text watcher is added.
        initSmileyButton();
        this.editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            // The counter shows the full length after each edit, e.g. typing a 12th character
            // shows "12/140".
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                int length = charSequence.length();
                MessageReplyActivity.this.countTips.setText(length + "/" + MessageReplyActivity.this.maxLength);
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        // Adds the add tile last, so it is the first child the strip receives.
        addAddIcon();
    }

    /**
     * Toggles between the emoji panel and the keyboard. The panel takes the stored keyboard height
     * so the layout does not jump when switching.
     */
    private void initSmileyButton() {
        this.smileyLayout = (LinearLayout) this.bottomBar.findViewById(R.id.add_smiley_layout);
        bindEmojiPanel();
        final ImageView smiley = (ImageView) this.bottomBar.findViewById(R.id.add_smiley);
        smiley.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MessageReplyActivity.this.emojiPanel != null) {
                    // Limits emoji insertion to the room left, e.g. 140 - 100 typed characters =
                    // 40.
                    MessageReplyActivity.this.emojiPanel.setMaxInsertLength(MessageReplyActivity.this.maxLength - MessageReplyActivity.this.editText.getEditableText().toString().length());
                }
                // When the panel is open, the button closes it, restores the smiley icon and gives
                // focus back to the keyboard.
                if (MessageReplyActivity.this.emojiPanel.isShown()) {
                    MessageReplyActivity.this.emojiPanel.setVisibility(View.GONE);
                    smiley.setImageResource(R.drawable.mx_input_smile_grey);
                    WindowUtils.showKeyBoard(MessageReplyActivity.this.editText);
                } else {
                    // When the keyboard is up it is hidden before the panel opens, so only one of
                    // them fills the bottom area.
                    if (MessageReplyActivity.this.keyboardShown) {
                        WindowUtils.hideSoftInput(MessageReplyActivity.this.editText);
                        if (MessageReplyActivity.this.emojiPanel != null) {
                            ViewGroup.LayoutParams panelParams = MessageReplyActivity.this.emojiPanel.getLayoutParams();
                            panelParams.height = MessageReplyActivity.this.keyboardHeight;
                            MessageReplyActivity.this.emojiPanel.setVisibility(View.VISIBLE);
                        }
                    } else if (MessageReplyActivity.this.emojiPanel != null) {
                        ViewGroup.LayoutParams panelParams = MessageReplyActivity.this.emojiPanel.getLayoutParams();
                        panelParams.height = MessageReplyActivity.this.keyboardHeight;
                        MessageReplyActivity.this.emojiPanel.setVisibility(View.VISIBLE);
                    }
                    // While the panel is open the button shows the keyboard-switch icon.
                    smiley.setImageResource(R.drawable.mx_btn_chat_bar_switch);
                }
            }
        });
        this.smileyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the add tile from the attachment item layout and shows only its add button. The
     * "add_icon" tag lets the other methods tell it apart from real attachments.
     */
    private void addAddIcon() {
        View addLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_comm_draft_attach_icon, null);
        ImageView icon = (ImageView) addLayout.findViewById(R.id.attach_icon);
        ImageView addBtn = (ImageView) addLayout.findViewById(R.id.add_btn);
        ImageView playBtn = (ImageView) addLayout.findViewById(R.id.play_icon);
        ImageView finish = (ImageView) addLayout.findViewById(R.id.icon_upload_finish);
        TextView errMsg = (TextView) addLayout.findViewById(R.id.upload_progress);
        ImageView del = (ImageView) addLayout.findViewById(R.id.del_btn);
        addBtn.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        playBtn.setVisibility(View.GONE);
        finish.setVisibility(View.GONE);
        errMsg.setVisibility(View.GONE);
        del.setVisibility(View.GONE);
        addLayout.setTag("add_icon");
        addAttachmentView(addLayout, false);
        addLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MessageReplyActivity.this.onAddClicked(v);
            }
        });
    }

    private void onAddClicked(View v) {
        showPickerDialog();
    }

    /**
     * Dismisses any earlier dialog first so that only one picker is shown, then attaches the
     * shared selectListener.
     */
    private void showPickerDialog() {
        if (this.selectDialog != null) {
            this.selectDialog.dismiss();
            this.selectDialog = null;
        }
        this.selectDialog = new PhotoSelectDialog(this, true, true);
        this.selectDialog.setListener(this.selectListener);
        this.selectDialog.show();
    }

    @Override
    public void onPersonsSelected(List<WBPersonPO> atPersons) {
        insertMentions(this.editText, atPersons);
    }

    @Override
    public void onAttachmentsChanged() {
        // Marks every real attachment tile "OK", skipping the add tile by its tag. An empty strip
        // is left untouched.
        int childCount = this.attachmentLayout.getChildCount();
        if (childCount != 0) {
            for (int i = 0; i < childCount; i++) {
                View layout = (ViewGroup) this.attachmentLayout.getChildAt(i);
                if (layout != null) {
                    Object tag = layout.getTag();
                    if (!((tag instanceof String) && TextUtils.equals((String) tag, "add_icon"))) {
                        TextView errMsg = (TextView) layout.findViewById(R.id.upload_progress);
                        errMsg.setVisibility(View.VISIBLE);
                        errMsg.setText("OK");
                    }
                }
            }
            this.attachmentLayout.invalidate();
        }
    }

    @Override
    public void onAttachmentRemoved(int index) {
        // The index refers to a child of attachmentLayout. The layout is hidden only when no child
        // at all remains, the add tile included.
        this.attachmentLayout.removeViewAt(index);
        if (this.attachmentLayout.getChildCount() == 0) {
            this.attachmentLayout.setVisibility(View.GONE);
        }
        // The count excludes the add tile, e.g. 3 children give 2 attachments.
        this.bottomBar.setAttachmentCount(this.attachmentLayout.getChildCount() - 1);
    }

    @Override
    public void addAttachmentView(View view, boolean preventable) {
        // New views go to position 0, so the add tile added first stays at the end of the strip.
        this.attachmentLayout.addView(view, 0);
        this.attachmentLayout.setVisibility(View.VISIBLE);
        this.bottomBar.setAttachmentCount(this.attachmentLayout.getChildCount() - 1);
    }

    @Override
    public void collectUploadedIds(ArrayList<String> uploadedAttachmentIds) {
        // The reply is refused with a toast when the trimmed text is empty and there are no
        // uploaded ids. Either text alone or attachments alone is enough.
        super.collectUploadedIds(uploadedAttachmentIds);
        String content = this.editText.getText().toString().trim();
        if (content.length() == 0 && (uploadedAttachmentIds == null || uploadedAttachmentIds.isEmpty())) {
            WBSysUtils.toast(this, getResources().getString(R.string.mx_toast_reply_input_message), Toast.LENGTH_SHORT);
            return;
        }
        // The callback is built to show a progress dialog with the in-progress message while the
        // post runs. On failure it only defers to the parent handling.
        WBViewCallBack cb = new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object result) {
                WBSysUtils.toast(MessageReplyActivity.this, MessageReplyActivity.this.getResources().getString(R.string.mx_toast_reply_success), Toast.LENGTH_SHORT);
                Intent it = new Intent();
                // The result is cast to ArrayList before it is put in the intent, so postReply's
                // success result must be a list.
                it.putExtra("reply", (ArrayList) result);
                // The caller receives the posted reply under "reply".
                MessageReplyActivity.this.setResult(Activity.RESULT_OK, it);
                MessageReplyActivity.this.onAttachmentsChanged();
                // Drafts stop being saved before the stored draft is cleared and the screen
                // finishes, so the following onPause cannot store the sent text again.
                MessageReplyActivity.this.saveDraft = false;
                if (!(-1 == MessageReplyActivity.this.identityId)) {
                    MXPreferenceEngine.getInstance(mContext).clearCircleReplyDraft(MessageReplyActivity.this.identityId);
                }
                MessageReplyActivity.this.finish();
            }
        };
        this.replyService.postReply(content, uploadedAttachmentIds, this.repliedToId, this.taskItemId, this.replyToUser, cb);
    }

    @Override
    public void onAttachmentUploaded(UploadChunker attachment) {
        // Finds the tile at the same position as the attachment in getAttachments(). If the
        // attachment is not found, indexOf gives -1, getChildAt returns null and nothing is
        // updated.
        int uploadedIndex = getAttachments().indexOf(attachment);
        View uploadedAttach = (ViewGroup) this.attachmentLayout.getChildAt(uploadedIndex);
        if (uploadedAttach != null) {
            Object tag = uploadedAttach.getTag();
            if (!(tag instanceof String) || !TextUtils.equals((String) tag, "add_icon")) {
                TextView errMsg = (TextView) uploadedAttach.findViewById(R.id.upload_progress);
                errMsg.setVisibility(View.VISIBLE);
                // Shows the progress as a percentage, e.g. "42%", until it reaches 100 or more,
                // and then shows "OK".
                errMsg.setText(attachment.getProgress() >= 100 ? "OK" : attachment.getProgress() + "%");
                errMsg.invalidate();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same rule as the title's left button: confirm only when an attachment exists
        // besides the add tile.
        if (this.attachmentLayout.getChildCount() > 1) {
            WBSysUtils.showSystemDialog(this, getResources().getString(R.string.mx_warning_dialog_title), getString(R.string.mx_dialog_message_reply_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    MessageReplyActivity.super.onBackPressed();
                }
            }, null, true);
        } else {
            super.onBackPressed();
        }
    }

    private void selectImageFromAlbum() {
        // Also requires the image-read permission. Without it nothing happens. The gallery gets
        // the current attachment count (add tile excluded) and request code 3.
        if (FileUtils2.checkPermission(this, "android.permission.READ_MEDIA_IMAGES")) {
            Intent i = new Intent(this, GalleryActivity.class);
            i.putExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", this.attachmentLayout.getChildCount() - 1);
            startActivityForResult(i, 3);
        }
    }

    private void takePhoto() {
        // The file must be created before pickFromCapture receives photoFile.
        createPhotoFile("jpg");
        getTakePhoto().pickFromCapture(this.photoFile);
    }

    private void createPhotoFile(String fp) {
        // The name is the current time in milliseconds plus the extension, e.g.
        // "1700000000000.jpg".
        this.photoFileName = System.currentTimeMillis() + "." + fp;
        // Only when external storage is "mounted" is a new file created in the image engine path.
        // Otherwise photoFile keeps its earlier value.
        if (Environment.getExternalStorageState().equals("mounted")) {
            this.photoFile = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath(), this.photoFileName);
            try {
                this.photoFile.createNewFile();
            } catch (IOException e) {
                MXLog.e("mx_app_warning", e);
            }
        }
    }

    private void openVideoPicker() {
        // Matches the gallery path, with the video-read permission, the VideoActivity screen and
        // request code 5.
        if (FileUtils2.checkPermission(this, "android.permission.READ_MEDIA_VIDEO")) {
            Intent videoIntent = new Intent(this, VideoActivity.class);
            videoIntent.putExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", this.attachmentLayout.getChildCount() - 1);
            startActivityForResult(videoIntent, 5);
        }
    }

    /**
     * Used for conversation topics, where people cannot be @-mentioned.
     */
    public void hideAtPersonLayout() {
        this.atPersonLayout.setVisibility(View.GONE);
    }

    private void bindEmojiPanel() {
        //表情工具栏
        this.emojiPanel = (EmojiPanel) findViewById(R.id.message_smiley_panel);
        // The panel inserts emoji into editText. initSmileyButton calls this while editText is
        // still null, because onCreate assigns editText only later.
        this.emojiPanel.bindEditText(this.editText);
    }
}
