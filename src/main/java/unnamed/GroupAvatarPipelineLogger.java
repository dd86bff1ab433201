package unnamed;

import com.welbefen.kit.internal.im.util.GroupAvatarPipelineReason;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Logs the decisions of the group avatar pipeline under the image log tag, one line per decision,
 * with the reason's name, the conversation id and an optional detail.
 */
public final class GroupAvatarPipelineLogger {

    private GroupAvatarPipelineLogger() {
    }

    public static void log(GroupAvatarPipelineReason reason, int conversationId, String detail) {
        if (detail == null) {
            MXLog.log(MXLog.IMAGE, "[GroupAvatarPipeline] reason={}, convId={}", reason.name(), conversationId);
        } else {
            MXLog.log(MXLog.IMAGE, "[GroupAvatarPipeline] reason={}, convId={}, detail={}", reason.name(), conversationId, detail);
        }
    }
}
