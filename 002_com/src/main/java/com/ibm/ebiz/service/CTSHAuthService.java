package com.ibm.ebiz.service;

import com.ibm.ebiz.auth.entity.Division;
import com.ibm.ebiz.auth.entity.Function;
import com.ibm.ebiz.auth.entity.Position;
import com.ibm.ebiz.auth.entity.Responsibility;
import com.ibm.ebiz.auth.entity.User;
import com.ibm.ebiz.auth.exception.AuthException;

import java.sql.Connection;
import java.util.Set;

/**
 * Authorization lookups over users, positions, divisions, responsibilities and functions; each
 * call runs on the caller's connection, which the caller owns and closes.
 */
public interface CTSHAuthService {
	  Set getAllFunctionsByLogin(Connection conn, String login)
	   throws AuthException;

	  
	  
	  
	 //方法与权限相关的：

	 Set getAllFunctionsByResponsibilitiesId(Connection conn,
	                                         Set responsibilitySet)
	   throws AuthException;

	 Set getAllFunctionsByResponsibilityId(Connection conn, String respId)
	   throws AuthException;

	 User getUserByLogin(Connection conn, String login)
	   throws AuthException;

	 Division getDivisionById(Connection conn, String divisionId)
	   throws AuthException;
	 
	 Position getPositionById(Connection conn, String positionId)
	   throws AuthException;
	 
	 Function getFunctionById(Connection conn, String functionId)
	   throws AuthException;
	 
	  Responsibility getResponsibilityById(Connection conn, String respId)
	    throws AuthException;
	  
	  /**
	   * Returns the login held by the given position.
	   */
	  public String getLoginByPositionId(Connection conn, String positionId)
	    throws AuthException;
	  /**
	   * Returns the position above the given one in the hierarchy.
	   */
	  public Position getParentPosition(Connection conn, String positionId)
	    throws AuthException;
	  
	  public String getParentLoginByPosition(Connection conn, String positionId)
	    throws AuthException;
	  
	  public Set getResponsibilitiesByLogin(Connection conn, String login)
	    throws AuthException;
	  
	  public Set getResponsibilitiesByPositionId(Connection conn,String positionId)
	    throws AuthException;
	  
	  
	  /**
	   * Returns every function reachable from the given position.
	   */
	  public Set getAllFunctionsByPositionId(Connection conn, String positionId)
	  throws AuthException;
	  public Division getDivisionByPositionId(Connection conn,String positionId)
	  throws AuthException;
	  
	  /**
	   * Division of the parent position rather than of the position itself.
	   */
	  public Division getParentDivisionByPositionId(Connection conn, String positionId)
	  throws AuthException;

	  public Set getAllPositionsByLogin(Connection conn, String login)
	  throws AuthException;
	  
	  
	  /**
	   * Child lookups take a position id despite the "ById" naming.
	   */
	  public String getChildLoginById(Connection conn, String positionId)
	    throws AuthException;
	  public Set getChildUserById(Connection conn, String positionId)
	    throws AuthException;
	}
