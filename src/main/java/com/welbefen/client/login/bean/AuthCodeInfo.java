package com.welbefen.client.login.bean;

import java.io.Serializable;

/**
 * Serializable bean for an auth-code result: a nonce, the phone number and whether this is the
 * first login. Every field is empty or false until its setter runs.
 */
public class AuthCodeInfo implements Serializable{

	/**
	 * 流水号
	 */
	private String nonce;
	/**
	 * 手机号
	 */
	private String phone;
	/**
	 * 是否为首次登陆
	 */
	private boolean first_login_in_sys;
	/**
	 *string 流水号
	 */
	public String getNonce() {
		return nonce;
	}
	/**
	 * 手机号
	 * @return
	 */
	public String getPhone() {
		return phone;
	}
	/**
	 * 是否为首次登陆
	 * @return
	 */
	public boolean isFirst_login_in_sys() {
		return first_login_in_sys;
	}
	/**
	 * 是否为首次登陆
	 * @param first_login_in_sys
	 */
	public void setFirst_login_in_sys(boolean first_login_in_sys) {
		this.first_login_in_sys = first_login_in_sys;
	}
	/**
	 *string 流水号
	 */
	public void setNonce(String nonce) {
		this.nonce = nonce;
	}
	/**
	 * 手机号
	 * @param phone
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	
	


}
