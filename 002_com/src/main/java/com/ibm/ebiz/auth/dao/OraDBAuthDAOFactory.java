package com.ibm.ebiz.auth.dao;

/**
 * Oracle-backed factory. Every call returns a new DAO instance.
 */
public class OraDBAuthDAOFactory extends AuthDAOFactory {
    public UserDAO getUserDAO() {
    	return new OraDBUserDAO();
    }
    
    public FunctionDAO getFunctionDAO(){
    	return new OraDBFunctionDAO();
    }
    
    public ResponsibilityDAO getResponsibilityDAO(){
    	return new OraDBResponsibilityDAO();
    }
    
    public DivisionDAO getDivisionDAO(){
    	return new OraDBDivisionDAO();
    }
    
    public PositionDAO getPositionDAO(){
    	return new OraDBPositionDAO();
    }

}
