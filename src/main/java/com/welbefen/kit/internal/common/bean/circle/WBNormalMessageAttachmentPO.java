/*
 * Holds one message attachment's fields as plain properties, most of them read back unchanged. A
 * few getters derive values instead: getFileType maps the catalog string onto a FileType, and the
 * thumbnail and small-icon getters prefix the server host, read from the MXKit configuration at
 * call time, so their results follow later changes to that host. setVersions accepts any object
 * and turns it into a typed list of AttachmentVersionPo through a JSON round trip.
 */
package com.welbefen.kit.internal.common.bean.circle;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.AbstractPO;
import com.welbefen.kit.internal.common.util.FileType;

import java.io.File;
import java.util.List;

public class WBNormalMessageAttachmentPO extends AbstractPO {
	private static final long serialVersionUID = 1584262008146818842L;

	/**
     * 消息类型catalog：image，video，audio，doc，unknown，placeholder
     */
	private String catalog;

	private String content_type;

	private String created_at;

	private String description;

	private String download_url;

	private int group_id;

	private int id;

	private String large_icon;

	private int last_uploaded_by_id;

	private String name;

	private String overlay_icon_url;

	private String owa_url;

	private String preview_url;

	private String resolution;

	private int sender_id;

	private int size;

	private String small_icon;

	private String thumbnail_url;

	private String updated_at;

	private int updates_count;

	private String url;

	private List<AttachmentVersionPo> versions;

	private String web_url;

	private boolean original_image = false;

	private boolean isReply = false;

	public String getCatalog() {
		return catalog;
	}

	public String getContent_type() {
		return content_type;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getDescription() {
		return description;
	}

	public String getDownload_url() {
		return download_url;
	}

	/**
	 * Matching is exact and case-sensitive, so "Image" or "IMAGE" fall through to UNKNOWN, as do
	 * null and any catalog not listed.
	 */
	public FileType getFileType() {

		if (catalog == null) {
			return FileType.UNKNOWN;
		}
		if (catalog.equals("image")) {
			return FileType.IMAGE;
		} else if (catalog.equals("video")) {
			return FileType.VIDEO;
		} else if (catalog.equals("audio")) {
			return FileType.AUDIO;
		} else if (catalog.equals("doc")) {
			return FileType.DOC;
		} else if (catalog.equals("unknown")) {
			return FileType.UNKNOWN;
		} else if ("placeholder".equals(catalog)) {
			return FileType.PLACEHOLDER;
		}
		return FileType.UNKNOWN;

	}

	public int getGroup_id() {
		return group_id;
	}

	public int getId() {
		return id;
	}

	public String getLarge_icon() {
		return large_icon;
	}

	public int getLast_uploaded_by_id() {
		return last_uploaded_by_id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Builds from the raw thumbnail_url field rather than from getThumbnail_url, so no server host
	 * is added: "t/1" gives "t/1/1280x1280".
	 */
	public String getOpen_preview_url() {
		return thumbnail_url + "/1280x1280";
	};

	public String getOverlay_icon_url() {
		return overlay_icon_url;
	}

	public String getOwa_url() {
		return owa_url;
	}

	public String getPreview_url() {
		return preview_url;
	}

	public String getResolution() {
		return resolution;
	}

	public int getSender_id() {
		return sender_id;
	}

	public int getSize() {
		return size;
	}

	public String getSmall_icon() {
		// The host is read from the kit configuration on every call and joined to small_icon with
		// no separator added, so any slash between them has to come from one of the two values.
		return MXKit.getInstance().getKitConfiguration().getServerHost() + small_icon;
	}

	public String getThumbnail_url() {

		if (!TextUtils.isEmpty(thumbnail_url) && !thumbnail_url.startsWith(File.separator)) {
			return MXKit.getInstance().getKitConfiguration().getServerHost() + File.separator + thumbnail_url;
		}
		return MXKit.getInstance().getKitConfiguration().getServerHost() + thumbnail_url;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public int getUpdates_count() {
		return updates_count;
	}

	public String getUrl() {
		return url;
	}

	public List<AttachmentVersionPo> getVersions() {
		return versions;
	}

	public String getWeb_url() {
		return web_url;
	}

	public boolean isOriginal_image() {
		return original_image;
	}

	public boolean isReply() {
		return isReply;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public void setGroup_id(int group_id) {
		this.group_id = group_id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLarge_icon(String large_icon) {
		this.large_icon = large_icon;
	}

	public void setLast_uploaded_by_id(int last_uploaded_by_id) {
		this.last_uploaded_by_id = last_uploaded_by_id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOriginal_image(boolean original_image) {
		this.original_image = original_image;
	}

	public void setOverlay_icon_url(String overlay_icon_url) {
		this.overlay_icon_url = overlay_icon_url;
	}

	public void setOwa_url(String owa_url) {
		this.owa_url = owa_url;
	}

	public void setPreview_url(String preview_url) {
		this.preview_url = preview_url;
	}

	public void setReply(boolean isReply) {
		this.isReply = isReply;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setSender_id(int sender_id) {
		this.sender_id = sender_id;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setSmall_icon(String small_icon) {
		this.small_icon = small_icon;
	}

	public void setThumbnail_url(String thumbnail_url) {
		this.thumbnail_url = thumbnail_url;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public void setUpdates_count(int updates_count) {
		this.updates_count = updates_count;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Accepts any Object, such as a fastjson array or an existing list; serializing it to JSON
	 * text and parsing that back yields a List of AttachmentVersionPo either way.
	 */
	public void setVersions(Object versions) {
		// A null argument leaves any earlier versions in place rather than clearing them.
		if (versions == null) {
			return;
		}
		try {
			this.versions = JSON.parseArray(JSON.toJSONString(versions), AttachmentVersionPo.class);
		} catch (Exception e) {
			this.versions = null;
		}
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

}
