/*
 * Holds one card message: identifying fields, raw JSON strings, and the parsed beans declared as
 * nested classes below, with fastjson's JSONField mapping several snake_case keys onto camelCase
 * fields. Identity rests on id alone: equals, hashCode and compareTo all read only that field, so
 * bodies with the same id collide in sets and maps and sort by ascending id. getButton,
 * getContent, ButtonBean.getBtnItems and ContentBean.getListBodys return a fresh empty object when
 * their field is null, so readers never get null from them but changes to that object are not
 * kept. clone copies only the top level, so nested beans stay shared.
 */
package com.welbefen.kit.internal.common.bean.im;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable lets the whole body, nested beans included, go through Java serialization;
 * Comparable orders by id; Cloneable is what lets clone call Object.clone without throwing.
 */
public class CardMessageBody implements Serializable, Comparable<CardMessageBody>, Cloneable{
    /**
     * Fixed so serialized bodies still read back after the class changes; changing this number
     * makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1251535075940142689L;

    /**
     * The string forms (metaJson, contentJson, actionsJson, buttonJson, delayUpdateJson) sit
     * beside their bean forms, and nothing in this class converts one into the other, so callers
     * must keep each pair in step.
     */
    private String metaJson;
    private String contentJson;
    private String card_id;
    private String card_type; //卡片类型
    private int id; //消息ID
    private int version;
    /**
     * fastjson reads and writes this field under the key app_url; the same applies to client_id
     * and task_id below.
     */
    @JSONField(name = "app_url")
    private String appUrl;
    private String title;
    private String brief;
    @JSONField(name = "client_id")
    private String clientId;
    private String status;
    @JSONField(name = "task_id")
    private String taskId;

    private int sender_id;//发送者Id
    private int account_user_id;

    private String url;
    private String callback_url; //回调地址
    private String clicked_button_id; //点击的按钮Id
    private ContentBean content;
    private ButtonBean button;
    private JsonContentBean jsonContent;
    private MetaBean metaBean;
    private DelayUpdate delayUpdateBean;

    private String actionsJson;
    private ActionsBean actionsBean;
    private String buttonJson;
    private String delayUpdateJson;

    private PluginContentBean pluginContent;
    private String realContentType;

    /**
     * Starts at -1 rather than 0, so a body whose seq was never set can be told apart from one set
     * to 0.
     */
    private int seq = -1;
    private boolean containFile;
    private boolean containImage;

    @Override
    public boolean equals(Object obj) {
        // Only id is compared: two bodies with id 5 but different titles or contents are equal,
        // and instanceof also lets a subclass instance match.
        return obj instanceof CardMessageBody && id == ((CardMessageBody) obj).getId();
    }

    @Override
    public int hashCode() {
        // Returning id keeps hashCode consistent with equals, which compares nothing else.
        return id;
    }

    public int getAccount_user_id() {
        return account_user_id;
    }

    public void setAccount_user_id(int account_user_id) {
        this.account_user_id = account_user_id;
    }

    public ActionsBean getActionsBean() {
        return actionsBean;
    }

    public void setActionsBean(ActionsBean actionsBean) {
        this.actionsBean = actionsBean;
    }

    public String getActionsJson() {
        return actionsJson;
    }

