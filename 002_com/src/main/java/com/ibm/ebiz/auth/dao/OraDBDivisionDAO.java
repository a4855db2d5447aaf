package com.ibm.ebiz.auth.dao;

import com.ibm.ebiz.auth.entity.Division;
import com.ibm.ebiz.auth.exception.AuthException;

import java.sql.Connection;
import java.sql.SQLException;

public class OraDBDivisionDAO extends BaseDAO implements DivisionDAO{

	public Division getDivisionbyId(Connection conn,String divisionId) throws AuthException {
		return null;
	}

	/**
	 * Uses only the first matching row. No row, or an SQL error, is reported as an AuthException
	 * instead of a null return.
	 */
	public Division getDivisionByPositionId(Connection conn,String positionId) throws AuthException {
		Division div = null;
		sql = "select postn_id,div_id,div_name,bureau_name from auth_postn_relate_div where postn_id =?";
		try {
			state = getPreparedStatement(conn,sql);
			state.setString(1,positionId);
			rs = state.executeQuery();
			if(rs==null||!rs.next()){
			    throw new AuthException("Division not found by positionId : " + positionId);
			}else {
				div = new Division();
				div.setPositionId(rs.getString("postn_id"));
				div.setDivisionId(rs.getString("div_id"));
				div.setDivisionName(rs.getString("div_name"));
				div.setBureauName(rs.getString("bureau_name"));
			}		
		} catch (SQLException e) {
		    throw new AuthException("Division not found by positionId : " + positionId + "    " + e.getMessage());
		} finally {
			closeDB();
		}
              
		return div;
	}

}
