/*
 * Authenticates against the database: both authenticate overloads load a UserWebPrincipal for the
 * user ID through the given connection, throw NullPrincipalException when no user is found, and
 * then compare the password with the stored User record. The request and response in the longer
 * overload are not used; getWebPrincipal returns null and init does nothing.
 */
package com.ibm.ebiz.security;

import com.ibm.ebiz.exception.AuthenticateException;
import com.ibm.ebiz.exception.NullPrincipalException;
import com.ibm.ebiz.member.User;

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
        // A user ID of 0 after init is taken as no such user.
        if (webUser.getUserID() == 0)
        {
            throw new NullPrincipalException("找不到该用户。");
        }
        checkPassword(webUser, pass, conn);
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
        checkPassword(webUser, pass, conn);
        return webUser;
    }

    /**
     * The password must equal the one stored with the user (User.getPassword after loadFromDB;
     * UserWebPrincipal.getPassword holds only a given one).
     */
    private static void checkPassword(UserWebPrincipal webUser, String pass, Connection conn)
        throws AuthenticateException
    {
        User stored = new User(webUser.getUserID());
        try
        {
            // Load failures become AuthenticateException with the original message, so callers see
            // one exception type.
            stored.loadFromDB(conn);
        } catch (Exception e)
        {
            throw new AuthenticateException(e.getMessage());
        }
        // A null password always fails; otherwise the match is exact and case-sensitive, so
        // "Secret" does not match "secret".
        if (pass == null || !pass.equals(stored.getPassword()))
        {
            throw new AuthenticateException("密码错误。");
        }
    }

    public WebPrincipal getWebPrincipal(HttpServletRequest req)
    {
        return null;
    }

    public void init(Node config)
    {

    }
}
