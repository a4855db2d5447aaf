/*
 * Shared JDBC plumbing for the Oracle DAOs: subclasses prepare statements through
 * getPreparedStatement and release them with closeDB in a finally block. The statement, result set
 * and SQL text live in instance fields, so each query overwrites the previous one's state. A
 * connection passed in by the caller is remembered and reused by later calls on the same instance;
 * only when none was ever given is a direct connection opened here.
 */
package com.ibm.ebiz.auth.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Category;

public class BaseDAO {
    
    public static final Category logger =Category.getInstance(BaseDAO.class);
  
    /**
     * Once set, either by a caller's connection or by getConnection, this stays in use until
     * setConn replaces it.
     */
    protected Connection conn=null;
    protected PreparedStatement state=null;
    protected ResultSet rs=null; 
    protected String sql=null;


	/**
	 * A connection that is already set is reused. Otherwise a new Oracle thin connection is opened,
	 * stored in the conn field and returned.
	 */
	private Connection getConnection() throws SQLException {

    	if(conn!=null){
    		return conn;
    	}

	    try {
	      Class.forName(
			"oracle.jdbc.OracleDriver");
	     String str1="jdbc:oracle:thin:@";
         str1 =str1+"203.0.113.10:1521:BILLTEST";
	      conn =DriverManager.getConnection(
		  str1, "<DB_USER>", "<DB_PASSWORD>");
	      return conn;
        }catch(ClassNotFoundException e)   {
	      e.printStackTrace();
	      // Turns the missing-driver error into an SQLException, so callers handle only one
	      // exception type.
	      throw new SQLException(e.getMessage());
	      
        }
	}
	
	public void setConn(Connection conn) {
		this.conn = conn;
	}

	protected PreparedStatement getPreparedStatement(Connection conn, String sql)
			throws SQLException {
		// A null argument keeps whatever connection is already stored rather than clearing it.
		if(conn!=null){
			setConn(conn);	
		}
		
		try {
			state = getConnection().prepareStatement(sql);

		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return state;
	}
    
    /**
     * Closes only the result set and the statement, never the connection, which stays with whoever
     * supplied it. The fields are not reset, so a second call closes the same objects again, which
     * JDBC treats as a no-op.
     */
    protected void closeDB() {
        try {
            if (rs != null) {
                rs.close();
            }
            if (state != null) {
                state.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } 
    }
	

}
