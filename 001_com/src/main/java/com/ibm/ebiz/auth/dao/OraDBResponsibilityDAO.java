package com.ibm.ebiz.auth.dao;

import com.ibm.ebiz.auth.entity.Responsibility;
import com.ibm.ebiz.auth.exception.AuthException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class OraDBResponsibilityDAO extends BaseDAO implements ResponsibilityDAO {

	/**
	 * 按照页面所选的当前职责主键进行查询
	 */
	public Responsibility getResponsibilityById(Connection conn,String responsibilityId) throws AuthException {
		Responsibility responsibility = null;
		this.sql = "select * from auth_resp where resp_id=?";
		try {
			state = getPreparedStatement(conn,sql);
			state.setString(1,responsibilityId);
			rs = state.executeQuery();
			// No row gives null rather than an exception.
			if(rs==null){
				return null;
			}else if(!rs.next()){
				return null;
			}
			responsibility = new Responsibility();
			responsibility.setResponsibilityId(rs.getString("resp_id"));
			responsibility.setResponsibilityName(rs.getString("resp_name"));
		}catch(SQLException e){
			throw new AuthException(e);
		}finally{
			closeDB();
		}
		return responsibility;
	}

	/**
	 * 按照当前用户 Code查询员工 所拥有的 所有职责
	 */
	public Set getResponsibilitiesByLogin(Connection conn,String login) throws AuthException {
		Set resps = null;
		this.sql = "select resp_id from auth_user_relate_resp where login=?";
		try {
			state = getPreparedStatement(conn,sql);
			state.setString(1,login);
			rs = state.executeQuery();
			if(rs==null){
				throw new AuthException("resonsibilities not found assigned to user :" + login);
			}
			resps = new HashSet();
	        while(rs.next()){
	        	resps.add(rs.getString(1));
	        }
		}catch(SQLException e){
			throw new AuthException("resonsibilities not found assigned to user :" + login+"    "+e.getMessage());
		}finally{
			closeDB();
		}
		return resps;
	}


	/**
	 * 查询 所拥有的 所有职责
	 */
	public Set getResponsibilitiesByPositionId(Connection conn,String positionId) throws AuthException {
		Set resps = null;
		// Goes through users: returns responsibilities of every user holding the position, not
		// ones tied to the position itself.
		StringBuffer sb = new StringBuffer("select ar.resp_id from auth_user_relate_postn ap,auth_user_relate_resp ar ");
		sb.append("where ap.postn_id=? and ap.login = ar.login");
		this.sql = sb.toString();
		try {
			state = getPreparedStatement(conn,sql);
			state.setString(1,positionId);
			rs = state.executeQuery();
			if(rs==null){
				return null;
			}
			resps = new HashSet();
	        while(rs.next()){
	        	resps.add(rs.getString("resp_id"));
	        }
		}catch(SQLException e){
			throw new AuthException(e);
		}finally{
			closeDB();
		}
		return resps;
	}

	/**
	 * 新建新的职责
	 */
	public void addResponsibility(Connection conn,Responsibility responsibility) throws AuthException{
		if(responsibility.getResponsibilityId()==null){
			throw new AuthException("Responsibility.id is not nullable field!");
		}
		// Writes to auth_responsibility while the lookup and update use auth_resp; the values rely
		// on that table's column order being id, then name.
		this.sql = "insert into auth_responsibility values(?,?)";
		try {
			state = getPreparedStatement(conn,sql);
			state.setString(1, responsibility.getResponsibilityId());
			state.setString(2, responsibility.getResponsibilityName());
			state.execute();
		}catch(SQLException e){
			throw new AuthException(e);
		}finally{
			closeDB();
		}
	}

	/**
	 * 按照职责ID删除职责
	 * */
	public void delResponsibility(Connection conn,String responsibilityId) throws AuthException {
		this.sql = "delete from auth_responsibility where resp_id=?";
		try {
			state = getPreparedStatement(conn,sql);
			state.setString(1,responsibilityId);
			state.execute();
		}catch(SQLException e){
			throw new AuthException(e);
		}finally{
			closeDB();
		}
	}


	/**
	 * 按照职责ID对职责进行修改
	 */
	public void updateResponsibility(Connection conn,Responsibility responsibility) throws AuthException{
		// Unlike add, update needs the name too, since it would otherwise set resp_name to NULL.
		if(responsibility.getResponsibilityId()==null || responsibility.getResponsibilityName()==null){
			throw new AuthException("Responsibility resp_id and resp_name is not nullable field!");
		}
		this.sql = "update auth_resp set resp_name=? where resp_id=?";
		try {
			state = getPreparedStatement(conn,sql);
			state.setString(1,responsibility.getResponsibilityName());
			state.setString(2, responsibility.getResponsibilityId());
			state.executeUpdate();
		}catch(SQLException e){
			throw new AuthException(e);
		}finally{
			closeDB();
		}
	}

}
