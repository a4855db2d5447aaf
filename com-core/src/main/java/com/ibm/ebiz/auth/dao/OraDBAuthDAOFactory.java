/*
 * Returns a new OraDB implementation of each DAO interface on every call, so callers never share a
 * DAO instance and its statement state.
 */
package com.ibm.ebiz.auth.dao;

public class OraDBAuthDAOFactory extends AuthDAOFactory {

	public UserDAO getUserDAO() {		
		return new OraDBUserDAO();
	}

	public FunctionDAO getFunctionDAO() {
		return new OraDBFunctionDAO();
	}

	public ResponsibilityDAO getResponsibilityDAO() {
		return new OraDBResponsibilityDAO();
	}

	public DivisionDAO getDivisionDAO() {
		return new OraDBDivisionDAO();
	}

	public PositionDAO getPositionDAO() {
		return new OraDBPositionDAO();
	}	

}
