/*
 * Sends the backlog requests defined in MXInterface and turns their JSON replies into bean
 * objects. Each public method fills a RequestBuilder2 with an HTTP method, a URL and optional
 * name-value params, creates an anonymous ApiCallback bound to the caller's WBViewCallBack, and
 * hands it to a new RequestExecutor. Replies arrive as a JSONObject in success, where several
 * methods read the data field and build BackLogTask, BackLogBean, TransferState or ListItem
 * objects before forwarding. Every failure override passes the MXError on unchanged.
 * parseBackLogTask is the task parser shared by the list, detail, add and update paths, and each
 * request builds its own builder and callback.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.backlog.bean.BackLogBean;
import com.welbefen.kit.internal.backlog.bean.BackLogTask;
import com.welbefen.kit.internal.backlog.bean.SimpleBackLogCategory;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class BacklogApi {
    public static boolean enabled;

    /**
     * Copies one task object into a BackLogTask field by field. Through fastjson, a missing
     * numeric key reads as 0 from getIntValue or getLongValue, and a missing string key reads as
     * null. The remindTime and categories arrays are optional: when either is absent its setter is
     * never called, so the BackLogTask keeps whatever default it has for that field.
     */
    BackLogTask parseBackLogTask(JSONObject taskJson) {
        BackLogTask backLogTask = new BackLogTask();
        backLogTask.setCompleted(taskJson.getBoolean("completed"));
        backLogTask.setCreateAt(taskJson.getLongValue("createAt"));
        backLogTask.setCreateUserId(taskJson.getIntValue("createUserId"));
        backLogTask.setEndAt(taskJson.getLongValue("endAt"));
        backLogTask.setId(taskJson.getIntValue("id"));
        backLogTask.setPublic(taskJson.getBoolean("public"));
        backLogTask.setRemark(taskJson.getString("remark"));
        backLogTask.setStartAt(taskJson.getLongValue("startAt"));
        backLogTask.setType(taskJson.getIntValue("type"));
        backLogTask.setUrl(taskJson.getString("url"));
        backLogTask.setSource(taskJson.getString("source"));
        backLogTask.setTitle(taskJson.getString("title"));
        backLogTask.setUpdateAt(taskJson.getLongValue("updateAt"));
        backLogTask.setUserId(taskJson.getIntValue("userId"));
        // Each array element is read as a long and kept in order, so [1000, 2000] becomes the list
        // 1000, 2000.
        JSONArray remindArray = taskJson.getJSONArray("remindTime");
        if (remindArray != null) {
            ArrayList remindTimes = new ArrayList();
            for (int i = 0; i < remindArray.size(); i++) {
                remindTimes.add(Long.valueOf(remindArray.getLongValue(i)));
            }
            backLogTask.setRemindTimes(remindTimes);
        }
        // Each category element becomes a SimpleBackLogCategory that carries only categoryId,
        // gtaskId and id.
        JSONArray categoryArray = taskJson.getJSONArray("categories");
        if (categoryArray != null) {
            ArrayList categories = new ArrayList();
            for (int i = 0; i < categoryArray.size(); i++) {
                JSONObject categoryJson = categoryArray.getJSONObject(i);
                SimpleBackLogCategory simpleBackLogCategory = new SimpleBackLogCategory();
                simpleBackLogCategory.setCategoryId(categoryJson.getIntValue("categoryId"));
                simpleBackLogCategory.setGtaskId(categoryJson.getIntValue("gtaskId"));
                simpleBackLogCategory.setId(categoryJson.getIntValue("id"));
                categories.add(simpleBackLogCategory);
            }
            backLogTask.setCategories(categories);
        }
        return backLogTask;
    }

    /**
     * Sends a GET to QUERY_BACKLOG_CATEGORY with no body and no query params.
     */
    public void queryCategories(WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setBody(null);
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setUrl(MXInterface.QUERY_BACKLOG_CATEGORY);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object object) {
            }

            @Override
            public void failure(MXError error) {
                this.mCallBack.failure(error);
            }
        };
        // Binds the caller's callback to apiCallback before execution, because the overrides above
        // report through this.mCallBack.
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(requestBuilder);
    }

    /**
     * Sends a DELETE with backlogId filled into the DELETE_BACKLOG template by insertParam. On
     * success the raw reply object is forwarded without parsing.
     */
    public void deleteBacklog(String backlogId, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setBody(null);
        requestBuilder.setMethod(MXMethod.DELETE);
        requestBuilder.setUrl(MXInterface.DELETE_BACKLOG.insertParam(backlogId));
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object object) {
                this.mCallBack.success(object);
            }

            @Override
            public void failure(MXError error) {
                this.mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(requestBuilder);
    }

    /**
     * Passes a null key, so the search param is left out of the query entirely.
     */
    public void queryBacklogList(String categoryId, Boolean completed, String date, String userId, int page, int limit, WBViewCallBack callBack) {
        queryBacklogListByKey(categoryId, completed, date, userId, page, limit, null, callBack);
    }

    /**
     * Builds a GET query in which each filter is added only when it carries a value. Strings are
     * skipped when TextUtils.isEmpty is true (null or length 0), completed is skipped when null,
     * and page and limit are skipped when 0 or below. For example, categoryId "7", completed
     * false, page 2 and limit 0 send categoryId=7, completed=0 and page=2.
     */
    public void queryBacklogListByKey(String categoryId, Boolean completed, String date, String userId, int page, int limit, String key, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setBody(null);
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setUrl(MXInterface.QUERY_BACKLOG_LIST);
        ArrayList params = new ArrayList();
        if (!TextUtils.isEmpty(categoryId)) {
            params.add(new BasicNameValuePair("categoryId", categoryId));
        }
        // completed is a tri-state Boolean: null sends no filter, true sends "1" and false sends
        // "0".
        if (completed != null) {
            if (completed.booleanValue()) {
                params.add(new BasicNameValuePair("completed", String.valueOf(1)));
            } else {
                params.add(new BasicNameValuePair("completed", String.valueOf(0)));
            }
        }
        if (!TextUtils.isEmpty(date)) {
            params.add(new BasicNameValuePair("date", date));
        }
        if (!TextUtils.isEmpty(userId)) {
            params.add(new BasicNameValuePair("userId", userId));
        }
        // A page or limit of 0 or below leaves the param out rather than sending it.
        if (page > 0) {
            params.add(new BasicNameValuePair("page", String.valueOf(page)));
        }
        if (limit > 0) {
            params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        }
        if (!TextUtils.isEmpty(key)) {
            params.add(new BasicNameValuePair("key", key));
        }
        requestBuilder.setParams(params);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object object) {
                // A null reply is reported as success with null, not as a failure, so callers must
                // handle a null result.
                if (object == null) {
                    this.mCallBack.success(null);
                    return;
                }
                JSONObject result = (JSONObject) object;
                JSONObject data = result.getJSONObject("data");
                if (data == null) {
                    this.mCallBack.success(null);
                    return;
                }
                // The lists are created before the null checks, so a missing categories or tasks
                // array yields an empty list rather than null.
                JSONArray categoryArray = data.getJSONArray("categories");
                JSONArray taskArray = data.getJSONArray("tasks");
                ArrayList categories = new ArrayList();
                ArrayList tasks = new ArrayList();
                if (categoryArray != null) {
                    for (int i = 0; i < categoryArray.size(); i++) {
                        JSONObject categoryJson = categoryArray.getJSONObject(i);
                        // Each JSON key goes to a TransferState setter with a different name:
                        // belongCategoryId to index, code to url, createAt to duration, isDefault
                        // to enabled, deleted to count, id to offset, displayOrder to limit, name
                        // to title, and updateAt to updatedAt. queryDetail repeats this mapping,
                        // so the two must be changed together.
                        TransferState transferState = new TransferState();
                        transferState.setIndex(categoryJson.getIntValue("belongCategoryId"));
                        transferState.setUrl(categoryJson.getString("code"));
                        transferState.setDuration(categoryJson.getLongValue("createAt"));
                        transferState.setEnabled(categoryJson.getBoolean("isDefault"));
                        transferState.setCount(categoryJson.getIntValue("deleted"));
                        transferState.setOffset(categoryJson.getLongValue("id"));
                        transferState.setLimit(categoryJson.getIntValue("displayOrder"));
                        transferState.setTitle(categoryJson.getString("name"));
                        transferState.setUpdatedAt(categoryJson.getLongValue("updateAt"));
                        categories.add(transferState);
                    }
                }
                if (taskArray != null) {
                    for (int i = 0; i < taskArray.size(); i++) {
                        tasks.add(BacklogApi.this.parseBackLogTask(taskArray.getJSONObject(i)));
                    }
                }
                // The permission object is read from the top-level result, not from data.
                JSONObject permissionJson = result.getJSONObject("permission");
                BackLogPermission backLogPermission = new BackLogPermission();
                backLogPermission.setPublicity(permissionJson.getBoolean("publicity"));
                backLogPermission.setRead(permissionJson.getBoolean("read"));
                backLogPermission.setWrite(permissionJson.getBoolean("write"));
                BackLogBean backLogBean = new BackLogBean();
                backLogBean.setPermission(backLogPermission);
                backLogBean.setCategories(categories);
                backLogBean.setTasks(tasks);
                this.mCallBack.success(backLogBean);
            }

            @Override
            public void failure(MXError error) {
                this.mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(requestBuilder);
    }

    /**
     * Fills startDate and endDate into the QUERY_DATE_STATUS template in that order. A successful
     * reply is turned into a list of the strings found in its data array.
     */
    public void getBacklogDates(String startDate, String endDate, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setBody(null);
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setUrl(MXInterface.QUERY_DATE_STATUS.insertParam(startDate, endDate));
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object object) {
                if (object == null) {
                    this.mCallBack.success(null);
                    return;
                }
                ArrayList dates = new ArrayList();
                JSONArray dataArray = ((JSONObject) object).getJSONArray("data");
                // The null test sits in the loop condition, so a missing data array yields an
                // empty list, whereas a null reply yields null.
                for (int i = 0; dataArray != null && i < dataArray.size(); i++) {
                    dates.add(dataArray.getString(i));
                }
                this.mCallBack.success(dates);
            }

            @Override
            public void failure(MXError error) {
                this.mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(requestBuilder);
    }

    /**
     * Sends a POST in which title and startAt are always included, even when they are null or
     * empty. endAt, remindTime, remark and userId are sent only when they are non-empty, and
     * isPublic only when it is non-null, as "1" or "0".
     */
    public void addBacklog(String title, String startAt, String endAt, String remindTime, String remark, String userId, Boolean isPublic, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setBody(null);
        requestBuilder.setMethod(MXMethod.POST);
        requestBuilder.setUrl(MXInterface.ADD_BACKLOG);
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("startAt", startAt));
        if (!TextUtils.isEmpty(endAt)) {
            params.add(new BasicNameValuePair("endAt", endAt));
        }
        if (!TextUtils.isEmpty(remindTime)) {
            params.add(new BasicNameValuePair("remindTime", remindTime));
        }
        if (!TextUtils.isEmpty(remark)) {
            params.add(new BasicNameValuePair("remark", remark));
        }
        if (isPublic != null) {
            if (isPublic.booleanValue()) {
                params.add(new BasicNameValuePair("isPublic", "1"));
            } else {
                params.add(new BasicNameValuePair("isPublic", "0"));
            }
        }
        if (!TextUtils.isEmpty(userId)) {
            params.add(new BasicNameValuePair("userId", userId));
        }
        requestBuilder.setParams(params);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object object) {
                if (object == null) {
                    this.mCallBack.success(null);
                    return;
                }
                // The created task is expected under data.task and is parsed by parseBackLogTask.
                JSONObject data = ((JSONObject) object).getJSONObject("data");
                this.mCallBack.success(BacklogApi.this.parseBackLogTask(data.getJSONObject("task")));
            }

            @Override
            public void failure(MXError error) {
                this.mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(requestBuilder);
    }

    /**
     * Sends a PUT with id both filled into the URL template and repeated as an id param. The other
     * params follow the same rules as addBacklog, except that userId is added before isPublic.
     */
    public void updateBacklog(String id, String title, String startAt, String endAt, String remindTime, String remark, String userId, Boolean isPublic, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setBody(null);
        requestBuilder.setMethod(MXMethod.PUT);
        requestBuilder.setUrl(MXInterface.UPDATE_BACKLOG.insertParam(id));
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("id", id));
        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("startAt", startAt));
        if (!TextUtils.isEmpty(endAt)) {
            params.add(new BasicNameValuePair("endAt", endAt));
        }
        if (!TextUtils.isEmpty(remindTime)) {
            params.add(new BasicNameValuePair("remindTime", remindTime));
        }
        if (!TextUtils.isEmpty(remark)) {
            params.add(new BasicNameValuePair("remark", remark));
        }
        if (!TextUtils.isEmpty(userId)) {
            params.add(new BasicNameValuePair("userId", userId));
        }
        if (isPublic != null) {
            if (isPublic.booleanValue()) {
                params.add(new BasicNameValuePair("isPublic", "1"));
            } else {
                params.add(new BasicNameValuePair("isPublic", "0"));
            }
        }
        requestBuilder.setParams(params);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object object) {
                if (object == null) {
                    this.mCallBack.success(null);
                    return;
                }
                JSONObject data = ((JSONObject) object).getJSONObject("data");
                this.mCallBack.success(BacklogApi.this.parseBackLogTask(data.getJSONObject("task")));
            }

            @Override
            public void failure(MXError error) {
                this.mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(requestBuilder);
    }

    /**
     * completed is a primitive here, so status is always sent: "1" for true and "0" for false. On
     * success the raw reply is forwarded unchanged.
     */
    public void completeBacklog(String id, boolean completed, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setBody(null);
        requestBuilder.setMethod(MXMethod.PUT);
        requestBuilder.setUrl(MXInterface.COMPLETE_BACKLOG.insertParam(id));
        ArrayList params = new ArrayList();
        if (completed) {
            params.add(new BasicNameValuePair("status", "1"));
        } else {
            params.add(new BasicNameValuePair("status", "0"));
        }
        requestBuilder.setParams(params);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object object) {
                this.mCallBack.success(object);
            }

            @Override
            public void failure(MXError error) {
                this.mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(requestBuilder);
    }

    /**
     * Turns each element of the data array into a ListItem: appId goes to name, name to label,
     * sign to path, and badge to index as an int. A missing array reports null, while an empty
     * array reports an empty list.
     */
    public void queryBadge(WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setBody(null);
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setUrl(MXInterface.QUERY_BACKLOG_BADGE);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object object) {
                if (object == null) {
                    this.mCallBack.success(null);
                    return;
                }
                JSONArray badgeArray = ((JSONObject) object).getJSONArray("data");
                if (badgeArray != null) {
                    ArrayList items = new ArrayList();
                    for (int i = 0; i < badgeArray.size(); i++) {
                        JSONObject badgeJson = badgeArray.getJSONObject(i);
                        ListItem listItem = new ListItem();
                        listItem.setName(badgeJson.getString("appId"));
                        listItem.setLabel(badgeJson.getString("name"));
                        listItem.setPath(badgeJson.getString("sign"));
                        listItem.setIndex(badgeJson.getIntValue("badge"));
                        items.add(listItem);
                    }
                    this.mCallBack.success(items);
                    return;
                }
                this.mCallBack.success(null);
            }

            @Override
            public void failure(MXError error) {
                this.mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(requestBuilder);
    }

    /**
     * Parses the reply in the same way as queryBacklogListByKey, except that data holds a single
     * task object instead of an array, so the tasks list holds at most one BackLogTask.
     */
    public void queryDetail(String id, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setBody(null);
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setUrl(MXInterface.QUERY_BACKLOG_DETAIL.insertParam(id));
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object object) {
                if (object == null) {
                    this.mCallBack.success(null);
                    return;
                }
                JSONObject result = (JSONObject) object;
                JSONObject data = result.getJSONObject("data");
                if (data == null) {
                    this.mCallBack.success(null);
                    return;
                }
                JSONArray categoryArray = data.getJSONArray("categories");
                JSONObject taskJson = data.getJSONObject("task");
                ArrayList categories = new ArrayList();
                ArrayList tasks = new ArrayList();
                if (categoryArray != null) {
                    for (int i = 0; i < categoryArray.size(); i++) {
                        JSONObject categoryJson = categoryArray.getJSONObject(i);
                        TransferState transferState = new TransferState();
                        transferState.setIndex(categoryJson.getIntValue("belongCategoryId"));
                        transferState.setUrl(categoryJson.getString("code"));
                        transferState.setDuration(categoryJson.getLongValue("createAt"));
                        transferState.setEnabled(categoryJson.getBoolean("isDefault"));
                        transferState.setCount(categoryJson.getIntValue("deleted"));
                        transferState.setOffset(categoryJson.getIntValue("id"));
                        transferState.setLimit(categoryJson.getIntValue("displayOrder"));
                        transferState.setTitle(categoryJson.getString("name"));
                        transferState.setUpdatedAt(categoryJson.getLongValue("updateAt"));
                        categories.add(transferState);
                    }
                }
                // When task is absent, the BackLogBean carries an empty tasks list.
                if (taskJson != null) {
                    tasks.add(BacklogApi.this.parseBackLogTask(taskJson));
                }
                JSONObject permissionJson = result.getJSONObject("permission");
                BackLogPermission backLogPermission = new BackLogPermission();
                backLogPermission.setPublicity(permissionJson.getBoolean("publicity"));
                backLogPermission.setRead(permissionJson.getBoolean("read"));
                backLogPermission.setWrite(permissionJson.getBoolean("write"));
                BackLogBean backLogBean = new BackLogBean();
                backLogBean.setPermission(backLogPermission);
                backLogBean.setCategories(categories);
                backLogBean.setTasks(tasks);
                this.mCallBack.success(backLogBean);
            }

            @Override
            public void failure(MXError error) {
                this.mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(requestBuilder);
    }
}
