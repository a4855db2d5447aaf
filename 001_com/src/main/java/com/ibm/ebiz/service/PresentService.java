package com.ibm.ebiz.service;

import com.ibm.ebiz.present.PresentHandler;
import com.ibm.ebiz.util.XMLUtil;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PresentService implements MVCService {

	private Hashtable hashHandler = new Hashtable();

	/**
	 * Maps each handler name to its class name; a duplicate name keeps the last entry.
	 */
	public void init(Node configNode) {
		Vector vt = XMLUtil.selectNodes2(configNode, "init/PresentHandler");

		for (int i = 0; i < vt.size(); i++) {
			Element elem = (Element) vt.elementAt(i);
			String sName = elem.getAttribute("name");
			String sClassName = elem.getAttribute("class");

			hashHandler.put(sName, sClassName);
		}
	}

	/**
	 * Creates a new handler instance on every call; an unknown name or failed load yields null.
	 */
	public PresentHandler getPresentHandler(String methodName) {
		try {
			String sClassName = (String) hashHandler.get(methodName);
			PresentHandler aHandler = (PresentHandler) Class.forName(
					sClassName).newInstance();
			return aHandler;
		} catch (Exception e) {
			System.out.println("PresentService error:->" + e.getMessage());
			return null;
		}
	}
}
