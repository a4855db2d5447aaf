/*
 * Contract for reading, adding, deleting and updating functions and for collecting function sets
 * by login, by one responsibility or by a set of responsibilities. Every method works on a
 * connection the caller supplies and reports failures as AuthException, and the sets are returned
 * untyped.
 */
package com.ibm.ebiz.auth.dao;

import com.ibm.ebiz.auth.entity.Function;
import com.ibm.ebiz.auth.exception.AuthException;

import java.sql.Connection;
import java.util.Set;

public interface FunctionDAO {

    public Function getFunctionById(Connection conn,String functionId) throws AuthException;
    
    public void addFunction(Connection conn,Function function) throws AuthException;
    
    public void delFunction(Connection conn,String functionId) throws AuthException;
    
    public void updateFunction(Connection conn,Function function) throws AuthException;
    
    public Set getAllFunctionsByLogin(Connection conn,String login) throws AuthException;
    
    public Set getAllFunctionsByResponsibilitiesId(Connection conn,Set respColl) throws AuthException;
    
    public Set getAllFunctionsByResponsibilityId(Connection conn,String respId) throws AuthException;
    
}
