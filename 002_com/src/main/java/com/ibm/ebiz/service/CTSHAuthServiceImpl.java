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
 * Thin facade over the auth DAOs: each method fetches a DAO from the factory, delegates, and logs
 * any AuthException before rethrowing it unchanged.
 */
public class CTSHAuthServiceImpl implements CTSHAuthService {

	private AuthDAOFactory authDAOFactory = null;
	/**
	 * Shared logger; only AuthException is logged here, other runtime exceptions pass through
	 * unlogged.
	 */
	public static final Category logger = Category.getInstance(CTSHAuthServiceImpl.class);
	public CTSHAuthServiceImpl() {
	    // Always true inside the constructor, so each instance asks the factory for type 1.
	    if (authDAOFactory == null) {
	      authDAOFactory = AuthDAOFactory.getAuthDAOFactory(1);
	    }
	  }
	  
	  public Set getAllFunctionsByResponsibilitiesId(Connection conn,Set responsibilitySet)
	      throws AuthException {
	      FunctionDAO dao = null;
	      try {
	        dao = authDAOFactory.getFunctionDAO();
	        return dao.getAllFunctionsByResponsibilitiesId(conn, responsibilitySet);
	      }
	      catch (AuthException e) {
	    	  logger.error(e);
	        throw e;
	      }
	    }
	  
	  
	  
	  public Set getAllFunctionsByResponsibilityId(Connection conn, String respId)
	      throws AuthException {
	      FunctionDAO dao = null;
	      try {
	        dao = authDAOFactory.getFunctionDAO();
	        return dao.getAllFunctionsByResponsibilityId(conn, respId);
	      }
	      catch (AuthException e) {
	    	  logger.error(e);
	        throw e;
	      }
	    }
	  
	  
	  
	   public User getUserByLogin(Connection conn, String login) throws AuthException {
	      UserDAO dao = null;
	      try {
	        dao = authDAOFactory.getUserDAO();
	        return dao.getUserByLogin(conn,login);
	      }
	      catch (AuthException e) {
	    	  logger.error(e);
	        throw e;
	      }
	    }
	   
	   public Division getDivisionById(Connection conn, String divisionId) throws AuthException {
	      DivisionDAO dao = null;
	      try {
	        dao = authDAOFactory.getDivisionDAO();
	        return dao.getDivisionbyId(conn, divisionId);
	      }
	      catch (AuthException e) {
	    	  logger.error(e);
	        throw e;
	      }
	    }
	   
	   public Position getPositionById(Connection conn, String positionId) throws AuthException {
		      PositionDAO dao = null;
		      try {
		        dao = authDAOFactory.getPositionDAO();
		        return dao.getPositionById(conn, positionId);
		      }
		      catch (AuthException e) {
		    	  logger.error(e);
		        throw e;
		      }
		    }
	   public Function getFunctionById(Connection conn, String functionId) throws AuthException {
		      FunctionDAO dao = null;
		      try {
		        dao = authDAOFactory.getFunctionDAO();
		        return dao.getFunctionById(conn, functionId);
		      }
		      catch (AuthException e) {
		    	  logger.error(e);
		        throw e;
		      }
		    }
	   public Responsibility getResponsibilityById(Connection conn, String respId) throws AuthException {
		      ResponsibilityDAO dao = null;
		      try {
		        dao = authDAOFactory.getResponsibilityDAO();
		        return dao.getResponsibilityById(conn, respId);
		      }
		      catch (AuthException e) {
		    	  logger.error(e);
		        throw e;
		      }
		    }
	   

		public Set getAllFunctionsByLogin(Connection conn, String login)
				throws AuthException {
			 FunctionDAO dao = null;
		      try {
		        dao = authDAOFactory.getFunctionDAO();
		        return dao.getAllFunctionsByLogin(conn, login);
		        
		      }
		      catch (AuthException e) {
		    	  logger.error(e);
		        throw e;
		      }
		}



		public String getLoginByPositionId(Connection conn, String positionId)
				throws AuthException {
			UserDAO dao = null;
		      try {
		        dao = authDAOFactory.getUserDAO();
		        return dao.getLoginByPositionId(conn, positionId);
		        
		      }
		      catch (AuthException e) {
		    	  logger.error(e);
		        throw e;
		      }
		}



		public Position getParentPosition(Connection conn, String positionId)
				throws AuthException {
			PositionDAO dao = null;
		      try {
		        dao = authDAOFactory.getPositionDAO();
		        return dao.getParentPosition(conn,positionId);
		      }
		      catch (AuthException e) {
		    	  logger.error(e);
		        throw e;
		      }
		}



