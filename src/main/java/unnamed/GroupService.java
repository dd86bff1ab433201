/*
 * Wraps the group REST calls. Each method fills a RequestBuilder2 with an HTTP method, a URL from
 * MXInterface and form params. It then attaches the caller's WBViewCallBack to a new ApiCallback
 * with setViewCallBack and runs the request through a RequestExecutor. Each ApiCallback's success
 * turns the raw reply into a GroupPO, a list of them, a GroupMember or the raw object, and hands
 * it to mCallBack; failures are passed on unchanged. renameGroup and createGroup also update the
 * cached group and the current user in MXCacheManager. When member ids are given, createGroup
 * chains into addMembers, so the caller receives the addMembers result.
 */
package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.GroupMember;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupService {

    /**
     * Sends a DELETE with the group id and user id in the URL and an empty param list; the group
     * in the reply is returned as a GroupPO.
     */
    public void deleteGroupMember(int groupId, int userId, WBViewCallBack wbViewCallBack) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.DELETE);
        requestBuilder.setUrl(MXInterface.DELETE_GROUP_MEMBER.insertParam(groupId, userId));
        requestBuilder.setHeaders(null);
        requestBuilder.setBody(null);
        requestBuilder.setParams(params);

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object obj) {
                // The reply must be a HashMap whose "meta" is a JSONObject holding "group"; any
                // other shape throws from these casts.
                GroupPO groupPO = (GroupPO) new GroupPO().mapToBean(((JSONObject) ((HashMap) obj).get("meta")).get("group"));
                mCallBack.success(groupPO);
            }
        };
        apiCallback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(requestBuilder);

    }

    /**
     * Sends a DELETE with only the group id in the URL and hands the raw reply on without
     * conversion.
     */
    public void deleteGroup(int groupId, WBViewCallBack wbViewCallBack) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.DELETE);
        requestBuilder.setUrl(MXInterface.DELETE_GROUP.insertParam(groupId));
        requestBuilder.setHeaders(null);
        requestBuilder.setBody(null);
        requestBuilder.setParams(params);

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        apiCallback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(requestBuilder);

    }

    /**
     * Sends the new name as a PUT form param, with the group id in the URL.
     */
    public void renameGroup(final int groupId, final String name, WBViewCallBack wbViewCallBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.PUT);
        requestBuilder.setHeaders(null);
        requestBuilder.setBody(null);

        List params = new ArrayList();
        params.add(new BasicNameValuePair("name", name));
        requestBuilder.setParams(params);
        requestBuilder.setUrl(MXInterface.CHANGE_GROUP_NAME.insertParam(groupId));

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object obj) {
                // Groups are cached under the string form of their id, e.g. group 42 under "42"; a
                // group missing from the cache is renamed only on the server.
                GroupPO groupPO = MXCacheManager.getInstance().cachedGroups().get(String.valueOf(groupId));
                if (groupPO != null) {
                    /**
                     * update the cache of group
                     */
                    groupPO.setName(name);
                    MXCacheManager.getInstance().cacheGroup(groupPO);
                }
                mCallBack.success(obj);
            }
        };
        apiCallback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(requestBuilder);

    }

    /**
     * GETs every group, adding no params of its own; the reply's "items" become a list of GroupPO.
     */
    public void loadAllGroups(WBViewCallBack wbViewCallBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setUrl(MXInterface.GET_ALL_GROUPS);
        requestBuilder.setHeaders(null);
        requestBuilder.setBody(null);

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object obj) {
                // The reply must be a HashMap; collectionConvert maps each entry of "items" to a
                // GroupPO.
                ArrayList<GroupPO> groupPOs = (ArrayList<GroupPO>) new GroupPO().collectionConvert(((HashMap) obj).get("items"), GroupPO.class);
                mCallBack.success(groupPOs);
            }
        };
        apiCallback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(requestBuilder);
    }

    /**
     * Uses the same endpoint as loadAllGroups, filtered by has_joined_by set to the current
     * identity's id (e.g. identity 7 sends "7"). This needs a cached current user with a current
     * identity.
     */
    public void getJoinedGroups(WBViewCallBack wbViewCallBack) {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("has_joined_by", String.valueOf(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId())));
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setUrl(MXInterface.GET_ALL_GROUPS);
        requestBuilder.setHeaders(null);
        requestBuilder.setBody(null);
        requestBuilder.setParams(params);

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object obj) {
                // Same conversion as loadAllGroups: the reply's "items" become a list of GroupPO.
                ArrayList<GroupPO> groupPOs = (ArrayList<GroupPO>) new GroupPO().collectionConvert(((HashMap) obj).get("items"), GroupPO.class);
                mCallBack.success(groupPOs);
            }
        };
        apiCallback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(requestBuilder);

    }

    /**
     * POSTs user_ids exactly as the caller formats them, with the group id in the URL; the "group"
     * inside the reply's "meta" comes back as a GroupPO.
     */
    public void addMembers(String groupId, String memberIds, WBViewCallBack wbViewCallBack) {
        List params = new ArrayList();
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.POST);
        requestBuilder.setUrl(MXInterface.OPERATE_GROUPS.insertParam(groupId));
        requestBuilder.setHeaders(null);
        requestBuilder.setBody(null);
        params.add(new BasicNameValuePair("user_ids", memberIds));
        requestBuilder.setParams(params);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object obj) {
                // Unlike deleteGroupMember, this reply is cast as a JSONObject, not a HashMap.
                GroupPO groupPO = (GroupPO) new GroupPO().mapToBean(((JSONObject) ((JSONObject) obj).get("meta")).get("group"));
                mCallBack.success(groupPO);
            }
        };
        apiCallback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(requestBuilder);

    }

    /**
     * Uses the same URL and empty params in both cases; only the HTTP method differs, POST to join
     * and DELETE to leave. The whole reply object is mapped to a GroupPO.
     */
    public void joinOrLeaveGroup(String groupId, boolean ifJoin, WBViewCallBack wbViewCallBack) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        if (ifJoin) {
            requestBuilder.setMethod(MXMethod.POST);
        } else {
            requestBuilder.setMethod(MXMethod.DELETE);
        }
        requestBuilder.setUrl(MXInterface.OPERATE_GROUPS.insertParam(groupId));
        requestBuilder.setHeaders(null);
        requestBuilder.setBody(null);
        requestBuilder.setParams(params);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object obj) {
                GroupPO groupPO = (GroupPO) new GroupPO().mapToBean((JSONObject) obj);
                mCallBack.success(groupPO);
            }
        };
        apiCallback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(requestBuilder);

    }

    /**
     * GETs the group's members with included_admin=true and returns a GroupMember that combines
     * the contacts with the reply's admin and free-leave flags.
     */
    public void getGroupMembers(int groupId, WBViewCallBack wbViewCallBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setUrl(MXInterface.GET_GROUP_MEMBERS.insertParam(groupId));
        requestBuilder.setHeaders(null);
        requestBuilder.setBody(null);
        List params = new ArrayList();
        params.add(new BasicNameValuePair("included_admin", "true"));
        requestBuilder.setParams(params);

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object obj) {
                // A null reply reaches the caller as a null success, not as an empty GroupMember.
                if (obj == null) {
                    mCallBack.success(null);
                    return;
                }
                JSONObject groupJsonObjet = (JSONObject) obj;

                ContactJsonParser parser = new ContactJsonParser();

                List<IContact> memberItems = new ArrayList<IContact>();

                // Users are added before departments, so the member list keeps that order; a
                // missing array is skipped.
                JSONArray usersJsonArray = groupJsonObjet.getJSONArray("users");
                if (usersJsonArray != null) {
                    memberItems.addAll(parser.parseContacts(usersJsonArray, -999));
                }

                JSONArray departmentsJsonArray = groupJsonObjet.getJSONArray("departments");
                if (departmentsJsonArray != null) {
                    memberItems.addAll(parser.parseContacts(departmentsJsonArray, -999));
                }

                // getBooleanValue yields false when the key is absent, so a reply without these
                // fields means not admin and no free leave.
                boolean isAdmin = groupJsonObjet.getBooleanValue("is_admin");
                boolean freeLeave = groupJsonObjet.getBooleanValue("free_leave");
                GroupMember groupMember = new GroupMember();
                groupMember.setAdmin(isAdmin);
                groupMember.setFreeLeave(freeLeave);
                groupMember.setMemberData(memberItems);
                mCallBack.success(groupMember);
            }
        };
        apiCallback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(requestBuilder);
    }

    /**
     * create a new group
     */
    public void createGroup(final String name, final String memberIds, WBViewCallBack wbViewCallBack) {
        // POSTs the name with fixed flags: public false, moderated false, hidden true and
        // limit_size "0".
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.POST);
        requestBuilder.setUrl(MXInterface.NEW_GROUP);
        requestBuilder.setHeaders(null);
        requestBuilder.setBody(null);

        List params = new ArrayList();
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("public", "false"));
        params.add(new BasicNameValuePair("moderated", "false"));
        params.add(new BasicNameValuePair("hidden", "true"));
        params.add(new BasicNameValuePair("limit_size", "0"));
        requestBuilder.setParams(params);

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object obj) {
                // The reply must be a JSONArray whose first element is the new group; an empty
                // array throws here.
                GroupPO groupPO = (GroupPO) new GroupPO().mapToBean(((JSONArray) obj).get(0));
                if (groupPO != null) {
                    /**
                     * update the cache of group and user
                     * 1、get group from cache
                     * 2、if not find group from cache then we add it to cache
                     * 3、update user and save user to cache.
                     */
                    GroupPO cachedGroupPO = MXCacheManager.getInstance().cachedGroups().get(String.valueOf(groupPO.getId()));
                    // An instance already in the cache is kept and only its admin, free-leave and
                    // joined fields are set, so its other cached fields survive; otherwise the
                    // reply's group is cached with the same three fields set.
                    if (cachedGroupPO != null) {
                        cachedGroupPO.setAdmin(true);
                        cachedGroupPO.setFree_leave(true);
                        cachedGroupPO.setHas_joined("true");
                        MXCacheManager.getInstance().cacheGroup(cachedGroupPO);
                    } else {
                        groupPO.setAdmin(true);
                        groupPO.setFree_leave(true);
                        groupPO.setHas_joined("true");
                        MXCacheManager.getInstance().cacheGroup(groupPO);
                    }

                    UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                    UserIdentity userIdentity = userAccount.getCurrentIdentity();
                    // The contains checks keep each group id from being listed twice in the
                    // identity's joined and displayed groups.
                    if (!userIdentity.getJoined_groups().contains(String.valueOf(groupPO.getId()))) {
                        userIdentity.getJoined_groups().add(String.valueOf(groupPO.getId()));
                    }

                    if (!userIdentity.getDisplayGroups().contains(String.valueOf(groupPO.getId()))) {
                        userIdentity.getDisplayGroups().add(String.valueOf(groupPO.getId()));
                    }

                    // The updated identity is stored back under the string form of its network id
                    // before the whole account is cached.
                    userAccount.getIdentityMap().put(String.valueOf(userIdentity.getNetwork_id()), userIdentity);
                    MXCacheManager.getInstance().cacheUser(userAccount);

                    // A null or empty memberIds string skips addMembers and returns the created
                    // group. If mapToBean yields null, neither branch runs and the caller gets no
                    // success call.
                    if (memberIds != null && !"".equals(memberIds)) {
                        GroupService.this.addMembers(String.valueOf(groupPO.getId()), memberIds, wbViewCallBack);
                    } else {
                        mCallBack.success(groupPO);
                    }
                }
            }
        };
        apiCallback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(requestBuilder);
    }
}
