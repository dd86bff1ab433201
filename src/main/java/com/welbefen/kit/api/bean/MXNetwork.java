/*
 * A serializable record of one network entry: numeric id, display and unique names, an unread chat
 * count, and two boolean flags. Its only methods are plain accessors.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

public class MXNetwork implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * changes to the field list. Changing this number makes those stored streams fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 2800375849960850295L;
    private boolean           external;
    private int               id;
    private String            name;
    private String            uniqueName;
    private int               chatUnread;
    private boolean           circleMark;

    public int getChatUnread() {

        return chatUnread;
    }

    public int getId() {

        return id;
    }

    public String getName() {

        return name;
    }

    public String getUniqueName() {

        return uniqueName;
    }

    public boolean isCircleMark() {

        return circleMark;
    }

    public boolean isExternal() {

        return external;
    }

    public void setChatUnread(int chatUnread) {

        this.chatUnread = chatUnread;
    }

    public void setCircleMark(boolean circleMark) {

        this.circleMark = circleMark;
    }

    public void setExternal(boolean external) {

        this.external = external;
    }

    public void setId(int id) {

        this.id = id;
    }

    public void setName(String name) {

        this.name = name;
    }

    public void setUniqueName(String uniqueName) {

        this.uniqueName = uniqueName;
    }
}
