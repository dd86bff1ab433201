/*
 * Coordinates searches across several data sources and fetches server-side global results. A
 * caller first passes the wanted type keys to initSearchType, which resets a per-type finished
 * flag. startSearch then hands the key and a Handler to each type's provider, and signSearchFinish
 * marks a type done and sends REFRESH_SEARCH_CHECK_NO_DATA to that Handler so isAllFinish can be
 * checked. getGlobalSearchInfo and initCommonSearchType are separate HTTP calls: the first
 * delivers parsed, measured results to a view callback, the second stores the available search
 * types. State lives in one lazily created shared instance.
 */
package com.welbefen.kit.internal.common.search.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.search.bean.GlobalInfoSearchResult;
import com.welbefen.kit.internal.common.search.bean.GlobalSearchChildResult;
import com.welbefen.kit.internal.common.search.bean.SearchTypeBean;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

import unnamed.ApiCallback;
import unnamed.MessageDispatcher2;
import unnamed.RequestBuilder2;
import unnamed.RequestExecutor;
import unnamed.SearchProviderManager;
import unnamed.TextViewUtils;

public class CommonSearchEngine {

  //所有 type
  public static final String SEARCH_CONTACTS = "contacts";
  public static final String SEARCH_SYNTHESIZE = "synthesize";
  public static final String SEARCH_CONVERSATION = "group";
  public static final String SEARCH_CONVERSATION_FILE = "chatFile";
  public static final String SEARCH_APPS = "app";
  public static final String SEARCH_OCU = "ocu";
  public static final String SEARCH_SUBSCRIBED_OCU = "subOcu";
  public static final String SEARCH_UNSUBSCRIBED_OCU = "unsubOcu";
  public static final String SEARCH_CONVERSATION_MESSAGE = "historyMsg";
  public static final String SEARCH_GLOBAL_INFO = "mx_search_global_info";
  public static final String SEARCH_GLOBAL_CLOUD_FILE = "cloudFile";
  public static final String SEARCH_GLOBAL_SCHEDULE = "schedule";
  public static final String SEARCH_GLOBAL_OA = "oaApp";

  /**
   * Message codes for the Handler; of these, only REFRESH_SEARCH_CHECK_NO_DATA is sent from this
   * class.
   */
  public static final int SEARCH_ITEM_CLICK = 300;
  public static final int REFRESH_SEARCH_DATA_CONTACT = 100;
  public static final int REFRESH_SEARCH_DATA_CONVERSATION = 101;
  public static final int REFRESH_SEARCH_DATA_CONVERSATION_MSG = 102;
  public static final int REFRESH_SEARCH_DATA_APPS = 103;
  public static final int REFRESH_SEARCH_DATA_SUBSCRIBED_OCU = 104; //已订阅ocu
  public static final int REFRESH_SEARCH_DATA_UNSUBSCRIBED_OCU = 105; //非订阅ocu

  public static final int REFRESH_SEARCH_DATA_GLOBAL_INFO = 106;
  public static final int REFRESH_SEARCH_DATA_CONVERSATION_FILE = 107;
  public static final int REFRESH_SEARCH_DATA_OCU = 108;

  public static final int REFRESH_SEARCH_CHECK_NO_DATA = 200;

  public static final String KEY_COMMON_SEARCH_TYPES = "key_common_search_types";
  private static CommonSearchEngine instance;
  /**
   * Set only by startSearch, so signSearchFinish must not run before it or handler is null.
   */
  private Handler handler;
  /**
   * How many results per type callers should show; defaults to 3 and is only stored here.
   */
  private int showResultNum = 3;
  private List<String> searchTypeList = new ArrayList<>();
  private List<String> conditionList = new ArrayList<>();
  /**
   * Maps each type key to whether its search has finished; reset by initSearchType and flipped to
   * true by signSearchFinish.
   */
  private Map<String, Boolean> searchResultMaps = new HashMap<>();
  /**
   * Ordered list of type keys with no duplicates, which startSearch queries and isAllFinish
   * checks.
   */
  private List<String> searchTypes = new ArrayList<>();
  private CommonSearchEngine() {
  }

  /**
   * Creates the shared instance on the first call and returns that same instance afterwards.
   */
  public static CommonSearchEngine getInstance() {
    if (instance == null) {
      instance = new CommonSearchEngine();
    }
    return instance;
  }

  /**
   * Duplicates are kept; conditionListContain only tests presence, and conditionListClear empties
   * the list.
   */
  public void addCondition(String type) {
    conditionList.add(type);
  }

  public void conditionListClear() {
    conditionList.clear();
  }

  public boolean conditionListContain(String type) {
    return conditionList.contains(type);
  }

