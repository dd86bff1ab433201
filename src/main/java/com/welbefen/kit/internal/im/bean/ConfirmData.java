/*
 * Serializable holder for one forward or share confirmation: the target users, names, avatars and
 * conversation ids, the source conversation id, and flags for combined, item-by-item, shared and
 * multi-select sends. Every field is public and mutable, and every flag starts false.
 */
package com.welbefen.kit.internal.im.bean;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.io.Serializable;
import java.util.List;

public final class ConfirmData implements Serializable {

    /**
     * A fixed serial version lets stored or passed instances still deserialize after compatible
     * field changes.
     */
    private static final long serialVersionUID = -3451088578099520349L;

    public String userIds[];

    public int fromCid;

    public List<String> name;

    public List<String> avatar;

    public List<Integer> toCid;

    public boolean isCombine = false;

    public boolean isShare = false;// 是否为分享消息

    public boolean isItemByItem = false;// 是否为逐条转发

    public String combineJson;

    public String subtitle;// 分享消息副标题

    public ConversationMessage msg;// 分享消息图文消息体

    public String msgIds;// 图文消息ID集合

    public String leaveMessage; // 留言消息

    public boolean isMultiSelectConversationMode = false;// 是否来自多选会话模式

    public boolean containsGraphMessage = false;// 多选中是否包含云图文消息

    public boolean containGuiseMessage = false;// 多选中是否包含保密消息
}
