package unnamed;

import com.alibaba.fastjson.JSONObject;

/**
 * Builds the body that sends an mdocs cloud file into a chat: the file and its data type, and
 * the target, a group conversation (by id and name) or a single user.
 */
class MdocsRequestBuilder {
    private final int conversationId;
    private final String conversationName;
    private final boolean multiUser;
    private final int dataType;
    private final String fileId;
    private final String userId;

    MdocsRequestBuilder(int conversationId, String conversationName, boolean multiUser, int dataType,
                        String fileId, String userId) {
        this.conversationId = conversationId;
        this.conversationName = conversationName;
        this.multiUser = multiUser;
        this.dataType = dataType;
        this.fileId = fileId;
        this.userId = userId;
    }

    String build() {
        JSONObject object = new JSONObject();
        object.put("fileId", fileId);
        object.put("dataType", dataType);
        if (multiUser) {
            object.put("conversationId", conversationId);
            object.put("conversationName", conversationName);
        } else {
            object.put("userId", userId);
        }
        return object.toJSONString();
    }
}
