package com.ibm.ebiz.service;

import com.ibm.ebiz.auth.dao.AuthDAOFactory;
import com.ibm.ebiz.auth.dao.DivisionDAO;
import com.ibm.ebiz.auth.dao.FunctionDAO;
import com.ibm.ebiz.auth.dao.PositionDAO;
import com.ibm.ebiz.auth.dao.ResponsibilityDAO;
import com.ibm.ebiz.auth.dao.UserDAO;
import com.ibm.ebiz.auth.entity.Division;
import com.ibm.ebiz.auth.entity.Function;
import com.ibm.ebiz.auth.entity.Position;
import com.ibm.ebiz.auth.entity.Responsibility;
import com.ibm.ebiz.auth.entity.User;
import com.ibm.ebiz.auth.exception.AuthException;

import java.sql.Connection;
import java.util.Set;

import org.apache.log4j.Category;

/**
 * <p>the class for authorization service.<p>
 */
public class CTSHAuthServiceImpl
    implements CTSHAuthService
{

  private AuthDAOFactory authDAOFactory = null;

  public final static Category logger = Category.getInstance( CTSHAuthServiceImpl.class );

  public CTSHAuthServiceImpl() {
    if( authDAOFactory == null ) {
      authDAOFactory = AuthDAOFactory.getAuthDAOFactory( 1 );
    }
  }

  /**
   * get All functions by responsibilities ids.
   * @param conn
   * @param responsibilityIds
   * @return null or a set contains all functions by ids.
   */
  public Set getAllFunctionsByResponsibilitiesId( Connection conn,
      Set responsibilityIds ) throws AuthException {
    FunctionDAO functionDAO = null;
    try {
      functionDAO = authDAOFactory.getFunctionDAO();
      return functionDAO.getAllFunctionsByResponsibilitiesId( conn,
          responsibilityIds );
    }
    catch( AuthException dsEx ) {
      logger.error( dsEx );
      throw dsEx;
    }
  }

  /**
   * get all functions by responsibility.
   * @param conn
   * @param responsibilityId
   * @return null or a set contains all fuctions.
   */
  public Set getAllFunctionsByResponsibilityId( Connection conn,
      String responsibilityId ) throws AuthException {
    FunctionDAO functionDAO = null;
    try {
      functionDAO = authDAOFactory.getFunctionDAO();
      return functionDAO.getAllFunctionsByResponsibilityId( conn,
          responsibilityId );
    }
    catch( AuthException dsEx ) {
      logger.error( dsEx );
      throw dsEx;
    }
  }

  /**
   * get user by login id
   * @param conn
   * @param loginId(name)
   * @return user object.
   * @throws AuthException
   */
  public User getUserByLogin( Connection conn, String loginId )
      throws AuthException {
    UserDAO userDAO = null;
    try {
      userDAO = authDAOFactory.getUserDAO();
      return userDAO.getUserByLogin( conn, loginId );
    }
    catch( AuthException dsEx ) {
      logger.error( dsEx );
      throw dsEx;
    }
  }

  /**
   * get division object by division id.
   * @param conn
   * @param divisionId
   * @return division object
   * @throws AuthException
   */
  public Division getDivisionById( Connection conn, String divisionId )
      throws AuthException {
    DivisionDAO divisionDAO = null;
    try {
      divisionDAO = authDAOFactory.getDivisionDAO();
      return divisionDAO.getDivisionbyId( conn, divisionId );
    }
    catch( AuthException dsEx ) {
      logger.error( dsEx );
      throw dsEx;
    }
  }

  /**
   * get position information.
   * @param conn
   * @param hrmsPositionId
   * @return position object.
   * @throws AuthException
   */
  public Position getPositionById( Connection conn,
      String hrmsPositionId ) throws AuthException {
    PositionDAO positionDAO = null;
    try {
      positionDAO = authDAOFactory.getPositionDAO();
      return positionDAO.getPositionById( conn, hrmsPositionId );
    }
    catch( AuthException dsEx ) {
      logger.error( dsEx );
      throw dsEx;
    }
  }

  /**
   * get function by function id
   * @param conn
   * @param functionId
   * @return function object.
   * @throws AuthException
   */
  public Function getFunctionById( Connection conn, String functionId )
      throws AuthException {
    FunctionDAO functionDAO = null;
    try {
      functionDAO = authDAOFactory.getFunctionDAO();
      return functionDAO.getFunctionById( conn, functionId );
    }
    catch( AuthException dsEx ) {
      logger.error( dsEx );
      throw dsEx;
    }
  }

  /**
   * get Responsibility by id.
   * @param conn
   * @param id
   * @return Responsibility object.
   */
  public Responsibility getResponsibilityById( Connection conn,
      String id ) throws AuthException {
    ResponsibilityDAO responsibilityDAO = null;
    try {
      responsibilityDAO = authDAOFactory.getResponsibilityDAO();
      return responsibilityDAO.getResponsibilityById( conn, id );
    }
    catch( AuthException dsEx ) {
      logger.error( dsEx );
      throw dsEx;
    }
  }

  /**
   * get all functions by login id.
   * @param conn
   * @param loginId
   * @return a set contains all functions by login id.
   * @throws AuthException
   */
  public Set getAllFunctionsByLogin( Connection conn, String loginId )
      throws AuthException {
    FunctionDAO functionDAO = null;
    try {
      functionDAO = authDAOFactory.getFunctionDAO();
      return functionDAO.getAllFunctionsByLogin( conn, loginId );
    }
    catch( AuthException dsEx ) {
      logger.error( dsEx );
      throw dsEx;
    }
  }

  /**
   * get login id by position id.
   * @param conn
   * @param positionId
   * @return login id.
   * @throws AuthException
   */
  public String getLoginByPositionId( Connection conn,
      String positionId ) throws AuthException {
    UserDAO userDAO = null;
    try {
      userDAO = authDAOFactory.getUserDAO();
      return userDAO.getLoginByPositionId( conn, positionId );
    }
    catch( AuthException dsEx ) {
      logger.error( dsEx );
      throw dsEx;
    }
  }

  /**
   * get the parent position object by position id.
   * @param conn
   * @param positionId
   * @return a position object.
   * @throws AuthException
   */
  public Position getParentPosition( Connection conn, String positionId )
      throws AuthException {
    PositionDAO positionDAO = null;
    try {
      positionDAO = authDAOFactory.getPositionDAO();
      return positionDAO.getParentPosition( conn, positionId );
    }
    catch( AuthException dsEx ) {
      logger.error( dsEx );
      throw dsEx;
    }
  }

  /**
   * get the parent login id by position id.
   * @param conn
   * @param positionId
   * @return login id.
   * @throws AuthException
   */
  public String getParentLoginByPosition( Connection conn,
      String positionId ) throws AuthException {
    UserDAO userDAO = null;
    try {
      userDAO = authDAOFactory.getUserDAO();
      return userDAO.getParentLoginByPosition( conn, positionId );
    }
    catch( AuthException dsEx ) {
      logger.error( dsEx );
      throw dsEx;
    }
  }

  /**
   * get responsibilities by login id.
   * @param conn
   * @param loginId
   * @return a set contains Responsibility object.
   * @throws AuthException
   */
  public Set getResponsibilitiesByLogin( Connection conn, String loginId )
      throws AuthException {
    ResponsibilityDAO responsibilityDAO = null;
    try {
      responsibilityDAO = authDAOFactory.getResponsibilityDAO();
      return responsibilityDAO.getResponsibilitiesByLogin( conn, loginId );
    }
    catch( AuthException dsEx ) {
      logger.error( dsEx );
      throw dsEx;
    }
  }

  /**
   * get responsibilities by position id.
   * @param conn
   * @param positionId
   * @return a set contains Responsibility object.
   * @throws AuthException
   */
  public Set getResponsibilitiesByPositionId( Connection conn,
      String positionId ) throws AuthException {
    ResponsibilityDAO responsibilityDAO = null;
    try {
      responsibilityDAO = authDAOFactory.getResponsibilityDAO();
      return responsibilityDAO.getResponsibilitiesByPositionId( conn,
          positionId );
    }
    catch( AuthException dsEx ) {
      logger.error( dsEx );
      throw dsEx;
    }
  }

  /**
   * get all functions by position id
   * @param conn
   * @param positionId
   * @return a set contains function object.
   * @throws AuthException
   */
  public Set getAllFunctionsByPositionId( Connection conn,
      String positionId ) throws AuthException {
    FunctionDAO functionDAO = null;
    try {
      functionDAO = authDAOFactory.getFunctionDAO();
      return functionDAO.getAllFunctionsByResponsibilitiesId( conn,
          getResponsibilitiesByPositionId( conn, positionId ) );
    }
    catch( AuthException dsEx ) {
      logger.error( dsEx );
      throw dsEx;
    }
  }

  /**
   * get division object by position id
   * @param conn
   * @param positionId
   * @return division object
   * @throws AuthException
   */
  public Division getDivisionByPositionId( Connection conn,
      String positionId ) throws AuthException {
    DivisionDAO divisionDAO = null;
    try {
      divisionDAO = authDAOFactory.getDivisionDAO();
      return divisionDAO.getDivisionByPositionId( conn, positionId );
    }
    catch( AuthException dsEx ) {
      logger.error( dsEx );
      throw dsEx;
    }
  }

  /**
   * get parent division object by position id
   * @param conn
   * @param positionId
   * @return Division object.
   * @throws AuthException
   */
  public Division getParentDivisionByPositionId( Connection conn,
      String positionId ) throws AuthException {
    PositionDAO positionDao = null;
    DivisionDAO divisionDAO = null;
    Position position = null;
    try {
      positionDao = authDAOFactory.getPositionDAO();
      divisionDAO = authDAOFactory.getDivisionDAO();
      position = positionDao.getParentPosition( conn, positionId );
      if( position == null ) {
        throw new AuthException( new StringBuilder( "the position '" )
            .append( positionId ).append( "'has no super position!" )
            .toString() );
      }
      return divisionDAO.getDivisionByPositionId( conn, position.getPositionId() );
    }
    catch( AuthException e ) {
      logger.error( e );
      throw e;
    }
  }

  /**
   * get all positions by login
   * @param conn
   * @param loginId
   * @return a set contains Position
   * @throws AuthException
   */
  public Set getAllPositionsByLogin( Connection conn, String loginId )
      throws AuthException {
    PositionDAO positionDAO = null;
    try {
      positionDAO = authDAOFactory.getPositionDAO();
      return positionDAO.getAllPositionsByLogin( conn, loginId );
    }
    catch( AuthException e ) {
      logger.error( e );
      throw e;
    }
  }

  /**
   * get all positions by login
   * @param loginId
   * @return a Position[] contains Position
   * @throws AuthException
   */
  public Position[] getAllPositionsByLogin( String loginId )
      throws AuthException {
    PositionDAO positionDAO = null;
    try {
      positionDAO = authDAOFactory.getPositionDAO();
      return positionDAO.getAllPositionsByLogin( loginId );
    }
    catch( AuthException e ) {
      logger.error( e );
      throw e;
    }
  }

  /**
   * get Child Login by Id
   * @param conn
   * @param positionId
   * @return loginId
   * @throws AuthException
   */
  public String getChildLoginById( Connection conn, String positionId )
      throws AuthException {
    PositionDAO positionDAO = null;
    try {
      positionDAO = authDAOFactory.getPositionDAO();
      return positionDAO.getChildLoginById( conn, positionId );
    }
    catch( AuthException e ) {
      logger.error( e );
      throw e;
    }
  }

  /**
   * get Child User Objects by Id
   * @param conn
   * @param positionId
   * @return a set contains the child users
   * @throws AuthException
   */
  public Set getChildUserById( Connection conn, String positionId )
      throws AuthException {
    PositionDAO positionDAO = null;
    try {
      positionDAO = authDAOFactory.getPositionDAO();
      return positionDAO.getChildUserById( conn, positionId );
    }
    catch( AuthException e ) {
      logger.error( e );
      throw e;
    }
  }

  public static void main( String[] args ) throws Exception {
    CTSHAuthServiceImpl auth = new CTSHAuthServiceImpl();
    Set set = null;
    auth.getParentPosition( null, "1-13GI-2" );
    Division d = auth.getDivisionByPositionId( null, "1-13GI-2" );
    d = auth.getParentDivisionByPositionId( null, "1-13GI-2" );
    System.out.println( "dsfsdfsdfsd" );

  }

}
