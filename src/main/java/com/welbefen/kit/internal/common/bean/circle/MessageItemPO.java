/*
 * Holds one message's fields and the typed attachment objects built from its JSON. Setters that
 * take Object accept either a fastjson JSONObject, which is mapped into a new PO through
 * mapToBean, or an already built PO, and they ignore null and anything else. updateAttachments
 * resets the attachment list and hands each attachment object to parseAttach. parseAttach routes
 * it by its type field and, for module attachments, by app_type. Because of that routing, app_type
 * and sender_id must be set before updateAttachments runs; otherwise module attachments land in
 * webVO and uploaded files carry sender id 0.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.AbstractPO;

import java.util.ArrayList;

public class MessageItemPO extends AbstractPO {

    private static final long serialVersionUID = -2221991854675714998L;

    private String app_type;

    private ActivityAttachmentPO activityVO;

    private AnnouceAttachmentPO annouceVO;

    private WBQuestionAttachmentPO questionVO;

    private WBVoteAttachmentPO voteVO;

    private WBTaskAttachmentPO taskVO;

    private WBWebAttachmentPO webVO;

    private GraphAttachmentPO graphVO;

    private ArrayList<WBNormalMessageAttachmentPO> attachments;

    /**
     * Catch-all for whatever setAttachments receives that is not an ArrayList, including null; it
     * is only stored and read back through getAttac.
     */
    private Object attac;

    private WBTextBodyPO body;

    private MessageAttributePO bookmarked_by;

    private String conversation_id;

    private String created_at;

    private String formatedUpdateTime;

    private JSONObject from_app;

    private int group_id;

    private int id;

    private boolean direct;

    private MessageAttributePO dis_liked_by;

    private MessageAttributePO liked_by;
    private String replied_to_id;

    private JSONArray replied_to_objects;

    /**
     * Derived, together with repliedToType, from the first entry of replied_to_objects in
     * setReplied_to_objects; it stays 0 unless that setter ran with a non-empty array.
     */
    private int repliedToId;

    private String repliedToType;

    private int sender_id;

    private String shared_message_id;

    private int state;

    private boolean system;

    private boolean deleted;

    private int thread_id;

    private String type;

    /**
     * Starts true, and only setForwardable changes it.
     */
    private boolean forwardable = true;

    /**
     * Needs attachments to be non-null for uploaded files, which updateAttachments ensures by
     * creating the list first. Types other than uploaded_file, mmodule and share_link are dropped
     * silently. Each call replaces the single-valued fields, so a second module attachment of the
     * same kind overwrites the first.
     */
    public void parseAttach(JSONObject attachObj) {

        if ("uploaded_file".equals(attachObj.get("type"))) {

            WBNormalMessageAttachmentPO attachVO = (WBNormalMessageAttachmentPO) new WBNormalMessageAttachmentPO()
                    .mapToBean(attachObj);
            // Copies this message's sender onto the attachment, so sender_id has to be set before
            // parsing; otherwise the attachment gets 0.
            attachVO.setSender_id(this.getSender_id());
            attachments.add(attachVO);

        } else if ("mmodule".equals(attachObj.get("type"))) {

            // For module attachments, the message's app_type picks the target PO rather than the
            // attachment itself; for example, app_type poll fills voteVO.
            if ("mini_task".equals(app_type)) {
                taskVO = (WBTaskAttachmentPO) new WBTaskAttachmentPO().mapToBean(attachObj);
            }
            else if ("event".equals(app_type)) {
                activityVO = (ActivityAttachmentPO) new ActivityAttachmentPO().mapToBean(attachObj);
            }
            else if ("question".equals(app_type)) {
                questionVO = (WBQuestionAttachmentPO) new WBQuestionAttachmentPO().mapToBean(attachObj);
            }
            else if ("poll".equals(app_type)) {
                voteVO = new WBVoteAttachmentPO().mapToBean(attachObj);
            }
            else if ("announcement".equals(app_type)) {
                annouceVO = (AnnouceAttachmentPO) new AnnouceAttachmentPO().mapToBean(attachObj);
            }
            else {
                // Any other app_type, including null, is treated as a web attachment.
                webVO = (WBWebAttachmentPO) new WBWebAttachmentPO().mapToBean(attachObj);
            }

        }
        else if ("share_link".equals(attachObj.get("type"))) {
            graphVO = (GraphAttachmentPO) new GraphAttachmentPO().mapToBean(attachObj);
        }
    }

    public ActivityAttachmentPO getActivityVO() {
        return activityVO;
    }

    public AnnouceAttachmentPO getAnnouceVO() {
        return annouceVO;
    }

    public String getApp_type() {
        return app_type;
    }

    public Object getAttac() {
        return attac;
    }

    public ArrayList<WBNormalMessageAttachmentPO> getAttachments() {
        return attachments;
    }

    public WBTextBodyPO getBody() {
        return body;
    }

    public MessageAttributePO getBookmarked_by() {
        return bookmarked_by;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public MessageAttributePO getDis_liked_by() {
        return dis_liked_by;
    }

    public String getFormatedUpdateTime() {
        return formatedUpdateTime;
    }

    public JSONObject getFrom_app() {
        return from_app;
    }

    public GraphAttachmentPO getGraphVO() {
        return graphVO;
    }

    public int getGroup_id() {
        return group_id;
    }

    public int getId() {
        return id;
    }

    public MessageAttributePO getLiked_by() {
        return liked_by;
    }

    public WBQuestionAttachmentPO getQuestionVO() {
        return questionVO;
    }

    public int getRepliedToId() {
        return repliedToId;
    }

    public String getRepliedToType() {
        return repliedToType;
    }

    public String getReplied_to_id() {
        return replied_to_id;
    }

    public JSONArray getReplied_to_objects() {
        return replied_to_objects;
    }

    public int getSender_id() {
        return sender_id;
    }

    public String getShared_message_id() {
        return shared_message_id;
    }

    public int getState() {
        return state;
    }

    public WBTaskAttachmentPO getTaskVO() {
        return taskVO;
    }

    public int getThread_id() {
        return thread_id;
    }

    public String getType() {
        return type;
    }

    public WBVoteAttachmentPO getVoteVO() {
        return voteVO;
    }

    public WBWebAttachmentPO getWebVO() {
        return webVO;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isDirect() {
        return direct;
    }

    public boolean isForwardable() {
        return forwardable;
    }

    public boolean isSystem() {
        return system;
    }

    /**
     * Follows the same pattern as the other Object setters. A JSONObject is mapped into a fresh
     * PO, an existing PO is stored as is, and null or another type leaves the current value in
     * place.
     */
    public void setActivityVO(Object json) {

        if (json != null && json instanceof JSONObject) {
            this.activityVO = (ActivityAttachmentPO) new ActivityAttachmentPO().mapToBean(json);

        }
        else if (json != null && json instanceof ActivityAttachmentPO) {
            this.activityVO = (ActivityAttachmentPO) json;
        }
    }

    public void setAnnouceVO(Object json) {

        if (json != null && json instanceof JSONObject) {
            this.annouceVO = (AnnouceAttachmentPO) new AnnouceAttachmentPO().mapToBean(json);

        }
        else if (json != null && json instanceof AnnouceAttachmentPO) {
            this.annouceVO = (AnnouceAttachmentPO) json;
        }
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    /**
     * Only an ArrayList goes into attachments, through a raw cast that does not check element
     * types. A fastjson JSONArray implements List but is not an ArrayList, so it lands in attac
     * along with null and other values, and attachments keeps its previous value.
     */
    public void setAttachments(Object attac) {
        if (attac != null && attac instanceof ArrayList) {

            this.attachments = (ArrayList) attac;

        }
        else {
            this.attac = attac;
        }
    }

    public void setBody(Object json) {
        if (json != null && json instanceof JSONObject) {
            this.body = (WBTextBodyPO) new WBTextBodyPO().mapToBean(json);

        }
        else if (json != null && json instanceof WBTextBodyPO) {
            this.body = (WBTextBodyPO) json;
        }
    }

    public void setBookmarked_by(Object json) {
        if (json != null && json instanceof JSONObject) {
            this.bookmarked_by = (MessageAttributePO) new MessageAttributePO().mapToBean(json);

        }
        else if (json != null && json instanceof MessageAttributePO) {
            this.bookmarked_by = (MessageAttributePO) json;
        }
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public void setDis_liked_by(Object json) {
        if (json != null && json instanceof JSONObject) {
            this.dis_liked_by = (MessageAttributePO) new MessageAttributePO().mapToBean(json);

        }
        else if (json != null && json instanceof MessageAttributePO) {
            this.dis_liked_by = (MessageAttributePO) json;
        }

    }

    public void setFormatedUpdateTime(String formatedUpdateTime) {
        this.formatedUpdateTime = formatedUpdateTime;
    }

    public void setForwardable(boolean forwardable) {
        this.forwardable = forwardable;
    }

    public void setFrom_app(JSONObject from_app) {
        this.from_app = from_app;
    }

    public void setGraphVO(Object json) {
        if (json != null && json instanceof JSONObject) {
            this.graphVO = (GraphAttachmentPO) new GraphAttachmentPO().mapToBean(json);

        }
        else if (json != null && json instanceof GraphAttachmentPO) {
            this.graphVO = (GraphAttachmentPO) json;
        }
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLiked_by(Object json) {

        if (json != null && json instanceof JSONObject) {
            this.liked_by = (MessageAttributePO) new MessageAttributePO().mapToBean(json);

        }
        else if (json != null && json instanceof MessageAttributePO) {
            this.liked_by = (MessageAttributePO) json;
        }

    }

    public void setQuestionVO(Object json) {

        if (json != null && json instanceof JSONObject) {
            this.questionVO = (WBQuestionAttachmentPO) new WBQuestionAttachmentPO().mapToBean(json);

        }
        else if (json != null && json instanceof WBQuestionAttachmentPO) {
            this.questionVO = (WBQuestionAttachmentPO) json;
        }
    }

    public void setReplied_to_id(String replied_to_id) {
        this.replied_to_id = replied_to_id;
    }

    /**
     * The argument must be non-null, since size() is called on it. Only the first element is read:
     * for [{"type":"message","id":42}], repliedToType becomes message and repliedToId becomes 42.
     * An empty array leaves both as they were.
     */
    public void setReplied_to_objects(JSONArray replied_to_objects) {
        this.replied_to_objects = replied_to_objects;

        if (replied_to_objects.size() > 0) {
            JSONObject replyToObject = replied_to_objects.getJSONObject(0);
            this.repliedToType = replyToObject.getString("type");
            this.repliedToId = replyToObject.getIntValue("id");
        }

    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public void setShared_message_id(String shared_message_id) {
        this.shared_message_id = shared_message_id;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public void setTaskVO(Object json) {
        if (json != null && json instanceof JSONObject) {
            this.taskVO = (WBTaskAttachmentPO) new WBTaskAttachmentPO().mapToBean(json);

        }
        else if (json != null && json instanceof WBTaskAttachmentPO) {
            this.taskVO = (WBTaskAttachmentPO) json;
        }
    }

    public void setThread_id(int thread_id) {
        this.thread_id = thread_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVoteVO(Object json) {

        if (json != null && json instanceof JSONObject) {
            this.voteVO = new WBVoteAttachmentPO().mapToBean(json);

        }
        else if (json != null && json instanceof WBVoteAttachmentPO) {
            this.voteVO = (WBVoteAttachmentPO) json;
        }
    }

    public void setWebVO(Object json) {

        if (json != null && json instanceof JSONObject) {
            this.webVO = (WBWebAttachmentPO) new WBWebAttachmentPO().mapToBean(json);

        }
        else if (json != null && json instanceof WBWebAttachmentPO) {
            this.webVO = (WBWebAttachmentPO) json;
        }
    }

    /**
     * Null leaves the current list and any module fields untouched. Otherwise the list is replaced
     * by a new empty one before parsing, which discards earlier entries. A JSONObject is parsed
     * alone and a JSONArray element by element; any other type ends with an empty list. Module and
     * share_link fields from earlier calls are not cleared.
     */
    public void updateAttachments(Object attachsObject) {
        if (attachsObject != null) {
            attachments = new ArrayList<>();

            if (attachsObject instanceof JSONObject) {
                parseAttach((JSONObject) attachsObject);
            }
            else if (attachsObject instanceof JSONArray) {
                for (Object attach : (JSONArray) attachsObject) {
                    // Each element is cast to JSONObject, so a non-object element such as a plain
                    // string throws ClassCastException and stops the loop, leaving later elements
                    // unparsed.
                    parseAttach((JSONObject) attach);
                }
            }
        }
    }

}
