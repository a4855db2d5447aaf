/*
 * Builds an APITS service from a ServiceProvider element parsed with XMLUtil. It then checks that
 * a RequestContext hands out a connection that can look up an account's server, that freeing the
 * connection clears its context, and that an unconfigured name yields null.
 */
package com.ibm.ebiz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.ebiz.base.RequestContext;
import com.ibm.ebiz.util.XMLUtil;
import com.quavevel.common.APITSConnection;
import com.quavevel.common.APITSManager;

import org.junit.Test;

public class APITSServiceTest {

	@Test
	public void configuredServiceGivesCommandsAnOpenConnection() {
		ServiceManager.createService(XMLUtil.string2Dom(
				"<ServiceProvider name=\"APITS\" class=\"com.ibm.ebiz.service.APITSService\">"
				+ "<SecurityManager name=\"Default\" userRealm=\"CSGFx\" userID=\"arborsv\" password=\"\" sessionID=\"\"/>"
				+ "</ServiceProvider>").getDocumentElement());
		RequestContext context = new RequestContext(null, null) {};
		APITSConnection con = context.getAPITSConnection();
		// Server 3 for account 10000001 comes from the fixture, and the look-up also leaves that
		// id on the connection.
		assertEquals(Integer.valueOf(3), APITSManager.getServerId(con, "10000001"));
		assertEquals(Integer.valueOf(3), con.getServeId());
		context.freeAPITSConnection(con);
		assertNull(con.getContext());
		assertNull(context.getAPITSConnection("Other"));
	}
}
