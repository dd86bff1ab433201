/*
 * Carries a cloud file's metadata as a mutable bean and, separately, turns a server JSON object
 * into database ContentValues. The static toContentValues reads only the JSON and the account,
 * never the instance fields, which change only through the setters. Column names are the JSON key
 * names, except that the identity id becomes current_user_id and three values are lifted from the
 * nested exattr object.
 */
package unnamed;

import android.content.ContentValues;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.UserAccount;

public class CloudFileInfo {
    private long syncTime;
    private String type;
    private String path;
    private String creator;
    private String thumbnailUrl;
    private String fileUrl;
    private long size;
    private long createTime;
    private long updateTime;
    private String readPermission;
    private String writePermission;
    private String editor;
    private int version;
    private boolean shared;
    /**
     * syncTime and lastSyncTime are independent fields; no setter here updates one from the other.
     */
    private long lastSyncTime;
    private String mimeType;
    private long localTime;
    private String icon;

    private int status;

    /**
     * Kept as the raw JSON object; setExtAttr stores the given object itself, so later changes to
     * that object show through getExtAttr.
     */
    private JSONObject extAttr;

    /**
     * Builds one row from a JSON object. fastjson getLong and getString return null for absent
     * keys, so a missing top-level field becomes a null column value rather than being left out;
     * in an update that null overwrites the stored value.
     */
    public static ContentValues toContentValues(JSONObject jsonObject, UserAccount currentAccount){
        ContentValues values = new ContentValues();
        values.put("fid", jsonObject.getLong("fid"));
        values.put("parent", jsonObject.getLong("parent"));
        values.put("name", jsonObject.getString("name"));
        values.put("size", jsonObject.getLong("size"));
        values.put("c_atime", jsonObject.getLong("c_atime"));
        values.put("c_ctime", jsonObject.getLong("c_ctime"));
        values.put("c_mtime", jsonObject.getLong("c_mtime"));
        values.put("rs_mtime", jsonObject.getLong("rs_mtime"));

        values.put("s_mtime", jsonObject.getLong("s_mtime"));
        values.put("creator", jsonObject.getString("creator"));
        values.put("editor", jsonObject.getString("editor"));
        values.put("type", jsonObject.getString("type"));
        values.put("icon", jsonObject.getString("icon"));
        // currentAccount and its current identity must be non-null; every row is tagged with that
        // identity's id, written as a string.
        values.put("current_user_id", String.valueOf(currentAccount.getCurrentIdentity().getId()));

        JSONObject exattr = jsonObject.getJSONObject("exattr");

        // When exattr is absent, contentType, read and write are not put at all, so an update
        // keeps their stored values and an insert leaves them to the column defaults.
        if(exattr!=null) {
            values.put("contentType", exattr.getString("contentType"));
            values.put("read", exattr.getString("read"));
            values.put("write", exattr.getString("write"));
        }

        return values;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setReadPermission(String readPermission) {
        this.readPermission = readPermission;
    }

    public int getVersion() {
        return version;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPath() {
        return path;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getWritePermission() {
        return writePermission;
    }

    public long getSize() {
        return size;
    }

    public String getCreator() {
        return creator;
    }

    public String getEditor() {
        return editor;
    }

    public String getReadPermission() {
        return readPermission;
    }

    public String getIcon() {
        return icon;
    }

    public int getStatus() {
        return status;
    }

    public boolean isShared() {
        return shared;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public void setExtAttr(JSONObject extAttr) {
        this.extAttr = extAttr;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public long getLocalTime() {
        return localTime;
    }

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public JSONObject getExtAttr() {
        return extAttr;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setWritePermission(String writePermission) {
        this.writePermission = writePermission;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getType() {
        return type;
    }
}
