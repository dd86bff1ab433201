/*
 * Shared type for people and department entries, told apart by getContactType and its two-value
 * enum.
 */
package com.welbefen.client.contact.bean;

public interface ICustomContact {

	public enum ContactType {
		PEOPLE, DEPARTMENT
	}

	public static final String USER_TYPE = "user";
	public static final String DEPARTMENT_TYPE = "department";

	public ContactType getContactType();

}
