/*
 * Stores a key, a value, a network id and a list of host rules. isUrlInWhiteListFuzzy decides
 * whether a URL's host matches any rule. The other members only store and return fields.
 */
package com.welbefen.kit.internal.common.bean;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkHeader implements Serializable {
    private static final long serialVersionUID = 2107232468440777774L;
    private String key;
    private String value;
    private int network_id;

    /**
     * Each entry is either a pattern containing '*', matched against the whole host, or a host
     * with an optional scheme and port. Null or empty entries are skipped.
     */
    private List<String> white_lists;

    public String getKey() {
        return key;
    }

    public int getNetwork_id() {
        return network_id;
    }

    public String getValue() {
        return value;
    }

    public List<String> getWhite_lists() {
        return white_lists;
    }

    /**
     * Returns true at the first matching entry. Returns false when the list is null or empty, when
     * the URL has no host, or when nothing matches.
     */
    public boolean isUrlInWhiteListFuzzy(String url) {
        boolean isInWhiteList = false;
        if (white_lists == null || white_lists.isEmpty()) {
            return isInWhiteList;
        }
        for (String white_list : white_lists) {
            if (TextUtils.isEmpty(white_list)) {
                continue;
            }
            Uri uri = Uri.parse(url);
            String targetHost = uri.getHost();
            if (TextUtils.isEmpty(targetHost)) {
                continue;
            }
            if (white_list.contains("*")) {
                // Only '.' and '*' are rewritten, so '*.a.b' becomes '.*\.a\.b'. That matches
                // 'x.a.b' but not 'a.b', because matches() must cover the whole host.
                String regex = white_list.replace(".", "\\.").replace("*", ".*");
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(targetHost);
                if (m.matches())
                    return true;
            } else {
                if (!white_list.startsWith("http")) {
                    white_list = "http://" + white_list;
                }
                Uri whiteListUri = Uri.parse(white_list);
                String whiteListHost = whiteListUri.getHost();
                if (!targetHost.equals(whiteListHost)) {
                    continue;
                }
                // An entry without a port (-1) accepts any port. Otherwise the target's explicit
                // port must equal it, so a target that gives no port never matches 'h:8080'.
                if ((whiteListUri.getPort() == -1) || (uri.getPort() == whiteListUri.getPort())) {
                    return true;
                }
            }
        }
        return isInWhiteList;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNetwork_id(int network_id) {
        this.network_id = network_id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setWhite_lists(List<String> white_lists) {
        this.white_lists = white_lists;
    }
}
