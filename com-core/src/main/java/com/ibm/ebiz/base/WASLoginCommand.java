/*
 * Logs a user in with the _userid and _password parameters through the configured authentication
 * provider, which gets a database connection from the request context. On success the current
 * session is invalidated and replaced by a new one that carries over its earlier attributes plus
 * the authenticated user, and a login audit row is written. A frozen user is audited as refused,
 * the earlier session user is put back and an AuthenticateException is raised. Every exception
 * becomes the returned CmdResult rather than being thrown, and the connection is freed in all
 * cases.
 */
package com.ibm.ebiz.base;

import com.ibm.ebiz.exception.AuthenticateException;
import com.ibm.ebiz.exception.NullPrincipalException;
import com.ibm.ebiz.member.User;
import com.ibm.ebiz.security.AuthenticateProvider;
import com.ibm.ebiz.security.UserWebPrincipal;
import com.ibm.ebiz.service.LogService;
import com.ibm.ebiz.service.ServiceManager;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

class WASLoginCommand  implements Command {
    
	
    public CmdResult execute(RequestContext context, CommandMap aMap) throws Exception {
      	
    	CmdResult result = new CmdResult(RESULT_SUCCESS);
        BizComponent bizComp = new BizComponent("00000000");

        HttpServletRequest req = context.getRequest();

        String userName = (String)context.getParameter("_userid");
        String passWord = (String)context.getParameter("_password");

        System.out.println("Enter WASLoginCommand");
        
        AuthenticateProvider provider = ConfigRepository.getAuthenticator();
        LogService log = ServiceManager.getLogService();
        Connection conn = context.getDBConnection();

        try {
        	log.debug("Hello world");
        	UserWebPrincipal aUser = (UserWebPrincipal)provider.authenticate
                           (userName, passWord, context.getRequest(),context.getResponse(), conn);
        	
            if(aUser == null)
                throw new NullPrincipalException();

            req.setAttribute("_webUser", aUser);
        	HttpSession aSession = req.getSession(false);

            // Attributes are copied out before invalidate, which makes the old session unusable;
            // the new session keeps the user's data under a new id.
            Hashtable carried = new Hashtable();
            if(aSession != null) {
            	for(Enumeration names = aSession.getAttributeNames(); names.hasMoreElements(); ) {
            		String name = (String)names.nextElement();
            		Object value = aSession.getAttribute(name);
            		if(value != null)
            			carried.put(name, value);
            	}
            	aSession.invalidate();
            }
            aSession = req.getSession(true);
            for(Enumeration names = carried.keys(); names.hasMoreElements(); ) {
            	String name = (String)names.nextElement();
            	aSession.setAttribute(name, carried.get(name));
            }
            aSession.setAttribute("_webUser", aUser);
            // The result code is "0000000" followed by the department code; e.g. department 42
            // gives "000000042".
            String rtCode = new StringBuffer("0000000").append(Integer.toString(aUser.getDepartmentCode())).toString();
            if(aUser.getStatus() != User.USER_STATUS_FROZEN){
            	context. systemAudit(1, 1, "用户登录", "User Login", "OK");
            }
            else{
            	context.systemAudit(1, 1, "用户登录", "Frozen User Login", "NO");
            	// the audit reads the user from the session; then the session is as before the log-in
            	req.removeAttribute("_webUser");
            	// With no earlier user the carried value is null, and the servlet API treats
            	// setting null as removing the attribute.
            	aSession.setAttribute("_webUser", carried.get("_webUser"));
            	throw new AuthenticateException("该用户已冻结。");
            }
            
            result.setCode(rtCode);
            result.setBizComp(bizComp);
        } catch(Exception e) {
        	
             System.out.println("encounter error here:->"+e.getMessage());
        	log.error(e.getMessage());        
        	// The error becomes the result; the finally block still frees the connection before
        	// the return.
        	result.fromException(e);
            return result;
        } finally {
            context.freeDBConnection(conn);
        }
        return result;
    }


}
