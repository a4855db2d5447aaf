package com.ibm.ebiz.base;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Static helpers that hand out new numeric keys from a sequence table or database sequences.
 */
public class KeyContainer {

	private KeyContainer() {
	}

	/**
	 * form a new sequence. 
	 * @param conn the database connection, must have the privilege to write to the database
	 * @param tableName indicate the who's sequence that you want to create
	 * @param nStep the step of the sequence
	 * @return the newly created sequence.
	 */ 
	public static long getNewSequence(Connection conn, String tableName, int nStep)
		throws Exception {
			
		if (nStep <= 0) {	
			throw new Exception(
				"The parameter of 'nStep' is invalid, it should greater than 0");
		}
		
		PreparedStatement stmt1 = null;
		PreparedStatement stmt2 = null;
		ResultSet rs = null;
		
		// Domain names are kept upper case, so "log" and "LOG" share one sequence row.
		tableName = tableName.toUpperCase();
		boolean bAutoCommit = false;			
		try {
			stmt1 =
				conn.prepareStatement(
					"Select SequenceNo from sequence where domain = ? for update");
			bAutoCommit = conn.getAutoCommit();
			// Autocommit is turned off so the row lock from "for update" lasts until the update
			// runs.
			conn.setAutoCommit(false);
						
			stmt1.setString(1, tableName);
			stmt1.setCursorName("X");			
			rs = stmt1.executeQuery();
			String sName = rs.getCursorName();
			
			// The result of next is not checked; if no row exists for the domain, getLong fails.
			rs.next();
			long seq = rs.getLong(1);
			
			// Returns the value after the step: a stored 100 with nStep 5 gives 105, and the row
			// also becomes 105.
			seq += nStep;
			stmt2 = conn.prepareStatement("UPDATE SEQUENCE SET SEQUENCENO = SEQUENCENO + ? WHERE current of " + sName);
			stmt2.setInt(1, nStep);
			
			stmt2.executeUpdate();			
			// Commits only when the caller had autocommit on; otherwise the caller's transaction
			// decides.
			if (bAutoCommit) {
				conn.commit();
			}
			return seq;
		} catch (SQLException e) {
			if (conn != null && bAutoCommit) {
				conn.rollback();
			}
			throw e;
		} finally {
			try {
				if (conn != null) {
					// Puts back the caller's autocommit setting whether the call succeeded or
					// failed.
					conn.setAutoCommit(bAutoCommit);
				}
				
				if (stmt1 != null){					
					stmt1.close();
				}
				if (stmt2 != null){					
					stmt2.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	* 通过特定table的名字，取得缺省的序列('SEQ_'+table 名字)，通过这个序列得到一个新的id编号.
	*/
	public static long getOracleSequence(Connection conn,String tableName)
		throws SQLException
	{
		long result=0;
		// The sequence name is "seq_" followed by the table name, for example "seq_S_TCMM_LOG".
		String seqName="seq_"+tableName;
		String sql = "select "+seqName+".nextval from dual";
		Statement stat = conn.createStatement();
		ResultSet rs = stat.executeQuery(sql);
		// Keeps the last row read; the result stays 0 if no row comes back.
		while (rs.next())
		{
			result = rs.getLong(1);			
		}
		stat.close();
		
		return result;
	}
	
	
	public static void main(String[] args) {
		
		
	}

	/**
	 * 通过oracle数据库里建立的sequence值.<br>	
	 * @param conn the database connection, must have the privilege to write to the database
	 * @param seqName the name of the sequence
	 * @return the newly created sequence.
	 */ 
	public static long getOracleDirectSequence(Connection conn,
		String seqName)
		throws SQLException {
		long result = 0;

		String sql = "select " + seqName + ".nextval from dual";
		Statement stat = conn.createStatement();
		ResultSet rs = stat.executeQuery(sql);
		while (rs.next()) {
			result = rs.getLong(1);
		}
		stat.close();

		return result;
	}
}
