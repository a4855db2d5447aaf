/*
 * Holds an approving user's account data as a serializable bean: login and password, display
 * names, a role set, positions, division, fee-related limits, and sets of child users and
 * responsibilities. Apart from hasRight, each member is a plain getter or setter, and the setters
 * store the given objects as they are, so a set passed in stays shared with the caller. hasRight
 * answers role checks against the principals set.
 */
package com.ibm.ebiz.member;

import com.ibm.ebiz.auth.entity.Division;

import java.io.Serializable;
import java.util.Set;

/**
 * user which have power to aprrove
 *
 */
public class APUser implements Serializable {
	private String login=null;
	private String pass=null;
	private String name=null;
	/**
	 * Role names checked by hasRight; null means the user holds no roles rather than an error. Its
	 * elements, like division, must be serializable for the user to be serialized.
	 */
	private Set principals=null;
	private String activePosition=null;
	private Set positions=null;
	private Division division=null;
	/**
	 * Both limits start at -1 until setMaxLateFeeAmount or setMaxAdjAmount is called, so a user
	 * whose limits were never loaded reads -1 rather than 0.
	 */
	private long maxLateFeeAmount=-1;
	private long maxAdjAmount=-1;
	private String feeTypes=null;	
	private String maxResponsibility=null;
	private String activePositionName=null;
	
	/**
	 * Login and user set of subordinate accounts; nothing here fills them, so they stay null until
	 * a caller sets them.
	 */
	private String childLogin=null;
	private Set resp=null;
	private Set childUsers=null;
	private String bureauName=null;
	/**
	 * user has a role
	 * @param principal java.lang.string
	 * @return boolean
	 */
	public boolean hasRight(String principal){
		// A user whose principals were never set is treated as holding no right, so the check
		// returns false instead of failing on null.
		if (principals==null){
			return false;
		}

		// Matching is left to the set's contains; for a set of strings compared by equals, "Admin"
		// does not match "admin".
		return principals.contains(principal);
	}
	
	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	public String getPass() {
		return pass;
	}
	public void setPass(String pass) {
		this.pass = pass;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Set getPrincipals() {
		return principals;
	}
	public void setPrincipals(Set principals) {
		this.principals = principals;
	}
	public String getActivePosition() {
		return activePosition;
	}
	public void setActivePosition(String activePosition) {
		this.activePosition = activePosition;
	}
	public Set getPositions() {
		return positions;
	}
	public void setPositions(Set positions) {
		this.positions = positions;
	}
	public Division getDivision() {
		return division;
	}
	public void setDivision(Division division) {
		this.division = division;
	}
	public String getFeeTypes() {
		return feeTypes;
	}
	public long getMaxAdjAmount() {
		return maxAdjAmount;
	}
	public long getMaxLateFeeAmount() {
		return maxLateFeeAmount;
	}
	public void setFeeTypes(String feeTypes) {
		this.feeTypes = feeTypes;
	}
	public void setMaxAdjAmount(long l) {
		maxAdjAmount = l;
	}
	public void setMaxLateFeeAmount(long l) {
		maxLateFeeAmount = l;
	}
    /**
     * Returns the maxResponsibility.
     * @return String
     */
    public String getMaxResponsibility() {
        return maxResponsibility;
    }

    /**
     * Sets the maxResponsibility.
     * @param maxResponsibility The maxResponsibility to set
     */
    public void setMaxResponsibility(String maxResponsibility) {
        this.maxResponsibility = maxResponsibility;
    }
    /**
     * @return Returns the activePositionName.
     */
    public String getActivePositionName() {
        return activePositionName;
    }
    /**
     * @param activePositionName The activePositionName to set.
     */
    public void setActivePositionName(String activePositionName) {
        this.activePositionName = activePositionName;
    }
    /**
     * @return Returns the child.
     */
    public String getChildLogin() {
        return childLogin;
    }
    /**
     * @param child The child to set.
     */
    public void setChildLogin(String child) {
        this.childLogin = child;
    }
    /**
     * @return Returns the resp.
     */
    public Set getResp() {
        return resp;
    }
    /**
     * @param resp The resp to set.
     */
    public void setResp(Set resp) {
        this.resp = resp;
    }
    /**
     * @return Returns the childUsers.
     */
    public Set getChildUsers() {
        return childUsers;
    }
    /**
     * @param childUsers The childUsers to set.
     */
    public void setChildUsers(Set childUsers) {
        this.childUsers = childUsers;
    }
    
    public String getBureauName() {
        return bureauName;
    }

    public void setBureauName(String string) {
        bureauName = string;
    }

}
