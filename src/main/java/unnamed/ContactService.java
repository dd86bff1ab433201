/*
 * Provides contact-directory operations, both as synchronous lookups and writes on the local
 * ChatDatabase singleton and as asynchronous server requests. Each request method fills a fresh
 * RequestBuilder2 with an HTTP method, an MXInterface URL and query parameters, leaving headers
 * and body null. It then wraps an ApiCallback whose failure path forwards the MXError to
 * mCallBack, attaches the caller's WBViewCallBack, and hands both to a new RequestExecutor. On
 * success, results are either passed through raw or turned into contact objects by a new
 * ContactJsonParser. The sync methods and loadPersonDetail also write the parsed data into
 * ChatDatabase (and CacheEngine) before calling mCallBack.success, so local storage is updated
 * before the caller hears back.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.ContactsDataUpdateInfo;
import com.welbefen.kit.internal.common.bean.MXWorkingStateBean;
import com.welbefen.kit.internal.common.bean.UserDetailShow;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no per-instance state apart from the shared callback field below; every other request
 * method builds its own callback, so calls do not depend on one another and may run in any order.
 */
public class ContactService {

    /**
     * Shared success/failure handler used only by searchContact; every other method declares a
     * local callback that shadows this field. Because searchContact sets the view callback on this
     * one object, each call replaces the WBViewCallBack set by the previous call.
     */
    private ApiCallback callback = new ApiCallback() {
        @Override
        public void failure(final MXError error) {
            mCallBack.failure(error);
        }

        @Override
        public void success(final Object obj) {
            // Expects the response as a JSONObject page and parses it with the same -999
            // department argument that the other non-department searches pass; the parsed page,
            // not the raw JSON, goes to mCallBack.
            ContactJsonParser parser = new ContactJsonParser();
            Object result = parser.parseContactPage((JSONObject) obj, -999);
            mCallBack.success(result);
        }
    };

