/*
 * Reads and writes responsibility rows over a caller-supplied JDBC connection. Each method stores
 * its query, statement and result set in the inherited sql, state and rs fields and calls
 * closeDB() in finally, so cleanup runs on success and on failure alike. A SQLException is
 * rethrown as AuthException. The set lookups return resp_id strings, not Responsibility objects.
 */
package com.ibm.ebiz.auth.dao;

import com.ibm.ebiz.auth.entity.Responsibility;
import com.ibm.ebiz.auth.exception.AuthException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class OraDBResponsibilityDAO extends BaseDAO implements ResponsibilityDAO{

	/**
	 * Maps resp_id and resp_name of the first matching row into a new Responsibility; a null
	 * result set returns null instead.
	 */
	public Responsibility getResponsibilityById(Connection conn,String key) throws AuthException {
		Responsibility res = null;
		sql = "select * from auth_resp where resp_id=?";
		try{
			state = getPreparedStatement(conn,sql);
			state.setString(1,key);
			rs =state.executeQuery();
			if(rs ==null) {
				return res;
			}
			rs.next();
			res = new Responsibility();
			res.setResponsibilityId(rs.getString("resp_id"));
			res.setResponsibilityName(rs.getString("resp_name"));
			
		}catch(SQLException e){
			throw new AuthException(e);
		}finally{
			closeDB();
		}
		
		return res;
	}
	
	/**
	 * Collects every resp_id linked to login into a HashSet, so duplicates collapse and a login
	 * with no rows gives an empty set.
	 */
	public Set getResponsibilitiesByLogin(Connection conn,String login)throws AuthException {
        Set resps = null;
		sql = "select resp_id from auth_user_relate_resp where login=?";
		try{
			state = getPreparedStatement(conn,sql);
			state.setString(1,login);
			rs = state.executeQuery();
			if(rs == null)
				throw new AuthException("resonsibilities not found assigned to user :"+login);
			resps = new HashSet();
			while(rs.next()){
				resps.add(rs.getString(1));
			}	
		}catch(SQLException e){
			throw new AuthException("resonsibilities not found assigned to user :" + login + "    " + e.getMessage());
		}finally{
			closeDB();
		}
	    return resps;
    }
	/**
	 * Joins position links to responsibility links on login: if users u1 and u2 hold positionId
	 * with resps {A} and {A,B}, the result is {A, B}.
	 */
	public Set getResponsibilitiesByPositionId(Connection conn,String positionId) throws AuthException {
        Set resps = null;
        StringBuffer sb = new StringBuffer("select ar.resp_id from auth_user_relate_postn ap,auth_user_relate_resp ar ");
		sb.append("where ap.postn_id=? and ap.login = ar.login");
		sql = sb.toString();      
        try {
			state = getPreparedStatement(conn,sql);
			state.setString(1,positionId);
			rs = state.executeQuery();
			if(rs == null) {
				return null;
			}
            resps = new HashSet();
            while(rs.next()){
                resps.add(rs.getString("resp_id"));
            }
		}catch(SQLException e){
			throw new AuthException(e);
		}
		finally{
			closeDB();
		}
        return resps;
    }
	
	/**
	 * Inserts without a column list, so values must follow auth_resp's column order, id then name;
	 * only a null id is rejected, before any SQL runs.
	 */
	public void addResponsibility(Connection conn,Responsibility responsibility) throws AuthException {
		if(responsibility.getResponsibilityId() == null)
			throw new AuthException("Responsibility.id is not nullable field!");
		sql = "insert into auth_resp values(?,?)";
		try{
			state = getPreparedStatement(conn,sql);
			
			state.setString(1,responsibility.getResponsibilityId());
			state.setString(2,responsibility.getResponsibilityName());
			state.execute();
		}catch(SQLException e){
			throw new AuthException(e);
		}finally{
			closeDB();
		}				
	}
	
	public void delResponsibility(Connection conn,String id)throws AuthException {
		sql = "delete from auth_resp where resp_id=?";		
		try{
			state = getPreparedStatement(conn,sql);
			state.setString(1,id);
			state.execute();
		}catch(SQLException e){
			throw new AuthException(e);
		}finally{
			closeDB();
		}
	}
	
	/**
	 * The name binds first because it is the first placeholder; a resp_id that matches no row
	 * updates nothing and raises no error.
	 */
	public void updateResponsibility(Connection conn,Responsibility responsibility) throws AuthException{
		if(responsibility.getResponsibilityId() == null||responsibility.getResponsibilityName() == null)
			throw new AuthException("Responsibility resp_id and resp_name is not nullable field!");
		sql = "update auth_resp set resp_name=? where resp_id=?";
		try{
			state = getPreparedStatement(conn,sql);
			state.setString(1,responsibility.getResponsibilityName());
			state.setString(2,responsibility.getResponsibilityId());
			state.executeUpdate();
		}catch (SQLException e) {
			throw new AuthException(e);			
		}finally{
			closeDB();
		}				
	}

}
