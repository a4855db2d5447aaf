/*
 * Carries a command name, a result code that starts empty and a table of named data items;
 * transferTo copies every entry of the given table into the items, replacing existing values with
 * the same names.
 */
package com.ibm.ebiz.base;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.Hashtable;

public class DataObject extends ObjectBase implements Serializable {
	private Hashtable dataItemMap= new Hashtable();
	private String cmdName;
	private String resultCode = "";
	
public DataObject(String _name)
	{
		cmdName = _name;
	}
public void dump(java.io.PrintStream os) {

}
public String getCmdName() {
	return cmdName;
}
public Object getDataItem(String name) {
	return dataItemMap.get(name);
}
public String getResultCode() {
	return resultCode;
}
protected void setDataItem(String dataItem, Object o)
	{
		dataItemMap.put(dataItem, o);
	}
public void setResultCode(String newResultCode) {
	resultCode = newResultCode;
}
public void transferTo(Hashtable params) {
    dataItemMap.putAll(params);
}
}
