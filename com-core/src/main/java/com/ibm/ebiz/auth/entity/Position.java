/*
 * Serializable bean for one position, holding its id, name, the parent position's id and the
 * is-main flag through plain getters and setters with no checks. The parent is kept only as an id
 * string and ismain only as text, so callers resolve the parent and interpret the flag themselves.
 */
package com.ibm.ebiz.auth.entity;

import java.io.Serializable;

/**
 * A position (auth_postn); parentPosition is the parent's id, ismain comes from auth_user_relate_postn.is_main.
 */
public class Position implements Serializable {
	private String positionId;
	private String positionName;
	private String parentPosition;
	private String ismain;

	public String getPositionId() {
		return positionId;
	}

	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}

	public String getParentPosition() {
		return parentPosition;
	}

	public void setParentPosition(String parentPosition) {
		this.parentPosition = parentPosition;
	}

	public String getIsmain() {
		return ismain;
	}

	public void setIsmain(String ismain) {
		this.ismain = ismain;
	}
}
