/*
 * Schedules and runs a one-off background job that brings a group conversation's avatar up to date
 * for one user. enqueue packs the conversation and user ids into the job input and queues the job
 * under a name built from that pair. A newer request for the same pair therefore replaces a
 * pending one. doWork reads the ids back and drops invalid ones. It then asks the refresh
 * coordinator whether a sync is needed and, if so, persists the avatar. It queues a conversation
 * list refresh only when that persist returns true, and any exception becomes a retry.
 */
package com.welbefen.kit.internal.im.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welbefen.kit.internal.im.util.GroupAvatarPipelineReason;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.GroupAvatarPipelineLogger;
import unnamed.GroupAvatarRefreshCoordinator;

public class GroupAvatarGenerateWorker extends Worker {

    /**
     * Input-data keys: enqueue writes both and doWork reads both, so they must stay in step.
     */
    private static final String KEY_CONVERSATION_ID = "conversation_id";

    private static final String KEY_CURRENT_USER_ID = "current_user_id";

    public GroupAvatarGenerateWorker(@NonNull Context context,
                                     @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void enqueue(@NonNull Context context,
                               int conversationId,
                               int currentUserId) {
        Data inputData = new Data.Builder()
                .putInt(KEY_CONVERSATION_ID, conversationId)
                .putInt(KEY_CURRENT_USER_ID, currentUserId)
                .build();
        // The tag carries the same id pair as the unique name; for example, cid 12 and uid 7 give
        // group_avatar_generate_tag_12_7.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(GroupAvatarGenerateWorker.class)
                .setInputData(inputData)
                .addTag(buildTag(conversationId, currentUserId))
                .build();
        WorkManager.getInstance(context.getApplicationContext())
                .enqueueUniqueWork(buildUniqueName(conversationId, currentUserId),
                        ExistingWorkPolicy.REPLACE,
                        request);
    }

    @NonNull
    @Override
    public Result doWork() {
        // -1 is the default for a missing key. With the check below, a missing, zero or negative
        // id ends the job as success, not retry, because a rerun would read the same fixed input.
        int conversationId = getInputData().getInt(KEY_CONVERSATION_ID, -1);
        int currentUserId = getInputData().getInt(KEY_CURRENT_USER_ID, -1);
        if (conversationId <= 0 || currentUserId <= 0) {
            MXLog.log("glide", "[GroupAvatarGenerateWorker] invalid input, cid={}, uid={}",
                    conversationId,
                    currentUserId);
            return Result.success();
        }
        try {
            Context context = getApplicationContext();
            if (!needsAvatarUpdate(context, conversationId, currentUserId)) {
                GroupAvatarPipelineLogger.log(GroupAvatarPipelineReason.WORKER_SKIP_NOOP,
                        conversationId,
                        "post_persist_already_satisfied");
                return Result.success();
            }
            GroupAvatarPipelineLogger.log(GroupAvatarPipelineReason.WORKER_RUN_SYNC,
                    conversationId,
                    null);
            // The list refresh is queued only when the persist call reports true.
            if (GroupAvatarRefreshCoordinator.syncPersistAvatar(context,
                    conversationId,
                    currentUserId)) {
                GroupAvatarRefreshCoordinator.enqueueConversationRefresh(context);
            }
            return Result.success();
        } catch (Exception e) {
            MXLog.log("glide",
                    "[GroupAvatarGenerateWorker] error, will retry, cid={}, uid={}",
                    conversationId,
                    currentUserId);
            MXLog.e("mx_app_warning", e);
            return Result.retry();
        }
    }

    private static String buildUniqueName(int conversationId,
                                          int currentUserId) {
        return "group_avatar_generate_" + conversationId + "_" + currentUserId;
    }

    private static String buildTag(int conversationId,
                                   int currentUserId) {
        return "group_avatar_generate_tag_" + conversationId + "_" + currentUserId;
    }

    private static boolean needsAvatarUpdate(@NonNull Context context,
                                             int conversationId,
                                             int currentUserId) {
        return GroupAvatarRefreshCoordinator.needsAvatarSync(context, conversationId, currentUserId);
    }
}
