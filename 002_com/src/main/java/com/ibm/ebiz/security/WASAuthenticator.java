package com.ibm.ebiz.security;

import com.ibm.ebiz.exception.AuthenticateException;
import com.ibm.ebiz.exception.NullPrincipalException;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Node;

public class WASAuthenticator implements AuthenticateProvider
{

    public static String ldapSuffix = ",o=exampleorg";

    public WebPrincipal authenticate(
        String userid,
        String pass,
        Connection conn)
        throws AuthenticateException, NullPrincipalException
    {
        return null;
    }

    public WebPrincipal authenticate(
        String userid,
        String pass,
        HttpServletRequest req,
        HttpServletResponse res,
        Connection conn)
        throws AuthenticateException, NullPrincipalException
    {
        System.out.println("Enter WAS Authenticator");
        System.out.println("2");
        UserWebPrincipal webUser = null;
        try
        {
            String ldapUserid = "cn=" + userid + ldapSuffix;
            System.out.println("user name:->" + ldapUserid);
            webUser  = new UserWebPrincipal(userid);
            webUser.setLoginID(userid);
            webUser.setPassword(pass);

            webUser.init(conn);

            if (webUser.getUserID() == 0)
            {
           		System.out.println("No user has been found in DB");
                throw new NullPrincipalException("数据库中找不到该用户。");
            }
            else
            	System.out.println("retrieve user from database successfully");

            return webUser;
        }
        catch (Exception e)
        {
        	System.out.println("authenticate faild:->"+e.getMessage());
            throw new AuthenticateException(e.getMessage());
        }

    }

    public WebPrincipal getWebPrincipal(HttpServletRequest req)
    {
        HttpSession session = req.getSession(false);
        if (session != null)
            return (WebPrincipal) session.getAttribute("_webuser");
        else
            return null;
    }

    public void init(Node config)
    {
    }

}
