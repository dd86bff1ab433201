package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.im.Conversation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the members of a multi-user conversation from its comma-separated interlocutor ids,
 * skipping empty segments and repeats.
 */
public final class GroupMemberResolver {

    /** A composite avatar shows at most nine members. */
    private static final int MAX_AVATAR_MEMBERS = 9;

    private GroupMemberResolver() {
    }

    private static Set<String> memberIds(Conversation conversation) {
        Set<String> ids = new LinkedHashSet<>();
        if (conversation == null) {
            return ids;
        }
        String rawIds = conversation.getInterlocutor_user_ids();
        if (TextUtils.isEmpty(rawIds)) {
            return ids;
        }
        for (String seg : rawIds.split(",")) {
            String id = seg.trim();
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    public static int countMembers(Context context, Conversation conversation) {
        return memberIds(conversation).size();
    }

    /** The members whose avatars make up the composite, at most nine, in stored order. */
    public static List<String> listMembers(Context context, Conversation conversation) {
        List<String> members = new ArrayList<>();
        for (String id : memberIds(conversation)) {
            members.add(id);
            if (members.size() >= MAX_AVATAR_MEMBERS) {
                break;
            }
        }
        return members;
    }

    public static boolean isSameMembership(Context context, Conversation snapshot, Conversation conversation) {
        return memberIds(snapshot).equals(memberIds(conversation));
    }
}
