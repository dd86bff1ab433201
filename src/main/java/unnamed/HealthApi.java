/*
 * Wraps the health, ranking and app-info HTTP endpoints. Each public method fills a
 * RequestBuilder2 with an HTTP method, a URL from an MXInterface entry and optional parameters or
 * files. It then hands the builder to a RequestExecutor together with an anonymous ApiCallback
 * bound to the caller's WBViewCallBack. Each success override turns the response into a bean, a
 * list or the raw object and forwards it to the ResultCallback held in mCallBack; each failure
 * override forwards the MXError unchanged. Methods share no state, and every request builds its
 * own builder, callback and executor.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.health.bean.HealthSettingPO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HealthApi {
    /**
     * 查询我的排行榜相关数据
     */
    public void getRankingSteps(int lastDays, String step, WBViewCallBack baseView) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setFiles(null);


        List<NameValuePair> params2 = new ArrayList<NameValuePair>();
        // The step argument goes out as the range query parameter, while lastDays fills the URL
        // path slot as decimal text; for example, 7 becomes "7".
        params2.add(new BasicNameValuePair("range", step));
        builder.setParams(params2);

        MXInterface url= MXInterface.HEALTH_MAIN_PAGE.insertParam(String.valueOf(lastDays));
        builder.setUrl(url);
        ApiCallback apiCallback = new ApiCallback(){
            @Override
            public void success(Object object) {
                // A null body is reported as a success with null rather than as a failure.
                JSONObject jsonObject = (JSONObject) object;
                if (jsonObject == null) {
                    if (this.mCallBack != null) {
                        this.mCallBack.success(null);
                    }
                    return;
                }
                RankingData userHealthData = new RankingData();
                // getIntValue turns a missing account_id or user_id into 0 instead of null.
                userHealthData.setAccountId(jsonObject.getIntValue("account_id"));
                userHealthData.setUserId(jsonObject.getIntValue("user_id"));
                userHealthData.setAvatarUrl(jsonObject.getString("avatar_url"));
                userHealthData.setImageUrl(jsonObject.getString("image_url"));
                JSONArray stepsJson = jsonObject.getJSONArray("steps");
                List<Integer> steps = new ArrayList<>();
                // A missing or empty steps array yields an empty list, so the callback never
                // receives null steps.
                if(stepsJson!=null && !stepsJson.isEmpty()){
                    for(int i=0;i<stepsJson.size();i++){
                        int stepItem = stepsJson.getInteger(i);
                        steps.add(stepItem);
                    }
                }

                userHealthData.setSteps(steps);
                if (this.mCallBack != null) {
                    this.mCallBack.success(userHealthData);
                }
            }
            @Override
            public void failure(MXError error) {
                // Both outcomes here skip notification when no ResultCallback is attached.
                ResultCallback resultCallBack=this.mCallBack;
                if (resultCallBack != null) {
                    resultCallBack.failure(error);
                }
            }
        };
        apiCallback.setViewCallBack(baseView);
        RequestExecutor request = new RequestExecutor(apiCallback);
        request.execute(builder);
    }

    /**
     * 获取健康相关功能设置
     */
    public void getHealthSetting(WBViewCallBack baseView){
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setFiles(null);

        // This endpoint takes no URL arguments or query parameters and is used as is.
        MXInterface url= MXInterface.HEALTH_GET_SETTING_INFO;
        builder.setUrl(url);
        ApiCallback apiCallback = new ApiCallback(){
            @Override
            public void success(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                HealthSettingPO healthSettingPO = new HealthSettingPO();
                // The boxed getters return null for keys absent from the response, and those nulls
                // are passed to the setters as they are.
                healthSettingPO.setAccount_id(jsonObject.getInteger("account_id"));
                healthSettingPO.setImage_url(jsonObject.getString("image_url"));
                healthSettingPO.setJoin_ranking(jsonObject.getBoolean("join_ranking"));
                healthSettingPO.setRev_like(jsonObject.getBoolean("rev_like"));
                healthSettingPO.setRev_ranking(jsonObject.getBoolean("rev_ranking"));
                mCallBack.success(healthSettingPO);
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(baseView);
        RequestExecutor request = new RequestExecutor(apiCallback);
        request.execute(builder);
    }

    /**
     * 获取应用信息
     */
    public void getAppInfo(String id, WBViewCallBack baseView){
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setFiles(null);

        // The app id fills the endpoint's URL slot.
        MXInterface url= MXInterface.APPSTORE_APPS_INFO.insertParam(id);
        builder.setUrl(url);
        ApiCallback apiCallback = new ApiCallback(){
            @Override
            public void success(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                // FileMeta is used as a plain carrier: title holds app_id, author holds
                // avatar_url, type holds description and url holds name, so readers must use that
                // mapping.
                FileMeta fileMeta = new FileMeta();
                fileMeta.setTitle(jsonObject.getString("app_id"));
                fileMeta.setAuthor(jsonObject.getString("avatar_url"));
                fileMeta.setType(jsonObject.getString("description"));
                fileMeta.setUrl(jsonObject.getString("name"));
                mCallBack.success(fileMeta);
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(baseView);
        RequestExecutor request = new RequestExecutor(apiCallback);
        request.execute(builder);
    }

    /**
     * 获取步数排行榜折线图
     */
    public void getRankingPoly(String range, String step, String user_id, boolean mHalfPastTen, WBViewCallBack baseView) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setFiles(null);


        String url = "";

        // Builds the path-and-query text from whichever arguments are non-empty. For example,
        // range "week", step "3" and user_id "42" give "week?step=3&user_id=42"; with both empty
        // it falls back to "week?step=0".
        if (!TextUtils.isEmpty(step) && !TextUtils.isEmpty(user_id)) {
            url = range + "?step=" + step + "&user_id=" + user_id;
        } else if (TextUtils.isEmpty(step) && !TextUtils.isEmpty(user_id)) {
            url = range + "?user_id=" + user_id;
        } else if (!TextUtils.isEmpty(step) && TextUtils.isEmpty(user_id)) {
            url = range + "?step=" + step;
        } else {
            url = range + "?step=0";

        }
        // Appends the half-past-ten flag; every branch above already adds "?", so the example
        // above ends in "&half_past_ten=true".
        if (mHalfPastTen) {
            url = url + (url.contains("?") ? "&half_past_ten=true" : "?half_past_ten=true");
        }

        // The whole assembled string, query included, is inserted into the endpoint template.
        MXInterface urlTemp= MXInterface.HEALTH_GET_RANKING_POLY.insertParam(url);
        builder.setUrl(urlTemp);
        ApiCallback apiCallback = new ApiCallback(){
            @Override
            public void success(Object object) {
                // The raw response object is forwarded without parsing, null included.
                if (object == null) {
                    mCallBack.success(null);
                    return;
                }
                mCallBack.success(object);
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(baseView);
        RequestExecutor request = new RequestExecutor(apiCallback);
        request.execute(builder);
    }

    /**
     * 设置是否加入排行榜
     */
    public void joinRanking(boolean param,WBViewCallBack baseView){
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setFiles(null);

        // The flag travels in the URL; the empty parameter list set below means no form fields are
        // sent.
        MXInterface temp= MXInterface.HEALTH_JOIN_RANKING.insertParam(param);
        builder.setUrl(temp);

        List<NameValuePair> headers=new ArrayList<>();
        builder.setParams(headers);
        ApiCallback apiCallback = new ApiCallback(){
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(baseView);
        RequestExecutor request = new RequestExecutor(apiCallback);
        request.execute(builder);
    }

    /**
     * 点赞
     */
    public void postPraise(int praiseId,String step,WBViewCallBack baseView){
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setFiles(null);

        List<NameValuePair> params2 = new ArrayList<NameValuePair>();
        builder.setParams(params2);

        // Two URL slots are filled in order: first the praise id as decimal text, then step.
        MXInterface url= MXInterface.HEALTH_POST_PRAISE.insertParam(String.valueOf(praiseId),step);
        builder.setUrl(url);
        ApiCallback apiCallback = new ApiCallback(){
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(baseView);
        RequestExecutor request = new RequestExecutor(apiCallback);
        request.execute(builder);
    }

    /**
     * 点赞我的记录
     */
    public void getPraiseMe(String step,WBViewCallBack baseView){
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setFiles(null);

        MXInterface urlTemp= MXInterface.HEALTH_GET_PRAISE_ME.insertParam(step);
        builder.setUrl(urlTemp);
        ApiCallback apiCallback = new ApiCallback(){
            @Override
            public void success(Object object) {

                // A null body is a success with null; otherwise the response must be a JSON array,
                // and an empty array yields an empty list.
                if (object == null) {
                    mCallBack.success(null);
                    return;
                }
                List<ItemData> itemDatas = new ArrayList();
                JSONArray jsonArr = (JSONArray) object;
                for (int i = 0; i < jsonArr.size(); i++) {
                    JSONObject jsonObject = jsonArr.getJSONObject(i);
                    // Each entry maps running_date to description, account_id to index, avatar_url
                    // to label, user_name to title and time to timestamp.
                    ItemData itemData = new ItemData();
                    itemData.setDescription(jsonObject.getString("running_date"));
                    itemData.setIndex(jsonObject.getInteger("account_id"));
                    itemData.setLabel(jsonObject.getString("avatar_url"));
                    itemData.setTitle(jsonObject.getString("user_name"));
                    itemData.setTimestamp(jsonObject.getLong("time"));
                    itemDatas.add(itemData);
                }
                mCallBack.success(itemDatas);
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(baseView);
        RequestExecutor request = new RequestExecutor(apiCallback);
        request.execute(builder);
    }

    /**
     * 点赞接收设置
     */
    public void revLike(boolean param,WBViewCallBack baseView){
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setFiles(null);

        List<NameValuePair> params2 = new ArrayList<NameValuePair>();
        builder.setParams(params2);

        // Same shape as joinRanking: the boolean goes into the URL and an empty parameter list is
        // posted.
        MXInterface url= MXInterface.HEALTH_REV_LIKE.insertParam(param);
        builder.setUrl(url);
        ApiCallback apiCallback = new ApiCallback(){
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(baseView);
        RequestExecutor request = new RequestExecutor(apiCallback);
        request.execute(builder);
    }

    /**
     * 上传头像
     */
    public void uploadAvatar(String picPath, WBViewCallBack baseView) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        // Fixed endpoint with no parameters; the request carries only the file.
        builder.setUrl(MXInterface.HEALTH_MAIN_PAGE_AVATAR);
        builder. setHeaders(null);


        List<UploadFile>uploadFiles=new ArrayList<>();
        // Wraps the given path as the single upload file; the path is not checked here.
        UploadFile uploadFile=new UploadFile(new File(picPath));
        uploadFiles.add(uploadFile);
        builder.setFiles(uploadFiles);

        ApiCallback apiCallback = new ApiCallback(){
            @Override
            public void success(Object object) {
                // As in getRankingSteps, both outcomes skip notification when mCallBack is null.
                if (this.mCallBack != null) {
                    this.mCallBack.success(object);
                }
            }
            @Override
            public void failure(MXError error) {
                ResultCallback resultCallBack=this.mCallBack;
                if (resultCallBack != null) {
                    resultCallBack.failure(error);
                }
            }
        };
        apiCallback.setViewCallBack(baseView);
        RequestExecutor request = new RequestExecutor(apiCallback);
        request.execute(builder);
    }

    /**
     * 步数排行榜接收设置
     */
    public void revRanking(boolean param,WBViewCallBack baseView){
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setFiles(null);

        List<NameValuePair> params2 = new ArrayList<NameValuePair>();
        builder.setParams(params2);
        // The boolean fills the endpoint's URL slot, and the empty list means no body fields are
        // sent.
        MXInterface url= MXInterface.HEALTH_REV_RANKING.insertParam(param);
        builder.setUrl(url);
        ApiCallback apiCallback = new ApiCallback(){
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(baseView);
        RequestExecutor request = new RequestExecutor(apiCallback);
        request.execute(builder);
    }

}
