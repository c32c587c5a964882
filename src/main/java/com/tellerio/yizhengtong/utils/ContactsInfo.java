package com.tellerio.yizhengtong.utils;

/**
 * A contact: its remark name, and its account kept as email.
 */
public class ContactsInfo {
	private String name;
	private String email;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
