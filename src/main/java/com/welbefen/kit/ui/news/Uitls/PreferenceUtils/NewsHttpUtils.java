/*
 * Builds and sends the news home request. Query parameters are added only when they carry a value.
 * The URL falls back from a stored preference to a fixed path. The shared internal service then
 * performs a GET, and its outcome goes straight to the caller's callback. One instance is kept in
 * a static field and reused, and the context it holds is the one passed on the first getInstance
 * call.
 */
package com.welbefen.kit.ui.news.Uitls.PreferenceUtils;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.api.internal.MXInternalService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.PreferenceHelper;

public class NewsHttpUtils {
	/**
	 * Fallback path, used when nothing non-empty is stored under the preference key. It is public
	 * and static, so a change here reaches every caller.
	 */
	public static String requstUrl = "/api/v2/news/home";
	private Context context;
	private String requstMethod = "GET";
	
	private static NewsHttpUtils instance = null;
	
	public NewsHttpUtils(Context context) {
		this.context = context;
		
	}
	/**
	 * Creates the shared instance lazily on the first call. A later call with a different context
	 * still returns the instance that holds the first context.
	 */
	public static NewsHttpUtils getInstance(Context context) {
		if (instance == null) {
			instance = new NewsHttpUtils(context);
		}
		return instance;
	}
	
	private NewsHttpUtils() {}
	
	/*
	 * 获取新闻请求链接地址
	 */
	public String getRequstUrl(Context context) {
		// A stored non-empty value wins; an empty or missing one falls back to requstUrl.
		String url = PreferenceHelper.getString(context, "mx_news_default_url");
		if (!TextUtils.isEmpty(url)) {
			return url;
		} else {
			return requstUrl;
		}
	}
	
	/*
	 * 请求新闻列表接口
	 */
	public void geteNewsRsult(String requesetUrl, String area, String cate, String q, int limit, int page, String qid, final MXRequestCallBack callback) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			if (!TextUtils.isEmpty(area)) {
				nameValuePairs.add(new BasicNameValuePair("area", area));
			}
			if (!TextUtils.isEmpty(cate)) {
				nameValuePairs.add(new BasicNameValuePair("cate", cate));
			}
			// A limit is sent only when positive, so the -1 used by the news screen omits it. A
			// page is sent when zero or more, so page 0 is included.
			if (limit > 0) {
				nameValuePairs.add(new BasicNameValuePair("limit", limit + ""));
			}
			if (page >= 0) {
				nameValuePairs.add(new BasicNameValuePair("page", page + ""));
			}
			
			if (!TextUtils.isEmpty(qid)) {
				nameValuePairs.add(new BasicNameValuePair("qid", qid));
			}
			if (!TextUtils.isEmpty(q)) {
				nameValuePairs.add(new BasicNameValuePair("q", q));
			}
			
			// An empty URL argument resolves through getRequstUrl with MXKit's application context
			// rather than the held context.
			if (TextUtils.isEmpty(requesetUrl)) {
				requesetUrl = getRequstUrl(MXKit.getApp());
			}
			
			// The wrapper callback forwards failure and success unchanged, so the caller sees
			// exactly what the service reports.
			MXInternalService.getInstance(context).invokeRequest(requstMethod, requesetUrl, nameValuePairs, null, null, new MXRequestCallBack(context) {
				
				@Override
				public void onFailure(MXError mxError) {
					callback.onFailure(mxError);
				}
				
				@Override
				public void onSuccess(String response) {
					callback.onSuccess(response);
					
				}
			});
	}
}
