/*
 * Authentication contract: each authenticate overload takes a user ID, password and JDBC
 * connection, the longer one also the servlet request and response, and returns a WebPrincipal or
 * throws AuthenticateException or NullPrincipalException; init receives an XML configuration node.
 */
package com.ibm.ebiz.security;

import com.ibm.ebiz.exception.AuthenticateException;
import com.ibm.ebiz.exception.NullPrincipalException;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Node;

public interface AuthenticateProvider
{

    public WebPrincipal authenticate(
        String userid,
        String pass,
        Connection conn)
        throws AuthenticateException, NullPrincipalException;

    public WebPrincipal authenticate(
        String userid,
        String pass,
        HttpServletRequest req,
        HttpServletResponse res,
        Connection conn)
        throws AuthenticateException, NullPrincipalException;

    public WebPrincipal getWebPrincipal(HttpServletRequest req);

    public void init(Node config);

}
