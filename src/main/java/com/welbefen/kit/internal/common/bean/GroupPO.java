/*
 * Carries one group as received from the server, with field names that copy snake_case JSON keys,
 * plus its network, statistics, admin flag and posting restrictions. setNetwork and setStats take
 * a plain Object, so a caller can hand them either a fastjson JSONObject, which is turned into the
 * bean through mapToBean, or a ready bean; any other value leaves the field untouched. The public
 * state lives in two booleans that only setPublic writes together. compareTo gives the list order:
 * higher display_order first, then lower id.
 */
package com.welbefen.kit.internal.common.bean;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GroupPO extends AbstractPO implements Comparable<GroupPO> {

    private static final long serialVersionUID = 6823011780710338336L;

    private String api_url;
    private String avatar_url;
    private int category_id;
    private String created_at;
    private String description;
    private int display_order;
    private String full_name;
    private int id;
    private int members_count;
    private String name;
    private String type;
    private int updates_count;
    private String web_url;
    private WBNetworkPO network;
    private GroupStatusPO stats;
    private boolean admin;
    private boolean public_group;
    private boolean main;
    private String group_type;
    private String has_joined;
    private String has_joined_by;
    /**
     * Defaults to true, so the name stays shown unless setShowGroupName(false) is called.
     */
    private boolean showGroupName = true;//是否显示群名信息
    /**
     * Starts as an empty list rather than null, but setCan_post_user_ids stores whatever it gets,
     * including null. getCan_post_user_ids hands out this same list, so changes a caller makes to
     * it show up in this group.
     */
    private List<String> can_post_user_ids = new ArrayList<>();
    private String url;
    /**
     * Read by isPublic and written only by setPublic; setPublic_group changes public_group alone,
     * so the two flags can disagree, e.g. after setPublic_group(true) on a new object isPublic()
     * still returns false.
     */
    private boolean public_flag;

    /**
     * 群组发信受限是否开启（默认false不受限，true受限）
     */
    private boolean limit_post;
    /**
     * 群组回复受限是否开启（默认false不受限，true受限）
     */
    private boolean limit_post_reply;
    /**
     * 退群限制是否开启（true可以退，false不可以退）
     */
    private boolean free_leave;


    public String getApi_url() {
        return api_url;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public List<String> getCan_post_user_ids() {
        return can_post_user_ids;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDescription() {
        return description;
    }

    public int getDisplay_order() {
        return display_order;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getGroup_type() {
        return group_type;
    }

    public String getHas_joined() {
        return has_joined;
    }

    public String getHas_joined_by() {
        return has_joined_by;
    }

    public int getId() {
        return id;
    }

    public int getMembers_count() {
        return members_count;
    }

    public String getName() {
        return name;
    }

    public WBNetworkPO getNetwork() {
        return network;
    }

    public GroupStatusPO getStats() {
        return stats;
    }

    public String getType() {
        return type;
    }

    public int getUpdates_count() {
        return updates_count;
    }

    public String getUrl() {
        return url;
    }

    public String getWeb_url() {
        return web_url;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isLimit_post() {
        return limit_post;
    }

    public boolean isFree_leave() {
        return free_leave;
    }

    public boolean isLimit_post_reply() {
        return limit_post_reply;
    }

    public boolean isMain() {
        return main;
    }

    public boolean isPublic() {
        return public_flag;
    }

    public boolean isPublic_group() {
        return public_group;
    }

    public boolean isShowGroupName() {
        return showGroupName;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setCan_post_user_ids(List<String> can_post_user_ids) {
        this.can_post_user_ids = can_post_user_ids;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setLimit_post(boolean limit_post) {
        this.limit_post = limit_post;
    }

    public void setFree_leave(boolean free_leave) {
        this.free_leave = free_leave;
    }

    public void setLimit_post_reply(boolean limit_post_reply) {
        this.limit_post_reply = limit_post_reply;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplay_order(int display_order) {
        this.display_order = display_order;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setGroup_type(String group_type) {
        this.group_type = group_type;
    }

    public void setHas_joined(String has_joined) {
        this.has_joined = has_joined;
    }

    public void setHas_joined_by(String has_joined_by) {
        this.has_joined_by = has_joined_by;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public void setMembers_count(int members_count) {
        this.members_count = members_count;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A JSONObject is mapped onto a fresh WBNetworkPO via mapToBean and the result cast back; a
     * WBNetworkPO is stored as given; null or any other type is ignored, so the previous network
     * stays.
     */
    public void setNetwork(Object object) {

        if (object != null && object instanceof JSONObject) {
            this.network = (WBNetworkPO) new WBNetworkPO().mapToBean(object);
        } else if (object != null && object instanceof WBNetworkPO) {
            this.network = (WBNetworkPO) object;
        }

    }

    /**
     * Writes both public_flag and public_group, so isPublic() and isPublic_group() agree
     * afterwards.
     */
    public void setPublic(boolean public_group) {
        this.public_flag = public_group;
        this.public_group = public_group;
    }

    public void setPublic_group(boolean public_group) {
        this.public_group = public_group;
    }

    public void setShowGroupName(boolean showGroupName) {
        this.showGroupName = showGroupName;
    }

    /**
     * Same conversion as setNetwork: a JSONObject is mapped into a new GroupStatusPO, an existing
     * GroupStatusPO is kept as given, and anything else, null included, leaves stats unchanged.
     */
    public void setStats(Object object) {
        if (object != null && object instanceof JSONObject) {
            this.stats = (GroupStatusPO) new GroupStatusPO().mapToBean(object);
        } else if (object != null && object instanceof GroupStatusPO) {
            this.stats = (GroupStatusPO) object;
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdates_count(int updates_count) {
        this.updates_count = updates_count;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    /**
     * Sorts descending by display_order and breaks ties ascending by id. Orders 5 and 3 give 3 - 5
     * = -2, so the order-5 group comes first; with equal orders, ids 10 and 4 give 10 - 4 = 6, so
     * id 4 comes first.
     */
    @Override
    public int compareTo(GroupPO groupPO) {
        return getDisplay_order() == groupPO.getDisplay_order() ? getId() - groupPO.getId() : groupPO
                .getDisplay_order() - getDisplay_order();
    }
}
