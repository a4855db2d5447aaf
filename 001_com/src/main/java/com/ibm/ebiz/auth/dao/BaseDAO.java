package com.ibm.ebiz.auth.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Category;

/**
 * @DESC : DAO基类 
 */
public class BaseDAO {
	public static final Category logger = Category.getInstance(BaseDAO.class);
	protected Connection conn = null;
	protected PreparedStatement state = null;
	protected ResultSet rs = null;
	protected String sql = null;

	/**
	 * Reuses the connection held in the field if one is set; otherwise opens a new one each call,
	 * which is never stored in the field, so every call without a caller connection opens a fresh
	 * connection.
	 */
	private Connection getConnection() throws SQLException {
		if (conn != null) {
			return conn;
		}
		Connection conn = null;
		try {
			Class.forName("oracle.jdbc.OracleDriver");
			conn = DriverManager.getConnection
			       ("jdbc:oracle:thin:@10.5.228.37:1521:BILLTEST","coll","<password>");

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			// Wraps a missing driver class as SQLException so callers handle only one exception
			// type.
			throw new SQLException(e.getMessage());
		}
		return conn;
	}

	/**
	 * @param conn The conn to set.
	 */
	public void setConn(Connection conn) {
		this.conn = conn;
	}

	/**
	 * A non-null conn replaces the held connection for this and later calls on the same DAO
	 * instance.
	 */
	protected PreparedStatement getPreparedStatement(Connection conn, String sql) throws SQLException {
		if (conn != null) {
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
	 * Closes only the result set and statement, never the connection; the caller owns it.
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