    public void setActionsJson(String actionsJson) {
        this.actionsJson = actionsJson;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public ButtonBean getButton() {
        // The empty ButtonBean returned here is not stored, so items added to it are lost; call
        // setButton to keep a button.
        if(button == null){
            return new ButtonBean();
        }
        return button;
    }

    public void setButton(ButtonBean button) {
        this.button = button;
    }

    public String getButtonJson() {
        return buttonJson;
    }

    public void setButtonJson(String buttonJson) {
        this.buttonJson = buttonJson;
    }

    public String getCallback_url() {
        return callback_url;
    }

    public void setCallback_url(String callback_url) {
        this.callback_url = callback_url;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getClicked_button_id() {
        return clicked_button_id;
    }

    public void setClicked_button_id(String clicked_button_id) {
        this.clicked_button_id = clicked_button_id;
    }

    public ContentBean getContent() {
        // As with getButton, the placeholder ContentBean is not assigned to the field, and edits
        // made to it are lost.
        if(content == null){
            return new ContentBean();
        }
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public String getContentJson() {
        return contentJson;
    }

    public void setContentJson(String contentJson) {
        this.contentJson = contentJson;
    }

    public DelayUpdate getDelayUpdateBean() {
        return delayUpdateBean;
    }

    public void setDelayUpdateBean(DelayUpdate delayUpdateBean) {
        this.delayUpdateBean = delayUpdateBean;
    }

    public String getDelayUpdateJson() {
        return delayUpdateJson;
    }

    public void setDelayUpdateJson(String delayUpdateJson) {
        this.delayUpdateJson = delayUpdateJson;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public JsonContentBean getJsonContent() {
        return jsonContent;
    }

    public void setJsonContent(JsonContentBean jsonContent) {
        this.jsonContent = jsonContent;
    }

    public MetaBean getMetaBean() {
        return metaBean;
    }

    public void setMetaBean(MetaBean metaBean) {
        this.metaBean = metaBean;
    }

    public String getMetaJson() {
        return metaJson;
    }

    public void setMetaJson(String metaJson) {
        this.metaJson = metaJson;
    }

    public PluginContentBean getPluginContent() {
        return pluginContent;
    }

    public void setPluginContent(PluginContentBean pluginContent) {
        this.pluginContent = pluginContent;
    }

    public String getRealContentType() {
        return realContentType;
    }

    public void setRealContentType(String realContentType) {
        this.realContentType = realContentType;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public boolean isContainFile() {
        return containFile;
    }

    public void setContainFile(boolean containFile) {
        this.containFile = containFile;
    }

    public boolean isContainImage() {
        return containImage;
    }

    public void setContainImage(boolean containImage) {
        this.containImage = containImage;
    }

    @Override
    public CardMessageBody clone() {
        // Object.clone copies fields by reference, so the clone shares content, button,
        // actionsBean and every other nested object with the source.
        CardMessageBody o = null;
        try {
            // The class implements Cloneable, so this call does not throw here and o is set; the
            // catch only prints a trace.
            o = (CardMessageBody) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public int compareTo(@NonNull CardMessageBody another) {
        // A null argument is treated as equal rather than throwing.
        if (another == null) {
            return 0;
        } else if (another.getId() > this.getId()) {
            return -1;
        } else if (another.getId() < this.getId()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Holds a card's list of buttons (key btn_items) plus the one selected in the UI, which has no
     * JSON key of its own.
     */
    public static class ButtonBean implements Serializable{
        @JSONField(name = "btn_items")
        private List<BtnItemsBean> btnItems;
        //选中的按钮
        private BtnItemsBean selectedBtn = null;

        /**
         * One button; action_url, app_url, expire_at, replace_name and is_body map through
         * JSONField, and the other fields use their own names as keys.
         */
        public static class BtnItemsBean implements Serializable{

            @JSONField(name = "action_url")
            private String actionUrl;
            @JSONField(name = "app_url")
            private String appUrl;
            private boolean clicked;
            private String color;
            @JSONField(name = "expire_at")
            private long expireAt;
            private int id;
            private String key;
            private String name;
            private boolean disable;
            private String url;
            @JSONField(name = "replace_name")
            private String replaceName;
            @JSONField(name = "is_body")
            private boolean isBody;
            private boolean hidden;

            public String getActionUrl() {
                return actionUrl;
            }

            public void setActionUrl(String actionUrl) {
                this.actionUrl = actionUrl;
            }

            public String getAppUrl() {
                return appUrl;
            }

            public void setAppUrl(String appUrl) {
                this.appUrl = appUrl;
            }

            public String getColor() {
                return color;
            }

            public void setColor(String color) {
                this.color = color;
            }

            public long getExpireAt() {
                return expireAt;
            }

            public void setExpireAt(long expireAt) {
                this.expireAt = expireAt;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public boolean isDisable() {
                return disable;
            }

            public void setDisable(boolean disable) {
                this.disable = disable;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }


            public String getReplaceName() {
                return replaceName;
            }

            public void setReplaceName(String replaceName) {
                this.replaceName = replaceName;
            }

            public boolean isBody() {
                return isBody;
            }

            public void setBody(boolean isBody) {
                this.isBody = isBody;
            }

            public boolean isClicked() {
                return clicked;
            }

            public void setClicked(boolean clicked) {
                this.clicked = clicked;
            }

            public boolean isHidden() {
                return hidden;
            }

            public void setHidden(boolean hidden) {
                this.hidden = hidden;
            }
        }

        public List<BtnItemsBean> getBtnItems() {
            // The empty list is new on each call and not stored, so adding to it changes nothing;
            // use setBtnItems to keep items.
            if(btnItems == null){
                return new ArrayList<>();
            }
            return btnItems;
        }

        public void setBtnItems(List<BtnItemsBean> btnItems) {
            this.btnItems = btnItems;
        }

        public BtnItemsBean getSelectedBtn() {
            return selectedBtn;
        }

        public void setSelectedBtn(BtnItemsBean selectedBtn) {
            this.selectedBtn = selectedBtn;
        }
    }

    /**
     * Card content: a type plus three body forms read from plain_body, rich_body and list_body.
     */
    public static class ContentBean implements Serializable{
        private String type;
        @JSONField(name = "plain_body")
        private String plainBody;
        @JSONField(name = "rich_body")
        private String richBody;
        @JSONField(name = "list_body")
        private List<ListBodyBean> listBodys;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPlainBody() {
            return plainBody;
        }

        public void setPlainBody(String plain_body) {
            this.plainBody = plain_body;
        }

        public String getRichBody() {
            return richBody;
        }

        public void setRichBody(String richBody) {
            this.richBody = richBody;
        }

        public List<ListBodyBean> getListBodys() {
            // As in getBtnItems, the empty list is not stored, so entries added to it are lost.
            if(listBodys == null){
                return new ArrayList<>();
            }
            return listBodys;
        }

        public void setListBodys(List<ListBodyBean> listBodys) {
            this.listBodys = listBodys;
        }

        /**
         * One title and value pair from the list_body array.
         */
        public static class ListBodyBean implements Serializable{

            private String title;
            private String value;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }

    /**
     * The field is named JsonContent, but its accessors are getJsonContent and setJsonContent, so
     * its bean property is jsonContent.
     */
    public static class JsonContentBean implements Serializable{

        private String type;
        private String JsonContent;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getJsonContent() {
            return JsonContent;
        }

        public void setJsonContent(String jsonContent) {
            JsonContent = jsonContent;
        }
    }

    /**
     * A type string, a content string and a key string, all set only through setters.
     */
    public static class PluginContentBean implements Serializable{
        private String type;
        private String pluginContent;
        private String pluginKey;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPluginContent() {
            return pluginContent;
        }

        public void setPluginContent(String pluginContent) {
            this.pluginContent = pluginContent;
        }

        public String getPluginKey() {
            return pluginKey;
        }

        public void setPluginKey(String pluginKey) {
            this.pluginKey = pluginKey;
        }
    }

    public static class MetaBean implements Serializable{

        /**
         * Defaults to 1 when not set.
         */
        public int size = 1;
    }

    /**
     * Public flags that default to false until set.
     */
    public static class ActionsBean implements Serializable{
        //转发
        public boolean forward;
        //收藏
        public boolean collect;
        //撤回
        public boolean revoke;
        //延期
        public boolean delayed;

    }

    /**
     * A flag paired with a long version, both public and 0 or false by default.
     */
    public static class DelayUpdate implements Serializable{
        public boolean value;
        public long version;
    }
}
