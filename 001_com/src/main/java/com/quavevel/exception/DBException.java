package com.quavevel.exception;

import java.sql.SQLException;

/**
 * 数据库异常
 */
public class DBException extends SystemException {

	/**
	 * Hides BaseException.BB; getReponseCode does not see this value.
	 */
	protected String BB = "02";

	protected String nnn = "002";
	
	private String sql = null;
	
	private SQLException sqle = null;

	/**
	 * The sql text is kept in the message and, separately, in the sql field for getSql.
	 */
	public DBException(String msg, String sql) {
		super("DB SQL Exception: " + msg +" ,sql="+sql);
		this.sql = sql;
	}

	public DBException(String msg, SQLException sqle, String sql) {
		super("DB SQL Exception: " + msg+" ,sql="+sql, sqle);
		this.sql = sql;
		this.sqle = sqle;
	}

	public DBException(SQLException sqle, String sql) {
		super("DB SQL Exception: sql="+sql, sqle);
		this.sql = sql;
		this.sqle = sqle;
	}

	/**
	 * No sql is recorded, so getSql returns null for this form and the SQLException-only forms.
	 */
	public DBException(String msg) {
		super("DB Exception: "+msg);
	}
	
	public DBException(SQLException sqle) {
		super("DB SQL Exception",sqle);
		this.sqle = sqle;		
	}
	
	public DBException(String msg,SQLException sqle) {
		super("DB Exception:"+msg,sqle);
		this.sqle = sqle;		
	}

	public String getSql() {
		return sql;
	}
	
}
