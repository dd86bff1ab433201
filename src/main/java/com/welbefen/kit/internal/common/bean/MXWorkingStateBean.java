/*
 * Holds one working state: its name, icon, active flag, time window and auto-reply settings.
 * fastjson's JSONField annotations tie Java field names to different JSON keys, so the JSON uses
 * state_code, reply_content, start_time, end_time, auto_reply and show_config_items while the code
 * uses id, autoApplyContent and so on. The fields without an annotation, actived, icon and name,
 * use their own names as keys.
 */
package com.welbefen.kit.internal.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class MXWorkingStateBean extends AbstractPO{

	private boolean			actived;
	@JSONField(name= "reply_content")
	private String			autoApplyContent;
	@JSONField(name= "end_time")
	private String			endTime;
	private String			icon;
	/**
	 * Mapped to the state_code key, so renaming the Java field leaves the JSON key alone, but
	 * changing this name value changes which key fills id.
	 */
	@JSONField(name= "state_code")
	private String			id;
	private String			name;
	/**
	 * Start and end times stay strings exactly as received; no format is checked here.
	 */
	@JSONField(name= "start_time")
	private String			startTime;
	@JSONField(name= "auto_reply")
	private boolean isAutoApply;
	@JSONField(name= "show_config_items")
	private boolean showConfigItems;

	public String getAutoApplyContent() {
		return this.autoApplyContent;
	}

	public String getEndTime() {
		return this.endTime;
	}

	public String getIcon() {
		return this.icon;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getStartTime() {
		return this.startTime;
	}

	public boolean isActived() {
		return this.actived;
	}

	public boolean isAutoApply() {
		return this.isAutoApply;
	}

	public boolean isShowConfigItems() {
		return this.showConfigItems;
	}

	public void setActived(boolean actived) {
		this.actived = actived;
	}

	public void setAutoApply(boolean isAutoApply) {
		this.isAutoApply = isAutoApply;
	}

	public void setAutoApplyContent(String autoApplyContent) {
		this.autoApplyContent = autoApplyContent;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShowConfigItems(boolean showConfigItems) {
		this.showConfigItems = showConfigItems;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

}
