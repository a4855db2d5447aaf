/*
 * Serializable bean for one auth user, holding login, first name and last name, stored as passed
 * through plain getters and setters; it is a different type from com.ibm.ebiz.member.User.
 */
package com.ibm.ebiz.auth.entity;

import java.io.Serializable;

/**
 * A user of the auth_* tables (auth_user: login, fst_name, last_name).
 */
public class User implements Serializable {
	private String login;
	private String firstName;
	private String lastName;

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
}
