package com.ibm.ebiz.base;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Represents the configuration of Module
 */
public class Module {
	private String moduleID;
	private String moduleName;
	private boolean needLog;
	/**
	 * Loads the module with the given name, or returns null if there is none.
	 */
	public static Module fromDB(Connection conn, String name) throws SQLException{
		String sql = "select * from S_TCMM_MODULE where module_Name = ?";
		PreparedStatement stat = conn.prepareStatement(sql);
		stat.setString(1, name.trim());
		ResultSet rs = stat.executeQuery();
		if (rs.next()) {
			Module md = new Module();
			md.moduleID = rs.getString(1);
			md.moduleName = rs.getString(2);
			md.needLog = rs.getBoolean(3);
			stat.close();
			return md;
		} else {
			return null;
		}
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
		moduleID = newModuleID;
	}

	/**
	 * Sets the moduleName.
	 * @param newModuleName The moduleName to set
	 */
	public void setModuleName(String newModuleName) {
		moduleName = newModuleName;
	}

	/**
	 * Sets the needLog.
	 * @param newNeedLog The needLog to set
	 */
	public void setNeedLog(boolean newNeedLog) {
		needLog = newNeedLog;
	}

}
