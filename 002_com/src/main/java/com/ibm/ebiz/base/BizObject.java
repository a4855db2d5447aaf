package com.ibm.ebiz.base;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds BizComponents keyed by their name; adding one with an existing name replaces it.
 */
public class BizObject extends ObjectBase implements Serializable {
	private Hashtable componentTable = new Hashtable();
	
	public String code = "";
	private String errDescription = "";
	public void setDescription(String newValue) {
		errDescription = newValue;
	}
	public String getDescription() {
		return errDescription;
	}
	
	public String toXML() {
		StringBuffer buf = new StringBuffer(2048);

		BizComponent comp;

		Enumeration enumeration = componentTable.keys();
		String aKey;

		while (enumeration.hasMoreElements()) {
			aKey = (String) enumeration.nextElement();

			comp = (BizComponent) componentTable.get(aKey);

			// Components are emitted in hash order, so the XML order is not fixed.
			buf.append(comp.toXML());
		}

		return buf.toString();
	}
	public void dump(PrintStream os) {
		BizComponent comp;
		Enumeration enumeration;
		os.println("busines object dumping....");
		enumeration = componentTable.keys();
		while (enumeration.hasMoreElements()) {
			comp = (BizComponent) componentTable.get(enumeration.nextElement());
			comp.dump(os);
		}	
	}
	
	public BizComponent getBizComp(String name) {
		return (BizComponent) componentTable.get(name);
	}

	public String getCode() {
		return code;
	}

	public void setBizComp(BizComponent comp) {
		componentTable.put(comp.getName(), comp);
	}

	public void setCode(String newCode) {
		code = newCode;
	}
		
	/**
	 * @return the componentTable
	 */
	public Hashtable getComponentTable() {
		return componentTable;
	}
}
