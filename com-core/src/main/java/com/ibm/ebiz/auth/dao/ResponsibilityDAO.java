/*
 * Contract for responsibility lookup and maintenance, each call taking the JDBC connection to use
 * and reporting failures as AuthException. OraDBResponsibilityDAO fills the two returned sets with
 * resp_id strings.
 */
package com.ibm.ebiz.auth.dao;

import com.ibm.ebiz.auth.entity.Responsibility;
import com.ibm.ebiz.auth.exception.AuthException;

import java.sql.Connection;
import java.util.Set;

public interface ResponsibilityDAO {

	public Responsibility getResponsibilityById(Connection conn,String id) throws AuthException;
	
	public Set getResponsibilitiesByLogin(Connection conn,String login)throws AuthException;
    
    public Set getResponsibilitiesByPositionId(Connection conn,String positionId) throws AuthException;
	
	public void addResponsibility(Connection conn,Responsibility responsibility) throws AuthException;
	
	public void delResponsibility(Connection conn,String id)throws AuthException;
	
	public void updateResponsibility(Connection conn,Responsibility responsibility) throws AuthException;				
}
