/*
 * Keeps a group conversation's locally composed avatar in step with its members through two
 * conversation fields: a local avatar URL and an expiry stamp, where a nonzero stamp or an empty
 * URL means stale. Entry points decide whether a rebuild is needed, then dispatchAvatarGeneration
 * either rebuilds in place off the main thread or moves to a worker that rereads, rebuilds and
 * persists the conversation. generateAvatar gathers member avatars into the disk cache, composes
 * the image and adds a cache-busting query. After a persisted change, a delayed unique WorkManager
 * job refreshes the conversation list.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.core.imageloader.cache.GlideDiskCacheSyncTask;
import com.welbefen.kit.internal.im.util.GroupAvatarPipelineReason;
import com.welbefen.kit.internal.im.worker.ConversationListRefreshWorker;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class GroupAvatarRefreshCoordinator {
    /**
     * Upper bound in milliseconds for each single member image download when that image is missing
     * from the disk cache.
     */
    private static final long AVATAR_DOWNLOAD_TIMEOUT_MS = 25000;
    private static final String AVATAR_REFRESH_JOB_NAME = "conversation_list_refresh_after_group_avatar";
    /**
     * Delay before the list refresh job runs; with the REPLACE policy, calls inside this window
     * collapse into one run.
     */
    private static final long AVATAR_REFRESH_DELAY_MS = 400;

    /**
     * Throws so the class is never instantiated, even through reflection.
     */
    private GroupAvatarRefreshCoordinator() {
        throw new AssertionError();
    }

    /**
     * Returns what GroupAvatarGenerator produces, or null for an empty id list. Ids with no cached
     * person or an empty avatar URL are skipped only in the prefetch; the generator still receives
     * every id. Each resolved http URL missing from the Glide disk cache is fetched with the
     * download timeout before composing. Every caller here runs it off the main looper.
     */
    @Nullable
    private static String generateGroupAvatar(@NonNull Context context, @NonNull Conversation conversation, @NonNull List<String> avatarIds) {
        if (avatarIds.isEmpty()) return null;
        List<String> avatarIdUrlList = new ArrayList();
        for (String id : avatarIds) {
            CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(context, id);
            if (cachePerson == null) {
                MXLog.log("glide", "[GroupAvatarRefreshCoordinator] cache person is null");
            } else {
                String avatarUrl = cachePerson.getAvatar_url();
                if (!TextUtils.isEmpty(avatarUrl)) {
                    avatarIdUrlList.add(avatarUrl);
                }
            }
        }
        Context appContext = context.getApplicationContext();
        // Ensure the disk cache has the original avatar files.
        for (String resolved2 : AvatarPrefetcher.resolveUrls(avatarIdUrlList)) {
            if (!TextUtils.isEmpty(resolved2) && resolved2.startsWith("http")) {
                File cached = GlideDiskCacheSyncTask.getImageCacheFile(appContext, resolved2);
                if (cached == null || !cached.exists()) {
                    GlideDiskCacheSyncTask.getImageCacheFileWithDownload(appContext, resolved2, AVATAR_DOWNLOAD_TIMEOUT_MS);
                }
            }
        }
        return GroupAvatarGenerator.generate(context, conversation.getConversation_id(), avatarIds);
    }

    /**
     * Adds a v parameter with the current time so loaders see each new composite as a new URL:
     * "a.png" becomes "a.png?v=123", "a.png?s=1" becomes "a.png?s=1&v=123". An empty input comes
     * back unchanged.
     */
    @NonNull
    private static String appendCacheBuster(@NonNull String url) {
        if (TextUtils.isEmpty(url)) return url;
        long version = System.currentTimeMillis();
        return url.contains("?") ? url + "&v=" + version : url + "?v=" + version;
    }

    /**
     * REPLACE cancels any pending run under the same name, so a burst of updates ends in one
     * refresh shortly after the last call.
     */
    public static void enqueueConversationRefresh(@NonNull Context context) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ConversationListRefreshWorker.class)
                .setInitialDelay(AVATAR_REFRESH_DELAY_MS, TimeUnit.MILLISECONDS)
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(AVATAR_REFRESH_JOB_NAME, ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * Runs the synchronous generate-and-persist path and schedules a list refresh only when
     * something was persisted.
     */
    private static void refreshIfNeeded(Context context, int conversationId, int currentUserId) {
        if (syncPersistAvatar(context, conversationId, currentUserId)) {
            enqueueConversationRefresh(context);
        }
    }

    /**
     * Worker half of a main-thread dispatch: reloads the conversation by id, rebuilds its avatar,
     * then persists it and refreshes the chat list. A conversation no longer found ends quietly,
     * and any exception is logged rather than thrown.
     */
    private static void regenerateAndRefreshConversation(Context context, int conversationId, int currentUserId, boolean requestUserInfo) {
        try {
            Conversation conversation = ConversationManager.getInstance(context).getConversation(conversationId, currentUserId);
            if (conversation == null) {
                return;
            }
            generateAvatar(context, conversation, requestUserInfo);
            refreshChatListFor(context, conversation);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * One-to-one chats and groups with no member ids need no composite, so only their expiry is
     * cleared; otherwise generation starts and requests member user info first.
     */
    public static void generateAvatarImmediately(@NonNull Context context, @NonNull Conversation conversation) {
        if (!conversation.isMultiUser()) {
            clearAvatarExpiry(conversation);
            return;
        }
        if (getInterlocutorIds(conversation).isEmpty()) {
            clearAvatarExpiry(conversation);
            return;
        }
        GroupAvatarPipelineLogger.log(GroupAvatarPipelineReason.GENERATE_NON_SYNC, conversation.getConversation_id(), "handleGroupAvatarImmediately");
        dispatchAvatarGeneration(context, conversation, true);
    }

    /**
     * On the main thread only the ids and application context are captured and a worker rereads
     * the conversation, so the passed object stays as it was and the result is persisted there.
     * Off the main thread the passed object is changed in place and not persisted; the caller must
     * persist it, as syncPersistAvatar does.
     */
    private static void dispatchAvatarGeneration(@NonNull Context context, @NonNull Conversation conversation, boolean requestUserInfo) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Context appContext = context.getApplicationContext();
            int conversationId = conversation.getConversation_id();
            int currentUserId = conversation.getCurrent_user_id();
            ThreadHelper.runOnWorker(() -> regenerateAndRefreshConversation(appContext, conversationId, currentUserId, requestUserInfo));
        } else {
            generateAvatar(context, conversation, requestUserInfo);
        }
    }

    /**
     * Zero is the not-expired value that isAvatarStale checks.
     */
    private static void clearAvatarExpiry(@NonNull Conversation conversation) {
        conversation.setLocalAvatarUrlExpired(0);
    }

    /**
     * Returns false only when the snapshot shows the same membership; every other path returns
     * true after clearing the expiry, deferring to generateIfNeeded, or marking the avatar expired
     * and perhaps rebuilding. snapshot is the conversation before the change, or null.
     */
    public static boolean refreshOnInterlocutorChange(@NonNull Context context, @NonNull Conversation oldConversation, @Nullable Conversation snapshot) {
        int conversationId = oldConversation.getConversation_id();
        if (isMembershipUnchanged(context, snapshot, oldConversation)) {
            GroupAvatarPipelineLogger.log(GroupAvatarPipelineReason.SKIP_SNAPSHOT_UNCHANGED, conversationId, null);
            return false;
        }
        if (!oldConversation.isMultiUser()) {
            GroupAvatarPipelineLogger.log(GroupAvatarPipelineReason.SKIP_NOT_MULTI_USER, conversationId, null);
            clearAvatarExpiry(oldConversation);
            return true;
        }
        if (TextUtils.isEmpty(oldConversation.getInterlocutor_user_ids())) {
            GroupAvatarPipelineLogger.log(GroupAvatarPipelineReason.SKIP_EMPTY_INTERLOCUTOR_IDS, conversationId, null);
            clearAvatarExpiry(oldConversation);
            return true;
        }
        int memberCount = GroupMemberResolver.countMembers(context, oldConversation);
        if (memberCount <= 0) {
            GroupAvatarPipelineLogger.log(GroupAvatarPipelineReason.SKIP_NO_MEMBERS_AFTER_FILTER, conversationId, null);
            clearAvatarExpiry(oldConversation);
            return true;
        }
        // With no snapshot there is nothing to compare, so the non-sync stale check decides.
        if (snapshot == null) {
            return generateIfNeeded(context, oldConversation, false, false);
        }
        // Marked expired before the count check so a group that skips the immediate rebuild stays
        // stale for a later pass.
        markAvatarExpired(oldConversation);
        int previousMemberCount = GroupMemberResolver.countMembers(context, snapshot);
        // Rebuilds now when the count crosses 9 either way, changes while under 9, or the snapshot
        // had no local URL: 5 to 6, 8 to 9 and 10 to 8 rebuild, while 10 to 12 only stays marked
        // expired unless the snapshot URL was empty.
        if ((previousMemberCount >= 9 && memberCount < 9)
                || (previousMemberCount < 9 && memberCount >= 9)
                || (previousMemberCount < 9 && memberCount < 9 && previousMemberCount != memberCount)
                || TextUtils.isEmpty(snapshot.getLocalAvatarUrl())) {
            GroupAvatarPipelineLogger.log(GroupAvatarPipelineReason.GENERATE_NON_SYNC, conversationId, "immediate_after_member_change");
            dispatchAvatarGeneration(context, oldConversation, false);
        }
        return true;
    }

    /**
     * The sync path rebuilds only when the local URL is missing; the other path also rebuilds when
     * the expiry stamp is set. forceFull is passed on as the flag to request member info. True
     * means generation started, which is not yet finished when the call came from the main thread.
     */
    private static boolean generateIfNeeded(@NonNull Context context, @NonNull Conversation conversation, boolean forceFull, boolean syncPath) {
        int conversationId = conversation.getConversation_id();
        boolean needRefresh = syncPath
                ? isLocalCompositeMissing(conversation)
                : isAvatarStale(conversation);
        if (!needRefresh) {
            GroupAvatarPipelineLogger.log(
                    syncPath
                            ? GroupAvatarPipelineReason.SKIP_SYNC_PATH_NOT_MISSING_LOCAL_COMPOSITE
                            : GroupAvatarPipelineReason.SKIP_NO_REGENERATE_NEEDED,
                    conversationId,
                    null);
            return false;
        }
        GroupAvatarPipelineLogger.log(
                syncPath ? GroupAvatarPipelineReason.GENERATE_SYNC_MISSING_ONLY : GroupAvatarPipelineReason.GENERATE_NON_SYNC,
                conversationId,
                null);
        dispatchAvatarGeneration(context, conversation, forceFull);
        return true;
    }

    /**
     * Returns a clone of source, or null for null input, a clone of another type, or any exception
     * while cloning, which is logged. How deep the copy goes depends on Conversation.clone.
     */
    @Nullable
    public static Conversation copyConversation(@Nullable Conversation source) {
        if (source == null) {
            return null;
        }
        try {
            Object cloned = source.clone();
            if (cloned instanceof Conversation) {
                return (Conversation) cloned;
            }
            return null;
        } catch (Exception e) {
            MXLog.log("glide", "[GroupAvatarRefreshCoordinator] copyMemberListSnapshot failed: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Only groups with member ids and no local URL are queued. The lookup and checks run on the
     * calling thread; generation, persisting and the follow-up list refresh run on a worker.
     */
    public static void scheduleRefreshForConversation(@NonNull Context context, int conversationId, int currentUserId) {
        if (conversationId <= 0 || currentUserId <= 0) {
            return;
        }
        Context safeContext = context.getApplicationContext();
        Conversation conversation = ConversationManager.getInstance(safeContext).getConversation(conversationId, currentUserId);
        if (conversation == null || !conversation.isMultiUser()) {
            return;
        }
        if (TextUtils.isEmpty(conversation.getInterlocutor_user_ids())) {
            return;
        }
        if (!isAvatarMissing(conversation)) {
            return;
        }
        ThreadHelper.runOnWorker(() -> refreshIfNeeded(safeContext, conversationId, currentUserId));
    }

    /**
     * Persists first so the chat list reads the new avatar fields.
     */
    public static void refreshChatListFor(@NonNull Context context, @NonNull Conversation conversation) {
        persistConversation(context, conversation);
        ChatController.getInstance().refreshChatList(context);
    }

    /**
     * On success sets the cache-busted URL and clears the expiry; an empty member list or failed
     * composition marks the avatar expired and leaves any earlier URL in place. Only the object
     * changes; nothing is persisted here.
     */
    private static void generateAvatar(@NonNull Context context, @NonNull Conversation conversation, boolean requestUserInfo) {
        if (requestUserInfo) {
            requestMissingUserInfo(context, conversation);
        }
        List<String> stagingIds = GroupMemberResolver.listMembers(context, conversation);
        if (stagingIds.isEmpty()) {
            markAvatarExpired(conversation);
            return;
        }
        String avatarUrl = generateGroupAvatar(context, conversation, stagingIds);
        if (!TextUtils.isEmpty(avatarUrl)) {
            conversation.setLocalAvatarUrl(appendCacheBuster(avatarUrl));
            clearAvatarExpiry(conversation);
            MXLog.log("glide", "[GroupAvatarRefreshCoordinator] generate success, convId={}, url={}", conversation.getConversation_id(), avatarUrl);
        } else {
            markAvatarExpired(conversation);
            MXLog.log("glide", "[GroupAvatarRefreshCoordinator] generate failed, mark dirty, convId={}", conversation.getConversation_id());
        }
    }

    /**
     * A null snapshot or an empty id string on either side counts as changed. Identical id strings
     * mean unchanged at once; otherwise GroupMemberResolver compares the memberships, which may
     * match even when the strings differ.
     */
    private static boolean isMembershipUnchanged(@NonNull Context context, @Nullable Conversation snapshot, @NonNull Conversation newConversation) {
        if (snapshot == null) {
            return false;
        }
        String oldIds = snapshot.getInterlocutor_user_ids();
        String newIds = newConversation.getInterlocutor_user_ids();
        if (TextUtils.isEmpty(oldIds) || TextUtils.isEmpty(newIds)) {
            return false;
        }
        if (TextUtils.equals(oldIds, newIds)) {
            return true;
        }
        return GroupMemberResolver.isSameMembership(context, snapshot, newConversation);
    }

    public static void persistConversation(@NonNull Context context, @NonNull Conversation conversation) {
        ConversationManager.getInstance(context).updateLocalAvatar(conversation);
    }

    /**
     * Same guards as syncPersistAvatar, telling whether its sync path would rebuild: true only for
     * a group with member ids whose local URL is empty.
     */
    public static boolean needsAvatarSync(@NonNull Context context, int conversationId, int currentUserId) {
        if (conversationId <= 0 || currentUserId <= 0) {
            return false;
        }
        Conversation conversation = ConversationManager.getInstance(context.getApplicationContext()).getConversation(conversationId, currentUserId);
        if (conversation == null || !conversation.isMultiUser()) {
            return false;
        }
        if (TextUtils.isEmpty(conversation.getInterlocutor_user_ids())) {
            return false;
        }
        return isLocalCompositeMissing(conversation);
    }

    public static boolean isAvatarMissing(@NonNull Conversation conversation) {
        return TextUtils.isEmpty(conversation.getLocalAvatarUrl());
    }

    /**
     * Asks for at most the first 9 member ids as one comma-separated string; failures are ignored
     * so generation goes on with whatever is cached.
     */
    private static void requestMissingUserInfo(@NonNull Context context, @NonNull Conversation conversation) {
        List<String> interlocutorUserIds = getInterlocutorIds(conversation);
        if (interlocutorUserIds.isEmpty()) {
            return;
        }
        try {
            ChatController.getInstance().requestUserInfo(context, TextUtils.join(",", interlocutorUserIds));
        } catch (Exception e) {
            // Best effort; a failed request is ignored.
        }
    }

    /**
     * The current time as the stamp; any nonzero value makes isAvatarStale true.
     */
    private static void markAvatarExpired(@NonNull Conversation conversation) {
        conversation.setLocalAvatarUrlExpired(System.currentTimeMillis());
    }

    /**
     * Must run off the main thread, where generateIfNeeded rebuilds the loaded object in place so
     * the following persist writes the new URL. True means something was persisted: a cleared
     * expiry for a one-to-one chat or a rebuilt group avatar. A missing conversation, empty member
     * ids or a composite that is not missing give false.
     */
    @WorkerThread
    public static boolean syncPersistAvatar(@NonNull Context context, int conversationId, int currentUserId) {
        if (conversationId <= 0 || currentUserId <= 0) {
            return false;
        }
        Context safeContext = context.getApplicationContext();
        Conversation conversation = ConversationManager.getInstance(safeContext).getConversation(conversationId, currentUserId);
        if (conversation == null) {
            GroupAvatarPipelineLogger.log(GroupAvatarPipelineReason.SYNC_PERSIST_SKIPPED, conversationId, "conversation_null");
            return false;
        }
        if (!conversation.isMultiUser()) {
            clearAvatarExpiry(conversation);
            persistConversation(safeContext, conversation);
            GroupAvatarPipelineLogger.log(GroupAvatarPipelineReason.SYNC_PERSIST_DONE, conversationId, "non_multi_clear_dirty");
            return true;
        }
        if (TextUtils.isEmpty(conversation.getInterlocutor_user_ids())) {
            GroupAvatarPipelineLogger.log(GroupAvatarPipelineReason.SYNC_PERSIST_SKIPPED, conversationId, "empty_interlocutor_ids");
            return false;
        }
        boolean refreshed = generateIfNeeded(safeContext, conversation, false, true);
        if (!refreshed) {
            GroupAvatarPipelineLogger.log(GroupAvatarPipelineReason.SYNC_PERSIST_SKIPPED, conversationId, "refresh_skipped");
            return false;
        }
        persistConversation(safeContext, conversation);
        GroupAvatarPipelineLogger.log(GroupAvatarPipelineReason.SYNC_PERSIST_DONE, conversationId, "multi_sync_generate");
        return true;
    }

    /**
     * Splits the comma list, skipping empty parts and stopping at 9 ids, so "1,,2,3" gives [1, 2,
     * 3].
     */
    @NonNull
    private static List<String> getInterlocutorIds(@NonNull Conversation conversation) {
        List<String> staging = new ArrayList();
        String rawIds = conversation.getInterlocutor_user_ids();
        if (TextUtils.isEmpty(rawIds)) {
            return staging;
        }
        String[] segments = rawIds.split(",");
        for (String seg : segments) {
            if (!TextUtils.isEmpty(seg)) {
                staging.add(seg);
                if (staging.size() >= 9) {
                    return staging;
                }
            }
        }
        return staging;
    }

    /**
     * An empty URL already counts as stale, so this is true exactly when the local URL is empty,
     * whatever the expiry stamp.
     */
    private static boolean isLocalCompositeMissing(@NonNull Conversation conversation) {
        if (!isAvatarStale(conversation)) {
            return false;
        }
        return TextUtils.isEmpty(conversation.getLocalAvatarUrl());
    }

    private static boolean isAvatarStale(@NonNull Conversation conversation) {
        return conversation.getLocalAvatarUrlExpired() != 0 || TextUtils.isEmpty(conversation.getLocalAvatarUrl());
    }
}
