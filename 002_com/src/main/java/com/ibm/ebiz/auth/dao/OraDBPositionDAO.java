package com.ibm.ebiz.auth.dao;

import com.ibm.ebiz.auth.entity.Position;
import com.ibm.ebiz.auth.entity.User;
import com.ibm.ebiz.auth.exception.AuthException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OraDBPositionDAO extends BaseDAO implements PositionDAO {

	/**
	 * Returns null when no position matches, instead of throwing.
	 */
	public Position getPositionById(Connection conn, String PositionId) throws AuthException {
		Position p = null;
		String sql="select * from auth_postn where postn_id=?";
		try {
			state = getPreparedStatement(conn, sql);
			state.setString(1, PositionId);
			rs = state.executeQuery();
			if (rs == null || !rs.next())
				return null;
			p = new Position();
			p.setPositionId(rs.getString("postn_id"));
			p.setPositionName(rs.getString("postn_name"));
			p.setParentPosition(rs.getString("parent_postn_id"));
		} catch (SQLException e) {
			throw new AuthException(e);
		} finally {
			closeDB();
		}
		return p;
	}

	/**
	 * Self-join that returns the parent row of positionId, or null when there is no parent.
	 */
	public Position getParentPosition(Connection conn, String positionId) throws AuthException {
		Position p = null;
		StringBuffer sb = new StringBuffer("select a2.postn_id,a2.postn_name,a2.parent_postn_id from auth_postn a1,auth_postn a2 ");
		sb.append("where a1.postn_id =? and a1.parent_postn_id = a2.postn_id");
		sql=sb.toString();
		try {
			state = getPreparedStatement(conn, sql);
			state.setString(1, positionId);
			rs = state.executeQuery();
			if (rs == null || !rs.next())
				return null;
			p = new Position();
			p.setPositionId(rs.getString("postn_id"));
			p.setPositionName(rs.getString("postn_name"));
			p.setParentPosition(rs.getString("parent_postn_id"));
		} catch (SQLException e) {
			throw new AuthException(e);
		} finally {
			closeDB();
		}
		return p;
	}

	/**
	 * No assignments gives an empty set. An exception is thrown only when rs is null or on an SQL
	 * error.
	 */
	public Set getAllPositionsByLogin(Connection conn, String login) throws AuthException {
		Set set = null;
		StringBuffer sb = new StringBuffer("select postn_id from auth_user_relate_postn where login=?");
		sql = sb.toString();
		try {
			state = getPreparedStatement(conn, sql);
			state.setString(1, login);
			rs = state.executeQuery();
			if (rs == null) {
				throw new AuthException("当前用户没有分配任何职位!");
			}
			set = new HashSet();
			while (rs.next()) {
				set.add(rs.getString("postn_id"));
			}
		} catch (SQLException e) {
			throw new AuthException("取不到分配给当前用户的职位!" + e);
		} finally {
			closeDB();
		}

		return set;
	}

	/**
	 * Returns the non-blank logins in all positions under positionId, positionId included, as a
	 * quoted list such as 'a','b'. Returns null if none are found.
	 */
	public String getChildLoginById(Connection conn, String positionId) throws AuthException {
		String childLogin = null;
		String childPosition = null;
		try {
			childPosition = getChildPositionById(conn, positionId);
			if (childPosition != null) {
				// childPosition is already a quoted, escaped list, so it is placed directly inside
				// IN.
				sql = new StringBuffer("select login from auth_user_relate_postn where postn_id in(").append(childPosition).append(")").toString();
				state = this.getPreparedStatement(conn, sql);
				rs = state.executeQuery();
				if (rs == null){
					throw new AuthException("not found user in the database!");
				}
				else {
					while (rs.next()) {
						String tempLogin = rs.getString(1);
						if (tempLogin == null || tempLogin.trim().equals(""))
							continue;
						if (childLogin == null) {
							childLogin = new StringBuffer("'").append(tempLogin).append("'").toString();
						} else {
							childLogin = new StringBuffer(childLogin).append(",'").append(tempLogin).append("'").toString();
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new AuthException(e);
		} finally {
			closeDB();
		}
		return childLogin;
	}

	/**
	 * Empty tokens are dropped. For example, ",a,,b," gives ["a","b"], "" gives an empty array and
	 * null gives null.
	 */
	private static String[] split(String str, char separatorChar) {
		if (str == null) {
			return null;
		}
		int len = str.length();
		if (len == 0) {
			return new String[0];
		}
		List list = new ArrayList();
		int i = 0, start = 0;
		boolean match = false;
		while (i < len) {
			if (str.charAt(i) == separatorChar) {
				if (match) {
					list.add(str.substring(start, i));
					match = false;
				}
				start = ++i;
				continue;
			}
			match = true;
			i++;
		}
		if (match) {
			list.add(str.substring(start, i));
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Each single quote is kept in the tokens, so every login passed to getUserByLogin still has
	 * its quotes, for example 'a'. Returns null when there are no child logins.
	 */
	public Set getChildUserById(Connection conn, String positionId) throws AuthException {
		Set all=null;
		try{
			String childids = this.getChildLoginById(conn, positionId);
			if (null != childids) {
				all = new HashSet();
				String[] logins = split(childids, ',');
				UserDAO userdao = new OraDBUserDAO();
				for (int i = 0; i < logins.length; i++) {
					User user = userdao.getUserByLogin(conn, logins[i]);
					if (null != user)
						all.add(user);
				}
			}
		}finally{
			this.closeDB();
		}
		return all;
	}

	// Walks the position tree level by level and returns the given id plus all descendant ids as a quoted, comma-separated list
	public String getChildPositionById(Connection conn,String positionId) throws AuthException {
		// Uses the caller's connection directly through a plain Statement, so it does not affect
		// the shared state and rs fields.
		String sql =	"select b.postn_id from auth_postn b "+ "where b.parent_postn_id in (";
		Statement querystmt = null; 
		ResultSet tempRs=null;
		String childPositionId = new StringBuffer("'").append(escapeSql(positionId)).append("'").toString();
		String tmpPositionId1 = null;
		String queryPositionId = new StringBuffer("'").append(escapeSql(positionId)).append("'").toString();
		try{
		querystmt = conn.createStatement();
		// Each pass queries the children of the previous level. The loop stops at the first level
		// with no children. A cycle among parent ids would never end.
		while(true){
			tempRs =querystmt.executeQuery(sql+queryPositionId+")");
			tmpPositionId1 = null;
			while (tempRs.next()){
				// Builds this level's ids as a quoted list. For example, children X and Y give
				// 'X','Y'.
				if (tmpPositionId1 == null) tmpPositionId1 = new StringBuffer("'").append(escapeSql(tempRs.getString(1))).append("'").toString();
				else tmpPositionId1 = new StringBuffer(tmpPositionId1).append(",'").append(escapeSql(tempRs.getString(1))).append("'").toString();
			}
			if (tempRs != null) tempRs.close();
			if (tmpPositionId1 == null) break;
			else{
				// The result grows level by level. For example, root 'A' with child 'B' and
				// grandchild 'C' gives 'A','B','C'.
				childPositionId = new StringBuffer(childPositionId).append("," ).append(tmpPositionId1).toString();
				queryPositionId = tmpPositionId1;
			}
			if (logger.isDebugEnabled()){
				System.out.println("Temp Position:" + tmpPositionId1);
				System.out.println("Child Position:" + childPositionId);
			}	
		}
		return childPositionId;
		}catch(Exception e){
			throw new AuthException(e);
		}finally{
			try{
				if(tempRs != null) tempRs.close();
				if(querystmt != null) querystmt.close();
			}catch(java.sql.SQLException e2){	
			}
		}
	}
}
