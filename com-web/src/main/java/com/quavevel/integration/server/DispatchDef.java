/*
 * Holds one dispatch entry read from an XML element: URL path, HTTP timeout, rule value, an
 * acknowledge flag and the paths used to build user keys. init must run before the getters or
 * getUserKey, which applies the stored key root and patterns to a message.
 */
package com.quavevel.integration.server;

import com.ibm.ebiz.util.XMLUtil;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DispatchDef {
	private String name;
	private boolean sync;
	private boolean needAck;
	private int httpTimeout;
	private String url;
	private String ruleValue;
	private String userKeyRoot;
	private Vector vtUserKeyPattern;

	/**
	 * NeedAcknowledge is true only for the text "true" in any letter case; a non-numeric
	 * HttpTimeout makes parseInt throw NumberFormatException.
	 */
	public void init(Element msgNode) {
		name = msgNode.getAttribute("name");
		url = XMLUtil.selectSingleValue2(msgNode, "UrlPath");
		httpTimeout = Integer.parseInt(XMLUtil.selectSingleValue2(msgNode, "HttpTimeout"));
		userKeyRoot = XMLUtil.selectSingleValue2(msgNode, "UserKeyRoot");
		vtUserKeyPattern = XMLUtil.selectValues2(msgNode, "UserKeyPattern");
		ruleValue = XMLUtil.selectSingleValue2(msgNode, "RuleValue");
		needAck = "true".equalsIgnoreCase(XMLUtil.selectSingleValue2(msgNode, "NeedAcknowledge"));
	}

	public boolean needAcknowledge() {
		return needAck;
	}

	public String getRuleValue() {
		return ruleValue;
	}

	public boolean isSyncCall() {
		return sync;
	}

	public int getHttpTimeout() {
		return httpTimeout;
	}

	public String getURL() {
		return url;
	}

	// one key per key-root node, built by concatenating the values of all key patterns
	public String[] getUserKey(Node msgRoot) {
		// With two key-root nodes and patterns A and B, the keys are A1+B1 and A2+B2, in node
		// order.
		Vector vtKeyRoot = XMLUtil.selectNodes2(msgRoot, userKeyRoot);
		String[] arr = new String[vtKeyRoot.size()];

		for (int i = 0; i < vtKeyRoot.size(); i++) {
			Node node = (Node) vtKeyRoot.elementAt(i);

			StringBuffer buf = new StringBuffer(256);

			for (int j = 0; j < vtUserKeyPattern.size(); j++) {
				String pattern = (String) vtUserKeyPattern.elementAt(j);
				String value = XMLUtil.selectSingleValue2(node, pattern);
				// Unmatched patterns are skipped, so a node with no matches yields an empty
				// string.
				if (value != null)
					buf.append(value);
			}

			arr[i] = buf.toString();
		}

		return arr;
	}

}
