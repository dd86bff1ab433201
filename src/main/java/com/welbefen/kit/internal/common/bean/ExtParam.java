/*
 * Carries request extras: plain headers, named header beans and a host whitelist.
 * getThirdHeadersMap flattens the beans into a lowercase-keyed header map. Two matchers check a
 * URL against the whitelist. The exact matcher lets everything through when the list is empty,
 * while the fuzzy one accepts * wildcards and rejects everything when the list is empty.
 */
package com.welbefen.kit.internal.common.bean;

import android.net.Uri;
import android.text.TextUtils;

import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ExtParam implements Serializable {
    /**
     * Fields start as empty collections but the setters can replace them with null, which is why
     * the methods below check for null.
     */
    HashMap<String,String> headers = new HashMap<>();
    HashMap<String, ExtHeaderBean> thirdHeaders = new HashMap<>();
    List<String> whiteList = new ArrayList<>();

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public HashMap<String, ExtHeaderBean> getThirdHeaders() {
        return thirdHeaders;
    }

    /**
     * Lowercases each key and maps it to the bean's value, skipping empty keys and null beans; for
     * example "X-Token" becomes "x-token". Keys that differ only in case collapse into one, and
     * which value survives depends on the HashMap's iteration order.
     */
    public HashMap<String, String> getThirdHeadersMap() {

        HashMap<String, String> result = new HashMap<>();

        if (thirdHeaders == null || thirdHeaders.isEmpty()) {
            MXLog.log("mxdebug","[ExtParam][getThirdHeadersMap] thirdHeaders is empty and return!");
            return result;
        }

        for (Map.Entry<String, ExtHeaderBean> entry : thirdHeaders.entrySet()) {

            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }

            // Checked again after lowercasing, although a non-empty key stays non-empty.
            String key = entry.getKey().toLowerCase();
            ExtHeaderBean bean = entry.getValue();

            if (TextUtils.isEmpty(key) || bean == null) {
                continue;
            }

            result.put(key, bean.getValue());

        }

        return result;

    }

    public List<String> getWhiteList() {
        return whiteList;
    }

    /**
     * 检查URL是否在白名中里面
     * @param url
     * @return 白名单为空时返回true；否则比较host是否相等，再比较端口是否相等（如果配置中端口为-1,不比较）；URL没有host时返回false
     */
    public boolean isUrlInWhiteList(String url) {
        if (whiteList == null || whiteList.isEmpty()) {
            return true;
        }

        Uri data = Uri.parse(url);

        for (String whiteItem : whiteList) {

            if (TextUtils.isEmpty(whiteItem)) {
                continue;
            }

            if (!whiteItem.startsWith("http")) {
                whiteItem = "http://" + whiteItem;
            }

            Uri whiteUri = Uri.parse(whiteItem);

            // Inside the loop, so a host-less URL returns false only after a non-empty item is
            // reached; with only empty items the loop still ends in false.
            if (data.getHost() == null) {
                return false;
            }

            if (!data.getHost().equals(whiteUri.getHost())) {
                continue;
            }

            // A whitelist item with no port accepts any port on that host.
            if (whiteUri.getPort() == -1 || data.getPort() == whiteUri.getPort()) {
                return true;
            }

        }

        return false;

    }

    /**
     * 模糊匹配白名单
     */
    public boolean isUrlInWhiteListFuzzy(String url) {
        // Empty or null list means no match, the opposite of isUrlInWhiteList.
        if (whiteList == null || whiteList.isEmpty()) {
            return false;
        }

        for (String whiteItem : whiteList) {

            if (TextUtils.isEmpty(whiteItem)) {
                continue;
            }

            // The URL is parsed again for each item; a URL without a host never matches any item.
            Uri data = Uri.parse(url);
            String host = data.getHost();
            if (TextUtils.isEmpty(host)) {
                continue;
            }

//            如果whiteItem包含通配符
            if (whiteItem.contains("*")) {

                // Only "." and "*" are rewritten, so "*.example.com" becomes ".*\.example\.com",
                // which matches "a.example.com" but not "example.com", because matches() needs the
                // whole host.
                String hostRegex = whiteItem.replace(".", "\\.").replace("*", ".*");
                Pattern pattern = Pattern.compile(hostRegex);
                if (!pattern.matcher(host).matches()) {
                    continue;
                }

            } else {

                if (!whiteItem.startsWith("http")) {
                    whiteItem = "http://" + whiteItem;
                }

                Uri whiteUri = Uri.parse(whiteItem);

                if (!host.equals(whiteUri.getHost())) {
                    continue;
                }

                // Same port rule as the exact matcher: no port in the item means any port.
                // Wildcard items skip the port check entirely.
                if (whiteUri.getPort() != -1 && data.getPort() != whiteUri.getPort()) {
                    continue;
                }

            }

            return true;

        }

        return false;

    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setThirdHeaders(HashMap<String, ExtHeaderBean> thirdHeaders) {
        this.thirdHeaders = thirdHeaders;
    }

    public void setWhiteList(List<String> whiteList) {
        this.whiteList = whiteList;
    }
}
