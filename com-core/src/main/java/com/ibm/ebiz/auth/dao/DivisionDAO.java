/*
 * Contract for looking up one division, either by its own id or by a linked position id, on a
 * caller-supplied connection.
 */
package com.ibm.ebiz.auth.dao;

import com.ibm.ebiz.auth.entity.Division;
import com.ibm.ebiz.auth.exception.AuthException;

import java.sql.Connection;

public interface DivisionDAO {
    public Division getDivisionbyId(Connection conn,String divisionId) throws AuthException;
    
    public Division getDivisionByPositionId(Connection conn,String positionId) throws AuthException;
}
