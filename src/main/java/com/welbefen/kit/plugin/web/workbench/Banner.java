/*
 * Answers the web page's request for banner carousel items for the current identity with a bare
 * JSON array string. Items come from the MXCacheManager banner cache when it holds any. When the
 * cache is empty, or the params JSON sets fromServer, they are fetched through AppCenterService
 * instead. A fetched result replaces the cache only when its last timestamp differs from the
 * cached one. Each non-null item is converted with fastjson's JSON.toJSON, so the cached and
 * fetched paths produce the same item shape.
 */
package com.welbefen.kit.plugin.web.workbench;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.OcuImageInfo;
import com.welbefen.kit.internal.common.bean.appstore.OcuImgItemInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.List;

class Banner {
    /**
     * The fromServer parameter holds the whole params JSON string, not a flag; its fromServer key
     * is read below.
     */
    void getCarousel(Context context,
                     String fromServer,
                     Callback callback) {
        UserAccount currentUser =
                MXCacheManager
                        .getInstance()
                        .getCurrentUser();
        // With no logged-in identity, the answer is "[]" and neither the cache nor the server is
        // touched.
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            if (callback != null) {
                callback.onResult("[]");
            }
            return;
        }

        int currentUserId = currentUser.getCurrentIdentity().getId();
        boolean sync = false;
        // Missing or malformed params leave sync false, so the cache is used when it has data.
        if (fromServer != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(fromServer);
                if (jsonObject != null) {
                    sync = jsonObject.getBooleanValue("fromServer");
                }
            } catch (Exception e) {
                // ignore exception
            }
        }
        OcuImageInfo ocuImageInfo =
                MXCacheManager
                        .getInstance()
                        .getAppCenterBannerInfo(currentUserId);

        // A null cache entry, a null item list and an empty item list all count as empty and
        // trigger a fetch, as does an explicit fromServer.
        if ((ocuImageInfo == null
                || ocuImageInfo.getData() == null
                || ocuImageInfo.getData().isEmpty())
                || sync) {
            AppCenterService service = new AppCenterService();
            service.getOcusImages(new WBViewCallBack(context) {
                @Override
                public void failure(MXError mxError) {
                    super.failure(mxError);
                    // A failed fetch answers "[]" even when cached banners exist.
                    if (callback != null) {
                        callback.onResult("[]");
                    }
                }

                @Override
                public void success(Object data) {
                    super.success(data);
                    if (data == null) {
                        return;
                    }
                    OcuImageInfo ocuImageInfo = (OcuImageInfo) data;
                    OcuImageInfo appCenterBannerInfo =
                            MXCacheManager
                                    .getInstance()
                                    .getAppCenterBannerInfo(currentUserId);

                    // The cache is replaced only when the server timestamp differs from the
                    // cached one, or when nothing is cached; the items are answered either way.
                    if (appCenterBannerInfo == null
                            || !TextUtils.equals(appCenterBannerInfo.getLast_timestamps(),
                            ocuImageInfo.getLast_timestamps())) {
                        MXCacheManager
                                .getInstance()
                                .cacheAppCenterBannerInfo(
                                        currentUserId,
                                        ocuImageInfo);
                    }
                    // The items of the fetched result are returned, not those re-read from the
                    // cache, so the reply matches the server even when the cache was left
                    // unchanged.
                    List<OcuImgItemInfo> dataList = ocuImageInfo.getData();
                    // If the data list is null, no answer is sent.
                    if (dataList != null) {
                        // 把bannerList返回
                        JSONArray bannerJSONArray = new JSONArray();
                        for (OcuImgItemInfo item : dataList) {
                            if (item != null) {
                                bannerJSONArray.add(JSON.toJSON(item));
                            }
                        }
                        if (callback != null) {
                            callback.onResult(bannerJSONArray.toJSONString());
                        }
                    }
                }
            });
        }else {
        // 返回缓存的bannerList
        JSONArray bannerJSONArray = new JSONArray();
        // Reaching this branch means the cached data list is non-null and non-empty, so it is
        // iterated without further checks.
        for (OcuImgItemInfo item : ocuImageInfo.getData()) {
            if (item != null) {
                bannerJSONArray.add(JSON.toJSON(item));
            }
        }
        if (callback != null) {
            callback.onResult(bannerJSONArray.toJSONString());
        }
    }
    }
}
