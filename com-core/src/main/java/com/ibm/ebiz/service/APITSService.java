/*
 * Builds named login settings from a configuration node and opens logged-in connections with them.
 * init reads each SecurityManager element into a SecurityConfig stored in securityTable under its
 * name, so it must run before either getConnection. getConnection then looks a name up, opens a
 * new connection and logs in, and closeConnection logs out and closes it. No connection is pooled
 * or reused.
 */
package com.ibm.ebiz.service;

import com.quavevel.common.APITSConnection;
import com.ibm.ebiz.base.ObjectBase;
import com.ibm.ebiz.exception.InvalidConfigException;
import com.ibm.ebiz.util.XMLUtil;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

	public class APITSService extends ObjectBase implements MVCService {
	/**
	 * Maps a SecurityManager name to its SecurityConfig; a repeated name replaces the earlier
	 * entry when init puts it.
	 */
	private Hashtable securityTable = new Hashtable();	

	public APITSService() {
		super();
	}

	static class SecurityConfig extends ObjectBase {
		SecurityConfig(APITSService service) {
			this.service = service;
		}
		private final APITSService service;
		public String userRealm;
		public String userID;		
		public String password;
		public String sessionID;
		public String name;
		public Hashtable props;
		
		/**
		 * Opens and logs in a new connection on every call, so the caller must pass each result to
		 * closeConnection.
		 */
		private APITSConnection createAPITSConnection() {
			APITSConnection apitscon = new APITSConnection();
			apitscon.open();
			apitscon.login(userRealm, userID, password);			
			return apitscon;
		}
	}
	public void closeConnection(APITSConnection apitscon) {
		enter("closeConnection(apitscon)");

		if (null != apitscon) {
			// Logs out before closing; a failure in either step is only logged, so the caller
			// never sees it.
			try {
				apitscon.logout();
				apitscon.close();
				apitscon = null;
			} catch (Exception e) {
				log.error("can't close the APITSConnection", e);
			}
		}
		leave("closeConnection(apitscon)");
	}
	public APITSConnection getConnection() {
		enter("getConnection()");
		// Returns a connection only if init read a SecurityManager whose name is Default.
		APITSConnection conn = getConnection("Default");
		leave("getConnection()");
		return conn;
	}
	public APITSConnection getConnection(String securityName) {
		enter("getConnection(securityName)");
		APITSConnection conn = null;
		SecurityConfig securityConfig = (SecurityConfig) securityTable
				.get(securityName);
		if (securityConfig != null) {
			conn = securityConfig.createAPITSConnection();
		} else {
			// An unknown name is logged and null is returned, so callers must check the result.
			log.error("Can't get the securityConfig [" + securityName + "]");
		}
		leave("getConnection(String)");
		return conn;
	}
	public void init(Node aNode) throws InvalidConfigException {
		enter("init(Node)");
		Node initNode = XMLUtil.selectSingleNode2(aNode, "init");
		Hashtable props = XMLToHashtable(initNode);
		Vector vtSource = XMLUtil.selectNodes2(aNode, "SecurityManager");
		SecurityConfig securityConfig = null;
		for (int i = 0; i < vtSource.size(); i++) {
			Element aSource = (Element) vtSource.elementAt(i);

			securityConfig = new SecurityConfig(this);
			securityConfig.userRealm = aSource.getAttribute("userRealm");
			securityConfig.password = aSource.getAttribute("password");
			securityConfig.sessionID = aSource.getAttribute("sessionID");
			securityConfig.name = aSource.getAttribute("name");
			securityConfig.userID = aSource.getAttribute("userID");

			if (securityConfig.name == null) {
				throw new InvalidConfigException(
						"ServiceManager/ServiceProvider[@name=APITS]/SecurityManager@name");
			}

			// Every entry shares the one props table read from the init element.
			securityConfig.props = props;
			securityTable.put(securityConfig.name, securityConfig);
		}
		leave("init(Node)");
	}
}
