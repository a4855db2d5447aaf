package com.ibm.ebiz.base;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class KeyContainer
{
	private KeyContainer()
	{

	}
	/**
	 * Reserves nStep numbers for tableName's domain and returns the last one. Stored value 100
	 * with nStep 5 returns 105 and stores 105, so the caller owns 101 to 105.
	 */
	public  static long getNewSequence(Connection conn,
										String tableName,
										int nStep) throws Exception
	{
		if (nStep<=0)
			throw new Exception("The parameter of 'nStep' is invalid, it should greater than 0");

		String sName;
	    PreparedStatement stmt1 = null;
	    PreparedStatement stmt2 = null;
	    ResultSet rs = null;
	    // Domain keys are matched in upper case.
	    tableName = tableName.toUpperCase();
	    boolean bAutoCommit = false;
	    try
		{
			// FOR UPDATE locks the row so concurrent callers cannot read the same value before it
			// is updated.
			stmt1 = conn.prepareStatement("Select SequenceNo from sequence where domain = ? for update");
			bAutoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
		    stmt1.setString(1,tableName);
		    stmt1.setCursorName("x");
			rs = stmt1.executeQuery();
			sName = rs.getCursorName();
			// The return value of next() is not checked, so a domain with no row ends in an
			// SQLException from getLong.
			rs.next();
			long seq = rs.getLong(1);
			seq = seq + nStep;
			stmt2 = conn.prepareStatement("UPDATE SEQUENCE SET SEQUENCENO = SEQUENCENO + ? WHERE current of " + sName);
			stmt2.setInt(1,nStep);
			stmt2.executeUpdate();
			// Commits only when the caller had auto-commit on; otherwise the update stays in the
			// caller's transaction.
			if (bAutoCommit)
				conn.commit();

			return seq;
		}
		catch(SQLException e)
		{
			if (conn !=null && bAutoCommit)
				conn.rollback();
		    throw e;
		}
		finally
		{
			try
			{
				// Restores the caller's auto-commit setting on every path.
				if(conn !=null)
				    conn.setAutoCommit(bAutoCommit);
				
			    if (stmt1 != null)
			        stmt1.close();
			    if (stmt2 != null)
			        stmt2.close();
			}catch(Exception exp){
			}
	    }
	}
	public static long getOracleSequence (Connection conn, String tableName) throws SQLException
	{
        long result=0;
        
		// Reads the next value of the sequence named "seq_" plus tableName; 0 if no row comes
		// back.
		String tblname = "seq_"+tableName;
		String sql = "select " + tblname + ".nextval from dual";
        Statement stat = conn.createStatement();
		ResultSet rs = stat.executeQuery(sql);
        while(rs.next()) {
            result = rs.getLong(1);
        }
        stat.close();
		return result;
	}
    public static void main(String[] args) {
    }
    
	/**
	 * Same as getOracleSequence but takes the full sequence name.
	 */
	public static long getOracleDirectSequence (Connection conn, String seqName) throws SQLException
	{    
        long result=0;
        
		String sql = "select " + seqName + ".nextval from dual";
        Statement stat = conn.createStatement();
		ResultSet rs = stat.executeQuery(sql);       
        while(rs.next()) {
            result = rs.getLong(1);
        }
        stat.close();
		return result;
	}	
	
}
