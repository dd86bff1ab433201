/*
 * Marks the chat settings dirty, then asks the chat controller to refresh the conversation list
 * using the application context. It returns success every time, so WorkManager never reruns it.
 */
package com.welbefen.kit.internal.im.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welbefen.kit.ui.chat.internal.ChatController;

import unnamed.ChatSettings;

public class ConversationListRefreshWorker extends Worker {
    public ConversationListRefreshWorker(@NonNull Context context,
                                         @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        ChatSettings.getInstance().markDirty();
        ChatController.getInstance().refreshChatList(context);
        return Result.success();
    }
}
