/*
 * Handles a login by building an APUser for the caller and storing it in the HTTP session as
 * "_webUser", holding the login, active position, division, permitted functions and
 * responsibilities. execute reuses the session when it already holds the same login and active
 * position. Otherwise it discards any old session and reloads everything through
 * CTSHAuthServiceImpl over one connection from the RequestContext, which the finally block always
 * hands back. Failures are logged and rethrown instead of being turned into a result.
 */
package com.ibm.ebiz.base;

import com.ibm.ebiz.auth.entity.Division;
import com.ibm.ebiz.auth.entity.Position;
import com.ibm.ebiz.auth.entity.User;
import com.ibm.ebiz.auth.exception.AuthException;
import com.ibm.ebiz.member.APUser;
import com.ibm.ebiz.service.CTSHAuthService;
import com.ibm.ebiz.service.CTSHAuthServiceImpl;
import com.ibm.ebiz.service.LogService;
import com.ibm.ebiz.service.ServiceManager;

import java.sql.Connection;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LoginCmd implements Command {

	public LoginCmd() {
		super();
		
	}
	

	/* (non-Javadoc)
	 * @see com.ibm.ebiz.base.Command#execute(com.ibm.ebiz.base.RequestContext, com.ibm.ebiz.base.CommandMap)
	 */
	public CmdResult execute(RequestContext context, CommandMap aMap)
		throws Exception {
		CmdResult result = new CmdResult(RESULT_SUCCESS);
		BizComponent bizComp = new BizComponent("login");
		LogService log = ServiceManager.getLogService();
		Connection conn = null;

			try {
				conn = context.getDBConnection();
				HttpServletRequest req = context.getRequest();
				HttpSession session = req.getSession();
				Set principals=null;
				User user =null;
				Set positions = null;
				Division div = null;
				Set resp=null;
				String childLogin = null;

				String login = req.getHeader("iv-user");//单点登陆用
				// isEmpty also treats blank text and the literal text "null" as missing, so a
				// header of " null " falls back to the login request parameter.
				if (isEmpty(login)) {
					login = (String) context.getParameter("login");
				}
				login = login.toUpperCase();
				String actviePositionId = (String)context.getParameter("actviePositionId");
				log.info("--------get login: "+login);
				APUser tmpUser = (APUser)session.getAttribute("_webUser");
				
				//check the session, if already login, just return, if switch position, get new position data
				if (tmpUser!=null && tmpUser.getLogin().equalsIgnoreCase(login) && tmpUser.getActivePosition().equalsIgnoreCase(actviePositionId)) {
					log.info("-----the user "+login+" already login to session :" + session.getId());
				}
				else {
					//if switch position, force to refill the information
					if(tmpUser!=null) {
						// Invalidating drops every attribute of the old session, not just
						// _webUser, before a fresh session receives the new user.
						session.invalidate();
						session = req.getSession(true);
					}
					log.info("-------not yet login, so system load login information... " + login );
					CTSHAuthService manager = null;	
					manager = new CTSHAuthServiceImpl();
			
					user = manager.getUserByLogin(conn,login);
					positions = manager.getAllPositionsByLogin(conn,login);
					//check if user assigned the position
					if(!positions.contains(actviePositionId))
					{
						throw new AuthException("user: "+login+ "not assigned position :"+actviePositionId);
					}
					else //assigned position
					{
						//get division
						div = manager.getDivisionByPositionId(conn, actviePositionId);
					}
									
					// The fixed entries added below go into every reloaded user's principals on
					// top of the functions read from the database.
					principals = manager.getAllFunctionsByLogin(conn,login);
					
					
					//add the combined function
					principals.add("QueryAllCollInfoCmd");
					principals.add("QueryAccountBySICmd");
					principals.add("queryShenxunCmd");
					//add for "cangku"
					principals.add("raterc/queryRcList.go");
					principals.add("raterc/queryOrderList.go");
					//add for selectAccount
					principals.add("common/selectAccount.go");
					
					

					Position p = manager.getPositionById(conn, actviePositionId);
					
						
					resp = manager.getResponsibilitiesByLogin(conn,login);

					APUser apUser = new APUser();
					apUser.setLogin(login);
					apUser.setName(user.getLastName());
					apUser.setActivePosition(actviePositionId);
					apUser.setPrincipals(principals);
					apUser.setPositions(positions);
					apUser.setDivision(div);
					
					apUser.setActivePositionName(p.getPositionName());
					apUser.setResp(resp);
					
					
					
					//get child login unless the user has the resp_0 responsibility
					if (resp.contains("resp_0")) 
					{
						//no children
						
					}
					else {
						//with children
						childLogin = manager.getChildLoginById(conn,actviePositionId);
						log.info("--------childLogin:"+childLogin);
						apUser.setChildLogin(childLogin);
					}
					
					// Set only after every lookup succeeds, so when one throws, the session holds
					// no _webUser: either it had none or it was just replaced.
					session.setAttribute("_webUser", apUser);	
					log.info("-----add the user "+ login+", to session :" + session.getId());
				}
				
			}catch(AuthException ae)
			{
				log.error(ae);
				throw ae;

			}catch(Exception e)
			{
				log.error(e);
				throw e;
			}finally {
				context.freeDBConnection(conn);
			}
		
		result.setBizComp(bizComp);
		return result;
	}
	
	/*
	 * get all the principals(menus)
	 */
	public Set getAllPrincipalsByUserId(Connection conn, String login) throws AuthException
	{
			// Looks up the functions for a login through a fresh CTSHAuthServiceImpl, without the
			// fixed extra entries execute adds; an AuthException is printed and then rethrown to
			// the caller.
			Set principals=null;
			CTSHAuthService manager = null;
			try{
			manager = new CTSHAuthServiceImpl();
			
			principals = manager.getAllFunctionsByLogin(conn,login);
			return principals;	
			}catch(AuthException e){
				e.printStackTrace();
				throw e;
			}
	}
	public boolean isEmpty(String s){
		// Example: null, "", "   " and "Null" all give true; "abc" gives false.
		if(s!=null&&s.trim().length()!=0&&!"null".equalsIgnoreCase(s.trim())){
			return false;
		}
		return true;
	}
}
