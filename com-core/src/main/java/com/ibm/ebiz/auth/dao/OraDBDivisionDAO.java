/*
 * Resolves a division from the auth_postn_relate_div table. Both public lookups funnel into
 * getDivision, which matches on the named column and maps the first row into a Division. A missing
 * row and an SQL error both surface as AuthException, so a successful call never returns null.
 */
package com.ibm.ebiz.auth.dao;

import com.ibm.ebiz.auth.entity.Division;
import com.ibm.ebiz.auth.exception.AuthException;

import java.sql.Connection;
import java.sql.SQLException;

public class OraDBDivisionDAO extends BaseDAO implements DivisionDAO {
	/**
	 * 依据 divisionId 获取Division
	 */
	public Division getDivisionbyId(Connection conn,String divisionId) throws AuthException {
		return getDivision(conn, "div_id", divisionId);
	}

	/**
	 * 依据 positionId 获取Division
	 */
	public Division getDivisionByPositionId(Connection conn,String positionId) throws AuthException {
		return getDivision(conn, "postn_id", positionId);
	}

	private Division getDivision(Connection conn,String column,String id) throws AuthException {
		Division div = null;
		// Only the two fixed column names from the public methods are concatenated here; the id
		// itself is bound as a parameter.
		sql = "select postn_id,div_id,div_name,bureau_name from auth_postn_relate_div where " + column + " =?";
		try {
			state = getPreparedStatement(conn, sql);
			state.setString(1, id);
			rs = state.executeQuery();
			if(rs==null || !rs.next()){
				// AuthException is not an SQLException, so it escapes the catch below unchanged,
				// while finally still runs closeDB.
				throw new AuthException("Division not found by " + column + " : " + id);
			}
	        // Only the first matching row is read; further rows for the same id are ignored.
	        div = new Division();	        
	        div.setPositionId(rs.getString("postn_id"));
	        div.setDivisionId(rs.getString("div_id"));
	        div.setDivisionName(rs.getString("div_name"));
	        div.setBureauName(rs.getString("bureau_name"));
		} catch (SQLException e) {
			throw new AuthException("Division not found by " + column + " : " + id+"    "+e.getMessage());
		}finally{
			// Releases the statement and result set; the caller's connection stays open.
			closeDB();
		}		
		return div;
	}

}
