/*
 * Holds a person's id, login name, display name and avatar URL, with every field marked @Expose
 * for Gson. It is Serializable so it can be carried inside MXConversation.
 */
package com.welbefen.kit.plugin.web.model;

import com.mx.google.gson.annotations.Expose;
import com.mx.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MXPerson implements Serializable{

	@Expose(serialize = true, deserialize = true)
	private String avatar_url;
	@Expose(serialize = true, deserialize = true)
	@SerializedName("id")
	private int id;
	@Expose(serialize = true, deserialize = true)
	private String login_name;
	@Expose(serialize = true, deserialize = true)
	private String name;

	public String getAvatar_url() {
		return avatar_url;
	}

	public int getId() {
		return id;
	}

	public String getLogin_name() {
		return login_name;
	}

	public String getName() {
		return name;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
