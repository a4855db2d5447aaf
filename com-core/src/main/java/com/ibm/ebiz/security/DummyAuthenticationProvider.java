/*
 * Placeholder authentication provider: both authenticate overloads call LDAPUtils.getHandler,
 * discard its result and return null whatever the credentials, and getWebPrincipal also returns
 * null.
 */
package com.ibm.ebiz.security;

import com.ibm.ebiz.base.ObjectBase;
import com.ibm.ebiz.exception.AuthenticateException;
import com.ibm.ebiz.util.LDAPUtils;
import com.ibm.ebiz.util.XMLUtil;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Node;

public class DummyAuthenticationProvider
	extends ObjectBase
	implements AuthenticateProvider
{

	public WebPrincipal authenticate(
		String userid,
		String pass,
		HttpServletRequest req,
		HttpServletResponse res,
		Connection conn)
		throws AuthenticateException
	{
		WebPrincipal webPrincipal = null;
		LDAPUtils.getHandler();
		
		return webPrincipal;
	}

	public WebPrincipal authenticate(
		String userid,
		String pass,
		Connection conn)
		throws AuthenticateException
	{
        WebPrincipal webPrincipal = null;
        LDAPUtils.getHandler();
        
        return webPrincipal;
	}

	public WebPrincipal getWebPrincipal(HttpServletRequest req)
	{
		return null;
	}

	public void init(Node config)
	{
		enter("init(Node)");

		// Only the node selected by the path init is passed to XMLToHashtable, which is inherited
		// from ObjectBase.
		Node initNode = XMLUtil.selectSingleNode2(config, "init");

		XMLToHashtable(initNode);

		leave("init(Node)");

	}

}
