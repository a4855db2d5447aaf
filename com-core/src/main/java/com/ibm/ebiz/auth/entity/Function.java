/*
 * Serializable bean for one function, holding its id and name; each setter stores the value as
 * passed, null included, and each getter returns it unchanged.
 */
package com.ibm.ebiz.auth.entity;

import java.io.Serializable;

/**
 * A function (auth_func).
 */
public class Function implements Serializable {
	private String functionId;
	private String functionName;

	public String getFunctionId() {
		return functionId;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}
}
