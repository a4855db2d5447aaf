package com.ibm.ebiz.present;

import com.ibm.ebiz.base.ObjectBase;
import com.ibm.ebiz.exception.InvalidConfigException;
import com.ibm.ebiz.service.PresentService;
import com.ibm.ebiz.service.ServiceManager;
import com.ibm.ebiz.util.XMLUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds two lookup tables, keyed "code" and "exception", built once by init from the
 * PresentHandler child nodes.
 */
public class PresentManager extends ObjectBase{
	
	/**
	 * To determine the action that the system invoke.
	 */
	protected String action;
	
	/**
	 * To determine the default package for the exception handler class name.
	 */
	protected String defPackage = "";
	
	protected Hashtable handlerMap = new Hashtable();
	
	public String getAction(){
		return action;
	}
	
	/**
	 * Walks from the exception's own class up through its superclasses so the most specific
	 * registered handler wins, then falls back to "*"; returns null if neither matches. Throws if
	 * init has not run.
	 */
	public PresentHandler getHandler(Exception e){
		enter("getHandler(Exception)");
		Hashtable maps = (Hashtable)handlerMap.get(PresentHandler.HANDLER_TAG_EXP);
		Class eClass = e.getClass();
		PresentHandler handler = null;
		String handlerId;
		while (eClass != null) {
			handlerId = eClass.getName();
			
			handler = (PresentHandler) maps.get(handlerId);
			if (handler != null) 
				break;
			eClass = eClass.getSuperclass();
		}
		
		if (handler == null)
			handler = (PresentHandler)maps.get(PresentHandler.HANDLER_DEF_ID);
		leave("getHandler(Exception)");
		return handler;
	}
	
	/**
	 * Exact id match, otherwise the "*" handler, otherwise null.
	 */
	public PresentHandler getHandler(String handlerId){
		enter("getHandler(String)");
		Hashtable maps = (Hashtable)handlerMap.get(PresentHandler.HANDLER_TAG_CODE);
		PresentHandler handler = null;
		
		handler = (PresentHandler)maps.get(handlerId);
		
		if (handler == null)
			handler = (PresentHandler)maps.get(PresentHandler.HANDLER_DEF_ID);
		
		leave("getHandler(String)");
		return handler;
	}
	
	public void init(Node cfgNode) throws InvalidConfigException{
		enter("init(Node)");
		
		NamedNodeMap attribs = cfgNode.getAttributes();
		Node defPkgNode = attribs.getNamedItem("defPackage");
		
		if(defPkgNode != null)
			defPackage = defPkgNode.getNodeValue();
		
		Vector handlers = XMLUtil.selectNodes2(cfgNode, "PresentHandler");
		int size = handlers.size();
		
		String methodName;
		Hashtable codeMap = new Hashtable();
		Hashtable expMap = new Hashtable();
		PresentService urlService = (PresentService)ServiceManager.getService("PresentService");
		// A later handler with the same id replaces an earlier one in its table.
		for (int i = 0; i < size; i++) {
			Node handlerNode = (Node) handlers.elementAt(i);
			methodName = ((Element)handlerNode).getAttribute("method");
			// The method attribute picks the handler implementation through PresentService; "" is
			// passed when the attribute is absent.
			PresentHandler handler = urlService.getPresentHandler(methodName);
			handler.init(handlerNode, defPackage);
			if ((handler.handlerType & PresentHandler.HANDLER_TYPE_CODE) != 0)
				codeMap.put(handler.getHandlerId(), handler);
			if ((handler.handlerType & PresentHandler.HANDLER_TYPE_EXP) != 0)
				expMap.put(handler.getHandlerId(), handler);
		}
		
		// Both tables are always stored, even when empty, so lookups after init find a table
		// rather than null.
		handlerMap.put(PresentHandler.HANDLER_TAG_CODE, codeMap);
		handlerMap.put(PresentHandler.HANDLER_TAG_EXP, expMap);
		
		leave("init(Node)");
	} 
	
	public String getHashHandlers(){
		if(handlerMap == null)
			return "null";
		Enumeration enumeration = handlerMap.keys();
		StringBuffer sb = new StringBuffer("handlers in hashtable: {{");
		while (enumeration.hasMoreElements()) {
			Object key = enumeration.nextElement();
			Object handler = handlerMap.get(key);
			sb.append("[key: ");
			sb.append(key.toString());
			sb.append("handler: ");
			sb.append(handler.toString());
			sb.append("]");
		}
		sb.append("}}");
		return sb.toString();
	}
}
