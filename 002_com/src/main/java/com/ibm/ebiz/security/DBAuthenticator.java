package com.ibm.ebiz.security;

import com.ibm.ebiz.exception.AuthenticateException;
import com.ibm.ebiz.exception.NullPrincipalException;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Node;

public class DBAuthenticator implements AuthenticateProvider
{

    public WebPrincipal authenticate(
        String userid,
        String pass,
        Connection conn)
        throws AuthenticateException, NullPrincipalException
    {
        UserWebPrincipal webUser = new UserWebPrincipal(userid);

        webUser.init(conn);
        if (webUser.getUserID() == 0)
        {
            throw new NullPrincipalException("找不到该用户。");
        }
        return webUser;
    }

    public WebPrincipal authenticate(
        String userid,
        String pass,
        HttpServletRequest req,
        HttpServletResponse res,
        Connection conn)
        throws AuthenticateException, NullPrincipalException
    {
        UserWebPrincipal webUser = new UserWebPrincipal(userid);

        webUser.init(conn);

        if (webUser.getUserID() == 0)
        {
            throw new NullPrincipalException("找不到该用户。");
        }
        return webUser;
    }

    public WebPrincipal getWebPrincipal(HttpServletRequest req)
    {
        return null;
    }

    public void init(Node config)
    {

    }
}