  /**
   * templateType is sent only when non-empty, so an empty value omits the filter; num and pageSize
   * become the pageNum and pageSize query parameters.
   */
  public void getGlobalSearchInfo(String searchContent, String templateType, int num, int pageSize, WBViewCallBack mCallBack) {
    RequestBuilder2 builder = new RequestBuilder2();
    builder.setMethod(MXMethod.GET);
    builder.setHeaders(null);
    builder.setFiles(null);
    List<BasicNameValuePair> params = new ArrayList<>();
    if (!TextUtils.isEmpty(templateType)) {
      params.add(new BasicNameValuePair("templateType", templateType));
    }
    params.add(new BasicNameValuePair("search", searchContent));
    params.add(new BasicNameValuePair("pageNum", String.valueOf(num)));
    params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
    builder.setParams(params);
    builder.setInterface(MXInterface.GLOBAL_SEARCH);
    ApiCallback apiCallback = new ApiCallback() {
      @Override
      public void failure(MXError error) {
        mCallBack.failure(error);
      }

      @Override
      public void success(Object data) {
        MXLog.log("mxdebug", "[common_search] AppCenterService getGlobalSearchInfo = " + data.toString());
        // A response with no "data" array gives a null list, and the callback then receives null
        // rather than an empty list.
        JSONArray dataArray = ((JSONObject) data).getJSONArray("data");
        List<GlobalInfoSearchResult> globalList = dataArray == null ? null : JSON.parseArray(dataArray.toJSONString(), GlobalInfoSearchResult.class);
        if (globalList != null && !globalList.isEmpty()) {
          for (int templateIndex = 0; templateIndex < globalList.size(); templateIndex++) {
            GlobalInfoSearchResult result = globalList.get(templateIndex);
            if (result == null) {
              continue;
            }
            List<GlobalSearchChildResult> childList = result.getList();
            if (childList == null || childList.isEmpty()) {
              continue;
            }
            for (GlobalSearchChildResult childResult : childList) {
              String contentStr = childResult.getContent();
              if (TextUtils.isEmpty(contentStr)) {
                continue;
              }
              // The regex matches one backslash and the replacement writes two, so "a\b" becomes
              // "a\\b"; content without a backslash is left as is.
              if (contentStr.contains("\\")) {
                contentStr = contentStr.replaceAll("\\\\", "\\\\\\\\");
              }
              childResult.setContent(contentStr);
              // measure how many lines the content takes at the list item width
              TextView textView = new MXVariableTextView(mContext);
              textView.setTextSize(12.0F);
              textView.setText(contentStr);
              // The text area is the screen width less 68dp on each side; for a 1080px screen
              // where 68dp is 204px, lines are counted at 1080 - 408 = 672px.
              int width = WindowUtils.getScreenWidth(mContext) - 2 * WindowUtils.dip2px(mContext, 68.0F);
              int lineCount = TextViewUtils.getLineCount2(textView, width);
              childResult.setContentLine(lineCount);
            }

          }
        }
        // Items are changed in place, so the list passed on is the parsed list itself.
        mCallBack.success(globalList);
      }
    };
    apiCallback.setViewCallBack(mCallBack);
    new RequestExecutor(apiCallback).execute(builder);
  }

  public int getShowResultNum() {
    return showResultNum;
  }

  /**
   * Failures are ignored, and an empty or missing "data" array saves nothing, leaving whatever was
   * stored under KEY_COMMON_SEARCH_TYPES untouched by this call.
   */
  public void initCommonSearchType() {
    RequestBuilder2 builder = new RequestBuilder2();
    builder.setMethod(MXMethod.GET);
    builder.setInterface(MXInterface.COMMON_SEARCH_TEMPLATE_TYPES);
    builder.setHeaders(null);
    builder.setFiles(null);
    ApiCallback apiCallback = new ApiCallback() {
      @Override
      public void failure(MXError error) {

      }

      @Override
      public void success(Object data) {
        if (data == null) {
          return;
        }
        JSONArray jsonArray = ((JSONObject) data).getJSONArray("data");
        if (jsonArray == null || jsonArray.isEmpty()) {
          return;
        }
        ArrayList<SearchTypeBean> searchTypeBeans = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          // Null entries in the array make parseJson return null, and those are dropped from the
          // saved list.
          SearchTypeBean searchTypeBean = SearchTypeBean.parseJson(jsonObject);
          if (searchTypeBean != null) {
            searchTypeBeans.add(searchTypeBean);
          }
        }
        WBSysUtils.saveObj(KEY_COMMON_SEARCH_TYPES, searchTypeBeans);
      }
    };

    new RequestExecutor(apiCallback).execute(builder);
  }

  /**
   * The parameter shadows the field of the same name, so only searchTypes and searchResultMaps are
   * rebuilt here. A key repeated in the input is listed once, and every key starts as unfinished.
   */
  public void initSearchType(List<String> searchTypeList) {
    searchTypes.clear();
    searchResultMaps.clear();
    for (String searchType : searchTypeList) {
      if (!searchTypes.contains(searchType)) {
        searchTypes.add(searchType);
      }
      searchResultMaps.put(searchType, false);
    }
  }

  /**
   * Returns true when no types are registered; a type with no flag or a false flag counts as
   * unfinished.
   */
  public boolean isAllFinish() {
    for (String searchType : searchTypes) {
      Boolean finish = searchResultMaps.get(searchType);
      if (finish == null || !finish) {
        return false;
      }
    }
    return true;
  }

  /**
   * Removing a type also drops it from isAllFinish, so a type that will never report can be taken
   * out to let the check complete.
   */
  protected synchronized void removeSearchType(String searchType) {
    searchTypeList.remove(searchType);
    searchTypes.remove(searchType);
    searchResultMaps.remove(searchType);
  }

  public void setShowResultNum(int showResultNum) {
    this.showResultNum = showResultNum;
  }

  /**
   * handleMessage is called directly on the caller's thread instead of being posted, so the
   * Handler's work runs before this method returns.
   */
  public void signSearchFinish(String searchType) {

    searchResultMaps.put(searchType, true);
    Message message = Message.obtain();
    message.what = REFRESH_SEARCH_CHECK_NO_DATA;
    handler.handleMessage(message);
  }

  public void startSearch(Context context, String key, Handler handler) {
    this.handler = handler;
    // Types with no provider from SearchProviderManager are skipped but stay in searchTypes with a
    // false flag, so isAllFinish stays false until they are removed or marked finished.
    for (String searchType : searchTypes) {
      MessageDispatcher2 messageDispatcher = SearchProviderManager.getInstance().getProvider(context, searchType);
      if (messageDispatcher == null) {
        continue;
      }
      messageDispatcher.setHandler(handler);
      messageDispatcher.search(context, key);
    }
  }
}