		public String getParentLoginByPosition(Connection conn, String positionId)
				throws AuthException {
			UserDAO dao = null;
		      try {
		        dao = authDAOFactory.getUserDAO();
		        return dao.getParentLoginByPosition(conn, positionId);
		        
		      }
		      catch (AuthException e) {
		    	  logger.error(e);
		        throw e;
		      }
		}



		public Set getResponsibilitiesByLogin(Connection conn, String login)
				throws AuthException {
			ResponsibilityDAO dao = null;
		      try {
		        dao = authDAOFactory.getResponsibilityDAO();
		        return dao.getResponsibilitiesByLogin(conn, login);
		      }
		      catch (AuthException e) {
		    	  logger.error(e);
		        throw e;
		      }
		}



		public Set getResponsibilitiesByPositionId(Connection conn,
				String positionId) throws AuthException {
			ResponsibilityDAO dao = null;
		      try {
		        dao = authDAOFactory.getResponsibilityDAO();
		        return dao.getResponsibilitiesByPositionId(conn,positionId);
		      }
		      catch (AuthException e) {
		    	  logger.error(e);
		        throw e;
		      }
		}



		/**
		 * Passes the position id to the responsibility-id lookup of the function DAO, so the
		 * result depends on how that DAO reads the id.
		 */
		public Set getAllFunctionsByPositionId(Connection conn, String positionId)
				throws AuthException {
			FunctionDAO dao = null;
		      try {
		        dao = authDAOFactory.getFunctionDAO();
		        return dao.getAllFunctionsByResponsibilityId(conn,positionId);
		        
		      }
		      catch (AuthException e) {
		    	  logger.error(e);
		        throw e;
		      }
		}



		public Division getDivisionByPositionId(Connection conn, String positionId)
				throws AuthException {
			DivisionDAO dao = null;
		      try {
		        dao = authDAOFactory.getDivisionDAO();
		        return dao.getDivisionByPositionId(conn, positionId);
		        
		      }
		      catch (AuthException e) {
		    	  logger.error(e);
		        throw e;
		      }
		}



		/**
		 * Two-step lookup: find the parent position, then the division that position belongs to.
		 */
		public Division getParentDivisionByPositionId(Connection conn,
				String positionId) throws AuthException {
			PositionDAO positionDao = null;
			DivisionDAO divisionDAO = null;
			
			Position position = null;
		      try {
		    	  positionDao = authDAOFactory.getPositionDAO();
		    	  divisionDAO = authDAOFactory.getDivisionDAO();
		        
		    	  position = positionDao.getParentPosition(conn, positionId);
		    	  // A top-level position has no parent, so this raises AuthException instead of
		    	  // returning null; callers should expect that for the root.
		    	  if (position == null) throw new AuthException("the position '"+positionId+"'has no super position!");
		    	  // Uses the parent's own id, not the one passed in.
		    	  return divisionDAO.getDivisionByPositionId(conn,position.getPositionId());
		        
		      }
		      catch (AuthException e) {
		    	  logger.error(e);
		        throw e;
		      }
		}



		public Set getAllPositionsByLogin(Connection conn, String login)
				throws AuthException {
			 PositionDAO dao = null;
				      try {
				        dao = authDAOFactory.getPositionDAO();
				        return dao.getAllPositionsByLogin(conn, login);
				        
				      }
				      catch (AuthException e) {
				    	  logger.error(e);
				        throw e;
				      }
		}



		public String getChildLoginById(Connection conn, String positionId)
				throws AuthException {
			PositionDAO dao = null;
		      try {
		        dao = authDAOFactory.getPositionDAO();
		        return dao.getChildLoginById(conn, positionId);
		        
		      }
		      catch (AuthException e) {
		    	  logger.error(e);
		        throw e;
		      }
		}



		public Set getChildUserById(Connection conn, String positionId)
				throws AuthException {
			PositionDAO dao = null;
		      try {
		        dao = authDAOFactory.getPositionDAO();
		        return dao.getChildUserById(conn, positionId);
		        
		      }
		      catch (AuthException e) {
		    	  logger.error(e);
		        throw e;
		      }
		}

		
		 /**
		  * Ad hoc check with a null connection, so it only works if the DAOs obtain their own
		  * connection when given null.
		  */
		 public static void main(String[] args) throws Exception{
			 CTSHAuthServiceImpl auth = new CTSHAuthServiceImpl();
			 Set set = null;
			 
			 auth.getParentPosition(null, "1-13GI-2");
			 Division d =  auth.getDivisionByPositionId(null, "1-13GI-2");
			 d =  auth.getParentDivisionByPositionId(null, "1-13GI-2");

			 System.out.println("dsfsdfsdfsd");
		 }
		
}
