/*
 * Shows a four-column grid of image or video messages from one conversation, filtered by an
 * optional sender and an optional day held in a ConversationSearchParamsBean shared with the
 * caller. onCreateView builds the grid, wires the two filter selectors and the adapter listeners,
 * and then loads the data. Every filter change ends in loadMessages, which refills the single
 * messages list that the adapter also reads, whether the change comes from a picker result, a
 * clear icon or refreshSearchParams. A tap opens the message in an image viewer, a record preview
 * or a streaming player. A long press shows a reusable action popup for the pressed message.
 */
package com.welbefen.kit.internal.im.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.databinding.MxConversationRecordImageFragmentBinding;
import com.welbefen.kit.internal.common.StreamingMediaActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.im.ConversationMessageRecordPreviewActivity;
import com.welbefen.kit.internal.im.bean.ConversationSearchParamsBean;
import com.welbefen.kit.ui.widget.gallery.ConversationImageDetailActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.FileUtils2;
import unnamed.MXUrlUtils;
import unnamed.MessageActionPopup;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;

public class ConversationRecordMediaFragment extends ConversationRecordBaseFragment {

    /**
     * May be null; loadMessages then shows an empty grid, and the pickers receive -999 in place of
     * a conversation id.
     */
    private final Conversation conversation;
    private final MediaType mediaType;
    /**
     * Shared filter state: this fragment writes selectedUserId, selectedUserName and selectedDate,
     * where a user id of -1 and a null date each mean no filter.
     */
    private final ConversationSearchParamsBean searchParams;
    private MxConversationRecordImageFragmentBinding binding;
    private ConversationRecordMediaAdapter adapter;
    /**
     * The adapter is given this same list instance, so the list is only cleared and refilled,
     * never replaced, and each change is followed by notifyDataSetChanged.
     */
    private List<ConversationMessage> messages = new ArrayList<>();
    /**
     * Created on the first long press and reused afterwards, with its action listener swapped for
     * each pressed message.
     */
    private MessageActionPopup actionDialog;

    /**
     * Set in initData, so formatting a selected date in refreshSearchParams depends on
     * onCreateView having run first.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Matched in onActivityResult to tell the member picker result (17) apart from the date picker
     * result (18).
     */
    private final int requestCodeUser = 17;
    private final int requestCodeDate = 18;

    /**
     * @param conversation Conversation that belongs to the message.
     * @param mediaType    Message media type.
     */
    public ConversationRecordMediaFragment(Conversation conversation, MediaType mediaType, ConversationSearchParamsBean searchParams) {
        this.conversation = conversation;
        this.mediaType = mediaType;
        this.searchParams = searchParams;
        // The free-text condition on the shared bean is blanked; this fragment filters only by
        // sender and date.
        searchParams.condition = "";
    }

    /**
     * Copies the shared filters into both selector views, showing the placeholder label when the
     * user id is -1 or the date is null, then empties and reloads the grid; it returns early
     * before the view has been created.
     */
    @Override
    void refreshSearchParams() {
        if (binding == null) {
            return;
        }
        if (searchParams.selectedUserId == -1) {
            binding.userSelectView.setValue(R.string.mx_user, false);
        } else {
            binding.userSelectView.setValue(searchParams.selectedUserName, true);
        }
        if (searchParams.selectedDate == null) {
            binding.dateSelectView.setValue(R.string.mx_date, false);
        } else {
            binding.dateSelectView.setValue(dateFormat.format(new Date(searchParams.selectedDate.getTimeInMillis())), true);
        }
        messages.clear();
        adapter.notifyDataSetChanged();
        loadMessages();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: the adapter must exist before setListeners attaches item listeners,
        // and initData then reloads the grid through it.
        binding = MxConversationRecordImageFragmentBinding.inflate(inflater);
        setupRecyclerView();
        setListeners();
        initData();
        return binding.getRoot();
    }

    private void initData() {
        // Must be created before refreshSearchParams, which formats any selected date with it.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        refreshSearchParams();
        loadMessages();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the filters untouched.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == requestCodeUser) {
            // A pick counts only when it has both a real id (not -1) and a non-empty name.
            final int userId = data.getIntExtra("EXTRA_KEY_USER_ID", -1);
            if (userId == -1) {
                return;
            }
            final String userName = data.getStringExtra("EXTRA_KEY_USER_NAME");
            if (TextUtils.isEmpty(userName)) {
                return;
            }
            searchParams.selectedUserId = userId;
            searchParams.selectedUserName = userName;
            binding.userSelectView.setValue(searchParams.selectedUserName, true);
            loadMessages();
        } else if (requestCode == requestCodeDate) {
            final int[] datePicked = data.getIntArrayExtra("EXTRA_KEY_PICK_DATE");
            if (datePicked == null || datePicked.length != 3) {
                return;
            }
            final Calendar calendar = Calendar.getInstance();
            // The three ints go straight into Calendar.set as year, month and day, so the month is
            // read as Calendar's zero-based month. The time is set to midnight, down to the
            // millisecond, so that loadMessages can span exactly one day from it.
            calendar.set(datePicked[0], datePicked[1], datePicked[2], 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            searchParams.selectedDate = calendar;
            binding.dateSelectView.setValue(dateFormat.format(new Date(calendar.getTimeInMillis())), true);
            loadMessages();
        }
    }

