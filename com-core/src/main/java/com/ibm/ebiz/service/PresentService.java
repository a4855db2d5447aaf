package com.ibm.ebiz.service;

import com.ibm.ebiz.present.PresentHandler;
import com.ibm.ebiz.util.XMLUtil;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * Maps handler names to PresentHandler classes
 */
public class PresentService implements MVCService {
	/**
	 * Handler name to class name, filled once in init; a repeated name keeps the last class.
	 */
	private Hashtable hashHandler=new Hashtable();

	/*
	 * 1.	Get node(name/class) of all PresentHandler
	 */
	public void init(Node configNode) {
		Vector vt=XMLUtil.selectNodes2(configNode,"init/PresentHandler");
		for(int i=0;i<vt.size();i++)
		{
			Element elem=(Element)vt.elementAt(i);
			String sName=elem.getAttribute("name");					//handler's name
			String sClassName=elem.getAttribute("class");			//handler's class name
			hashHandler.put(sName,sClassName);
		}
	}
	/*
	 * create a new instance of the handler class registered under methodName
	 */
	public PresentHandler getPresentHandler(String methodName) {
		try
		{
			String sClassName=(String)hashHandler.get(methodName);										//handler's class
			
			
			return (PresentHandler)Class.forName(sClassName).newInstance();
		}catch(Exception e){
			System.out.println("PresentService error:->"+e.getMessage());
			return null;
		}
	}


}
