/*
 * Decides which contact actions to offer from the person's permission bit mask, phone and email
 * fields and feature switches, then returns them ordered by each action type's fixed priority.
 * Each call to buildActionList runs the checks again and returns a new list.
 */
package com.welbefen.kit.internal.contact;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.core.MXFeatureEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactActionButtonManager {

    private Context context;
    private WBPersonExtension personExtension;
    private boolean isSelf;
    private boolean actionsEnabled;

    public ContactActionButtonManager(Context context, WBPersonExtension personExtension, boolean isSelf, boolean actionsEnabled) {
        this.context = context;
        this.personExtension = personExtension;
        this.isSelf = isSelf;
        this.actionsEnabled = actionsEnabled;
    }

    /**
     * Every item built here has enabled set to true, and its priority is copied from its
     * ActionType when constructed.
     */
    public static class ActionItem {
        private ActionType actionType;
        private boolean enabled;
        private int priority;

        public ActionItem(ActionType actionType, boolean enabled) {
            this.actionType = actionType;
            this.enabled = enabled;
            this.priority = actionType.getPriority();
        }

        public int getPriority() {
            return priority;
        }

        public ActionType getActionType() {
            return actionType;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Priorities 1 to 5 fix the display order; name holds the Chinese label.
     */
    public enum ActionType {
        SEND_MESSAGE(1, "发消息"),
        CALL(2, "打电话"),
        SEND_EMAIL(3, "写邮件"),
        AUDIO_CALL(4, "语音通话"),
        VIDEO_CALL(5, "视频通话"),;

        private final int priority;
        private final String name;

        ActionType(int priority, String name) {
            this.priority = priority;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public int getPriority() {
            return priority;
        }
    }

    private boolean canSendMessage() {
        if (!actionsEnabled) {
            return false;
        }
        // Bit 0x2 of the permission mask gates messaging, and only when actionsEnabled was passed
        // as true; for example permission 6 (binary 110) has 0x2 set and passes, while 4 (binary
        // 100) fails.
        return (personExtension.getPermission() & 0x2) == 0x2;
    }

    private boolean hasCallPermission() {
        // Calling needs a non-empty cell or work number and then the same 0x2 bit as messaging.
        if (TextUtils.isEmpty(personExtension.getCellvoice1()) && TextUtils.isEmpty(personExtension.getWorkvoice())) {
            return false;
        }
        return (personExtension.getPermission() & 0x2) == 0x2;
    }

    private boolean canSendEmail() {
        // Email needs an address, bit 0x4 of the mask and the mail feature switch, checked in that
        // order.
        if (TextUtils.isEmpty(personExtension.getEmail()))
            return false;
        int person_permission = personExtension.getPermission();
        if ((person_permission & 0x4) != 0x4)
            return false;
        return MXFeatureEngine.getInstance(context).isMailEnable();
    }

    private boolean isVideoChatAvailable() {
        return MXFeatureEngine.getInstance(context).isVideoChatEnable();
    }

    /**
     * Builds the available actions for the contact, sorted by priority.
     */
    public List<ActionItem> buildActionList() {
        List<ActionItem> actions = new ArrayList<>();

        if (canSendMessage()) {
            actions.add(new ActionItem(ActionType.SEND_MESSAGE, true));
        }
        if (hasCallPermission()) {
            actions.add(new ActionItem(ActionType.CALL, true));
        }
        if (canSendEmail()) {
            actions.add(new ActionItem(ActionType.SEND_EMAIL, true));
        }
        // The single video chat switch adds both the audio and the video entry together.
        if (isVideoChatAvailable()) {
            actions.add(new ActionItem(ActionType.AUDIO_CALL, true));
            actions.add(new ActionItem(ActionType.VIDEO_CALL, true));
        }

        // Sorted ascending by priority, so email (3) precedes audio call (4) regardless of
        // insertion order; each type is added at most once, so ties cannot occur.
        Collections.sort(actions, (left, right) -> compareActions(left, right));
        return actions;
    }

    private static int compareActions(ActionItem left, ActionItem right) {
        int leftPriority = left.getPriority();
        int rightPriority = right.getPriority();
        return Integer.compare(leftPriority, rightPriority);
    }
}