    /**
     * Synchronous read from the local ChatDatabase singleton; it returns whatever queryVipContacts
     * yields for the given department id, with no network access.
     */
    public List<ContactPeople> listDeptContacts(Context mContext, int departmentId) {
        ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);
        List<ContactPeople> deptContacts = chatDatabase.queryVipContacts(departmentId);
        return deptContacts;
    }

    /**
     * Local search limited to one department, delegated to ChatDatabase.searchVipContacts; the
     * query string is passed through unchanged.
     */
    public List<ContactPeople> searchContacts(Context mContext, int departmentId, String query) {
        ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);
        return chatDatabase.searchVipContacts(departmentId, query);
    }

    /**
     * Posts to the server to sync one department into the user's personal contacts, then stores
     * the people the server returns. The params list stays empty because the department id travels
     * in the URL path instead.
     */
    public void syncPersonalContactDept(final int userId, final int deptId, WBViewCallBack wbViewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        List<NameValuePair> params = new ArrayList<>();
        builder.setParams(params);
        // insertParam places deptId into the URL template; for example, deptId 12 yields the
        // SYNC_PERSONAL_CONTACT_DEPT_TO_SERVER path with 12 filled in.
        builder.setUrl(MXInterface.SYNC_PERSONAL_CONTACT_DEPT_TO_SERVER.insertParam(deptId));
        builder.setHeaders(null);
        builder.setBody(null);
        ApiCallback cb = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                // A null body is reported as success(null) before any cast, so callers must handle
                // a null contact list.
                if (obj == null) {
                    mCallBack.success(null);
                    return;
                }
                // The response body here is a bare JSON array of contacts, not a page object with
                // items and meta.
                JSONArray contactsJSONArray = (JSONArray) obj;
                ContactJsonParser parser = new ContactJsonParser();
                List<IContact> contacts = parser.parseContacts(contactsJSONArray, -999);
                ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);
                if (contacts != null && !contacts.isEmpty()) {
                    List<ContactPeople> peoples = new ArrayList<ContactPeople>();
                    List<String> ids = new ArrayList<String>();
                    for (IContact contact : contacts) {
                        // Only ContactPeople entries are stored; any other IContact kind returned
                        // by the parser is skipped for the database but still reaches the caller
                        // in contacts.
                        if (contact instanceof ContactPeople) {
                            ContactPeople people = (ContactPeople) contact;
                            peoples.add(people);
                            ids.add(String.valueOf(people.getId()));
                        }
                    }
                    if (!peoples.isEmpty()) {
                        // Runs the same database call that syncPersonalContacts applies to
                        // server-deleted ids, here on the ids just fetched, and it must come
                        // before updatePersonalContacts writes those people for the user.
                        chatDatabase.countPersonalContactsByIds(ids, userId);
                        chatDatabase.updatePersonalContacts(peoples, userId);
                    }
                }
                // The full parsed list, including non-people entries, is returned, not only what
                // was written to the database.
                mCallBack.success(contacts);
            }
        };
        cb.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(cb);
        executor.execute(builder);
    }

    /**
     * Fetches the current user's integral data with a GET and forwards the raw response to
     * mCallBack without parsing.
     */
    public void loadPersonIntegral(WBViewCallBack wbViewCallBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setUrl(MXInterface.PERSON_INTEGRAL);
        builder.setHeaders(null);
        builder.setBody(null);
        // The single fixed flag isHaveMedalStatus=1 is always sent; the request has no other
        // parameters.
        params.add(new BasicNameValuePair("isHaveMedalStatus", "1"));
        builder.setParams(params);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        callback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }


    /**
     * Server-side contact search returning at most 50 results; it uses the shared callback field,
     * so the result arrives as a parsed contact page.
     */
    public void searchContact(String key, WBViewCallBack wbViewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // A null or empty key omits q entirely instead of sending an empty value, so only limit=50
        // is sent in that case.
        if (key != null && !"".equals(key)) {
            params.add(new BasicNameValuePair("q", key));
        }
        params.add(new BasicNameValuePair("limit", "50"));
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setParams(params);
        MXInterface url = MXInterface.CONTACT_SEARCH;
        builder.setUrl(url);
        // Re-points the shared field's view callback, which overwrites whatever a previous
        // searchContact call set.
        callback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * Synchronous local check delegated to ChatDatabase.isVipContact for the user and person pair.
     */
    public boolean checkContactRelation(Context mContext, int user_id, int person_id) {
        ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);
        return chatDatabase.isVipContact(user_id, person_id);
    }

    /**
     * Returns the int result of ChatDatabase.deletePersonalContact for this user and person, so
     * calling it changes local data rather than only reading it.
     */
    public int countContacts(Context mContext, int myUserId, int personId) {
        ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);
        return chatDatabase.deletePersonalContact(myUserId, personId);
    }

    /**
     * Requests an avatar for a mail address and forwards the raw response. It is the only request
     * in this class flagged with setSkipAuth(true).
     */
    public void loadMailAvatar(String email, WBViewCallBack wbViewCallBack) {
        String emailAddress = URLEncoder.encode(email);
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setSkipAuth(true);
        builder.setParams(params);
        MXInterface url = MXInterface.MX_MAIL_REQUEST_AVATAR;
        builder.setUrl(url.insertParam(emailAddress));
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(final MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(final Object obj) {
                mCallBack.success(obj);
            }
        };
        callback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * Returns the int result of ChatDatabase.deleteVipContact for the user and person pair, so
     * local VIP data is modified by this call.
     */
    public int getContactState(Context mContext, int user_id, int person_id) {
        ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);
        return chatDatabase.deleteVipContact(user_id, person_id);
    }

    /**
     * Posts the phone numbers as a phone_number form parameter and hands back the raw server
     * answer.
     */
    public void requestDialBack(String call_phones, WBViewCallBack wbViewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phone_number", call_phones));
        builder.setParams(params);
        builder.setUrl(MXInterface.REQUEST_DIAL_BACK);
        builder.setHeaders(null);
        builder.setBody(null);
        ApiCallback cb = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                // The waiting screen reads the answer's status and message.
                mCallBack.success(obj);
            }
        };
        cb.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(cb);
        executor.execute(builder);
    }

    /**
     * Writes the given people as personal contacts of userId through
     * ChatDatabase.updatePersonalContacts and returns that call's int result.
     */
    public int saveContacts(Context mContext, int userId, List<ContactPeople> contactPersonObj) {
        ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);
        return chatDatabase.updatePersonalContacts(contactPersonObj, userId);
    }

    /**
     * 仅根据部门加载本地联系人
     */
    public List<ContactPeople> loadContactsByDept(Context mContext, int deptId) {
        // Reads only from the local database, so the result reflects the last sync, not the
        // server.
        ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);
        return chatDatabase.getContactPeople(deptId);
    }

    /**
     * 查询本地联系人
     */
    public List<ContactPeople> queryContacts(Context mContext, int userId, String query) {
        // The local search is scoped by userId, unlike searchContacts above, which is scoped by
        // department.
        ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);
        return chatDatabase.searchContacts(userId, query);
    }

    /**
     * Autocomplete request in which q_type is sent as the page number. Each argument is included
     * only when positive, so passing 0 for all three sends no parameters.
     */
    public void autocompleteContacts(int next_dept_id, int next_user_id, int q_type, WBViewCallBack wbViewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (next_dept_id > 0) {
            // The department cursor is sent under the key g, and only when positive.
            params.add(new BasicNameValuePair("g", String.valueOf(next_dept_id)));
        }
        if (next_user_id > 0) {
            // The user cursor is sent as models=user:<id>; for example, next_user_id 42 gives
            // "user:42".
            params.add(new BasicNameValuePair("models", "user:" + String.valueOf(next_user_id)));
        }
        if (q_type > 0) {
            params.add(new BasicNameValuePair("page", String.valueOf(q_type)));
        }
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setParams(params);
        MXInterface url = MXInterface.CONTACT_AUTOCOMPLETE;
        builder.setUrl(url);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                // The response is expected as a bare JSON array and is parsed with department
                // argument -999 into a list of IContact.
                JSONArray contactsJsonArray = null;
                contactsJsonArray = (JSONArray) obj;
                ContactJsonParser parser = new ContactJsonParser();
                List<IContact> contacts = parser.parseContacts(contactsJsonArray, -999);

                mCallBack.success(contacts);
            }
        };
        callback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * Lists a page of a custom contact directory. The cursor ids and department_id are sent only
     * when positive, while limit, all_dept and with_contacts are always sent. limit is passed
     * through as given, with no cap, unlike listDeptContactsPage.
     */
    public void listCustomContacts(int next_dept_id,
                                   int next_user_id,
                                   final int department_id,
                                   String limit,
                                   String deptCodes,
                                   boolean isAll,
                                   boolean hasContact,
                                   WBViewCallBack wbViewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (next_dept_id > 0) {
            params.add(new BasicNameValuePair("last_dept_id", String.valueOf(next_dept_id)));
        }
        if (next_user_id > 0) {
            params.add(new BasicNameValuePair("last_user_id", String.valueOf(next_user_id)));
        }
        // A deptCodes value of null, empty or exactly "0" is treated as no filter, and the
        // parameter is left out.
        if (!TextUtils.isEmpty(deptCodes) && !TextUtils.equals("0", deptCodes)) {
            params.add(new BasicNameValuePair("specific_dept_codes", deptCodes));
        }
        if (department_id > 0) {
            params.add(new BasicNameValuePair("parent_id", String.valueOf(department_id)));
        }
        params.add(new BasicNameValuePair("limit", limit));
        // Booleans are sent as the strings "true" or "false".
        params.add(new BasicNameValuePair("all_dept", String.valueOf(isAll)));
        params.add(new BasicNameValuePair("with_contacts", String.valueOf(hasContact)));
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setParams(params);
        MXInterface url = MXInterface.CONTACT_LIST_CUSTOM;
        builder.setUrl(url);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                JSONObject contactsJsonObject = null;
                contactsJsonObject = (JSONObject) obj;
                ContactJsonParser parser = new ContactJsonParser();
                // department_id is captured as final so the parser can tag the parsed page with
                // the requested parent department.
                Object apiResult = parser.parseContactPage(contactsJsonObject, department_id);
                mCallBack.success(apiResult);
            }
        };
        callback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * Convenience form of listCustomContacts that fixes the page size at 20.
     */
    public void listCustomContactsWithLimit(int next_dept_id,
                                            int next_user_id,
                                            final int department_id,
                                            String deptCodes,
                                            boolean isAll,
                                            boolean hasContact,
                                            WBViewCallBack wbViewCallBack) {
        listCustomContacts(next_dept_id, next_user_id, department_id, String.valueOf(20), deptCodes, isAll, hasContact, wbViewCallBack);
    }

    /**
     * Convenience form of listDeptContactsPage with page size 20 and flag false, so the caller
     * always receives a parsed page.
     */
    public void listDeptContactsDefault(int next_dept_id,
                                        int next_user_id,
                                        final int department_id,
                                        boolean isAll,
                                        boolean only_dept,
                                        WBViewCallBack wbViewCallBack) {
        listDeptContactsPage(next_dept_id, next_user_id, department_id, isAll, only_dept, String.valueOf(20), false, wbViewCallBack);
    }

    /**
     * Same as listDeptContactsDefault but with a caller-chosen limit, which listDeptContactsPage
     * caps at 999. flag is fixed to false, so the result is always parsed.
     */
    public void listDeptContactsByLimit(int last_dept_id,
                                        int last_user_id,
                                        final int parent_id,
                                        boolean isAll,
                                        boolean only_dept,
                                        String limit,
                                        WBViewCallBack wbViewCallBack) {
        listDeptContactsPage(last_dept_id, last_user_id, parent_id, isAll, only_dept, limit, false, wbViewCallBack);
    }

    /**
     * Pages through the department tree under parent_id. When flag is true the caller gets the raw
     * response; otherwise it gets a page parsed by ContactJsonParser with parent_id as the
     * department.
     */
    public void listDeptContactsPage(int last_dept_id,
                                     int last_user_id,
                                     final int parent_id,
                                     boolean isAll,
                                     boolean only_dept,
                                     String limit,
                                     boolean flag,
                                     WBViewCallBack wbViewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (last_dept_id > 0) {
            params.add(new BasicNameValuePair("last_dept_id", String.valueOf(last_dept_id)));
        }
        if (last_user_id > 0) {
            params.add(new BasicNameValuePair("last_user_id", String.valueOf(last_user_id)));
        }
        if (parent_id > 0) {
            params.add(new BasicNameValuePair("parent_id", String.valueOf(parent_id)));
        }
        // limit 最大为 999
        long cappedLimit = NumberUtils.toLong(limit);
        // NumberUtils.toLong returns 0 for a null or non-numeric limit, so "abc" is sent as
        // limit=0 and "1500" is sent as 999. Values at or below 999, including negatives, pass
        // through unchanged.
        if (cappedLimit > 999L) {
            cappedLimit = 999L;
        }
        params.add(new BasicNameValuePair("limit", Long.toString(cappedLimit)));
        params.add(new BasicNameValuePair("all_dept", String.valueOf(isAll)));
        params.add(new BasicNameValuePair("only_dept", String.valueOf(only_dept)));
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setParams(params);
        MXInterface url = MXInterface.CONTACT_LIST;
        builder.setUrl(url);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                // flag picks between the raw response and parsing; only the non-flag branch casts
                // the response to JSONObject.
                if (flag) {
                    mCallBack.success(obj);
                } else {
                    JSONObject contactsJsonObject = null;
                    contactsJsonObject = (JSONObject) obj;
                    ContactJsonParser parser = new ContactJsonParser();
                    Object apiResult = parser.parseContactPage(contactsJsonObject, parent_id);
                    mCallBack.success(apiResult);
                }
            }
        };
        callback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * Loads one person's profile, decrypts the phone fields, stores the result locally, then
     * reports it. The tenant and person ids are inserted into the URL path, in that order.
     */
    public void loadPersonDetail(final int tenant_id, final int person_id, WBViewCallBack wbViewCallBack) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setUrl(MXInterface.GET_PERSONAL_INFO.insertParam(String.valueOf(tenant_id), String.valueOf(person_id)));
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setParams(params);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                // The top-level response map is mapped onto a WBPersonExtension first; the nested
                // sections below are merged or attached onto that same object.
                WBPersonExtension wbPerson = (WBPersonExtension) new WBPersonExtension().mapToBean(obj);
                // The response is cast to HashMap to read the nested sections by key; each section
                // is optional and is skipped when absent.
                HashMap maps = (HashMap) obj;
                Object ui = maps.get("user_info");
                if (ui != null) {
                    WBPersonExtension wbPersonUserInfo = (WBPersonExtension) new WBPersonExtension().mapToBean(ui);
                    wbPerson.merge(wbPersonUserInfo);
                }
                // user_show is converted into a list of UserDetailShow and stored both as objects
                // and as a JSON string.
                Object ud = maps.get("user_show");
                if (ud != null) {
                    UserDetailShow userDetailShow = new UserDetailShow();
                    List<UserDetailShow> userDetailShows = (List<UserDetailShow>) userDetailShow.collectionConvert(ud, UserDetailShow.class);
                    wbPerson.setUserShow(userDetailShows);
                    // The JSON string is serialized here, before the cellvoice1 entries below are
                    // decrypted, so it keeps the values as received.
                    String userDetailShowStr = JSON.toJSONString(userDetailShows);
                    wbPerson.setUser_show_json(userDetailShowStr);

                }
                // user_state is used only when it is a fastjson JSONObject; it is round-tripped
                // through its string form into MXWorkingStateBean.
                Object ud2 = maps.get("user_state");
                if (ud2 != null && ud2 instanceof JSONObject) {
                    String userState = ((JSONObject) ud2).toString();
                    MXWorkingStateBean workingStateBean = JSON.parseObject(userState, MXWorkingStateBean.class);
                    wbPerson.setUserState(workingStateBean);
                }

                // Decryption runs only when a login name is present, because it is passed to
                // CryptoUtil.decrypt as the first argument. Without one, the phone fields stay as
                // received.
                if (!TextUtils.isEmpty(wbPerson.getLogin_name())) {
                    if (!TextUtils.isEmpty(wbPerson.getCellvoice1())) {
                        String cellvoice1 = wbPerson.getCellvoice1();
                        try {
                            // A decrypted value replaces the original only when it is non-empty;
                            // an exception is logged and leaves the original value in place.
                            String cellvoice1Dec = CryptoUtil.decrypt(wbPerson.getLogin_name(), cellvoice1);
                            if (!TextUtils.isEmpty(cellvoice1Dec)) {
                                wbPerson.setCellvoice1(cellvoice1Dec);
                            }
                        } catch (Exception e) {
                            MXLog.log("error", "[ContactService] loadPersonDetail success, cellvoice1 aes err = {}", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    // The same decryption is applied to every user_show entry whose column is
                    // cellvoice1, with the same keep-on-empty and keep-on-error rules.
                    if (wbPerson.getUserShow() != null) {
                        for (UserDetailShow detailShow : wbPerson.getUserShow()) {
                            if ("cellvoice1".equals(detailShow.getColumn())) {
                                if (!TextUtils.isEmpty(detailShow.getValue())) {
                                    String cellvoice1Show = detailShow.getValue();
                                    try {
                                        String cellvoice1ShowDec = CryptoUtil.decrypt(wbPerson.getLogin_name(), cellvoice1Show);
                                        if (!TextUtils.isEmpty(cellvoice1ShowDec)) {
                                            detailShow.setValue(cellvoice1ShowDec);
                                        }
                                    } catch (Exception e) {
                                        MXLog.log("error", "[ContactService] loadPersonDetail success, detailShow.cellvoice1 aes err = {}", e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    // call_phones is decrypted last, following the same pattern; a failure in one
                    // field does not stop the others.
                    if (!TextUtils.isEmpty(wbPerson.getCall_phones())) {
                        String call_phones = wbPerson.getCall_phones();
                        try {
                            String call_phonesDec = CryptoUtil.decrypt(wbPerson.getLogin_name(), call_phones);
                            if (!TextUtils.isEmpty(call_phonesDec)) {
                                wbPerson.setCall_phones(call_phonesDec);
                            }
                        } catch (Exception e) {
                            MXLog.log("error", "[ContactService] loadPersonDetail success, call_phones aes err = {}", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }

                // The decrypted person is written to both the personal and VIP contact tables and
                // to CacheEngine before the caller is notified, so anything reading local storage
                // after the callback sees the new data.
                ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);
                chatDatabase.updatePersonContact(wbPerson);
                chatDatabase.updateVipContact(wbPerson);
                CacheEngine.getInstance(mContext).savePersonExtension(wbPerson);

                mCallBack.success(wbPerson);
            }
        };
        callback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * Autocomplete by text query. It shares the endpoint and cursor encoding of
     * autocompleteContacts but sends q instead of page, and q is omitted when null or empty.
     */
    public void autocompleteUsers(int next_dept_id, int next_user_id, String q, WBViewCallBack wbViewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (next_dept_id > 0) {
            params.add(new BasicNameValuePair("g", String.valueOf(next_dept_id)));
        }
        if (next_user_id > 0) {
            params.add(new BasicNameValuePair("models", "user:" + String.valueOf(next_user_id)));
        }
        if (q != null && !"".equals(q)) {
            params.add(new BasicNameValuePair("q", q));
        }
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setParams(params);
        MXInterface url = MXInterface.CONTACT_AUTOCOMPLETE;
        builder.setUrl(url);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                JSONArray contactsJsonArray = null;
                contactsJsonArray = (JSONArray) obj;
                ContactJsonParser parser = new ContactJsonParser();
                List<IContact> contacts = parser.parseContacts(contactsJsonArray, -999);
                mCallBack.success(contacts);
            }
        };
        callback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * Lists departments of one type. The dept_type, limit and all_dept parameters are always sent,
     * and the cursor only when positive. departmentId is not sent; it is used only to tag the
     * parsed page.
     */
    public void listCustomDeptTypes(int lastDeptId,
                                    final int departmentId,
                                    String departmentType,
                                    boolean isAll,
                                    String limit,
                                    WBViewCallBack wbViewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (lastDeptId > 0) {
            params.add(new BasicNameValuePair("last_dept_id", String.valueOf(lastDeptId)));
        }
        // departmentType and limit are added as given, without null or range checks.
        params.add(new BasicNameValuePair("dept_type", departmentType));
        params.add(new BasicNameValuePair("limit", limit));
        params.add(new BasicNameValuePair("all_dept", String.valueOf(isAll)));
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setParams(params);
        MXInterface url = MXInterface.CONTACT_LIST_CUSTOM_TYPE_DEPT;
        builder.setUrl(url);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                JSONObject contactsJsonObject = null;
                contactsJsonObject = (JSONObject) obj;
                ContactJsonParser parser = new ContactJsonParser();
                Object apiResult = parser.parseContactPage(contactsJsonObject, departmentId);
                mCallBack.success(apiResult);
            }
        };
        callback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * Fetches the department tree for deptId, which is always sent even when 0 or negative, and
     * forwards the raw response.
     */
    public void loadDeptTrees(int deptId, WBViewCallBack wbViewCallBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setUrl(MXInterface.CONTACT_DEPT_TREES);
        builder.setHeaders(null);
        builder.setBody(null);
        params.add(new BasicNameValuePair("dept_id", String.valueOf(deptId)));
        builder.setParams(params);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        callback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * Posts confirm_info to the personal-contact endpoint for userId, with the id in the URL path,
     * and forwards the raw response.
     */
    public void confirmPersonalContact(int userId, String confirm_info, WBViewCallBack wbViewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("confirm_info", confirm_info));
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setParams(params);
        builder.setUrl(MXInterface.SYNC_PERSONAL_CONTACT_TO_SERVER.insertParam(userId));
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        callback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * Incremental VIP sync. It sends the client's known ids, replaces the local VIP contacts with
     * the returned items, deletes those the server lists in meta.deleted_ids, and then reports the
     * parsed list.
     */
    public void syncVipContacts(final int user_id, List<String> client_hash_ids, WBViewCallBack wbViewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setUrl(MXInterface.SYNC_VIP_CONTACT_FROM_SERVER);
        // A null or empty id list sends no query parameters at all (params set to null), not an
        // empty user_ids value.
        if (client_hash_ids != null && !client_hash_ids.isEmpty()) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < client_hash_ids.size(); i++) {
                buffer.append(client_hash_ids.get(i));
                buffer.append(",");
            }
            // Every id is followed by a comma, so the last character is trimmed; for example,
            // ["3","7"] builds "3,7," and sends "3,7". The list is non-empty here, so the comma
            // check always finds one.
            String temp = buffer.toString();
            int index = temp.indexOf(",");
            if (index != -1) {
                temp = temp.substring(0, temp.length() - 1);
            }
            params.add(new BasicNameValuePair("user_ids", temp));
            builder.setParams(params);
        } else {
            builder.setParams(null);
        }
        builder.setHeaders(null);
        builder.setBody(null);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                if (obj == null) {
                    mCallBack.success(null);
                    return;
                }
                JSONObject contactsJsonObject = (JSONObject) obj;
                // Unlike syncPersonalContactDept, the response here is an object whose contact
                // array sits under items.
                JSONArray contactsJSONArray = contactsJsonObject.getJSONArray("items");
                ContactJsonParser parser = new ContactJsonParser();
                List<IContact> contacts = parser.parseContacts(contactsJSONArray, -999);
                ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);
                if (contacts != null && !contacts.isEmpty()) {
                    List<ContactPeople> peoples = new ArrayList<ContactPeople>();
                    // Every parsed item is cast directly to ContactPeople, so this path expects
                    // the items to parse only to people.
                    for (IContact contact : contacts) {
                        peoples.add((ContactPeople) contact);
                    }
                    chatDatabase.replaceVipContacts(peoples, user_id);
                }
                // Deletions are applied after the replace, so an id that appears both in items and
                // in deleted_ids ends up removed.
                JSONObject metaJsonObject = contactsJsonObject.getJSONObject("meta");
                if (metaJsonObject != null) {
                    JSONArray deletedIds = metaJsonObject.getJSONArray("deleted_ids");
                    if (deletedIds != null && !deletedIds.isEmpty()) {
                        List<ContactPeople> deletedPeoples = new ArrayList<ContactPeople>();
                        for (int i = 0; i < deletedIds.size(); i++) {
                            ContactPeople deletedPeople = new ContactPeople(IContact.ContactType.PEOPLE);
                            // Deleted ids arrive as strings and are parsed to int; each stub
                            // ContactPeople carries only person_id, which is all deleteVipContacts
                            // receives.
                            deletedPeople.setPerson_id(Integer.parseInt(deletedIds.getString(i)));
                            deletedPeoples.add(deletedPeople);
                        }
                        chatDatabase.deleteVipContacts(deletedPeoples, user_id);
                    }
                }
                // The caller gets the parsed items, which may be null or empty; deleted ids are
                // not included.
                mCallBack.success(contacts);
            }
        };
        callback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * Personal-contact sync. isClear switches to the full-sync endpoint, and the id joining and
     * params work as in syncVipContacts.
     */
    public void syncPersonalContacts(final int user_id, List<String> client_hash_ids, boolean isClear, WBViewCallBack wbViewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        // false requests the incremental endpoint and true requests
        // SYNC_PERSONAL_CONTACT_ALL_FROM_SERVER; the rest of the request is the same.
        if (!isClear) {
            builder.setUrl(MXInterface.SYNC_PERSONAL_CONTACT_FROM_SERVER);
        } else {
            builder.setUrl(MXInterface.SYNC_PERSONAL_CONTACT_ALL_FROM_SERVER);
        }
        if (client_hash_ids != null && !client_hash_ids.isEmpty()) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < client_hash_ids.size(); i++) {
                buffer.append(client_hash_ids.get(i));
                buffer.append(",");
            }
            String temp = buffer.toString();
            int index = temp.indexOf(",");
            if (index != -1) {
                temp = temp.substring(0, temp.length() - 1);
            }
            params.add(new BasicNameValuePair("user_ids", temp));
            builder.setParams(params);
        } else {
            builder.setParams(null);
        }
        builder.setHeaders(null);
        builder.setBody(null);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                if (obj == null) {
                    mCallBack.success(null);
                    return;
                }
                JSONObject contactsJsonObject = (JSONObject) obj;
                JSONArray contactsJSONArray = contactsJsonObject.getJSONArray("items");
                ContactJsonParser parser = new ContactJsonParser();
                List<IContact> contacts = parser.parseContacts(contactsJSONArray, -999);
                ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);
                // Returned people are upserted with updatePersonalContacts rather than replaced,
                // unlike the VIP sync.
                List<ContactPeople> peoples = new ArrayList<ContactPeople>();
                if (contacts != null && !contacts.isEmpty()) {
                    for (IContact contact : contacts) {
                        peoples.add((ContactPeople) contact);
                    }
                    chatDatabase.updatePersonalContacts(peoples, user_id);
                }
                JSONObject metaJsonObject = contactsJsonObject.getJSONObject("meta");
                if (metaJsonObject != null) {
                    JSONArray deletedIds = metaJsonObject.getJSONArray("deleted_ids");
                    if (deletedIds != null && !deletedIds.isEmpty()) {
                        List<String> deletedPeoples = new ArrayList<String>();
                        for (int i = 0; i < deletedIds.size(); i++) {
                            deletedPeoples.add(deletedIds.getString(i));
                        }
                        // Deleted ids are passed as strings, without int parsing, to
                        // countPersonalContactsByIds for this user.
                        chatDatabase.countPersonalContactsByIds(deletedPeoples, user_id);
                    }
                }
                mCallBack.success(contacts);
            }
        };
        callback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * Lists users of a department. dept_id is always sent, and include_subdivision and
     * include_detail are sent as "true"/"false". flag true returns the raw response; otherwise the
     * array is parsed with next_dept_id as the department.
     */
    public void loadAllUsers(int next_dept_id, boolean isAll, boolean detail, boolean flag, WBViewCallBack wbViewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("dept_id", String.valueOf(next_dept_id)));
        params.add(new BasicNameValuePair("include_subdivision", String.valueOf(isAll)));
        params.add(new BasicNameValuePair("include_detail", String.valueOf(detail)));
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setParams(params);
        MXInterface url = MXInterface.CONTACT_ALL_USERS;
        builder.setUrl(url);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                if (flag) {
                    mCallBack.success(obj);
                } else {
                    JSONArray contactsJsonArray = null;
                    contactsJsonArray = (JSONArray) obj;
                    ContactJsonParser parser = new ContactJsonParser();
                    List<IContact> contacts = parser.parseContacts(contactsJsonArray, next_dept_id);
                    mCallBack.success(contacts);
                }
            }
        };
        callback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * Fetches every department with no parameters and forwards the raw response.
     */
    public void loadAllDepts(WBViewCallBack wbViewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setParams(params);
        MXInterface url = MXInterface.CONTACT_ALL_DEPT;
        builder.setUrl(url);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        callback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * Searches within the custom directory endpoint; q is always added, even when key is null or
     * empty.
     */
    public void searchDeptContacts(String key, int fromDeptId, String specificDeptCodes, WBViewCallBack wbViewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // specific_dept_codes is added for any non-empty value, including "0", unlike
        // listCustomContacts, which treats "0" as absent.
        params.add(new BasicNameValuePair("q", key));

        if (!TextUtils.isEmpty(specificDeptCodes)) {
            params.add(new BasicNameValuePair("specific_dept_codes", specificDeptCodes));
        }

        if (fromDeptId > 0) {
            params.add(new BasicNameValuePair("from_dept_id", String.valueOf(fromDeptId)));
        }
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setParams(params);
        // Uses the same endpoint as listCustomContacts, so the response is a page parsed with
        // fromDeptId as its department.
        builder.setUrl(MXInterface.CONTACT_LIST_CUSTOM);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                JSONObject contactsJsonObject = (JSONObject) obj;
                ContactJsonParser parser = new ContactJsonParser();
                Object apiResult = parser.parseContactPage(contactsJsonObject, fromDeptId);
                mCallBack.success(apiResult);
            }
        };
        callback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * Search with a fixed limit of 50. The boolean q_type becomes include_departments; flag true
     * returns the raw response, otherwise a page parsed with -999.
     */
    public void searchContactsWithDept(String key, int from_dept_id, boolean flag, boolean q_type, String deptType, WBViewCallBack wbViewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (key != null && !"".equals(key)) {
            params.add(new BasicNameValuePair("q", key));
        }

        if (from_dept_id > 0) {
            params.add(new BasicNameValuePair("from_dept_id", String.valueOf(from_dept_id)));
        }

        // dept_type is sent only when from_dept_id is exactly -99 and deptType is non-empty;
        // from_dept_id is not sent in that case because it is not positive.
        if (from_dept_id == -99 && !TextUtils.isEmpty(deptType)) {
            params.add(new BasicNameValuePair("dept_type", deptType));
        }

        params.add(new BasicNameValuePair("limit", "50"));

        params.add(new BasicNameValuePair("include_departments", String.valueOf(q_type)));
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setParams(params);
        MXInterface url = MXInterface.CONTACT_SEARCH;
        builder.setUrl(url);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                if (flag) {
                    mCallBack.success(obj);
                } else {
                    JSONObject contactsJsonObject = null;
                    contactsJsonObject = (JSONObject) obj;
                    ContactJsonParser parser = new ContactJsonParser();
                    Object apiResult = parser.parseContactPage(contactsJsonObject, -999);
                    mCallBack.success(apiResult);
                }
            }
        };
        callback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * Asks the server whether a newer contacts database file exists. A null version is omitted,
     * and the answer becomes a ContactsDataUpdateInfo or null.
     */
    public void checkContactsVersion(String contactsVersion, WBViewCallBack wbViewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        builder.setUrl(MXInterface.SQLITE_CONTACTS);
        if (contactsVersion != null) {
            params.add(new BasicNameValuePair("contacts_version", contactsVersion));
        }
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setParams(params);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                JSONObject jsonObject = (JSONObject) obj;
                // A null or empty JSON object is reported as success(null), so callers treat null
                // as no update information.
                if (jsonObject == null || jsonObject.size() == 0) {
                    mCallBack.success(null);
                } else {
                    ContactsDataUpdateInfo info = new ContactsDataUpdateInfo();
                    // getIntValue and getLongValue give 0 for missing keys, while the string
                    // fields may come back null.
                    int network_id = jsonObject.getIntValue("network_id");
                    info.setNetwork_id(network_id);

                    String file_url = jsonObject.getString("file_url");
                    info.setFile_url(file_url);

                    String version = jsonObject.getString("version");
                    info.setVersion(version);

                    String md5 = jsonObject.getString("md5");
                    info.setMd5(md5);

                    long file_size = jsonObject.getLongValue("file_size");
                    info.setFile_size(file_size);
                    mCallBack.success(info);
                }
            }
        };
        callback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * Loads specific users by id. The ids are joined with commas without a trailing one; for
     * example, ["5","9"] gives "5,9", and an empty list sends user_ids as an empty string.
     */
    public void loadUserList(List<String> userIds, WBViewCallBack wbViewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        StringBuffer userIdStr = new StringBuffer();
        // The first id is appended bare and each later one is prefixed with a comma, which avoids
        // the trim step used in the sync methods.
        for (int i = 0; i < userIds.size(); i++) {
            if (i == 0) {
                userIdStr.append(userIds.get(i));
            } else {
                userIdStr.append(",");
                userIdStr.append(userIds.get(i));
            }
        }
        params.add(new BasicNameValuePair("user_ids", userIdStr.toString()));
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setParams(params);
        builder.setUrl(MXInterface.CONTACT_USER_LIST_CUSTOM);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                JSONArray contactsJsonArray = (JSONArray) obj;
                ContactJsonParser parser = new ContactJsonParser();
                List<IContact> contacts = parser.parseContacts(contactsJsonArray, -999);
                mCallBack.success(contacts);
            }
        };
        callback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * Adds (POST) or removes (DELETE) one personal contact, identified by client_hash_id in the
     * URL path, and forwards the raw response.
     */
    public void updatePersonalContact(boolean add, int client_hash_id, WBViewCallBack wbViewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        // Only the POST branch sets an empty params list; DELETE leaves params at the builder's
        // default.
        if (add) {
            builder.setMethod(MXMethod.POST);
            builder.setParams(new ArrayList<NameValuePair>());
        } else {
            builder.setMethod(MXMethod.DELETE);
        }
        builder.setUrl(MXInterface.SYNC_PERSONAL_CONTACT_TO_SERVER.insertParam(client_hash_id));
        builder.setHeaders(null);
        builder.setBody(null);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        callback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * Adds or removes VIP contacts. Adding POSTs user_ids as a parameter to one endpoint, while
     * removing puts the same string into the path of a DELETE endpoint.
     */
    public void updateVipContact(boolean add, String user_ids, WBViewCallBack wbViewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        if (add) {
            builder.setMethod(MXMethod.POST);
            builder.setUrl(MXInterface.SYNC_VIP_CONTACT_TO_SERVER_POST);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user_ids", user_ids));
            builder.setParams(params);
        } else {
            // For DELETE, user_ids is inserted into the URL as given, without URL encoding.
            builder.setMethod(MXMethod.DELETE);
            builder.setUrl(MXInterface.SYNC_VIP_CONTACT_TO_SERVER_DELETE.insertParam(user_ids));
        }
        builder.setHeaders(null);
        builder.setBody(null);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        callback.setViewCallBack(wbViewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * Synchronous local check through ChatDatabase.hasPersonalContact for the user and person
     * pair.
     */
    public boolean checkContactFlag(Context mContext, int user_id, int person_id) {
        ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);
        return chatDatabase.hasPersonalContact(user_id, person_id);
    }

    /**
     * Replaces the user's local VIP contacts with the given list via replaceVipContacts and
     * returns that call's int result; this is the same call syncVipContacts makes after a fetch.
     */
    public int updateContacts(Context mContext, int user_id, List<ContactPeople> contacts) {
        ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);
        return chatDatabase.replaceVipContacts(contacts, user_id);
    }

}
