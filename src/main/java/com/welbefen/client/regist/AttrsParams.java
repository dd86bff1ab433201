/*
 * Serializable holder for one registration attribute: a column key, a display order and a name,
 * carried between the registration screens as an Intent extra.
 */
package com.welbefen.client.regist;

import java.io.Serializable;

public class AttrsParams implements Serializable{

	private String column;
	private String display_order;
	private String name;
	
	
	public String getColumn() {
		return column;
	}
	public String getDisplay_order() {
		return display_order;
	}
	public String getName() {
		return name;
	}
	public void setColumn(String column) {
		this.column = column;
	}
	public void setDisplay_order(String display_order) {
		this.display_order = display_order;
	}
	public void setName(String name) {
		this.name = name;
	}
}
