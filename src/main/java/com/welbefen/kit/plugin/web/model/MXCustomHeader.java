/*
 * Describes a custom page header as five slots: two on the left, a title in the middle and two on
 * the right, each of which may be null when absent. Gson fills it through the field names, so JSON
 * keys such as left_1 and right_2 must match them exactly. None of the fields carry @Expose, so a
 * Gson instance that keeps only exposed fields would leave every slot empty.
 */
package com.welbefen.kit.plugin.web.model;

import com.mx.google.gson.annotations.SerializedName;

import java.util.List;

public class MXCustomHeader {

	private SideSlot left_1;
	private SideSlot left_2;
	private TitleSlot middle;
	private SideSlot right_1;
	private SideSlot right_2;

	public SideSlot getLeft_1() {
		return left_1;
	}

	public SideSlot getLeft_2() {
		return left_2;
	}

	public TitleSlot getMiddle() {
		return middle;
	}

	public SideSlot getRight_1() {
		return right_1;
	}

	public SideSlot getRight_2() {
		return right_2;
	}

	public void setLeft_1(SideSlot left_1) {
		this.left_1 = left_1;
	}

	public void setLeft_2(SideSlot left_2) {
		this.left_2 = left_2;
	}

	public void setMiddle(TitleSlot middle) {
		this.middle = middle;
	}

	public void setRight_1(SideSlot right_1) {
		this.right_1 = right_1;
	}

	public void setRight_2(SideSlot right_2) {
		this.right_2 = right_2;
	}

	/**
	 * Settings for one side button: an action string, its content and flags for default, disabled,
	 * hidden and preventDefault. Booleans missing from the JSON stay false.
	 */
	public static class SideSlot {
		private String action;
		private String content;
		/**
		 * "default" is a Java keyword, so the JSON key "default" is mapped to the field defaultX.
		 */
		@SerializedName("default")
		private boolean defaultX;
		private boolean disable;
		private boolean hidden;
		private boolean preventDefault;

		public String getAction() {
			return action;
		}

		public String getContent() {
			return content;
		}

		public boolean isDefaultX() {
			return defaultX;
		}

		public boolean isDisable() {
			return disable;
		}

		public boolean isHidden() {
			return hidden;
		}

		public boolean isPreventDefault() {
			return preventDefault;
		}

		public void setAction(String action) {
			this.action = action;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setDefaultX(boolean defaultX) {
			this.defaultX = defaultX;
		}

		public void setDisable(boolean disable) {
			this.disable = disable;
		}

		public void setHidden(boolean hidden) {
			this.hidden = hidden;
		}

		public void setPreventDefault(boolean preventDefault) {
			this.preventDefault = preventDefault;
		}
	}

	/**
	 * Settings for the middle slot. The title is a list of strings alongside an int active, a
	 * subtitle and the same default and hidden flags that side slots have.
	 */
	public static class TitleSlot {

		private String action;
		private int active;
		@SerializedName("default")
		private boolean defaultX;
		private boolean hidden;
		private String subtitle;
		private List<String> title;

		public String getAction() {
			return action;
		}

		public int getActive() {
			return active;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public List<String> getTitle() {
			return title;
		}

		public boolean isDefaultX() {
			return defaultX;
		}

		public boolean isHidden() {
			return hidden;
		}

		public void setAction(String action) {
			this.action = action;
		}

		public void setActive(int active) {
			this.active = active;
		}

		public void setDefaultX(boolean defaultX) {
			this.defaultX = defaultX;
		}

		public void setHidden(boolean hidden) {
			this.hidden = hidden;
		}

		public void setSubtitle(String subtitle) {
			this.subtitle = subtitle;
		}

		public void setTitle(List<String> title) {
			this.title = title;
		}
	}
}
