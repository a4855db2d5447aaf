package com.ibm.ebiz.security;

import com.ibm.ebiz.exception.AuthenticateException;
import com.ibm.ebiz.exception.NullPrincipalException;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Node;

/**
 * This authenticator can create a corresponding weak UserWebPrincipal object..
 * It is used stand for WAS Authenticator.
 */

public class WASAuthenticator
   implements AuthenticateProvider {

  // LDAP directory userid suffix
  public static String ldapSuffix = ",o=sample";
  /**
   * init - please refer to AuthenticateProvider.java for detail.
   */
  public void init(Node config){

  }

  /**
   * WASAuthenticator.authenticate() - Load the user with the given login id from the database.
   * @see com.ibm.ebiz.security.AuthenticateProvider
   * @return WebPrincipal
   */
  public WebPrincipal authenticate(String userid, String password, HttpServletRequest req, HttpServletResponse res, java.sql.Connection conn)
                     throws AuthenticateException, NullPrincipalException {
  		System.out.println("Enter WAS Authenticator");
  		System.out.println("2");
  		UserWebPrincipal webUser=null;
  try{
  	     // Built only for the log line below. For example, userid "alice" gives
  	     // "cn=alice,o=sample". Changing ldapSuffix changes every later call, because the field is
  	     // static.
  	     String ldapUserid=new StringBuilder("cn=").append(userid).append(ldapSuffix).toString();
     // The password is masked so it never reaches the console.
     System.out.println(new StringBuilder("user name:->").append(ldapUserid).append(" password:->").append("******").toString());

     webUser=new UserWebPrincipal(userid);
     webUser.setLoginID(userid);
     webUser.setPassword(password);
     
     // init prints and swallows failures other than a missing principal, so the user id check
     // below is what detects a user that was not loaded.
     webUser.init(conn);
      // A user id of 0 counts as "not found". The NullPrincipalException thrown here is caught
      // below and rethrown as AuthenticateException, so this method never lets
      // NullPrincipalException escape.
      if(webUser.getUserID()==0){
       System.out.println("No user has been found in DB");
       throw new NullPrincipalException("数据库中找不到该用户。");
      }
      else{
       System.out.println("retrieve user from database successfully");
      }

  }catch(Exception e){
      System.out.println(new StringBuilder("authenticate faild:->").append(e.getMessage()).toString());
      // Only the message is carried over; the original exception type and stack are not kept.
      throw new AuthenticateException(e.getMessage());
  }
       return webUser;
  }
  public WebPrincipal authenticate(String userid, String password, Connection conn)
  	throws AuthenticateException, NullPrincipalException
  	{
		return null;
	}

  /**
   * WASAuthenticator.getWebPrincipal() - Retrieve the weak user from current session.
   * This method try to retrieve the web principal from session.
   * @see com.ibm.ebiz.security.AuthenticateProvider
   * @return WebPrincipal
   */
  public WebPrincipal getWebPrincipal(HttpServletRequest req) {
    // Passing false avoids creating a session just to look up the principal. The result is null
    // when there is no session or no "_webuser" attribute.
    HttpSession session = req.getSession(false);
    if(session != null)
      return (WebPrincipal) session.getAttribute("_webuser");
    return null;
  }

}
