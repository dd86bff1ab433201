/*
 * Holds one mail folder's side-bar state: the names, status, icon and flags the list shows, and
 * its place in the order. bind copies name, last update and status from a Folder, then derives the
 * display name and icon by matching the name against the Account's special folder names; bindAt
 * also records an index and closes the folder. applySortOrder gives special folders fixed ranks
 * that compareTo uses, with ties sorted by name. Equality and hashing use only name, so bind must
 * run before instances are compared, hashed or queried.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.Folder;

/**
 * Holds a <code>Folder</code> entry for the mail side bar.
 */
public class SidebarFolder implements Comparable<SidebarFolder> {
    /**
     * Leaves name null and no folder bound; only the selected flag is set.
     */
    public SidebarFolder() {
        this.selected = false;
    }

    /**
     * Folder sort order. Special folders get fixed low values; all other folders keep 10000 and are sorted by
     * name.
     */
    private int sortOrder = 10000;

    /**
     * Constructor
     *
     * @param context
     *     The <code>Context</code> in which this holder is created.
     * @param folder
     *     The <code>Folder</code> represented by this holder.
     * @throws IllegalArgumentException
     *     Thrown if <code>context</code> is null.
     */
    public SidebarFolder(Context context, Folder folder, Account account) {
        // bind dereferences folder, so folder must be non-null as well.
        if (context == null) {
            throw new IllegalArgumentException("null context given");
        }
        bind(context, folder, account);
    }

    public SidebarFolder(Context context, Folder folder, Account account, int index) {
        bindAt(context, folder, account, index);
    }

    public boolean visible;
    public String name;
    public String displayName;
    public long lastUpdate;
    public int index = -1;
    public int position = -1;
    public String status;
    public Folder folder;
    public boolean loaded;
    public boolean syncEnabled;
    /**
     * Default icon until bind replaces it with the one from getIconRes.
     */
    public int iconRes = R.drawable.mx_mail_side_bar_icon_default_selector;

    /**
     * Special names are tried in a fixed order and the first match wins, so a name shared by two
     * roles gets the earlier icon, e.g. sent before trash. Only the inbox match ignores case, and
     * archive maps to the default icon. Unmatched names still get the deleted icon when they are
     * Deleted Messages, Deleted Items or, ignoring case, the localized trash name. folderServerId
     * must be non-null.
     */
    public static int getIconRes(Context context, Account account, String folderServerId) {
        if (folderServerId.equals(account.getSpamFolderName()))
            return R.drawable.mx_mail_side_bar_icon_spam_selector;
        else if (folderServerId.equals(account.getArchiveFolderName()))
            return R.drawable.mx_mail_side_bar_icon_default_selector;
        else if (folderServerId.equals(account.getSentFolderName()))
            return R.drawable.mx_mail_side_bar_icon_sent_selector;
        else if (folderServerId.equals(account.getTrashFolderName()))
            return R.drawable.mx_mail_side_bar_icon_deleted_selector;
        else if (folderServerId.equals(account.getDraftsFolderName()))
            return R.drawable.mx_mail_side_bar_icon_drafts_selector;
        else if (folderServerId.equals(account.getOutboxFolderName()))
            return R.drawable.mx_mail_side_bar_icon_sending_selector;
        else if (folderServerId.equalsIgnoreCase(account.getInboxFolderName()))
            return R.drawable.mx_mail_side_bar_icon_inbox_selector;
        else if (folderServerId.equals("Deleted Messages") || folderServerId.equalsIgnoreCase(context.getString(R.string.mx_mail_special_mailbox_name_trash)) || folderServerId.equals("Deleted Items"))
            return R.drawable.mx_mail_side_bar_icon_deleted_selector;
        else
            return R.drawable.mx_mail_side_bar_icon_default_selector;
    }

    //truncateName
    private String truncateName(String name) {
        // Keeps at most 27 characters: a 30-character status keeps its first 27, and null passes
        // through.
        if (name != null && name.length() > 27)
            return name.substring(0, 27);
        else
            return name;
    }


