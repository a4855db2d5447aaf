/*
 * Serializable bean for one division row tied to a position. It holds the position id, the
 * division's id and name, and the bureau name, each stored as passed through a plain getter and
 * setter, with no checks and null allowed.
 */
package com.ibm.ebiz.auth.entity;

import java.io.Serializable;

/**
 * The division of a position (auth_postn_relate_div).
 */
public class Division implements Serializable {
	private String positionId;
	private String divisionId;
	private String divisionName;
	private String bureauName;

	public String getPositionId() {
		return positionId;
	}

	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}

	public String getDivisionId() {
		return divisionId;
	}

	public void setDivisionId(String divisionId) {
		this.divisionId = divisionId;
	}

	public String getDivisionName() {
		return divisionName;
	}

	public void setDivisionName(String divisionName) {
		this.divisionName = divisionName;
	}

	public String getBureauName() {
		return bureauName;
	}

	public void setBureauName(String bureauName) {
		this.bureauName = bureauName;
	}
}
