/*
 * Picks a concrete DAO factory from an integer source code: 1 yields the Oracle-backed factory,
 * and every other value returns null, so callers must check the result. Each subclass supplies one
 * DAO per entity type.
 */
package com.ibm.ebiz.auth.dao;

public abstract class AuthDAOFactory {

	private static final int ORADBDAOFACTORY = 1;
	
	private static final int XMLDAOFACTORY = 2;
	
    public static AuthDAOFactory getAuthDAOFactory(int tableSource) {
    	switch(tableSource) {
	    	case ORADBDAOFACTORY :
	    		return new OraDBAuthDAOFactory();
			// XMLDAOFACTORY (2) has no case of its own, so it also lands here.
			default :
				return null;
    	}
    }
    
    public abstract UserDAO getUserDAO();
    
    public abstract FunctionDAO getFunctionDAO();
    
    public abstract ResponsibilityDAO getResponsibilityDAO();
    
    public abstract DivisionDAO getDivisionDAO();
    
    public abstract PositionDAO getPositionDAO();
}
