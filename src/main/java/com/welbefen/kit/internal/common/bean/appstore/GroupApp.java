package com.welbefen.kit.internal.common.bean.appstore;

import com.welbefen.kit.utils.logutils.MXLog;

/**
 * An app entry that also records the id and name of the category it is grouped under; everything
 * else comes from the parent class.
 */
public class GroupApp extends  AppInfo implements Cloneable  {

	  private int categoryOid;  
      private String  categoryName;

	public String getCategoryName() {
		return categoryName;
	}

	public int getCategoryOid() {
		return categoryOid;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setCategoryOid(int categoryOid) {
		this.categoryOid = categoryOid;
	}
	
	/**
	 * Makes a shallow field copy through super.clone; if that throws CloneNotSupportedException,
	 * the error is logged and null is returned, so callers must check for null.
	 */
	public Object clone() {
		GroupApp o = null;
		try {
			o = (GroupApp) super.clone();
		} catch (CloneNotSupportedException e) {
			MXLog.e("mx_app_warning", e);
		}
		return o;
	}
	 
}
