/*
 * Serializable bean for one responsibility, holding its id and name; the setters store values as
 * passed, null included, and nothing here checks them or links them to other entities.
 */
package com.ibm.ebiz.auth.entity;

import java.io.Serializable;

/**
 * A responsibility (auth_resp).
 */
public class Responsibility implements Serializable {
	private String responsibilityId;
	private String responsibilityName;

	public String getResponsibilityId() {
		return responsibilityId;
	}

	public void setResponsibilityId(String responsibilityId) {
		this.responsibilityId = responsibilityId;
	}

	public String getResponsibilityName() {
		return responsibilityName;
	}

	public void setResponsibilityName(String responsibilityName) {
		this.responsibilityName = responsibilityName;
	}
}
