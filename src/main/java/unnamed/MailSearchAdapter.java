/*
 * Adapts mail search results to a list view, turning each SearchResult row into a message-list
 * item with a name, date, subject, preview, avatar and status marks, and colouring the first match
 * of the search text in the theme colour. getView parses the row's address lists, asks
 * MessageInfoHelper whether the account's own address appears, and loads the full Message through
 * openFolder and getMessage to get BCC recipients and the flagged folder. It then chooses the
 * shown name and avatar key with getDisplayName and getAvatarKey, which classify the folder
 * through the is*Address checks against the Account's folder names. Avatar lookups run one at a
 * time on a background executor in AvatarLoadTask, which posts back to the main looper to call
 * bindAvatarViews. setResults, setSearchText and setThreadCountEnabled only affect rows drawn
 * afterwards, so the caller must refresh the list; clearResults refreshes it itself.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.mail.Flag;
import com.welbefen.kit.mail.k9.mail.Folder;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.mail.k9.search.SearchResult;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MailSearchAdapter extends BaseAdapter {

    /**
     * Email address that getAccount passes to AccountManager each time a row is bound or a message
     * is fetched.
     */
    String accountEmail;
    private Context context;
    /**
     * The constructor and setResults keep the caller's list itself rather than a copy, so
     * clearResults empties the caller's list too; every other method assumes it is not null.
     */
    private List<SearchResult> results = new ArrayList<>();
    /**
     * A single worker thread, so avatar lookups run off the UI thread, one at a time, in the order
     * the rows were bound.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Account given at construction, used only by the folder-name checks; getView looks up its own
     * Account from accountEmail for the MessageInfoHelper calls.
     */
    private Account account;
    /**
     * Defaults to false, in which case every row's thread count is treated as 0: no count badge
     * and no thread-style subject.
     */
    private boolean threadCountEnabled;
    /**
     * A value of 0 leaves the preview text out of the row, though the preview view still gets at
     * least one line.
     */
    private int previewLines = MXMail.messageListPreviewLines();
    private FontSizes fontSizes = MXMail.getFontSizes();

    /**
     * Status icons are loaded once in the constructor and chosen per row at the end of getView.
     */
    private Drawable answeredIcon;
    private Drawable forwardedIcon;
    private Drawable forwardedAnsweredIcon;

    /**
     * Null or empty turns off all highlighting in getView.
     */
    private String searchText;
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * Fallback folder for the display-name and avatar rules; the exact value "Draft" also hides
     * the unread mark.
     */
    private String folderName;

    /**
     * Only stored and returned here; getView does not read it.
     */
    private int selectedPosition;

    public MailSearchAdapter(Context context, Account account, List<SearchResult> results, String accountEmail, String folderName) {
        this.context = context;
        this.folderName = folderName;
        this.results = results;
        this.accountEmail = accountEmail;
        this.account = account;

        answeredIcon = context.getResources().getDrawable(R.drawable.mx_mail_ic_email_answered_small);
        forwardedIcon = context.getResources().getDrawable(R.drawable.mx_mail_ic_email_forwarded_small);
        forwardedAnsweredIcon = context.getResources().getDrawable(R.drawable.mx_mail_ic_email_forwarded_answered_small);
    }

    /**
     * Views found once per inflated row and kept as the row's tag, so a recycled row skips the
     * findViewById calls.
     */
    class ViewHolder {
        public TextView avatarText;
        public ImageView avatarDefault;
        public TextView from;
        public TextView date;
        public TextView threadCount;
        public TextView subject;
        public TextView preview;
        public TextView secondaryText;
        public TextView unreadFlag;
        public TextView statusFlag;

        public ImageView flaggedIcon;
        public ImageView attachmentIcon;
        public CheckBox selectedCheckBox;
        public LinearLayout rootLayout;
        /**
         * Stays -1 until getView binds the holder to a row.
         */
        public int position = -1;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must refresh the list.
     */
    public void setResults(List<SearchResult> results) {
        this.results = results;
    }

    @Override
    public int getCount() {
        return this.results.size();
    }

    @Override
    public Object getItem(int position) {
        return this.results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes to the result list.
        return position;
    }

    /**
     * Builds or recycles a row and fills it from the SearchResult at position. The SuppressLint is
     * needed because the layout resource id is reused as the row's view id.
     */
    @SuppressLint("ResourceType")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A null convertView means no row can be recycled, so a new one is inflated and its holder
        // filled; otherwise the holder stored as the tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.mx_mail_messages_list_item, null);
            view.setId(R.layout.mx_mail_messages_list_item);
            holder.date = (TextView) view.findViewById(R.id.date);
            fontSizes.setViewTextSize(holder.date, fontSizes.getDateSize());
            holder.avatarText = (TextView) view.findViewById(R.id.tv_mail_message_list_item_avatar);
            holder.avatarDefault = (ImageView) view.findViewById(R.id.tv_mail_message_list_item_avatar_default);
            holder.flaggedIcon = (ImageView) view.findViewById(R.id.iv_mail_list_flagged);
            holder.attachmentIcon = (ImageView) view.findViewById(R.id.mx_mail_attachment_flag);
            holder.unreadFlag = (TextView) view.findViewById(R.id.subject_unread_flag);
            holder.statusFlag = (TextView) view.findViewById(R.id.mail_status_flag);
            holder.from = (TextView) view.findViewById(R.id.from);
            fontSizes.setViewTextSize(holder.from, fontSizes.getSenderSize());
            holder.threadCount = (TextView) view.findViewById(R.id.thread_count);
            fontSizes.setViewTextSize(holder.threadCount, fontSizes.getThreadCountSize());
            holder.preview = (TextView) view.findViewById(R.id.preview);
            // Math.max keeps at least one line even when previewLines is 0.
            holder.preview.setLines(Math.max(previewLines, 1));
            fontSizes.setViewTextSize(holder.preview, fontSizes.getPreviewSize());
            holder.subject = (TextView) view.findViewById(R.id.subject);

            holder.selectedCheckBox = (CheckBox) view.findViewById(R.id.selected_checkbox);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        Account account = getAccount(position);
        String senderList = this.results.get(position).getSender_list();
        String toList = this.results.get(position).getTo_list();
        String ccList = this.results.get(position).getCc_list();

        // Sender, To and Cc lists come straight from the search result columns and are parsed into
        // entries for the own-address and display-name checks.
        ContactEntry[] senderEntries = ContactEntry.parse(senderList);
        ContactEntry[] toEntries = ContactEntry.parse(toList);
        ContactEntry[] ccEntries = ContactEntry.parse(ccList);


        // Each flag is true when the account's own address is among the entries of that list;
        // fromMe later suppresses the unread mark and gives the "me" name.
        boolean fromMe = MessageInfoHelper.getInstance(context).containsOwnAddress(account, senderEntries);
        boolean toMe = MessageInfoHelper.getInstance(context).containsOwnAddress(account, toEntries);
        boolean ccMe = MessageInfoHelper.getInstance(context).containsOwnAddress(account, ccEntries);

        CharSequence displayName = MessageInfoHelper.getInstance(context).getDisplaySender(account, senderEntries, toEntries);

        long date = this.results.get(position).getData();
        String displayDate = DateUtils2.formateSmartDate(this.context, date);

        int threadCount = this.results.get(position).getThread_count();

        // With thread counts disabled, a count of 0 hides the badge and skips the thread subject
        // formatting below.
        if (!threadCountEnabled) {
            threadCount = 0;
        }
        String subject = this.results.get(position).getSubject();
        // An empty subject is replaced by the localized no-subject text; thread formatting is
        // applied only to a real subject in a thread of more than one message.
        if (StringUtils4.isEmpty(subject)) {
            subject = context.getString(R.string.mx_mail_general_no_subject);
        } else {
            if (threadCount > 1) {
                subject = CursorUtils.formatThreadSubject(subject);
            }
        }

        // The read, flagged and answered columns are ints where exactly 1 means set; any other
        // value counts as unset.
        boolean read = this.results.get(position).getRead() == 1 ? true : false;
        boolean flagged = this.results.get(position).getFlagged() == 1 ? true : false;

        boolean answered = this.results.get(position).getAnswer() == 1;


        // The full message is loaded from its folder for every row bound, because BCC recipients
        // and the message id are not columns of the search result.
        Message message = getMessage(position);
        ContactEntry[] bccEntries = null;
        String messageId = null;
        if (message != null) {
            try {
                // If reading BCC fails, bccEntries stays null and the name and avatar rules fall
                // through to the next option.
                bccEntries = message.getRecipients(Message.RecipientType.BCC);
            } catch (MessagingException e) {
                e.printStackTrace();
            }
            messageId = message.getMessageId();
        }
        // Forwarded state is kept in MailPreferences keyed by message id; when the message could
        // not be loaded the id passed is null.
        boolean forwarded = MailPreferences.isForwarded(context, messageId);

        // Only flagged messages take the name of the folder they were loaded from; all others use
        // the adapter's folder name for the name and avatar rules.
        String name = folderName;
        if (message != null && message.getFolder() != null && message.isSet(Flag.FLAGGED)) {
            name = message.getFolder().getName();
        }

        String contactName = null;
        // Any failure while deriving the name, such as a null display sender, leaves contactName
        // null, which makes bindAvatarViews show the default image when no avatar URL is found.
        try {
            contactName = displayName.toString().trim();
            contactName = getDisplayName(fromMe, contactName, senderEntries, toEntries, ccEntries, bccEntries, name);
        } catch (Exception e) {
            MXLog.log("mxmail", "display avatar error {} ", senderList);
            contactName = null;
        }
        String avatarKey = getAvatarKey(senderEntries, toEntries, ccEntries, bccEntries, name);


        // The task gets this row's avatar views directly and sets them when the lookup finishes on
        // the main thread.
        executor.execute(new AvatarLoadTask(this.context, holder.avatarText, holder.avatarDefault, avatarKey, contactName));

        boolean hasAttachment = this.results.get(position).getAttachment_count() > 0 ? true : false;
        holder.position = position;
        holder.selectedCheckBox.setVisibility(View.GONE);

        // The to-me or cc-me marker opens the preview text; with neither, the preview starts
        // empty.
        String recipientSigil = getRecipientMarker(toMe, ccMe);
        SpannableStringBuilder messageStringBuilder = new SpannableStringBuilder(recipientSigil);

        if (previewLines > 0) {
            String text = this.results.get(position).getPreview();
            String previewText = context.getResources().getString(R.string.mx_mail_preview_link);
            String buttonText = context.getResources().getString(R.string.mx_mail_preview_link_button);

            // The localized preview-link strings are removed from the preview before it is shown.
            if (!TextUtils.isEmpty(text)) {
                text = text.replace(previewText, "");
                text = text.replace(buttonText, "");
            }

            // A space separates the marker from the preview; a leading space with no marker is
            // removed by the trim below.
            if (text != null) {
                messageStringBuilder.append(" ").append(text);
            }
        }

        // Only the first case-insensitive match is coloured. For subject "Re: Budget" and search
        // "bud", indexOf gives 4 and the span covers 4 to 7.
        if (!TextUtils.isEmpty(searchText) && subject.toLowerCase().contains(searchText.toLowerCase())) {
            SpannableString spannableString = new SpannableString(subject);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(MXThemeSkinPreferenceUtil.getThemeColor(context));
            int count = subject.toLowerCase().indexOf(searchText.toLowerCase());
            spannableString.setSpan(colorSpan, count, count + searchText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.subject.setText(spannableString);
        } else {
            holder.subject.setText(subject);
        }

        // The name is worked out again here from the untrimmed display sender and shown in the
        // From field, with the first match coloured as for the subject.
        String text = getDisplayName(fromMe, displayName.toString(), senderEntries, toEntries, ccEntries, bccEntries, name);
        if (!TextUtils.isEmpty(searchText) && text != null && text.toLowerCase().contains(searchText.toLowerCase())) {
            SpannableString spannableString = new SpannableString(text);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(MXThemeSkinPreferenceUtil.getThemeColor(context));
            int count = text.toLowerCase().indexOf(searchText.toLowerCase());
            spannableString.setSpan(colorSpan, count, count + searchText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.from.setText(spannableString);
        } else {
            holder.from.setText(text);
        }

        String preView = messageStringBuilder.toString();
        preView = preView.trim();
        if (!TextUtils.isEmpty(searchText) && preView.toLowerCase().contains(searchText.toLowerCase())) {
            int count = preView.toLowerCase().indexOf(searchText.toLowerCase());
            // Far-off matches are shown from the match onwards, behind an ellipsis
            if (count > 50) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(MXThemeSkinPreferenceUtil.getThemeColor(context));
                StringBuilder stringBuilder = new StringBuilder();
                // For a match at index 60 of a 100-character preview, the tail from 60 has 40
                // characters; after "..." is prepended the match sits at index 3, so the span
                // covers 3 to 3 plus the search length.
                String subPreview = preView.substring(count, preView.length());
                stringBuilder.append("...");
                stringBuilder.append(subPreview);
                SpannableString spannableString = new SpannableString(stringBuilder.toString().trim());
                int c = stringBuilder.toString().trim().toLowerCase().indexOf(searchText.toLowerCase());
                spannableString.setSpan(colorSpan, c, c + searchText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.preview.setText(spannableString);
            } else {
                SpannableString spannableString = new SpannableString(preView);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(MXThemeSkinPreferenceUtil.getThemeColor(context));
                int c = preView.toLowerCase().indexOf(searchText.toLowerCase());
                spannableString.setSpan(colorSpan, c, c + searchText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.preview.setText(spannableString);
            }
        } else {
            // Plain previews are still set as SPANNABLE, the same buffer type the highlighted
            // branches produce.
            holder.preview.setText(preView, TextView.BufferType.SPANNABLE);
        }

        // A match in the attachment name replaces whatever preview was set above. For "report.pdf"
        // and search "pdf", the text becomes "...report.pdf", the match is at index 10, and the
        // span covers 10 to 13.
        String attachName = this.results.get(position).getAttachment_name();
        if (!TextUtils.isEmpty(searchText) && !TextUtils.isEmpty(attachName) && attachName.toLowerCase().contains(searchText.toLowerCase())) {
            SpannableString spannableString = new SpannableString("..." + this.results.get(position).getAttachment_name());
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(MXThemeSkinPreferenceUtil.getThemeColor(context));
            int count = ("..." + this.results.get(position).getAttachment_name()).toLowerCase().indexOf(searchText.toLowerCase());
            spannableString.setSpan(colorSpan, count, count + searchText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.preview.setText(spannableString);
        }

        // The badge is shown only for counts above 1, so single messages and disabled counts show
        // none.
        if (threadCount > 1) {
            holder.threadCount.setText(Integer.toString(threadCount));
            holder.threadCount.setVisibility(View.VISIBLE);
        } else {
            holder.threadCount.setVisibility(View.GONE);
        }

        holder.date.setText(displayDate);

        if (hasAttachment) {
            holder.attachmentIcon.setVisibility(View.VISIBLE);
        } else {
            holder.attachmentIcon.setVisibility(View.GONE);
        }

        // The unread mark needs an unread message not sent by the account, outside the folder
        // named exactly "Draft"; a null folder name is allowed.
        if (!read && !fromMe && (folderName == null || !folderName.equals("Draft"))) {
            holder.unreadFlag.setVisibility(View.VISIBLE);
        } else {
            holder.unreadFlag.setVisibility(View.GONE);
        }

        // Forwarded plus answered takes the combined icon, then answered alone, then forwarded
        // alone; any status icon also hides the unread mark.
        Drawable statusHolder = null;
        if (forwarded && answered) {
            statusHolder = forwardedAnsweredIcon;
        } else if (answered) {
            statusHolder = answeredIcon;
        } else if (forwarded) {
            statusHolder = forwardedIcon;
        }

        if (statusHolder != null) {
            holder.statusFlag.setVisibility(View.VISIBLE);
            holder.unreadFlag.setVisibility(View.GONE);
            holder.statusFlag.setCompoundDrawablesRelativeWithIntrinsicBounds(statusHolder, null, null, null);
        } else {
            holder.statusFlag.setVisibility(View.GONE);
            // Clearing the drawable keeps a recycled row from keeping the previous row's icon.
            holder.statusFlag.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }

        if (flagged) {
            holder.flaggedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.flaggedIcon.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Affects only rows bound after the call; the caller must refresh the list.
     */
    public void setThreadCountEnabled(boolean threadCountEnabled) {
        this.threadCountEnabled = threadCountEnabled;
    }

    /**
     * Looks up a cached avatar URL on the executor thread, using the current user's identity id,
     * network id and the avatar key. With no current user or identity nothing is posted, and the
     * row's avatar views keep their earlier state.
     */
    class AvatarLoadTask implements Runnable {

        private Context context;
        private TextView avatarText;
        private ImageView avatarImage;
        private String avatarKey;
        private String displayName;

        public AvatarLoadTask(Context context, TextView avatarText, ImageView avatarImage, String avatarKey, String displayName) {
            this.context = context;
            this.avatarText = avatarText;
            this.avatarImage = avatarImage;
            this.displayName = displayName;
            this.avatarKey = avatarKey;
        }

        @Override
        public void run() {
            UserAccount defaultAccount = MXCacheManager.getInstance().getCurrentUser();
            if (defaultAccount != null && defaultAccount.getCurrentIdentity() != null) {
                String avatar = MXMail.getInstance().getCacheContactAvatar(this.context, defaultAccount.getCurrentIdentity().getId(), defaultAccount.getCurrentIdentity().getNetwork_id(), this.avatarKey);
                // The views are changed through a Handler on the main looper, because Android
                // views may only be touched on the UI thread.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        bindAvatarViews(displayName, avatarText, avatarImage, avatar);
                    }
                });
            }
        }
    }

    /**
     * An empty URL gives a text avatar. A first letter is shown in upper case, a first digit as it
     * is, and for a first Chinese character the last character of the part before the first
     * underscore, or of the whole name if there is none. Other names show their first character,
     * except the no-person text or an empty name, which show the default image.
     */
    private void bindAvatarViews(String displayName, TextView avatarText, ImageView avatarImage, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            avatarText.setVisibility(View.VISIBLE);
            avatarImage.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(displayName) && MimeUtils.isLetter(displayName.subSequence(0, 1))) {
                avatarText.setText(displayName.subSequence(0, 1).toString().toUpperCase());
            } else if (!TextUtils.isEmpty(displayName) && TextUtils.isDigitsOnly(displayName.subSequence(0, 1))) {
                avatarText.setText(displayName.subSequence(0, 1));
            } else if (!TextUtils.isEmpty(displayName) && MimeUtils.isChinese(displayName.subSequence(0, 1))) {
                if (displayName.contains("_")) {
                    String[] names = displayName.split("_");
                    avatarText.setText(names[0].subSequence(names[0].length() - 1, names[0].length()));
                } else {
                    avatarText.setText(displayName.subSequence(displayName.length() - 1, displayName.length()));
                }
            } else {
                if (context.getResources().getString(R.string.mx_mail_message_list_display_name_without_person).equals(displayName)
                        || TextUtils.isEmpty(displayName)) {
                    displayName = null;
                } else {
                    avatarText.setText(displayName.subSequence(0, 1));
                }
            }
            // A null name here means the placeholder or empty case above, so the default image
            // replaces the text avatar.
            if (displayName == null) {
                avatarImage.setVisibility(View.VISIBLE);
                avatarText.setVisibility(View.GONE);
            } else {
                // set color
                String color = AvatarColorStore.getInstance().getColor(context, displayName);
                // Colours are remembered per display name, so a name keeps its colour across rows.
                // A new name takes nextColor and saves it. The colour goes to the text and to a
                // 4-pixel stroke on the text's background, which must be a GradientDrawable.
                if (color != null) {
                    avatarText.setTextColor(Color.parseColor(color));
                    ((GradientDrawable) avatarText.getBackground()).setStroke(4, Color.parseColor(color));
                } else {
                    color = AvatarColorStore.getInstance().nextColor();
                    avatarText.setTextColor(Color.parseColor(color));
                    ((GradientDrawable) avatarText.getBackground()).setStroke(4, Color.parseColor(color));
                    AvatarColorStore.getInstance().saveColor(context, displayName, color);
                }
            }
        } else {
            // With a URL, the image is loaded with the kit's avatar corner radius after the URL is
            // made absolute, and the text avatar is hidden.
            RequestOptions options = new RequestOptions().transform(new RoundedCornersTransformation(MXKit.getInstance().getAvatarRoundPixels(), 0));
            ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(imageUrl), avatarImage, options);
            avatarText.setVisibility(View.GONE);
            avatarImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A to-me marker wins over cc-me when both apply; with neither, the prefix is empty.
     */
    private String getRecipientMarker(boolean toMe, boolean ccMe) {
        if (toMe) {
            return context.getString(R.string.mx_mail_messagelist_sent_to_me_sigil);
        } else if (ccMe) {
            return context.getString(R.string.mx_mail_messagelist_sent_cc_me_sigil);
        } else {
            return "";
        }
    }

    /**
     * The account comes from accountEmail alone; position plays no part in the lookup.
     */
    private Account getAccount(int position) {
        return AccountManager.getInstance(this.context).getAccount(this.accountEmail);
    }

    /**
     * Finds the folder by id in the account's local store and opens it; any exception is logged
     * and gives null.
     */
    private Folder openFolder(Account account, long folderId) {
        Folder folder;
        try {
            folder = account.getLocalStore().getFolderById(folderId);
            folder.open(1);
        } catch (Exception e) {
            MXLog.e("MXMail", "getFolderNameById() failed.", e);
            return null;
        }
        return folder;
    }

    /**
     * Returns null for position -1, for an empty result list, when the folder cannot be opened, or
     * when fetching by uid throws; the folder is opened again on every call.
     */
    public Message getMessage(int position) {
        if (position == -1) {
            return null;
        }

        if (this.results != null && this.results.size() == 0) {
            return null;
        }

        String uid = this.results.get(position).getUid();

        Account account = getAccount(position);

        Folder folder = openFolder(account, this.results.get(position).getFolder_id());
        if (folder == null) {
            return null;
        }
        Message message;
        try {
            message = folder.getMessage(uid);
            return message;
        } catch (MessagingException e) {
            MXLog.e("MXMail", "Something went wrong while fetching a message", e);
        }
        return null;
    }

    /**
     * Picks the name shown for a message: recipients in some folders, the sender in others.
     */
    public String getDisplayName(boolean fromMe, String displayName, ContactEntry[] senderEntries, ContactEntry[] toEntries,
                                 ContactEntry[] ccEntries, ContactEntry[] bccEntries, String name) {
        // sender is never assigned, so every fallback to it sets the name to null. In the own
        // folder only a message from the account is renamed "me". In the primary, flagged and
        // special folders the first To entry is used, else Cc, else BCC, taking the name before
        // the address, or the no-person text when all are empty. In self, unread and secondary
        // folders it is "me" or the first sender. Any other folder returns the given name
        // unchanged.
        String sender = null;
        if (isOwnAddress(name)) {
            if (fromMe) {
                displayName = context.getResources().getString(R.string.mx_mail_message_list_display_name_me);
            }
        } else if ((isPrimaryAddress(name) || isFlaggedAddress(name) || isSpecialFolderAddress(name))) {
            if (toEntries != null && toEntries.length > 0) {
                if (toEntries[0].getName() != null) {
                    displayName = toEntries[0].getName();
                } else if (toEntries[0].getAddress() != null) {
                    displayName = toEntries[0].getAddress();
                } else {
                    displayName = sender;
                }
            } else if (ccEntries != null && ccEntries.length > 0) {
                if (ccEntries[0].getName() != null) {
                    displayName = ccEntries[0].getName();
                } else if (ccEntries[0].getAddress() != null) {
                    displayName = ccEntries[0].getAddress();
                } else {
                    displayName = sender;
                }
            } else if (bccEntries != null && bccEntries.length > 0) {
                if (bccEntries[0].getName() != null) {
                    displayName = bccEntries[0].getName();
                } else if (bccEntries[0].getAddress() != null) {
                    displayName = bccEntries[0].getAddress();
                } else {
                    displayName = sender;
                }
            } else {
                displayName = context.getResources().getString(R.string.mx_mail_message_list_display_name_without_person);
            }
        } else if (isSelfAddress(name) || isUnreadFolder(name) || isSecondaryAddress(name)) {
            if (fromMe) {
                displayName = context.getResources().getString(R.string.mx_mail_message_list_display_name_me);
            } else if (senderEntries != null && senderEntries.length > 0) {
                if (senderEntries[0].getName() != null) {
                    displayName = senderEntries[0].getName();
                } else if (senderEntries[0].getAddress() != null) {
                    displayName = senderEntries[0].getAddress();
                } else {
                    displayName = sender;
                }
            } else {
                displayName = sender;
            }
        }
        return displayName;
    }

    /**
     * Follows the folder rules of getDisplayName but returns only an address: the first To, Cc or
     * BCC address in the recipient-style folders, and the first sender's address in every other
     * folder. It returns null when no entry or address applies, and any exception is logged,
     * returning what was found so far.
     */
    public String getAvatarKey(ContactEntry[] senderEntries, ContactEntry[] toEntries,
                               ContactEntry[] ccEntries, ContactEntry[] bccEntries, String folderName) {
        String sender = null;
        try {
            if ((isPrimaryAddress(folderName) || isFlaggedAddress(folderName) || isSpecialFolderAddress(folderName))) {
                if (toEntries != null && toEntries.length > 0) {
                    if (toEntries[0].getAddress() != null) {
                        sender = toEntries[0].getAddress();
                    } else {
                        sender = null;
                    }
                } else if (ccEntries != null && ccEntries.length > 0) {
                    if (ccEntries[0].getAddress() != null) {
                        sender = ccEntries[0].getAddress();
                    } else {
                        sender = null;
                    }
                } else if (bccEntries != null && bccEntries.length > 0) {
                    if (bccEntries[0].getAddress() != null) {
                        sender = bccEntries[0].getAddress();
                    } else {
                        sender = null;
                    }
                }
            } else if (senderEntries != null && senderEntries.length > 0) {
                if (senderEntries[0].getAddress() != null) {
                    sender = senderEntries[0].getAddress();
                } else {
                    sender = null;
                }
            }
        } catch (Exception e) {
            MXLog.log("mxmail", "[MailSearchAdapter] [getContactAvatarKeyByFolderName] get AddressBox error {} ", e);
        }
        return sender;
    }

    /**
     * Value set by setSelectedPosition; this adapter does not use it itself.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * True for either of the account's two self folder names or for "Deleted Messages" in any
     * letter case; a null name gives false.
     */
    public boolean isSelfAddress(String folderName) {
        return (folderName != null && folderName.equals(account.getSelfFolderName()))
                || (folderName != null && folderName.equals(account.getSecondSelfFolderName()))
                || "Deleted Messages".equalsIgnoreCase(folderName);
    }

    /**
     * Each of these folder checks is an exact, case-sensitive match against one folder name from
     * the Account, and a null name gives false.
     */
    public boolean isOwnAddress(String folderName) {
        return folderName != null && folderName.equals(account.getOwnFolderName());
    }

    public boolean isFlaggedAddress(String folderName) {
        return folderName != null && folderName.equals(account.getFlaggedFolderName());
    }

    public boolean isPrimaryAddress(String folderName) {
        return folderName != null && folderName.equals(account.getPrimaryFolderName());
    }

    public boolean isSecondaryAddress(String folderName) {
        return folderName != null && folderName.equals(account.getSecondaryFolderName());
    }

    public boolean isSpecialFolderAddress(String folderName) {
        return folderName != null && folderName.equals(account.getSpecialFolderName());
    }

    /**
     * Compares against the localized unread-folder title, not an Account setting, so the match
     * depends on the device's language.
     */
    public boolean isUnreadFolder(String folderName) {
        String senderTitle = context.getString(R.string.mx_mail_folder_unread);
        return senderTitle.equals(folderName);
    }

    /**
     * Clears the shared list in place and refreshes the view, which also empties the list the
     * caller passed in.
     */
    public void clearResults() {
        this.results.clear();
        notifyDataSetChanged();
    }

    /**
     * Used by rows bound afterwards; the caller must refresh the list to re-highlight rows already
     * shown.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }
}
