/*
 * Mutable holder describing one HTTP request: URL, method, headers, content type with boundary,
 * parameters in three shapes, form ids, file URLs and some flags. It contains no logic. Each
 * setter stores the given reference, and each getter returns that same reference, so lists and the
 * header map stay shared with whoever set them. Unset fields read as null or false.
 */
package com.welbefen.kit.api;

import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;

public class MXHttpRequestInfo {
    private String contentType;
    private String boundary;

    /**
     * A TreeMap keeps header names in natural String order and compares them case-sensitively, so
     * "Content-Type" and "content-type" would be two entries.
     */
    private TreeMap<String, String> headers;

    /**
     * paramsStr, params and jsonParams are three independent representations. Nothing here keeps
     * them consistent or chooses between them.
     */
    private String paramsStr;

    private String method;

    /**
     * formIds and fileUrls are separate lists, and this class does not tie their sizes or
     * positions together.
     */
    private List<String> formIds;
    private List<String> fileUrls;

    private List<NameValuePair> params;
    private String requestUrl;
    private String jsonParams;
    private boolean silent;
    private boolean isAjax;

    /**
     * Writing false explicitly matches the field's default value.
     */
    private boolean skipWebViewCookieSync =  false;

    public String getBoundary() {
        return boundary;
    }

    public String getContentType() {
        return contentType;
    }

    public List<String> getFileUrls() {
        return fileUrls;
    }

    public List<String> getFormIds() {
        return formIds;
    }

    public TreeMap<String, String> getHeaders() {
        return headers;
    }

    public String getJsonParams() {
        return jsonParams;
    }

    public String getMethod() {
        return method;
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public String getParamsStr() {
        return paramsStr;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public boolean isAjax() {
        return isAjax;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isSkipWebViewCookieSync() {
        return skipWebViewCookieSync;
    }

    public void setAjax(boolean ajax) {
        isAjax = ajax;
    }

    public void setBoundary(String boundary) {
        this.boundary = boundary;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setFileUrls(List<String> fileUrls) {
        this.fileUrls = fileUrls;
    }

    public void setFormIds(List<String> formIds) {
        this.formIds = formIds;
    }

    /**
     * Stores the caller's map itself, not a copy, so later edits by the caller show through
     * getHeaders.
     */
    public void setHeaders(TreeMap<String, String> headers) {
        this.headers = headers;
    }

    public void setJsonParams(String jsonParams) {
        this.jsonParams = jsonParams;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    public void setParamsStr(String paramsStr) {
        this.paramsStr = paramsStr;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setSkipWebViewCookieSync(boolean skipWebViewCookieSync) {
        this.skipWebViewCookieSync = skipWebViewCookieSync;
    }
}
