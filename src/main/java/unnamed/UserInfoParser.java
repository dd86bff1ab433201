/*
 * Converts fastjson objects from user-info responses into the app's beans. parseUserIdentity is
 * the main path: it fills a UserIdentity, preloads the avatar and background images, and hands
 * joined_groups to parseJoinedGroups, which splits plain groups from category entries and caches
 * every parsed group. It then adds each joined domain and saves the working state only when the
 * parsed id matches the current user. The other public methods each map one object to a bean and
 * return null for null input, and three of them read an ocu_info object.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.MXWorkingStateBean;
import com.welbefen.kit.internal.common.bean.MenuInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserGroupCategory;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserInfoParser {
    /**
     * Fills the given Domain in place, and a null object leaves it untouched. Missing int or
     * boolean keys become 0 or false through getIntValue and getBooleanValue, while missing
     * strings stay null.
     */
    private void parseDomain(Domain domain, JSONObject obj) {
        if (obj == null)
            return;
        domain.setCan_exit(obj.getBooleanValue("can_exit"));
        domain.setCreated_at(obj.getString("created_at"));
        domain.setCustom_number(obj.getString("custom_number"));
        domain.setDescription(obj.getString("description"));
        domain.setDomain_type(obj.getString("domain_type"));
        domain.setId(obj.getIntValue("id"));
        domain.setName(obj.getString("name"));
        domain.setNetwork_id(obj.getIntValue("network_id"));
        domain.setParent_id(obj.getIntValue("parent_id"));
        domain.setPhoto_url(obj.getString("photo_url"));
        domain.setSerial_number(obj.getString("002001001"));
        domain.setUpdated_at(obj.getString("updated_at"));
    }

    /**
     * Fills a GroupPO in place. has_joined is set to "true" whatever the JSON says, and both
     * callers pass entries taken from the user's joined_groups array.
     */
    private void parseGroup(GroupPO g, JSONObject obj) {
        if (obj == null)
            return;
        g.setId(obj.getIntValue("id"));
        g.setName(obj.getString("name"));
        g.setPublic(obj.getBooleanValue("public"));
        g.setUpdates_count(obj.getIntValue("updates_count"));
        g.setMembers_count(obj.getIntValue("members_count"));
        g.setApi_url(obj.getString("api_url"));
        g.setAvatar_url(obj.getString("avatar_url"));
        g.setWeb_url(obj.getString("web_url"));
        g.setAdmin(obj.getBooleanValue("admin"));
        g.setType(obj.getString("type"));
        g.setMain(obj.getBooleanValue("main"));
        g.setHas_joined("true");
        g.setFree_leave(obj.getBooleanValue("free_leave"));
        g.setGroup_type(obj.getString("group_type"));

        g.setLimit_post(obj.getBooleanValue("limit_post"));
        // getBoolean yields a Boolean that is null when the key is absent, unlike the primitive
        // false for limit_post.
        g.setLimit_post_reply(obj.getBoolean("limit_post_reply"));
        JSONArray can_post_user_ids_array = obj.getJSONArray("can_post_user_ids");
        List<String> can_post_user_ids = new ArrayList<>();
        // Each id is stored in its toString form, so a numeric 42 becomes "42".
        for (int i = 0; i < can_post_user_ids_array.size(); i++) {
            can_post_user_ids.add(can_post_user_ids_array.get(i).toString());
        }
        g.setCan_post_user_ids(can_post_user_ids);

        // getInteger gives null, not 0, when display_order is missing.
        g.setDisplay_order(obj.getInteger("display_order"));
    }

    /**
     * Parses a category's nested groups, stamps each with the category id, caches them in one
     * batch and stores only their ids as strings on the category. A null array leaves the
     * category's groups unset, and parseJoinedGroups checks for that.
     */
    private void parseCategoryGroups(UserGroupCategory category, JSONArray obj) {
        if (obj == null)
            return;
        List<String> current_groups = new ArrayList<>();

        ArrayList<GroupPO> groupPOs = new ArrayList<>();

        Iterator<Object> iterator = obj.iterator();

        while (iterator.hasNext()) {
            // Every element must be a JSON object, because any other value makes this cast throw
            // ClassCastException.
            JSONObject group_item = (JSONObject) iterator.next();
            GroupPO g = new GroupPO();
            parseGroup(g, group_item);
            g.setCategory_id(category.getId());
            groupPOs.add(g);

            current_groups.add(String.valueOf(g.getId()));
        }

        // This cache call is made once per category, apart from the plain-group batch in
        // parseJoinedGroups.
        MXCacheManager.getInstance().cacheGroupList(groupPOs);

        category.setGroups(current_groups);
    }

    /**
     * Appends one Domain per element in array order, and a null array adds nothing.
     */
    private void parseDomains(UserIdentity u, JSONArray obj) {
        if (obj == null)
            return;

        Iterator<Object> iterator = obj.iterator();
        while (iterator.hasNext()) {
            JSONObject domain_item = (JSONObject) iterator.next();
            Domain domain = new Domain();
            parseDomain(domain, domain_item);
            u.addDomain(domain);
        }
    }

    /**
     * Entries of type "category" become UserGroupCategory objects with nested groups, and all
     * others become plain display groups. joined_groups gets category group ids as each category
     * is met, and plain ids are added after the loop. For example, entries [plain 9, category with
     * 5 and 6] give display groups ["9"] and joined groups ["5", "6", "9"].
     */
    private void parseJoinedGroups(UserIdentity u, JSONArray obj) {
        // A null array returns before any setter runs, which leaves the identity's group lists
        // unset rather than empty.
        if (obj == null)
            return;
        List<String> joined_groups = new ArrayList<String>();

        List<UserGroupCategory> categories = new ArrayList<>();
        List<String> display_groups = new ArrayList<String>();

        List<GroupPO> all_groups = new ArrayList<>();

        Iterator<Object> iterator = obj.iterator();

        while (iterator.hasNext()) {
            JSONObject joined_group = (JSONObject) iterator.next();
            String type = joined_group.getString("type");
            // null and empty types already fail the equals check, so only an exact "category"
            // reaches the else branch.
            if (type == null || "".equals(type) || !"category".equals(type)) {
                GroupPO g = new GroupPO();
                parseGroup(g, joined_group);
                all_groups.add(g);
                display_groups.add(String.valueOf(g.getId()));
            } else {
                UserGroupCategory category = new UserGroupCategory();
                category.setId(joined_group.getIntValue("id"));
                category.setName(joined_group.getString("name"));
                category.setCategory_type(joined_group.getIntValue("category_type"));
                category.setOrder_number(joined_group.getIntValue("order_number"));
                category.setLimit_size(joined_group.getIntValue("limit_size"));
                category.setType(type);
                parseCategoryGroups(category, joined_group.getJSONArray("groups"));
                categories.add(category);
                if (category.getGroups() != null && !category.getGroups().isEmpty()) {
                    joined_groups.addAll(category.getGroups());
                }
            }
        }

        // Plain groups are cached as one batch after the loop, and the call runs even when the
        // list is empty.
        MXCacheManager.getInstance().cacheGroupList(all_groups);

        u.setDisplayGroupCategories(categories);
        u.setDisplayGroups(display_groups);
        if (!display_groups.isEmpty()) {
            joined_groups.addAll(display_groups);
        }

        u.setJoined_groups(joined_groups);
    }

    /**
     * Builds a MenuInfo whose order comes from display_order. When ocu_info is present, only the
     * parsed ocu id is kept, as a string.
     */
    public MenuInfo parseMenuInfo(JSONObject object) {
        if (object == null)
            return null;

        MenuInfo menuInfo = new MenuInfo();
        menuInfo.setId(object.getIntValue("id"));
        menuInfo.setName(object.getString("name"));
        menuInfo.setOrder(object.getIntValue("display_order"));
        menuInfo.setIdentifier(object.getString("identifier"));
        JSONObject ocuObject = object.getJSONObject("ocu_info");
        if (ocuObject != null) {
            ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
            ocuInfo.construct(ocuObject);
            menuInfo.setOcuId(String.valueOf(ocuInfo.getId()));
        }
        return menuInfo;
    }

    public UserIdentity parseUserIdentity(Context context, JSONObject obj) {
        if (obj == null)
            return null;
        UserIdentity u = new UserIdentity();
        u.setId(obj.getIntValue("id"));
        u.setName(obj.getString("name"));
        u.setNetwork_id(obj.getIntValue("network_id"));
        u.setNetwork_name(obj.getString("network_name"));
        u.setNetwork_unique_name(obj.getString("network_unique_name"));
        u.setExternal_network(obj.getBooleanValue("external_network"));
        u.setAvatar_url(obj.getString("avatar_url"));
        u.setOrnament_url(obj.getString("ornament_url"));
        // 预加载自己的头像
        StringBuilder builer = new StringBuilder();
        String url = u.getAvatar_url();

        // The preload URL is the avatar URL, then "?name=", then the name, so "a.png" and "u1"
        // give "a.png?name=u1" before MXUrlUtils resolves it. A null avatar or name appends the
        // text "null".
        builer.append(url);
        builer.append("?");
        builer.append("name=");
        builer.append(u.getName());
        String preavatarUrl = builer.toString();
        ImageLoader.getInstance().preloadImage(context, MXUrlUtils.resolveUrl(preavatarUrl));
        // 预加载自己的头像完毕
        u.setAdmin(obj.getBooleanValue("admin"));
        u.setType(obj.getString("type"));
        JSONArray joined_groups = obj.getJSONArray("joined_groups");
        parseJoinedGroups(u, joined_groups);
        u.setHome_user(obj.getBooleanValue("home_user"));
        u.setFollowing_feed_unseen_count(obj.getIntValue("following_feed_unseen_count"));
        u.setDept_id(obj.getIntValue("dept_id"));
        u.setDept_code(obj.getString("dept_code"));
        u.setDept_name(obj.getString("dept_name"));
        u.setTitle(obj.getString("title"));
        u.setArea_code(obj.getString("area_code"));
        // dept_ref_id is set only when the key exists, so an absent key keeps the bean's default.
        if (obj.containsKey("dept_ref_id")) {
            u.setDept_ref_id(obj.getString("dept_ref_id"));
        }
        u.setMobile(obj.getString("cellvoice1"));
        u.setNick_name(obj.getString("nickname"));
        u.setDefault_domain_id(obj.getIntValue("default_domain_id"));

        // The background is stored and preloaded only when the key is present.
        if (obj.containsKey("workcircle_background_url")) {
            u.setWorkcircle_background_url(obj.getString("workcircle_background_url"));

            String avatarUrl = MXUrlUtils.resolveUrl(u.getWorkcircle_background_url());
            ImageLoader.getInstance().preloadImage(context, avatarUrl);
        }
        JSONArray joined_domains = obj.getJSONArray("joined_domains");
        parseDomains(u, joined_domains);

        // The working state is saved only when this identity is the logged-in user and user_state
        // is a non-null object. In every other case this method does not touch it.
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        if (user != null && user.getId() == u.getId()) {
            if (obj.containsKey("user_state") && obj.getJSONObject("user_state") != null) {
                MXWorkingStateBean workingState = obj.getObject("user_state", MXWorkingStateBean.class);
                WorkingStateManager.getInstance().saveWorkingState(workingState);
            }
        }

        return u;
    }


    /**
     * Returns null both for a null object and for one without an ocu_info object.
     */
    public ConversationOcuInfo parseOcuInfo(JSONObject obj) {
        if (obj == null)
            return null;

        ConversationOcuInfo ocuInfo = null;

        JSONObject ocuObject = obj.getJSONObject("ocu_info");
        if (ocuObject != null) {
            ocuInfo = new ConversationOcuInfo();
            ocuInfo.construct(ocuObject);
        }
        return ocuInfo;
    }

    /**
     * Like parseMenuInfo, this keeps only the ocu id as a string, not the ConversationOcuInfo
     * itself.
     */
    public ConversationMenuInfo parseConversationMenuInfo(JSONObject obj) {
        if (obj == null)
            return null;
        ConversationMenuInfo conversation = new ConversationMenuInfo();
        conversation.setId(obj.getIntValue("id"));
        conversation.setName(obj.getString("name"));
        conversation.setAvatar_url(obj.getString("avatar_url"));
        conversation.setFollowed_by_current(obj.getBooleanValue("followed_by_current"));
        conversation.setType(obj.getString("type"));
        JSONObject ocuObject = obj.getJSONObject("ocu_info");
        if (ocuObject != null) {
            ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
            ocuInfo.construct(ocuObject);
            conversation.setOcuId(String.valueOf(ocuInfo.getId()));
        }
        return conversation;
    }

    /**
     * Builds a short person record from id, avatar, name and cellvoice1, with the role code fixed
     * at 3.
     */
    public WBPersonPO parsePerson(JSONObject obj) {
        if (obj == null)
            return null;
        WBPersonPO po = new WBPersonPO();
        po.setRole_code(3);
        po.setId(obj.getIntValue("id"));
        po.setAvatar_url(obj.getString("avatar_url"));
        po.setName(obj.getString("name"));
        po.setCellvoice1(obj.getString("cellvoice1"));
        return po;
    }

    /**
     * 解析UserAccount信息
     */
    public UserAccount parseUserAccount(JSONObject obj) {
        // Missing account_id or push_client_id become 0, while missing string fields stay null.
        if (obj == null)
            return null;

        UserAccount userAccount = new UserAccount();
        userAccount.setAccount_id(obj.getIntValue("account_id"));
        userAccount.setEmail(obj.getString("email"));
        userAccount.setLogin_name(obj.getString("login_name"));
        userAccount.setFeedback_channel(obj.getString("feedback_channel"));
        userAccount.setPush_client_id(obj.getIntValue("push_client_id"));
        userAccount.setPush_channel_id(obj.getString("push_channel_id"));
        return userAccount;
    }
}
