/*
 * Static helpers for conversation screens. They build contact lists from person ids through the
 * person cache, open the chat activity for a contact, fill the chat panel menu from resource
 * arrays, classify file-like messages and save thumbnails. Both public contact builders pass their
 * ids to buildContacts. buildContacts can also tell an optional callback whether the current user
 * was among the members. startConversationWithContact reuses a stored conversation when the
 * database has one; otherwise it builds an unsaved one-to-one draft and launches the chat with it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public final class ConversationUtils {
    /**
     * Throwing here means even reflective instantiation fails, so the class is used only through
     * its static methods.
     */
    private ConversationUtils() {
        throw new AssertionError();
    }

    /**
     * Writes the bitmap as a JPEG at quality 30 into the thumbnail directory and returns the
     * file's absolute path, or null when the file cannot be created or opened for writing. The
     * file name carries the current time in milliseconds.
     */
    public static String saveThumbnail(Bitmap croppedImage) {
        FileOutputStream fileOutputStream = null;
        File file = new File(StoragePaths.getThumbnailDir(), "thumbail_" + System.currentTimeMillis());
        try {
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // The compressed JPEG is written straight into the open stream; quality 30 keeps
        // thumbnails small at the cost of detail.
        croppedImage.compress(Bitmap.CompressFormat.JPEG, 30, fileOutputStream);
        try {
            try {
                fileOutputStream.flush();
            } finally {
                // The nested finally closes the stream even when flush throws. The outer catch
                // only logs, so the path is still returned after a failed flush or close.
                fileOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bitmap's pixels are released here, so callers must not draw or reuse croppedImage
        // after this call returns.
        croppedImage.recycle();

        return file.getAbsolutePath();
    }

    /**
     * Uses the regular member ids, never the VIP ids, and passes no callback, so the
     * self-membership result is discarded.
     */
    public static List<ContactPeople> getConversationContacts(@NonNull Context context, @NonNull Conversation conversation) {
        return getConversationContacts(context, conversation, false, null);
    }

    /**
     * get all of the contacts who in a conversation
     *
     * @param context Context
     * @param conversation the import parameter of a conversation
     * @param showVipMember if show vip
     * @param callBack Callback
     */
    @NonNull
    public static List<ContactPeople> getConversationContacts(@NonNull Context context, @NonNull Conversation conversation, boolean showVipMember, MXCommonCallBack callBack) {
        // The self flag starts false so buildContacts can detect the current user. Each call gets
        // a fresh LinkedList, so results from separate calls never share a list.
        return buildContacts(context, conversation, showVipMember ? conversation.getVipIds() : conversation.getUser_ids(), false, new LinkedList<ContactPeople>(), callBack);
    }

    /**
     * Appends one ContactPeople per id that resolves in the person cache, keeping input order. Ids
     * with no cache entry are skipped silently, so the result can be shorter than idsRead. The
     * self flag begins at the caller's value and the final value goes to callBack.onSuccess. That
     * callback runs even when idsRead is null or empty. The returned list is outPeoples itself,
     * not a copy.
     */
    @NonNull
    private static List<ContactPeople> buildContacts(Context context, Conversation conversation, String[] idsRead, boolean isContainsMySelf,
                                                     List<ContactPeople> outPeoples, MXCommonCallBack callBack){
        context = context.getApplicationContext();
        if(idsRead != null && idsRead.length > 0){
            MXPersonCacheHolder holder = MXPersonCacheHolder.getInstance();
            for (String person_id : idsRead){
                CachePerson cachePerson = holder.getCachePersonByID(context, person_id);
                if (cachePerson == null) {
                    continue;
                }
                String name = cachePerson.getName();
                String pinyin = cachePerson.getPinyin();
                String shortPinyin = cachePerson.getShort_pinyin();
                final ContactPeople contactPeople = new ContactPeople(IContact.ContactType.PEOPLE);
                int id = cachePerson.getPersonID();
                // Only multi-user conversations can flip the flag. With a null conversation or a
                // one-to-one chat, the flag stays as passed in.
                if(!isContainsMySelf && conversation != null && conversation.isMultiUser() && id == conversation.getCurrent_user_id()){
                    isContainsMySelf = true;
                }
                contactPeople.setAvatar_url(cachePerson.getAvatarUrlForDB());
                contactPeople.setPerson_id(id);
                contactPeople.setPerson_name(name);
                contactPeople.setLogin_name(cachePerson.getLogin_name());
                contactPeople.setPinyin(pinyin);
                contactPeople.setShort_pinyin(shortPinyin);
                outPeoples.add(contactPeople);
            }
        }
        if(callBack != null) {
            callBack.onSuccess(isContainsMySelf);
        }
        return outPeoples;
    }

    /**
     * get a list of contacts only with ids
     * @param idsRead the string ids
     * @return the contact list
     */
    @NonNull
    public static List<ContactPeople> getContactsByIds(@NonNull Context context, @NonNull String[] idsRead){
        // Passes true for the self flag and a null conversation, so the self check never runs and
        // no callback fires.
        return buildContacts(context, null, idsRead, true, new LinkedList<ContactPeople>(), null);
    }

    /**
     * open the chat view by the {@link WBPersonExtension } bean using the id of contact.
     *
     * @param context       The context object.
     * @param currentUserID The ID current user.
     * @param personBean    The {@link WBPersonExtension } object
     */
    public static void startConversationWithContact(Context context, int currentUserID, WBPersonExtension personBean) {
        // A null person does nothing: no lookup, no activity start.
        if(personBean == null){
            return;
        }
        MXLog.log("mxmail_debug", "[ConversationUtils] [startConversationWithContacts] currentUserID:{}, personId:{}", currentUserID, personBean.getId());
        // Looks up an existing stored conversation for this person and the current user before
        // deciding whether a draft is needed.
        Conversation c = ChatDatabase.getInstance(context).queryConversationByGraph(personBean.getId(), currentUserID, null, false);
        Intent chatIntent = new Intent(context, ConversationActivity.class);
        if (c != null) {
            chatIntent.putExtra("conversation_object", c);

            WBSysUtils.handleUnreadMessage(context, c, chatIntent);
        } else {
            // The person is cached only when no entry exists for that id; an existing entry is
            // left untouched.
            if (CacheEngine.getInstance(context).getPersonById(personBean.getId()) == null) {
                CacheEngine.getInstance(context).savePersonExtension(personBean);
            }
            // The draft is one-to-one with the person as interlocutor, created and owned by the
            // current user, and marked as a draft.
            c = new Conversation();
            c.setMulti_user("false");
            c.setInterlocutor_user_ids(String.valueOf(personBean.getId()));
            c.setCreator_id(currentUserID);
            c.setUpdate_at(String.valueOf(System.currentTimeMillis()));
            c.setDraft("true");
            c.setTop_at("");
            c.setCurrent_user_id(currentUserID);
            // The id comes from the new object's hashCode, so it is not a stored id and differs on
            // every call for the same person.
            c.setConversation_id(c.hashCode());
            chatIntent.putExtra("conversation_object", c);
        }
        chatIntent.putExtra("conversation_back", true);
        // If a ConversationActivity is already in the task, the activities above it are cleared
        // instead of another copy being stacked.
        chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(chatIntent);
    }

    /**
     * Merges visible menu entries into conversationMenuList in place. One of four string arrays is
     * chosen: the base array for a self-conversation, the secret-chat array, the OCU array, or the
     * default array. Each element names a four-item array resource holding the name, type, visible
     * flag and drawable name. A null list returns at once; otherwise conversation must be
     * non-null, because the secret-chat check dereferences it.
     */
    public static void fillConversationMenu(Context ctx, Conversation conversation,
                                            List<ConversationMenuInfo> conversationMenuList) {
        if (conversationMenuList == null) {
            return;
        }
        String menuArrayName[] = null;
        if (!isSelfConversation(conversation)) {
            if (conversation.isSecretChat()) {
                menuArrayName = ctx.getResources().getStringArray(R.array.chat_panel_comment_secret_chat_visible);
            } else {
                if (conversation.isOCUConversation()) {
                    menuArrayName = ctx.getResources().getStringArray(R.array.chat_panel_comment_ocu_visible);
                } else {
                    menuArrayName = ctx.getResources().getStringArray(R.array.chat_panel_comment_visible);
                }
            }
        } else {
            menuArrayName = ctx.getResources().getStringArray(R.array.chat_panel_comment_base_visible);
        }

        for (int i = 0; i < menuArrayName.length; i++) {
            String menuItemArray = menuArrayName[i];
            // The element string is looked up as an array resource by name at runtime, in the
            // app's own package.
            int menuArrayId = ctx.getResources().getIdentifier(menuItemArray, "array", ctx.getPackageName());
            TypedArray menuItem = ctx.getResources().obtainTypedArray(menuArrayId);
            // Entries with a length other than four, or with the visible flag false, add nothing,
            // but their TypedArray is still recycled below.
            if (menuItem.length() == 4 && menuItem.getBoolean(2, false)) { //only read menu item which visible field is true
                ConversationMenuInfo newConversationMenu = new ConversationMenuInfo();
                String menuName = menuItem.getString(0);
                String menuType = menuItem.getString(1);
                String menuResId = menuItem.getString(3);
                int imgId = ctx.getResources().getIdentifier(menuResId, "drawable", ctx.getPackageName());
                newConversationMenu.setName(menuName);
                newConversationMenu.setType(menuType);

                // A drawable name of "0" means no icon, so resId keeps ConversationMenuInfo's
                // default value.
                if (!TextUtils.equals(menuResId, "0")) {
                    newConversationMenu.setResId(imgId);
                }

                // Removes the first existing entry with the same icon id, so refilling does not
                // duplicate items. For example, with the list holding A (icon 5) and a new item
                // with icon 5, A is removed. The new item is appended at the end only if the
                // checks below pass; otherwise the old entry is simply gone.
                for (int j = 0; j < conversationMenuList.size(); j++) {
                    if (conversationMenuList.get(j).getResId() == imgId) {
                        conversationMenuList.remove(j);
                        break;
                    }
                }
                // The setting is read again for each visible item. In the check below,
                // flipper_secret survives only when secret chat is enabled and the conversation is
                // one-to-one; every other type passes.
                boolean secretChatEnabled = MXUIEngine.getInstance().getChatManager().isSecretChatEnabled();
                //skip the secret chat button when secret chat isn't enabled, and in group chats when it is
                if ((menuType == null || !"flipper_secret".equals(menuType) || secretChatEnabled)
                        && (menuType == null || !"flipper_secret".equals(menuType) || !secretChatEnabled || !conversation.isMultiUser())) {
                    //the topic menu is only shown in group chats
                    if ("create_a_topic".equals(newConversationMenu.getType())) {
                        if (conversation.isMultiUser()) {
                            conversationMenuList.add(newConversationMenu);
                        }
                    } else {
                        conversationMenuList.add(newConversationMenu);
                    }
                }
            }
            // Releases each obtained TypedArray after its item is handled, whether the item was
            // added or skipped.
            menuItem.recycle();
        }
    }

    /**
     * Returns true only for a one-to-one conversation whose interlocutor id equals the current
     * identity's id. A null conversation, a group chat, or a missing user or identity all give
     * false. The interlocutor ids must parse as a single int, or Integer.parseInt throws
     * NumberFormatException.
     */
    public static boolean isSelfConversation(Conversation conversation) {
        if (conversation == null) {
            return false;
        }
        if (conversation.isMultiUser()) {
            return false;
        }

        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        // Worked case: interlocutor "42" with identity id 42 gives true. Interlocutor "0" gives
        // false even if the identity id is 0.
        return account != null && account.getCurrentIdentity() != null && Integer.parseInt(conversation.getInterlocutor_user_ids()) != 0 &&
                Integer.parseInt(conversation.getInterlocutor_user_ids()) == MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
    }

    /**
     * The message type must be non-null, because the first check calls equals on it. The result is
     * true for unknown, file, txt, doc, xls, ppt, folder, zip, audio, image and video.
     */
    public static boolean isFileMessage(ConversationMessage message) {
        return message.getMessage_type().equals("unknown") || "file".equals(message.getMessage_type()) ||
                message.getMessage_type().equals("txt") ||
                message.getMessage_type().equals("doc") || message.getMessage_type().equals("xls") ||
                message.getMessage_type().equals("ppt") ||
                message.getMessage_type().equals("folder") ||
                message.getMessage_type().equals("zip") || message.getMessage_type().equals("audio") ||
                "image".equals(message.getMessage_type()) || "video".equals(message.getMessage_type());
    }
    /**
     * load person ids from a list of contacts
     * @param contacts a list of contacts
     * @return the person ids array
     */
    @NonNull
    public static String[] toPersonIds(@NonNull List<ContactPeople> contacts){
        final int len = contacts.size();
        // The array has the list's size and order, so index i always matches contacts.get(i).
        String[] results = new String[len];
        if(len != 0) {
            for (int i = 0; i < len; i++) {
                final ContactPeople p = contacts.get(i);
                // A null contact leaves a null slot rather than shortening the array.
                if (p != null) {
                    // Concatenation with the empty string turns the int id into text, for example
                    // 42 becomes "42".
                    results[i] = "" + p.getPerson_id();
                }
            }
        }
        return results;
    }
}
