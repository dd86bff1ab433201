/*
 * Carries the metadata of a cloud document attached to a card: name, type, size, encryption and
 * deleted flags, an auth level and version, two address strings and a list of auth meta entries.
 * Nested classes model permission data: Auth lists user and conversation ids per permission kind,
 * DynamicAuth maps ids to id lists alongside selectable options, and LocalCacheData bundles both
 * with its own version and a request flag. Every class here only stores data; nothing fetches,
 * compares or syncs it.
 */
package com.welbefen.kit.internal.card.plugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MXCloudDocPlugin implements Serializable {


    private String name;
    private boolean encrypt;
    private String type;
    private int user_auth;

    private long size;

    /**
     * This version is separate from LocalCacheData's auth_version; no code here keeps the two
     * equal, so any comparison between them is left to the caller.
     */
    private long auth_version;
    private String sync_auth_url;
    private String preview_url;

    private List<UserAuthMeta> user_auth_meta;

    private boolean deleted;

    private LocalCacheData localCacheData;

    public long getAuth_version() {
        return auth_version;
    }

    public LocalCacheData getLocalCacheData() {
        return localCacheData;
    }

    public String getName() {
        return name;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public long getSize() {
        return size;
    }

    public String getSync_auth_url() {
        return sync_auth_url;
    }

    public String getType() {
        return type;
    }

    public int getUser_auth() {
        return user_auth;
    }

    public List<UserAuthMeta> getUser_auth_meta() {
        return user_auth_meta;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setAuth_version(long auth_version) {
        this.auth_version = auth_version;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public void setLocalCacheData(LocalCacheData localCacheData) {
        this.localCacheData = localCacheData;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSync_auth_url(String sync_auth_url) {
        this.sync_auth_url = sync_auth_url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser_auth(int user_auth) {
        this.user_auth = user_auth;
    }

    public void setUser_auth_meta(List<UserAuthMeta> user_auth_meta) {
        this.user_auth_meta = user_auth_meta;
    }

    /**
     * Public fields plus a no-argument constructor let instances be filled field by field or built
     * in one call.
     */
    public static class UserAuthMeta implements Serializable {
        public int id;
        public String text;
        public boolean manage;

        public UserAuthMeta(int id, String text, boolean manage) {
            this.id = id;
            this.text = text;
            this.manage = manage;
        }

        public UserAuthMeta() {
        }
    }

    /**
     * The constants 0 to 4 are plain ints, and nothing in this class ties them to the lists below
     * or to user_auth. Each permission kind has one list of user ids and one of conversation ids,
     * all null on a new instance; serializing works only when the assigned lists are serializable
     * themselves.
     */
    public static class Auth implements Serializable {

        public static final int NONE = 0;
        public static final int VIEW = 1;
        public static final int EDIT = 2;
        public static final int MANAGER = 3;
        public static final int DOWNLOAD = 4;

        public List<Integer> view_user_ids;
        public List<Integer> view_conversation_ids;

        public List<Integer> edit_user_ids;
        public List<Integer> edit_conversation_ids;

        public List<Integer> manage_user_ids;
        public List<Integer> manage_conversation_ids;

        public List<Integer> download_user_ids;
        public List<Integer> download_conversation_ids;
    }

    public static class DynamicAuth implements Serializable {
        public Map<Integer, List<Integer>> user;

        public Map<Integer, List<Integer>> conversation;

        public List<AuthOption> options;

        /**
         * Unlike new DynamicAuth(), which leaves all three fields null, this returns empty
         * ArrayList and HashMap instances so callers can add entries without null checks; each
         * call builds fresh collections.
         */
        public static DynamicAuth createEmpty() {
            DynamicAuth dynamicAuth = new DynamicAuth();
            dynamicAuth.options = new ArrayList<>();
            dynamicAuth.conversation = new HashMap<>();
            dynamicAuth.user = new HashMap<>();
            return dynamicAuth;
        }
    }

    public static class AuthOption implements Serializable {
        public int id;
        public String text;
        /**
         * Stored as given; nothing in this file resolves these two keys.
         */
        public String conversation_ids_key;
        public String user_ids_key;

        public AuthOption(int id, String text, String conversation_ids_key, String user_ids_key) {
            this.id = id;
            this.text = text;
            this.conversation_ids_key = conversation_ids_key;
            this.user_ids_key = user_ids_key;
        }

        public AuthOption() {
        }
    }

    public static class LocalCacheData implements Serializable {
        private long auth_version;
        private Auth auth;
        private DynamicAuth dynamicAuth;
        private boolean requestAuth;

        /**
         * Sets only requestAuth and auth_version; auth and dynamicAuth stay null until their
         * setters run, so readers must allow for a cache entry that has no permission data.
         */
        public LocalCacheData(boolean requestAuth, long auth_version) {
            this.requestAuth = requestAuth;
            this.auth_version = auth_version;
        }

        public LocalCacheData() {

        }

        public Auth getAuth() {
            return auth;
        }

        public long getAuth_version() {
            return auth_version;
        }

        public DynamicAuth getDynamicAuth() {
            return dynamicAuth;
        }

        public boolean isRequestAuth() {
            return requestAuth;
        }

        public void setAuth(Auth auth) {
            this.auth = auth;
        }

        public void setAuth_version(long auth_version) {
            this.auth_version = auth_version;
        }

        public void setDynamicAuth(DynamicAuth dynamicAuth) {
            this.dynamicAuth = dynamicAuth;
        }

        public void setRequestAuth(boolean requestAuth) {
            this.requestAuth = requestAuth;
        }
    }

}
