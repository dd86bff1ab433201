/*
 * Wraps the server's domain endpoints: searching by keyword, listing recommended and joined
 * domains, and joining or leaving one domain by id. Each method fills a RequestBuilder2 with an
 * HTTP method, an interface and parameters, wraps the caller's WBViewCallBack in an ApiCallback,
 * and hands the builder to a new RequestExecutor. The three listing calls turn the returned
 * JSONArray into Domain objects with the same field mapping before passing the list on, while join
 * and exit pass the raw result through unchanged. In all five methods a failure is forwarded as
 * the MXError it arrived as.
 */
package com.welbefen.kit.ui.domain.service;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ApiCallback;
import unnamed.RequestExecutor;
import unnamed.RequestBuilder2;

public class DomainService {
    public DomainService() {

    }

    /**
     * Sends a GET with the search text as the keyword parameter; a successful result reaches the
     * caller as a List<Domain>.
     */
    public void searchDomain(Context context, String name, WBViewCallBack service) {

        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setInterface(MXInterface.DOMAINS_SEARCH);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("keyword", name));
        requestBuilder.setParams(params);
        // No headers and no files go with the request; the builder is given explicit nulls for
        // both.
        requestBuilder.setHeaders(null);
        requestBuilder.setFiles(null);
        // The ApiCallback converts the executor's result and passes it on through its inherited
        // mCallBack; setViewCallBack below attaches the caller's WBViewCallBack.
        ApiCallback mActivityCallBack = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {


                    // A null result returns early, so the caller hears neither success nor
                    // failure; an empty array still yields an empty list.
                    JSONArray domainsArray = (JSONArray) result;
                    if (domainsArray == null) {
                        return;
                    } else {
                        List<Domain> groupList = new ArrayList<Domain>();
                        // The double cast through raw Iterable lets the loop read the array as
                        // JSONObject elements; an element that is not a JSON object throws
                        // ClassCastException.
                        for (JSONObject obj : (Iterable<JSONObject>) (Iterable) domainsArray) {
                            Domain domain = new Domain();
                            // fastjson's getIntValue and getBooleanValue give 0 and false for
                            // missing keys and getString gives null, so a sparse object still
                            // becomes a Domain; one without parent_id gets parent id 0.
                            domain.setId(obj.getIntValue("id"));
                            domain.setName(obj.getString("name"));
                            domain.setNetwork_id(obj.getIntValue("network_id"));
                            domain.setDomain_type(obj.getString("domain_type"));
                            domain.setParent_id(obj.getIntValue("parent_id"));
                            domain.setSerial_number(obj.getString("serial_number"));
                            domain.setCustom_number(obj.getString("custom_number"));
                            domain.setDescription(obj.getString("description"));
                            domain.setPhoto_url(obj.getString("photo_url"));
                            // can_exit decides whether the search list shows a join/exit button
                            // for the domain at all.
                            domain.setCan_exit(obj.getBooleanValue("can_exit"));
                            groupList.add(domain);
                        }
                        mCallBack.success(groupList);
                    }
                }
        };
        // The caller's callback is attached before execute so it is in place when a response
        // arrives.
        mActivityCallBack.setViewCallBack(service);
        RequestExecutor executor = new RequestExecutor(mActivityCallBack);
        executor.execute(requestBuilder);

    }

    /**
     * POSTs the id as domain_id; the adapter calls this when a joinable row is tapped and updates
     * its local cache only on success.
     */
    public void joineDomain(Context context, String domainId, WBViewCallBack service) {

        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.POST);
        requestBuilder.setInterface(MXInterface.DOMAINS_JOIN_DOMAIN);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("domain_id", domainId));
        requestBuilder.setParams(params);
        requestBuilder.setHeaders(null);
        requestBuilder.setFiles(null);
        ApiCallback mActivityCallBack = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {

                // The server result is passed through untouched; the adapter uses it only to
                // trigger its success handling.
                mCallBack.success(result);

            }
        };
        mActivityCallBack.setViewCallBack(service);
        RequestExecutor executor = new RequestExecutor(mActivityCallBack);
        executor.execute(requestBuilder);

    }


    /**
     * Same request shape as joining, sent to the leave interface; on success the adapter removes
     * the domain from the cached identity.
     */
    public void exitDomain(Context context, String domainId, WBViewCallBack service) {

        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.POST);
        requestBuilder.setInterface(MXInterface.DOMAINS_LEAVE_DOMAINS);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("domain_id", domainId));
        requestBuilder.setParams(params);
        requestBuilder.setHeaders(null);
        requestBuilder.setFiles(null);
        ApiCallback mActivityCallBack = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                mCallBack.success(result);


            }
        };
        mActivityCallBack.setViewCallBack(service);
        RequestExecutor executor = new RequestExecutor(mActivityCallBack);
        executor.execute(requestBuilder);

    }

    /**
     * Sends no parameters; a GET on the recommend interface with the same JSON-to-Domain mapping
     * as search.
     */
    public void recommendDomain(Context context, WBViewCallBack service) {

        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setInterface(MXInterface.DOMAINS_RECOMMEND);
        requestBuilder.setParams(null);
        requestBuilder.setHeaders(null);
        requestBuilder.setFiles(null);
        ApiCallback mActivityCallBack = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                    // As in search, a null array ends the call without notifying the caller.
                    JSONArray domainsArray = (JSONArray) result;
                    if (domainsArray == null) {
                        return;
                    } else {
                        List<Domain> groupList = new ArrayList<Domain>();
                        for (JSONObject obj : (Iterable<JSONObject>) (Iterable) domainsArray) {
                            Domain domain = new Domain();
                            domain.setId(obj.getIntValue("id"));
                            domain.setName(obj.getString("name"));
                            domain.setNetwork_id(obj.getIntValue("network_id"));
                            domain.setDomain_type(obj.getString("domain_type"));
                            domain.setParent_id(obj.getIntValue("parent_id"));
                            domain.setSerial_number(obj.getString("serial_number"));
                            domain.setCustom_number(obj.getString("custom_number"));
                            domain.setDescription(obj.getString("description"));
                            domain.setPhoto_url(obj.getString("photo_url"));
                            domain.setCan_exit(obj.getBooleanValue("can_exit"));
                            groupList.add(domain);
                        }
                        mCallBack.success(groupList);
                    }
                }
        };
        mActivityCallBack.setViewCallBack(service);
        RequestExecutor executor = new RequestExecutor(mActivityCallBack);
        executor.execute(requestBuilder);

    }

    /**
     * Takes no Context, unlike the other calls; it fetches the domains the current user has
     * joined.
     */
    public void getJoinedDomains(WBViewCallBack service) {

        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setInterface(MXInterface.DOMAINS_JOINED_DOMAINS);
        requestBuilder.setParams(null);
        requestBuilder.setHeaders(null);
        requestBuilder.setFiles(null);
        ApiCallback mActivityCallBack = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                    JSONArray domainsArray = (JSONArray) result;
                    // The null check returns without an else branch, but the effect matches
                    // search: no callback on a null result.
                    if(domainsArray == null){
                        return;
                    }
                    List<Domain> domainList = new ArrayList<Domain>();
                    for (JSONObject obj : (Iterable<JSONObject>) (Iterable) domainsArray) {
                        Domain domain = new Domain();
                        domain.setId(obj.getIntValue("id"));
                        domain.setName(obj.getString("name"));
                        domain.setNetwork_id(obj.getIntValue("network_id"));
                        domain.setDomain_type(obj.getString("domain_type"));
                        domain.setParent_id(obj.getIntValue("parent_id"));
                        domain.setSerial_number(obj.getString("serial_number"));
                        domain.setCustom_number(obj.getString("custom_number"));
                        domain.setDescription(obj.getString("description"));
                        domain.setPhoto_url(obj.getString("photo_url"));
                        domain.setCan_exit(obj.getBooleanValue("can_exit"));
                        domainList.add(domain);
                    }
                    // The mapped list is delivered once, after every element has been converted.
                    mCallBack.success(domainList);
                }

        };
        mActivityCallBack.setViewCallBack(service);
        RequestExecutor executor = new RequestExecutor(mActivityCallBack);
        executor.execute(requestBuilder);

    }


}
