package com.ibm.ebiz.base;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This represents a record in S_TCMM_MODULE
 */
public class Module {
	private String moduleID;
	private String moduleName;
	private boolean needLog;

	/**
	* Return a Module instance from DB
	*/
	public static Module fromDB( Connection conn, String name )
			throws SQLException
	{
		// Columns are read by position, so the table's first three columns must be id, name and
		// the log flag.
		String sql = "select * from S_TCMM_MODULE where module_Name = ?";
		PreparedStatement stat = conn.prepareStatement( sql );
		// The name is trimmed before matching; a null name throws NullPointerException.
		stat.setString( 1, name.trim() );
		ResultSet rs = stat.executeQuery();
		// Only the first matching row is used; null when none matches.
		if( rs.next() )
		{
			Module md = new Module();
			md.moduleID   = rs.getString(1);
			md.moduleName = rs.getString(2);
			md.needLog    = rs.getBoolean(3);
			// Closing the statement also closes its result set.
			stat.close();
			return md;
		}
		stat.close();
		return null;
	}

	/**
	 * Returns the moduleID.
	 * @return String
	 */
	public String getModuleID() {
		return moduleID;
	}

	/**
	 * Returns the moduleName.
	 * @return String
	 */
	public String getModuleName() {
		return moduleName;
	}

	/**
	 * Returns the needLog.
	 * @return boolean
	 */
	public boolean isNeedLog() {
		return needLog;
	}

	/**
	 * Sets the moduleID.
	 * @param newModuleID The moduleID to set
	 */
	public void setModuleID(String newModuleID) {
		this.moduleID = newModuleID;
	}

	/**
	 * Sets the moduleName.
	 * @param newModuleName The moduleName to set
	 */
	public void setModuleName(String newModuleName) {
		this.moduleName = newModuleName;
	}

	/**
	 * Sets the needLog.
	 * @param newNeedLog The needLog to set
	 */
	public void setNeedLog(boolean newNeedLog) {
		this.needLog = newNeedLog;
	}

}
