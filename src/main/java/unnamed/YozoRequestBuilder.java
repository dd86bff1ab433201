package unnamed;

import com.alibaba.fastjson.JSONObject;

/**
 * Builds the body that sends a Yozo cloud file into a chat: the file, and the target, a group
 * conversation or a single user.
 */
class YozoRequestBuilder {
    private final int conversationId;
    private final boolean multiUser;
    private final String fileId;
    private final String userId;

    YozoRequestBuilder(int conversationId, boolean multiUser, String fileId, String userId) {
        this.conversationId = conversationId;
        this.multiUser = multiUser;
        this.fileId = fileId;
        this.userId = userId;
    }

    String build() {
        JSONObject object = new JSONObject();
        object.put("fileId", fileId);
        if (multiUser) {
            object.put("conversationId", conversationId);
        } else {
            object.put("userId", userId);
        }
        return object.toJSONString();
    }
}