    public static String getDisplayName(Context context, Account account, String folderServerId) {
        // Null or empty ids give a null display name.
        if (TextUtils.isEmpty(folderServerId))
            return null;
        String displayName;
        if (folderServerId.equals(account.getSpamFolderName())) {
            displayName = context.getString(R.string.mx_mail_special_mailbox_name_spam_fmt);
        } else if (folderServerId.equals(account.getArchiveFolderName())) {
            displayName = context.getString(R.string.mx_mail_special_mailbox_name_archive_fmt);
        } else if (folderServerId.equals(account.getSentFolderName())) {
            displayName = context.getString(R.string.mx_mail_special_mailbox_name_sent_fmt);
        } else if (folderServerId.equals(account.getTrashFolderName())) {
            displayName = context.getString(R.string.mx_mail_special_mailbox_name_trash);
        } else if (folderServerId.equals(account.getDraftsFolderName())) {
            displayName = context.getString(R.string.mx_mail_special_mailbox_name_drafts_fmt);
        } else if (folderServerId.equals(account.getOutboxFolderName())) {
            displayName = context.getString(R.string.mx_mail_special_mailbox_name_wait_send);
        } else if (folderServerId.equalsIgnoreCase(account.getInboxFolderName())) {
            displayName = context.getString(R.string.mx_mail_special_mailbox_name_inbox);
        } else {
            // Non-special ids show only the part after the last slash, e.g. Work/Projects shows
            // Projects; a trailing slash leaves an empty name.
            if (folderServerId.indexOf("/") != -1) {
                folderServerId = folderServerId.substring(folderServerId.lastIndexOf("/") + 1);
            }
            displayName = folderServerId;
        }
        return displayName;
    }


    /**
     * Compare two folders sort orders. If they are both unsorted, compare them alphabetically - ignoring case
     */
    @Override
    public int compareTo(SidebarFolder o) {
        // 10000 means unsorted. Two folders with the same sortOrder compare by name ignoring case, and a
        // case-sensitive compare breaks ties. Otherwise the lower sortOrder comes first, so
        // special folders precede unsorted ones.
        if (o.sortOrder == sortOrder) {
            String s1 = name;
            String s2 = o.name;
            int ret = s1.compareToIgnoreCase(s2);
            if (ret != 0) {
                return ret;
            } else {
                return s1.compareTo(s2);
            }
        } else if (o.sortOrder < sortOrder) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only name, matching hashCode, so two folders with the same name are equal
        // whatever their other fields hold.
        SidebarFolder compareFolder = (SidebarFolder) o;

        return name.equals(compareFolder.name);
    }

    /**
     * applySortOrder sets inbox 0, sent 10, drafts 20, outbox 30, trash 40, spam 50 and archive
     * 70; any other folder keeps 10000 and sorts after these.
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void bind(Context context, Folder folder, Account account) {
        this.folder = folder;
        // name is set first because the display name and icon below are both derived from it.
        name = folder.getName();
        lastUpdate = folder.getLastUpdate();
        // The folder status, not its name, is cut to 27 characters.
        status = truncateName((folder.getStatus()));
        displayName = getDisplayName(context, account, name);
        iconRes = getIconRes(context, account, name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public void bindAt(Context context, Folder folder, Account account, int index) {
        // Fields are copied before the folder is closed, so they stay valid, while the folder
        // reference then points to a closed folder.
        bind(context, folder, account);
        this.index = index;

        folder.close();
    }

    //是否固定到头部
    private boolean pinned = false;
    private boolean hidden;
    /**
     * Set by the default constructor and changed only by applySortOrder.
     */
    private boolean selected;

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isDrafts(Account account) {
        // Exact match against the account's drafts name; name must already be bound.
        if (name.equals(account.getDraftsFolderName())) {
            return true;
        }
        return false;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isSpamOrDrafts(Account account) {
        // True for the account's spam folder or, through isDrafts, its drafts folder.
        if (name.equals(account.getSpamFolderName())) {
            return true;
        } else if (isDrafts(account)) {
            return true;
        }
        return false;
    }

    public void applySortOrder(Context context, Account account, String folderServerId) {
        // Matches in the same order as getIconRes, the first match wins, and only inbox ignores
        // case; e.g. an id equal to the sent name gets 10, so it sorts after the inbox at 0 but
        // before drafts at 20.
        if (folderServerId.equals(account.getSpamFolderName())) {
            setSortOrder(50);
        } else if (folderServerId.equals(account.getArchiveFolderName())) {
            setSortOrder(70);
        } else if (folderServerId.equals(account.getSentFolderName())) {
            setSortOrder(10);
        } else if (folderServerId.equals(account.getTrashFolderName())) {
            setSortOrder(40);
        } else if (folderServerId.equals(account.getDraftsFolderName())) {
            setSortOrder(20);
        } else if (folderServerId.equals(account.getOutboxFolderName())) {
            setSortOrder(30);
            // The outbox is deselected even if it was selected before.
            selected = false;
        } else if (folderServerId.equalsIgnoreCase(account.getInboxFolderName())) {
            setSortOrder(0);
        } else if (account.getSelectedFolderName().equals(folder.getName())) {
            selected = true;
        }
    }

    private boolean collapsed = false;

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isSending(Account account) {
        // True only for the account's outbox, matched exactly.
        if (name.equals(account.getOutboxFolderName())) {
            return true;
        }
        return false;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public boolean isSent(Account account) {
        // True only for the account's sent folder, matched exactly.
        if (name.equals(account.getSentFolderName())) {
            return true;
        }
        return false;
    }

}
