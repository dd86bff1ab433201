/*
 * Holds an error reason's content text and integer type, plus a placeholder flag that only the
 * one-argument constructor sets and that no setter changes.
 */
package com.welbefen.kit.internal.common.bean.circle;

public class ErrorReasonPO {
	private String content;
	private int type;
	private boolean placeHolder;

	public ErrorReasonPO() {
	}

	public ErrorReasonPO(boolean placeHolder) {
		this.placeHolder = placeHolder;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	public boolean isPlaceHolder() {
		return placeHolder;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setType(int type) {
		this.type = type;
	}

}
