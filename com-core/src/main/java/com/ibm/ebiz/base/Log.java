/*
 * Maps one row of the S_TCMM_LOG table onto public fields. Through the protected methods it
 * overrides, it supplies the table name, sort order, delete statement and insert statement. load
 * selects one page of entries inside a time window, optionally for a single module.
 * getLogTimeRange reports the earliest and latest entry times.
 */
package com.ibm.ebiz.base;

import com.ibm.ebiz.util.DataObjectList;
import com.ibm.ebiz.util.DataUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Log extends DataUtil {
	public long logID;
	public String moduleID;
	public short typeID;
	public String typeName;
	public long userID;
	public Timestamp logTime;
	public String operation;
	public String description;
	public String result;
	public String remark1;
	public String remark2;
	
	public void delete(Connection conn, long logID) throws Exception {
		this.delete(conn, "LOGID = " + logID);
	}
	protected void getFromResultSet(Connection conn, ResultSet rs) throws Exception {
		logID = rs.getLong("LOGID");
		moduleID = rs.getString("MODULEID");
		typeID = rs.getShort("TYPEID");
		typeName = rs.getString("TYPENAME");
		userID = rs.getLong("USERID");
		logTime = rs.getTimestamp("LOGTIME");
		operation = rs.getString("OPERATION");
		description = rs.getString("DESCRIPTION");
		result = rs.getString("RESULT");
		remark1 = rs.getString("REMARK1");
		remark2 = rs.getString("REMARK2");
	}
	/**
	 * 获取日志表中的最小与最大时间
	 * @param conn
	 * @param minDate
	 * @param maxDate
	 * @throws Exception
	 */
	public void getLogTimeRange(Connection conn, Calendar minDate, Calendar maxDate) throws Exception {
		// The aggregate query yields one row; with an empty table both values are null and the
		// passed calendars are left unchanged.
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery("select min(LOGTIME), max(LOGTIME) from S_TCMM_LOG");
		rs.next();
		Timestamp timeStamp = rs.getTimestamp(1);
		if (timeStamp != null) {
			minDate.setTime(timeStamp);
		}
		timeStamp = rs.getTimestamp(2);
		if (timeStamp != null) {
			maxDate.setTime(timeStamp);
		}
		
		rs.close();
		stmt.close();
	}
	/**
	 * Defaults for a new entry are -1 for the numeric ids and empty strings for the texts; logTime
	 * stays null.
	 */
	protected void initNewObject() {
		logID = -1L;
		typeID = -1;
		userID = -1L;
		remark2 = "";
		remark1 = "";
		result = "";
		description = "";
		operation = "";
		typeName = "";	
		moduleID = "";					
	}
	public DataObjectList load(Connection conn, String moduleID, Date fromDate, Date toDate, int itemsPerPage, int pageNo)
		throws Exception {

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		// The window includes fromDate and excludes toDate, both formatted as yyyyMMddHHmmss. A
		// single quote in moduleID is doubled before it goes into the literal, and an empty
		// moduleID means no module filter.
		String strWhere = "LOGTIME >= TIMESTAMP('" + df.format(fromDate) +"')" + " and LOGTIME < TIMESTAMP('" + df.format(toDate) + "')";
		if (!moduleID.equals("")){
			strWhere = strWhere + "and MODULEID = '" + moduleID.replace("'", "''") + "'";
		}

		return loadObjects(conn, strWhere, itemsPerPage, pageNo);
	}
	protected PreparedStatement prepareInsertStatement(Connection conn) throws Exception {
		return conn.prepareStatement(
			"insert into S_TCMM_LOG (" + "LOGID, MODULEID, TYPEID, USERID,LOGTIME, "
				+ "OPERATION, DESCRIPTION, RESULT, REMARK1, REMARK2) values (?, "
				+ "?, ?, ?, ?, ?, ?, ?, ?,?)");
	}
	/**
	 * Parameter order must match the column list in prepareInsertStatement, which has no TYPENAME.
	 * LOGTIME is bound to the current time, not the logTime field, and the texts go through fixLen
	 * with the lengths 4, 20, 60, 20, 60 and 60.
	 */
	protected void setToPreparedStatement(PreparedStatement stmt) throws Exception {
		int count = 0;
		stmt.setLong(++count, logID);
		stmt.setString(++count, this.fixLen(moduleID, 4));
		stmt.setShort(++count, typeID);
		stmt.setLong(++count, userID);
		Timestamp ts = new Timestamp(new java.util.Date().getTime());
		stmt.setTimestamp(++count, ts);
		stmt.setString(++count, fixLen(operation, 20));
		stmt.setString(++count, fixLen(description, 60));
		stmt.setString(++count, fixLen(result, 20));
		stmt.setString(++count, fixLen(remark1, 60));
		stmt.setString(++count, fixLen(remark2, 60));
	}
	protected String sqlDelete() {
		return "delete from S_TCMM_LOG";
	}
	protected String sqlFrom() {
		return "S_TCMM_LOG";
	}
	/**
	 * Newest entries come first.
	 */
	protected String sqlOrder() {
		return "LOGTIME DESC";
	}
}
