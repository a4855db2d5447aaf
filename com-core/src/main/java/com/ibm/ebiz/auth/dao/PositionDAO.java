/*
 * Contract for position lookups: a position by id, its parent, positions held by a login, and the
 * login or users under a position. One getAllPositionsByLogin overload takes no connection and
 * returns an array.
 */
package com.ibm.ebiz.auth.dao;

import com.ibm.ebiz.auth.entity.Position;
import com.ibm.ebiz.auth.exception.AuthException;

import java.sql.Connection;
import java.util.Set;

public interface PositionDAO {
	
	public Position getPositionById(Connection conn,String key) throws AuthException;
	
	public Position getParentPosition(Connection conn,String key) throws AuthException;
    
    public Set getAllPositionsByLogin(Connection conn,String login) throws AuthException;
    
    public Position[] getAllPositionsByLogin(String login) throws AuthException;
	
	public String getChildLoginById(Connection conn,String positionId) throws AuthException;
	
	public Set getChildUserById(Connection conn,String positionId) throws AuthException;	

}
