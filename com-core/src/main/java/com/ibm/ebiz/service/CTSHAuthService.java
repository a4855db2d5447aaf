package com.ibm.ebiz.service;

import com.ibm.ebiz.auth.entity.Division;
import com.ibm.ebiz.auth.entity.Function;
import com.ibm.ebiz.auth.entity.Position;
import com.ibm.ebiz.auth.entity.Responsibility;
import com.ibm.ebiz.auth.entity.User;
import com.ibm.ebiz.auth.exception.AuthException;

import java.sql.Connection;
import java.util.Set;

/**
 * <p>authorization service by ctsh<p>
 */
public interface CTSHAuthService
{

  /**
   * get all functions by login id
   * @param conn
   * @param loginId
   * @return a set contains all functions by login id.
   */
  public Set getAllFunctionsByLogin( Connection conn, String loginId )
      throws AuthException;

  /**
   * get All functions by responsibilities ids.
   * @param conn
   * @param responsibilityIds
   * @return null or a set contains all functions by ids.
   */
  public Set getAllFunctionsByResponsibilitiesId( Connection conn,
      Set responsibilityIds ) throws AuthException;

  /**
   * get all functions by responsibility.
   * @param conn
   * @param responsibilityId
   * @return null or a set contains all fuctions.
   */
  public Set getAllFunctionsByResponsibilityId( Connection conn,
      String responsibilityId ) throws AuthException;

  /**
   * get user by login id
   * @param conn
   * @param loginId(name)
   * @return user object.
   * @throws AuthException
   */
  public User getUserByLogin( Connection conn, String loginId )
      throws AuthException;

  /**
   * get division object by division id.
   * @param conn
   * @param divisionId
   * @return division object
   * @throws AuthException
   */
  public Division getDivisionById( Connection conn, String divisionId )
      throws AuthException;

  /**
   * get position information.
   * @param conn
   * @param hrmsPositionId
   * @return position object.
   * @throws AuthException
   */
  public Position getPositionById( Connection conn,
      String hrmsPositionId ) throws AuthException;

  /**
   * get function by function id
   * @param conn
   * @param functionId
   * @return function object.
   * @throws AuthException
   */
  public Function getFunctionById( Connection conn, String functionId )
      throws AuthException;

  /**
   * get Responsibility by id.
   * @param conn
   * @param id
   * @return Responsibility object.
   */
  public Responsibility getResponsibilityById( Connection conn,
      String id ) throws AuthException;

  /**
   * get login id by position id.
   * @param conn
   * @param positionId
   * @return login id.
   * @throws AuthException
   */
  public String getLoginByPositionId( Connection conn,
      String positionId ) throws AuthException;

  /**
   * get the parent position object by position id.
   * @param conn
   * @param positionId
   * @return a position object.
   * @throws AuthException
   */
  public Position getParentPosition( Connection conn, String positionId )
      throws AuthException;

  /**
   * get the parent login id by position id.
   * @param conn
   * @param positionId
   * @return login id.
   * @throws AuthException
   */
  public String getParentLoginByPosition( Connection conn,
      String positionId ) throws AuthException;

  /**
   * get responsibilities by login id.
   * @param conn
   * @param loginId
   * @return a set contains Responsibility object.
   * @throws AuthException
   */
  public Set getResponsibilitiesByLogin( Connection conn, String loginId )
      throws AuthException;

  /**
   * get responsibilities by position id.
   * @param conn
   * @param positionId
   * @return a set contains Responsibility object.
   * @throws AuthException
   */
  public Set getResponsibilitiesByPositionId( Connection conn,
      String positionId ) throws AuthException;

  /**
   * get all functions by position id
   * @param conn
   * @param positionId
   * @return a set contains function object.
   * @throws AuthException
   */
  public Set getAllFunctionsByPositionId( Connection conn,
      String positionId ) throws AuthException;

  /**
   * get division object by position id
   * @param conn
   * @param positionId
   * @return division object
   * @throws AuthException
   */
  public Division getDivisionByPositionId( Connection conn,
      String positionId ) throws AuthException;

  /**
   * get parent division object by position id
   * @param conn
   * @param positionId
   * @return Division object.
   * @throws AuthException
   */
  public Division getParentDivisionByPositionId( Connection conn,
      String positionId ) throws AuthException;

  /**
   * get all positions by login
   * @param conn
   * @param loginId
   * @return a set contains Position
   * @throws AuthException
   */
  public Set getAllPositionsByLogin( Connection conn, String loginId )
      throws AuthException;

  /**
   * get Child Login by Id
   * @param conn
   * @param positionId
   * @return loginId
   * @throws AuthException
   */
  public String getChildLoginById( Connection conn, String positionId )
      throws AuthException;

  /**
   * get Child User objects by Id
   * @param conn
   * @param positionId
   * @return a set contains the child users
   * @throws AuthException
   */
  public Set getChildUserById( Connection conn, String positionId )
      throws AuthException;
      
  /**
   * Unlike the other methods, this one takes no Connection. It returns Position objects as a typed
   * array, while getAllPositionsByLogin(conn, loginId) returns a raw Set.
   */
  public Position[] getAllPositionsByLogin( String loginId ) throws AuthException;      

 
}
