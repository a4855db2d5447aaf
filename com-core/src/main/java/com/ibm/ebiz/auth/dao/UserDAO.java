/*
 * Contract for user row maintenance and login lookups by position, each call taking a
 * caller-supplied connection. OraDBUserDAO implements it and adds division and leader queries.
 */
package com.ibm.ebiz.auth.dao;

import com.ibm.ebiz.auth.entity.User;
import com.ibm.ebiz.auth.exception.AuthException;

import java.sql.Connection;

public interface UserDAO{
	
	
	public User getUserByLogin(Connection conn,String login)throws AuthException ;
	
	public void addUser(Connection conn,User user) throws AuthException;

	public void delUserById(Connection conn,String userId) throws AuthException;
	
	public void updateUser(Connection conn,User user)throws AuthException;				

	public String getLoginByPositionId(Connection conn,String positionId) throws AuthException;
			
	public String getParentLoginByPosition(Connection conn,String positionId) throws AuthException;
}
