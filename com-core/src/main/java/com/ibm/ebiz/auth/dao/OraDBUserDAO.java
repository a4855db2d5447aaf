/*
 * Reads and writes auth_user rows and resolves logins through position links, running one prepared
 * statement per call on a caller-supplied connection. Every method keeps its statement and result
 * set in the inherited state and rs fields and calls closeDB() in finally, so cleanup runs on
 * success and on failure alike. Single-row lookups differ on a miss: getUserByLogin throws
 * AuthException, while the two position lookups return null.
 */
package com.ibm.ebiz.auth.dao;

import com.ibm.ebiz.auth.entity.User;
import com.ibm.ebiz.auth.exception.AuthException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class OraDBUserDAO extends BaseDAO implements UserDAO {

	/**
	 * A null result set or rs.next() returning false becomes AuthException, so this method never
	 * returns null.
	 */
	public User getUserByLogin(Connection conn,String login) throws AuthException {
		sql = "select login,fst_name,last_name from auth_user where login=?";
		User user = null;
		try {
			state = getPreparedStatement(conn,sql);
			state.setString(1, login);
			rs = state.executeQuery();
			if(rs == null || (!rs.next()))
				throw new AuthException("user with login : " + login + " not found!");
			user = new User();
			user.setLogin(rs.getString("login"));
			user.setFirstName(rs.getString("fst_name"));
			user.setLastName(rs.getString("last_name"));
		} catch (SQLException e) {
			throw new AuthException("user not found by login : " + login + "     " + e.getMessage());
		} finally{
			closeDB();
		}
		return user;
	}
	
	/**
	 * Inserts positionally as login, first name, last name; only login is required, and null name
	 * columns are passed through.
	 */
	public void addUser(Connection conn,User user) throws AuthException{
		if(user.getLogin() == null)
			throw new AuthException("some not nullable field is empty,please check your entity") ;				
		sql = "insert into auth_user values(?,?,?)";
		try{
			state = getPreparedStatement(conn,sql);
			state.setString(1,user.getLogin());
			state.setString(2,user.getFirstName());
			state.setString(3,user.getLastName());
			state.execute();
		}catch(SQLException e){
			throw new AuthException(e);
		}finally{
			closeDB();
		}		
	}
	
	public void delUserById(Connection conn,String userId) throws AuthException {
		sql = "delete from auth_user where login=?";		
		try{
			state = getPreparedStatement(conn,sql);
			state.setString(1,userId);
			state.execute();
		}catch(SQLException e){
			throw new AuthException(e);
		}finally{
			closeDB();
		}				
	}
	
	/**
	 * Writes both name columns by login, so a name the entity leaves unset is stored as null; an
	 * unknown login matches no row and raises nothing.
	 */
	public void updateUser(Connection conn,User user)throws AuthException {
		sql="update auth_user set fst_name=?,last_name=? where login=?";
		try {
			state = getPreparedStatement(conn,sql);
			state.setString(1,user.getFirstName());
			state.setString(2,user.getLastName());
			state.setString(3,user.getLogin());
			state.executeUpdate();
		} catch (SQLException e) {
			throw new AuthException(e);
		}finally{
			closeDB();
		}
	}
	
	/**
	 * Returns the login of the first link row for the position, or null when none exists; with
	 * several users on one position the row chosen depends on the database's order.
	 */
	public String getLoginByPositionId(Connection conn,String key) throws AuthException{
		sql = "select login from auth_user_relate_postn where postn_id=?";
		try{
		  state = getPreparedStatement(conn,sql);
		  state.setString(1,key);
		  rs = state.executeQuery();
		  if(rs == null || (!rs.next()))
		  	return null;
		  return rs.getString(1);
		}catch(SQLException e){
			throw new AuthException(e);
		}finally{
			closeDB();
		}
	}
	
	/**
	 * Looks up the position's parent_postn_id, then the login linked to that parent: P2 with
	 * parent P1 held by user a returns a; a position without a linked parent login yields null.
	 */
	public String getParentLoginByPosition(Connection conn,String positionId) throws AuthException{
		StringBuffer sb = new StringBuffer("select ap.login from auth_postn a,auth_user_relate_postn ap ");
		sb.append("where a.postn_id=? and a.parent_postn_id = ap.postn_id");
		sql = sb.toString();
	  try{
  		state = getPreparedStatement(conn,sql);
  		state.setString(1,positionId);
	rs = state.executeQuery();
	if(rs == null || (!rs.next())){
		return null;
	}
	return rs.getString(1);  		
	}catch(SQLException e){
	throw new AuthException(e);
	}finally{
	closeDB();
	}  
	}
	
	/**
	 * Gathers user_id of every user whose depart equals divisionId; no match gives an empty set,
	 * not an exception.
	 */
	public Set getUsersByDivisionId(Connection conn,String divisionId) throws AuthException{
		sql = "select user_id from auth_user where depart=?";		
		Set set = new HashSet();
		try{
			state = getPreparedStatement(conn,sql);
			state.setString(1,divisionId);
			rs = state.executeQuery();
			if(rs == null){
				throw new AuthException("not found user in the database!");
			}
			while(rs.next()){
				set.add(rs.getString(1));
			}
		}catch(SQLException e){
			throw new AuthException(e);
		}finally{
			closeDB();
		}
		return set;
	}
	
	/**
	 * Same shape as getUsersByDivisionId, filtering on the leader column instead.
	 */
	public Set getUsersByLeader(Connection conn,String leaderId) throws AuthException{
		sql = "select user_id from auth_user where leader=?";
		Set set = new HashSet();
		try{
			state = getPreparedStatement(conn,sql);
			state.setString(1,leaderId);
			rs = state.executeQuery();
			if(rs == null){
				throw new AuthException("not found user in the database!");
			}
			while(rs.next()){
				set.add(rs.getString(1));
			}
		}catch(SQLException e){
			throw new AuthException(e);
		}finally{
			closeDB();
		}
		return set;
	}	 
}
