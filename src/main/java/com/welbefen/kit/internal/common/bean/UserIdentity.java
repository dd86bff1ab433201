/*
 * Holds identity, department, network and domain fields plus group lists and a domain map. Most
 * members only store and return values. addDomain fills domainMap keyed by the domain id as text.
 * getAvatar_url turns the stored path into a full address using the server host from MXKit's
 * configuration. getCurrentGroup checks joined_groups before fetching the group from
 * MXCacheManager's cache. The collections start empty, but their setters store whatever reference
 * they receive.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserIdentity implements Serializable {
    /**
     * A fixed serialVersionUID, so serialized instances stay readable across builds while the
     * field layout remains compatible.
     */
    private static final long serialVersionUID = -6183012015959670949L;
    private int id;
    private boolean admin;
    private String title;
    private String type;
    private String ornament_url;
    private int dept_id;
    private String dept_name;
    private String name;
    private String nick_name;
    private String mobile;
    // 移动电话区号
    private String area_code;
    private String avatar_url;
    private String dept_code;
    private String dept_ref_id;
    private boolean home_user;
    private int following_feed_unseen_count;
    /**
     * All three lists start empty, but the setters store the given reference as it is. A caller's
     * later changes therefore show through, and null is possible.
     */
    private List<UserGroupCategory> displayGroupCategories = new ArrayList<UserGroupCategory>();

    private List<String> displayGroups = new ArrayList<String>();

    /**
     * Holds group ids as text. getCurrentGroup looks up String.valueOf(groupId), so an id must be
     * stored in plain decimal form, for example '42' rather than '042'.
     */
    private List<String> joined_groups = new ArrayList<String>();
    private int network_id;

    private String network_name;

    private String network_unique_name;

    private boolean external_network;

    // 默认拥抱域Id
    private int default_domain_id;

    private String workcircle_background_url;

    /**
     * Package-private and initialised to an empty list. This class defines no accessor for it.
     */
    List<ConversationMenuInfo> conversationMenuInfoList = new ArrayList<>();

    /**
     * 多域登录 该字段存储当前人员所在的域
     */
    private Map<String ,Domain> domainMap = new HashMap<>();

    /**
     * A null domain is ignored. A domain whose id is already present replaces the earlier entry,
     * because the key is String.valueOf(getId()).
     */
    public void addDomain(Domain domain) {
        if (domain == null) {
            return;
        }
        // domainMap must not be null here, so setDomainMap(null) would make this put throw.
        domainMap.put(String.valueOf(domain.getId()),domain);
    }

    public String getArea_code() {
        return area_code;
    }

    /**
     * Returns null for a null or empty stored path. Otherwise it prepends the server host, adding
     * File.separator only when the path lacks a leading one. With host H, '/a.png' gives 'H/a.png'
     * and 'a.png' gives 'H' + File.separator + 'a.png', so the separator never appears twice.
     */
    public String getAvatar_url() {
        if (avatar_url != null && !"".equals(avatar_url)) {
            if (avatar_url.startsWith(File.separator)) {
                // Reads the host from the MXKit singleton on each call, so the result follows the
                // current configuration rather than a value captured when the path was set.
                return MXKit.getInstance().getKitConfiguration().getServerHost() + this.avatar_url;
            } else {
                return MXKit.getInstance().getKitConfiguration().getServerHost() + File.separator
                        + this.avatar_url;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the raw stored path without the host. Passing getAvatar_url's result to
     * setAvatar_url would add the host a second time on the next read.
     */
    public String getAvatar_urlForDB() {
        return avatar_url;
    }

    /**
     * Returns null when joined_groups is null or empty or does not contain the id. Only for member
     * groups does it ask MXCacheManager's cached groups for the entry under the id text.
     */
    public GroupPO getCurrentGroup(int groupId) {
        if (joined_groups == null || joined_groups.isEmpty()) {
            return null;
        }
        if (joined_groups.contains(String.valueOf(groupId))) {
            return MXCacheManager.getInstance().cachedGroups()
                    .get(String.valueOf(groupId));
        } else {
            return null;
        }
    }

    public int getDefault_domain_id() {
        return default_domain_id;
    }

    public String getDept_code() {
        return dept_code;
    }

    public int getDept_id() {
        return dept_id;
    }

    public String getDept_name() {
        return dept_name;
    }

    public String getDept_ref_id() {
        return dept_ref_id;
    }

    public List<UserGroupCategory> getDisplayGroupCategories() {
        return displayGroupCategories;
    }

    public List<String> getDisplayGroups() {
        return displayGroups;
    }

    public Map<String, Domain> getDomainMap() {
        return domainMap;
    }

    public int getFollowing_feed_unseen_count() {
        return following_feed_unseen_count;
    }

    public int getId() {
        return id;
    }

    public List<String> getJoined_groups() {
        return joined_groups;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public int getNetwork_id() {
        return network_id;
    }

    public String getNetwork_name() {
        return network_name;
    }

    public String getNetwork_unique_name() {
        return network_unique_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getOrnament_url() {
        return ornament_url;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getWorkcircle_background_url() {
        return workcircle_background_url;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isExternal_network() {
        return external_network;
    }

    public boolean isHome_user() {
        return home_user;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setDefault_domain_id(int default_domain_id) {
        this.default_domain_id = default_domain_id;
    }

    public void setDept_code(String dept_code) {
        this.dept_code = dept_code;
    }

    public void setDept_id(int dept_id) {
        this.dept_id = dept_id;
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    public void setDept_ref_id(String dept_ref_id) {
        this.dept_ref_id = dept_ref_id;
    }

    public void setDisplayGroupCategories(List<UserGroupCategory> displayGroupCategories) {
        this.displayGroupCategories = displayGroupCategories;
    }

    public void setDisplayGroups(List<String> displayGroups) {
        this.displayGroups = displayGroups;
    }

    /**
     * Replaces the map as a whole. Later addDomain calls write into the map passed here.
     */
    public void setDomainMap(Map<String, Domain> domainMap) {
        this.domainMap = domainMap;
    }

    public void setExternal_network(boolean external_network) {
        this.external_network = external_network;
    }

    public void setFollowing_feed_unseen_count(int following_feed_unseen_count) {
        this.following_feed_unseen_count = following_feed_unseen_count;
    }

    public void setHome_user(boolean home_user) {
        this.home_user = home_user;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Stores the list reference. getCurrentGroup reads it on each call, so later changes to that
     * list change its answers.
     */
    public void setJoined_groups(List<String> joined_groups) {
        this.joined_groups = joined_groups;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetwork_id(int network_id) {
        this.network_id = network_id;
    }

    public void setNetwork_name(String network_name) {
        this.network_name = network_name;
    }

    public void setNetwork_unique_name(String network_unique_name) {
        this.network_unique_name = network_unique_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setOrnament_url(String ornament_url) {
        this.ornament_url = ornament_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWorkcircle_background_url(String workcircle_background_url) {
        this.workcircle_background_url = workcircle_background_url;
    }
}
