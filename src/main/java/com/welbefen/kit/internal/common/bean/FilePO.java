/*
 * Holds one file record: ids, several URL kinds, timestamps, a local path, a size and a status,
 * plus a download listener and a timeout. Apart from timeout, which starts at Long.MAX_VALUE, and
 * original_image, which starts false, every field stays at its Java default until its setter runs.
 * No field is checked or derived from another. Subclasses such as DecorateFilePO read
 * original_image, download_url and thumbnail_url to build their own keys.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.common.util.FileStatus;

import unnamed.DownloadListener2;

public class FilePO extends AbstractPO {

    /**
     * An explicit serialization id keeps earlier serialized instances readable as long as this
     * value stays the same.
     */
    private static final long  serialVersionUID = -7090482257907281036L;

    /**
     * All string fields, URLs and paths included, are stored as given with no format or null
     * check.
     */
    private String             access_control ;

    private String             api_url;

    private String             catalog;

    private String             content_type;

    private String             conversation_id;

    /**
     * created_at and update_at are text, while download_at below is a long, so the two kinds of
     * time are not directly comparable.
     */
    private String             created_at;

    /**
     * creator_id, file_id, id and update_count are ints that read 0 when never set.
     */
    private int                creator_id;

    private String             description;

    private long               download_at;

    private String             download_url;

    private String             fileUnique;

    private int                file_id;

    private String             file_pointer;

    private String             fingerprint;

    private String             group_id;

    private String             icon;

    private int                id;

    private boolean            is_followed_by;

    /**
     * A callback object rather than data; it is stored and returned only, and nothing here calls
     * it.
     */
    private DownloadListener2 listener ;

    private String             local_file_path;

    private String             name;

    private String             open_preview_url;

    private String             original_id;

    private String             original_type;

    private String             owa_url;

    /**
     * When true, DecorateFilePO.hashString keys on download_url instead of the sized thumbnail
     * URL.
     */
    private boolean            original_image = false;

    private String             preview_url;

    /**
     * Stored as given; no unit is applied or checked here.
     */
    private long               size;

    /**
     * Separate from DecorateFilePO's own fileStatus field.
     */
    private FileStatus         status;

    /**
     * DecorateFilePO appends "/1280x1280" to this value when original_image is false.
     */
    private String             thumbnail_url;

    private String             type;

    private String             update_at;

    private int                update_count;

    /**
     * Long.MAX_VALUE means an unset timeout compares larger than any real value.
     */
    private long             timeout = Long.MAX_VALUE;

    public String getAccess_control() {

        return this.access_control;
    }

    public String getApi_url() {

        return this.api_url;
    }

    public String getCatalog() {

        return this.catalog;
    }

    public String getContent_type() {

        return this.content_type;
    }

    public String getConversation_id() {

        return this.conversation_id;
    }

    public String getCreated_at() {

        return this.created_at;
    }

    public int getCreator_id() {

        return this.creator_id;
    }

    public String getDescription() {

        return this.description;
    }

    public long getDownload_at() {

        return this.download_at;
    }

    public String getDownload_url() {

        return this.download_url;
    }

    public String getFileUnique() {

        return this.fileUnique;
    }

    public int getFile_id() {

        return this.file_id;
    }

    public String getFile_pointer() {

        return this.file_pointer;
    }

    public String getFingerprint() {

        return this.fingerprint;
    }

    public String getGroup_id() {

        return this.group_id;
    }

    public String getIcon() {

        return this.icon;
    }

    public int getId() {

        return this.id;
    }

    public DownloadListener2 getListener() {

        return this.listener;
    }

    public String getLocal_file_path() {

        return this.local_file_path;
    }

    public String getName() {

        return this.name;
    }

    public String getOpen_preview_url() {

        return this.open_preview_url;
    }

    public String getOriginal_id() {

        return this.original_id;
    }

    public String getOriginal_type() {

        return this.original_type;
    }

    public String getOwa_url() {

        return this.owa_url;
    }

    public String getPreview_url() {

        return this.preview_url;
    }

    public long getSize() {

        return this.size;
    }

    public FileStatus getStatus() {

        return this.status;
    }

    /**
     * Returned as stored, without the size suffix that DecorateFilePO adds.
     */
    public String getThumbnail_url() {

        return this.thumbnail_url;
    }

    public String getType() {

        return this.type;
    }

    public String getUpdate_at() {

        return this.update_at;
    }

    public int getUpdate_count() {

        return this.update_count;
    }

    public boolean isIs_followed_by() {

        return this.is_followed_by;
    }

    /**
     * Boolean getters use the is prefix, so this one reads isOriginal_image and the one above
     * reads isIs_followed_by.
     */
    public boolean isOriginal_image() {

        return this.original_image;
    }

    public void setAccess_control(String access_control) {

        this.access_control = access_control;
    }

    public void setApi_url(String api_url) {

        this.api_url = api_url;
    }

    public void setCatalog(String catalog) {

        this.catalog = catalog;
    }

    public void setContent_type(String content_type) {

        this.content_type = content_type;
    }

    public void setConversation_id(String conversation_id) {

        this.conversation_id = conversation_id;
    }

    public void setCreated_at(String created_at) {

        this.created_at = created_at;
    }

    public void setCreator_id(int creator_id) {

        this.creator_id = creator_id;
    }

    public void setDescription(String description) {

        this.description = description;
    }

    public void setDownload_at(long download_at) {

        this.download_at = download_at;
    }

    public void setDownload_url(String download_url) {

        this.download_url = download_url;
    }

    public void setFileUnique(String fileUnique) {

        this.fileUnique = fileUnique;
    }

    public void setFile_id(int file_id) {

        this.file_id = file_id;
    }

    public void setFile_pointer(String file_pointer) {

        this.file_pointer = file_pointer;
    }

    public void setFingerprint(String fingerprint) {

        this.fingerprint = fingerprint;
    }

    public void setGroup_id(String group_id) {

        this.group_id = group_id;
    }

    public void setIcon(String icon) {

        this.icon = icon;
    }

    public void setId(int id) {

        this.id = id;
    }

    public void setIs_followed_by(boolean is_followed_by) {

        this.is_followed_by = is_followed_by;
    }

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public void setListener(DownloadListener2 listener) {

        this.listener = listener;
    }

    public void setLocal_file_path(String local_file_path) {

        this.local_file_path = local_file_path;
    }

    public void setName(String name) {

        this.name = name;
    }

    public void setOpen_preview_url(String open_preview_url) {

        this.open_preview_url = open_preview_url;
    }

    public void setOriginal_id(String original_id) {

        this.original_id = original_id;
    }

    public void setOriginal_image(boolean original_image) {

        this.original_image = original_image;
    }

    public void setOriginal_type(String original_type) {

        this.original_type = original_type;
    }

    public void setOwa_url(String owa_url) {

        this.owa_url = owa_url;
    }

    public void setPreview_url(String preview_url) {

        this.preview_url = preview_url;
    }

    public void setSize(long size) {

        this.size = size;
    }

    public void setStatus(FileStatus status) {

        this.status = status;
    }

    public void setThumbnail_url(String thumbnail_url) {

        this.thumbnail_url = thumbnail_url;
    }

    public void setType(String type) {

        this.type = type;
    }

    public void setUpdate_at(String update_at) {

        this.update_at = update_at;
    }

    public void setUpdate_count(int update_count) {

        this.update_count = update_count;
    }

    /**
     * Named timeout() rather than getTimeout(), so JavaBean-style tools that look for get or is
     * prefixes see only the setter below.
     */
    public long timeout() {

        return this.timeout;
    }

    /**
     * Accepts any long, including 0 and negatives; nothing here checks the range.
     */
    public void setTimeout(long timeout){

        this.timeout = timeout;

    }

}
