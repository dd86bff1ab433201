/*
 * Serializable holder for an emoji's cn and en description strings, with plain accessors.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

public class EmojiDescription implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 3189386601309931161L;

	private String cn;
	private String en;

	public String getCn() {
		return cn;
	}

	public String getEn() {
		return en;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public void setEn(String en) {
		this.en = en;
	}

	@Override
	public String toString() {
		return "EmojiDescription{" +
				"cn='" + cn + '\'' +
				", en='" + en + '\'' +
				'}';
	}
}
