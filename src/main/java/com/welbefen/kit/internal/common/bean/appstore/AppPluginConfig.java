/*
 * A serializable bean holding the display and launch settings of one app plugin: which URL to
 * open, which toolbars, menus and title to hide, colours, zoom, orientation and watermark. Each
 * field has a plain getter and setter with no validation or cross-field checks, so any combination
 * of values can be stored. A new instance hides the toolbar and leaves every other boolean false
 * and every reference null. Callers fill it field by field and read it back the same way; nothing
 * in the class orders those calls.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;

public class AppPluginConfig implements Serializable {

	/**
	 * Java serialization compares this fixed value on read, so a stored instance still loads after
	 * fields are added or removed; changing the number makes previously serialized configs fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -3559057555239027694L;
	private String appID;
	private String launchUrl;
	/**
	 * The setter keeps the caller's array and the getter hands out that same array, so editing the
	 * returned array changes this config in place; it stays null until set.
	 */
	private String[] displayLocation;
	private String navBarColor;
	private String launcher;
	private String launcher_params;
	private String popUpMenuBgColor;
	private String initHeaderConfig;
	/**
	 * This is the only field that starts true, so a fresh config hides the toolbar until
	 * setHideToolbar(false) is called.
	 */
	private boolean hideToolbar = true;
	private boolean hideProgressbar;
	private boolean hideOptionMenu;
	private boolean autoScreenOrientation;
	private boolean hideWebViewTitle;
	private boolean enableZoom;
	private String appBasePath;
	private boolean hideHomeButton;
	private String unsupportType;
	/**
	 * The explicit false only restates the default value of a boolean field; it does not change
	 * behaviour.
	 */
	private boolean waterMarkEnabled =false;

	public String getAppBasePath() {
		return appBasePath;
	}

	public String getAppID() {
		return appID;
	}

	public String[] getDisplayLocation() {
		return displayLocation;
	}

	public String getInitHeaderConfig() {
		return initHeaderConfig;
	}

	public String getLaunchUrl() {
		return launchUrl;
	}

	public String getLauncher() {
		return launcher;
	}

	/**
	 * Under JavaBeans naming, this getter and its setter expose a property named launcher_params,
	 * with the underscore kept.
	 */
	public String getLauncher_params() {
		return launcher_params;
	}

	public String getNavBarColor() {
		return navBarColor;
	}

	public String getPopUpMenuBgColor() {
		return popUpMenuBgColor;
	}

	public String getUnsupportType() {
		return unsupportType;
	}

	public boolean isAutoScreenOrientation() {
		return autoScreenOrientation;
	}

	public boolean isEnableZoom() {
		return enableZoom;
	}

	public boolean isHideHomeButton() {
		return hideHomeButton;
	}

	public boolean isHideOptionMenu() {
		return hideOptionMenu;
	}

	public boolean isHideProgressbar() {
		return hideProgressbar;
	}

	public boolean isHideToolbar() {
		return hideToolbar;
	}

	public boolean isHideWebViewTitle() {
		return hideWebViewTitle;
	}

	public boolean isWaterMarkEnabled() {
		return waterMarkEnabled;
	}

	public void setAppBasePath(String appBasePath) {
		this.appBasePath = appBasePath;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setAutoScreenOrientation(boolean autoScreenOrientation) {
		this.autoScreenOrientation = autoScreenOrientation;
	}

	public void setDisplayLocation(String[] displayLocation) {
		this.displayLocation = displayLocation;
	}

	public void setEnableZoom(boolean enableZoom) {
		this.enableZoom = enableZoom;
	}

	public void setHideHomeButton(boolean hideHomeButton) {
		this.hideHomeButton = hideHomeButton;
	}

	public void setHideOptionMenu(boolean hideOptionMenu) {
		this.hideOptionMenu = hideOptionMenu;
	}

	public void setHideProgressbar(boolean hideProgressbar) {
		this.hideProgressbar = hideProgressbar;
	}

	public void setHideToolbar(boolean hideToolbar) {
		this.hideToolbar = hideToolbar;
	}

	public void setHideWebViewTitle(boolean hideWebViewTitle) {
		this.hideWebViewTitle = hideWebViewTitle;
	}

	public void setInitHeaderConfig(String initHeaderConfig) {
		this.initHeaderConfig = initHeaderConfig;
	}

	public void setLaunchUrl(String launchUrl) {
		this.launchUrl = launchUrl;
	}

	public void setLauncher(String launcher) {
		this.launcher = launcher;
	}

	public void setLauncher_params(String launcher_params) {
		this.launcher_params = launcher_params;
	}

	public void setNavBarColor(String navBarColor) {
		this.navBarColor = navBarColor;
	}

	public void setPopUpMenuBgColor(String popUpMenuBgColor) {
		this.popUpMenuBgColor = popUpMenuBgColor;
	}

	public void setUnsupportType(String unsupportType) {
		this.unsupportType = unsupportType;
	}

	public void setWaterMarkEnabled(boolean waterMarkEnabled) {
		this.waterMarkEnabled = waterMarkEnabled;
	}
}