    private void setListeners() {

        binding.userSelectView.setOnClickListener(this::onUserSelectClick);

        // The icon reaches this clear handler only while the selector shows a chosen value,
        // because the selector routes icon clicks by state.
        binding.userSelectView.setOnImageClickListener(this::onUserClearClick);

        binding.dateSelectView.setOnClickListener(this::onDateSelectClick);

        binding.dateSelectView.setOnImageClickListener(this::onDateClearClick);

        adapter.setOnItemClickListener(this::onItemClick);

        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (actionDialog == null) {
                    actionDialog = new MessageActionPopup(view.getContext(), true);
                }
                // The message is captured here so that the popup actions below act on the pressed
                // item, even though the popup itself is shared.
                final ConversationMessage message = messages.get(position);
                actionDialog.setActionListener(new MessageActionPopup.MessageActionListener() {
                    @Override
                    public void preview(View view, MessageActionPopup messageActionPopup) {
                        messageActionPopup.dismiss();
                        openMessage(message);
                    }

                    @Override
                    public void forward(View view, MessageActionPopup messageActionPopup) {
                        messageActionPopup.dismiss();
                        forwardMessage(message);
                    }

                    @Override
                    public void bookmark(View view, MessageActionPopup messageActionPopup) {
                        messageActionPopup.dismiss();
                        favoriteMessage(message);
                    }

                    @Override
                    public void chatLocation(View view, MessageActionPopup messageActionPopup) {
                        messageActionPopup.dismiss();
                        Conversation c = conversation;
                        // With no conversation there is nothing to jump to, so this action only
                        // closes the popup.
                        if (c == null) {
                            return;
                        }
                        openConversationAt(c, message);
                    }
                });
                // Keeps the reused popup from being shown a second time while it is already open.
                if (!actionDialog.isShowing()) {
                    actionDialog.show();
                }
                // Returning true marks the long press as handled.
                return true;
            }
        });
    }

    private void onUserSelectClick(final View view) {
        FragmentActivity activity = getActivity();
        // -999 is sent in place of a conversation id when none is set.
        ConversationSearchByMember.startForPick(activity, conversation != null ? conversation.getConversation_id() : -999, requestCodeUser);
    }

    private void onDateSelectClick(final View view) {
        FragmentActivity activity = getActivity();
        // The picker receives the current date and sender filters, plus the number 2 for IMAGE or
        // 3 for VIDEO.
        ConversationSearchByDate.startPicker(activity, conversation != null ? conversation.getConversation_id() : -999,
                requestCodeDate, searchParams.selectedDate, searchParams.selectedUserId,
                mediaType == ConversationRecordMediaFragment.MediaType.IMAGE ? 2 : 3);
    }

    private void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        final ConversationMessage message = messages.get(position);
        openMessage(message);
    }

    private void onUserClearClick(final View view) {
        // Clearing resets the selector to its placeholder, drops only the sender filter and
        // reloads the grid.
        binding.userSelectView.setValue(R.string.mx_user, false);
        searchParams.selectedUserId = -1;
        loadMessages();
    }

    private void onDateClearClick(final View view) {
        // Drops only the date filter; any sender filter stays in effect for the reload.
        binding.dateSelectView.setValue(R.string.mx_date, false);
        searchParams.selectedDate = null;
        loadMessages();
    }

    private void setupRecyclerView() {
        // Both selectors start on their placeholder labels before any filter is applied.
        binding.userSelectView.setValue(R.string.mx_user, false);
        binding.dateSelectView.setValue(R.string.mx_date, false);
        // Four items per row; the adapter shares the messages list and shows the empty layout when
        // the list has no items.
        binding.recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        adapter = new ConversationRecordMediaAdapter(messages);
        final View emptyView = View.inflate(getContext(), R.layout.mx_conversation_record_empty_view, null);
        adapter.setEmptyView(emptyView);
        binding.recyclerView.setAdapter(adapter);
    }

    private void loadMessages() {
        // Cleared first, so a null conversation or an empty query leaves an empty grid rather than
        // stale items.
        messages.clear();
        if (conversation == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        // Queries are scoped to the current identity of the signed-in user.
        final int accountId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        // Both bounds stay -1 when no date is chosen. With a date, the window runs from that
        // midnight for 24 hours: a start of 0 gives an end of 86400000.
        long start = -1, end = -1;
        if (searchParams.selectedDate != null) {
            start = searchParams.selectedDate.getTimeInMillis();
            // one day after the selected date
            end = start + 86400000L;
        }
        List<ConversationMessage> result;
        // The same sender and time filters go to either the image query or the video query; a
        // selectedUserId of -1 is passed on unchanged.
        switch (mediaType) {
            case IMAGE:
                result = ChatDatabase.getInstance(requireContext()).listImageMessages(
                        conversation.getConversation_id(), accountId, searchParams.selectedUserId, start, end);
                break;
            case VIDEO:
                result = ChatDatabase.getInstance(requireContext()).listVideoMessages(
                        conversation.getConversation_id(), accountId, searchParams.selectedUserId, start, end);
                break;
            default:
                result = new ArrayList<>();
                break;
        }
        messages.addAll(result);
        adapter.notifyDataSetChanged();
    }

    private void openMessage(ConversationMessage message) {
        final UserAccount mUserAccount = MXCacheManager.getInstance().getCurrentUser();
        // Nothing opens unless there is a signed-in user with a current identity.
        if ((mUserAccount == null) || (mUserAccount.getCurrentIdentity() == null)) {
            return;
        }
        // Images open in the detail viewer with both the message and the conversation, and with
        // reply mode off.
        if (TextUtils.equals(message.getMessage_type(), "image")) {

            Intent intent = new Intent(getContext(), ConversationImageDetailActivity.class);
            intent.putExtra(ConversationImageDetailActivity.TARGET_CONVERSATION_MESSAGE, message);
            intent.putExtra(ConversationImageDetailActivity.TARGET_CONVERSATION, conversation);
            intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
            intent.putExtra(ConversationImageDetailActivity.PREVIEW_REPLY_MODE, false);
            intent.putExtra("intent_key_to_image_details", true);
            intent.putExtra(ConversationImageDetailActivity.SHOW_FILE_AND_IMAGE_DIALOG, true);
            getContext().startActivity(intent);

        } else if (TextUtils.equals(message.getMessage_type(), "video")) {
            // A video without a download URL goes to the record preview screen, which is given the
            // best local source that can be found.
            if ((message.getDownload_url() == null) || ("".equals(message.getDownload_url()))) {
                final Intent intent = new Intent(getContext(), ConversationMessageRecordPreviewActivity.class);

                intent.putExtra("EXTRA_SHOW_OPTIONS_CONVERSATION", conversation);
                intent.putExtra("EXTRA_SHOW_OPTIONS_MESSAGE", message);

                intent.putExtra("fileId", message.getFile_id());
                String localThumbUrl = message.getLocalThumbnail();
                // A non-empty local thumbnail is used in preference to the remote one, which is
                // resolved through MXUrlUtils.
                if (FileUtils2.isNotEmpty(localThumbUrl)) {
                    intent.putExtra("thumbnail_url", localThumbUrl);
                } else {
                    intent.putExtra("thumbnail_url", MXUrlUtils.resolveUrl(message.getThumbnail_url()));
                }
                final String localOriginal = message.getLocalOriginal();
                if (FileUtils2.isNotEmpty(localOriginal) && new File(localOriginal.replace("file://", "")).exists()) {
                    intent.putExtra("previewFilePath", localOriginal);
                    intent.putExtra("is_preview", false);
                } else if (message.getPreview_url() != null && !"".equals(message.getPreview_url()) && new File(message.getPreview_url()).exists()) {
                    intent.putExtra("previewFilePath", message.getPreview_url());
                    intent.putExtra("is_preview", false);
                } else {
                    if ((message.getDownload_url() == null) || ("".equals(message.getDownload_url()))) {
                        return;
                    }
                    String name = message.getName();
                    String endFileName = name.lastIndexOf(".") >= 0 ? name.substring(name.lastIndexOf("."), name.length()) : "";
                    intent.putExtra("fileName", message.getFile_id() + endFileName);
                    intent.putExtra("is_preview", false);
                    intent.putExtra("message_id", message.getMessage_id());
                    intent.putExtra("conversation_id", conversation.getConversation_id());
                    intent.putExtra("video_donwload_url", message.getDownload_url());
                    intent.putExtra("video_length", (double) message.getSize());
                }
                getContext().startActivity(intent);
            } else {
                String videoDownloadPath;
                String localVideoThumbUrl = MXUrlUtils.resolveUrl(message.getLocalThumbnail());
                if (localVideoThumbUrl == null) {
                    localVideoThumbUrl = MXUrlUtils.resolveUrl(message.getThumbnail_url());
                }
                if (localVideoThumbUrl == null) {
                    localVideoThumbUrl = MXUrlUtils.resolveUrl(message.getAdaptUrl());
                } else if (localVideoThumbUrl.startsWith("file://")) {
                    File thumbFile = new File(localVideoThumbUrl.replace("file://", ""));
                    if (!thumbFile.exists()) {
                        localVideoThumbUrl = MXUrlUtils.resolveUrl(message.getAdaptUrl());
                    }
                }
                if (localVideoThumbUrl != null && localVideoThumbUrl.startsWith("/")) {
                    videoDownloadPath = "file://" + localVideoThumbUrl;
                } else {
                    videoDownloadPath = localVideoThumbUrl;
                }
                // The stored download URL is appended to the configured server host.
                String downloadUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + message.getDownload_url();

                StreamingMediaActivity.startWithConversation(getContext(), downloadUrl, videoDownloadPath, message.getFile_id(),
                        conversation, message);
            }
        }
    }

    /**
     * Decides which message query loadMessages runs and which number the date picker receives.
     */
    public enum MediaType {IMAGE, VIDEO}
}
