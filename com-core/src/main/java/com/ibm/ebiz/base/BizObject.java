/*
 * Holds a business object as named BizComponent parts, plus a code and an error description. toXML
 * and dump both walk the component table and delegate to each part, in Hashtable enumeration order
 * rather than insertion order.
 */
package com.ibm.ebiz.base;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class BizObject extends ObjectBase implements Serializable {
	/**
	 * Keyed by each component's getName(), so a later component with the same name replaces the
	 * earlier one.
	 */
	private Hashtable componentTable = new Hashtable();

	public String code = "";
	private String errDescription = "";

	/**
	 * Method setDescription.
	 * @param newValue
	 */
	public void setDescription(String newValue) {
		errDescription = newValue;
	}

	/**
	 * Method getDescription.
	 * @return String
	 */
	public String getDescription() {
		return errDescription;
	}
	public String toXML() {
		StringBuffer buf = new StringBuffer(2048);
		String aKey;
		BizComponent comp = null;
		Enumeration venum = componentTable.keys();
		while (venum.hasMoreElements()) {
		aKey = (String) venum.nextElement();
		comp = (BizComponent) componentTable.get(aKey);
		buf.append(comp.toXML());
		}
		return buf.toString();
	}
	public void dump(PrintStream os)
	{
		os.println("busines object dumping....");
		BizComponent comp;
		Enumeration venum = componentTable.keys();		
		while (venum.hasMoreElements()) {
			comp = (BizComponent) componentTable.get(venum.nextElement());
			comp.dump(os);
		}
	}
	public BizComponent getBizComp(String name) 
	{		
		// Yields null when no component has this name.
		return (BizComponent) componentTable.get(name);
	}
	public String getCode() {
		return code;
	}
	public void setBizComp(BizComponent comp) 
	{
		componentTable.put(comp.getName(), comp);
	}
	public void setCode(String newCode) {
		code = newCode;
	}	
	
	/**
	 * Returns the live table, so changes made by callers alter this object's components.
	 */
	public Hashtable getComponentTable(){
		return componentTable;
	}
	
}
