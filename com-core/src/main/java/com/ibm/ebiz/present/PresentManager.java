/*
 * Builds presentation handlers from configuration and looks them up. init walks each
 * PresentHandler child node and asks the PresentService for a handler by the node's method
 * attribute. It initializes that handler and files it by id into a code map, an exception map, or
 * both. Both maps are stored in handlerMap under the tags "code" and "exception". The getHandler
 * lookups read those maps, so init must run first, and each lookup falls back to the "*" handler
 * when nothing matches.
 */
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

public class PresentManager extends ObjectBase {
   protected String action;
   protected String defPackage = "";
   /**
    * Maps a tag name to an inner Hashtable from handler id to handler.
    */
   protected Hashtable handlerMap = new Hashtable();

   public String getAction() {
     return action;
   }

   public PresentHandler getHandler(Exception e) {
     enter("getHandler(Exception)");
     Hashtable maps = (Hashtable) handlerMap.get(PresentHandler.HANDLER_TAG_EXP);
     Class eClass = e.getClass();
     PresentHandler handler = null;
     // Walks from the exception's own class up the superclass chain. A handler registered for a
     // base class such as java.lang.RuntimeException therefore also catches its subclasses, and
     // the closest match wins.
     while (eClass != null) {
       String handlerId = eClass.getName();
       handler = (PresentHandler) maps.get(handlerId);
       if (handler != null) break;
       eClass = eClass.getSuperclass();
     }
     if (handler == null) {
       handler = (PresentHandler) maps.get(PresentHandler.HANDLER_DEF_ID);
     }
     leave("getHandler(Exception)");
     return handler;
   }

   public PresentHandler getHandler(String handlerId) {
     enter("getHandler(String)");
     Hashtable maps = (Hashtable) handlerMap.get(PresentHandler.HANDLER_TAG_CODE);
     // Matches the exact id only, and returns null when neither the id nor "*" is registered.
     PresentHandler handler = (PresentHandler) maps.get(handlerId);
     if (handler == null) {
       handler = (PresentHandler) maps.get(PresentHandler.HANDLER_DEF_ID);
     }
     leave("getHandler(String)");
     return handler;
   }

   public void init(Node cfgNode) throws InvalidConfigException {
     enter("init(Node)");
     NamedNodeMap attribs = cfgNode.getAttributes();
     Node defPkgNode = attribs.getNamedItem("defPackage");
     if (defPkgNode != null)
         defPackage = defPkgNode.getNodeValue();
     Vector handlers = XMLUtil.selectNodes2(cfgNode, "PresentHandler");
     int size = handlers.size();

     Hashtable codeMap = new Hashtable();
     Hashtable expMap = new Hashtable();
     PresentService urlService = (PresentService) ServiceManager.getService("PresentService");

     for (int i = 0; i < size; i++) {
       Node handlerNode = (Node) handlers.elementAt(i);
       String methodName = ( (Element) handlerNode).getAttribute("method");
       PresentHandler handler = urlService.getPresentHandler(methodName);
       handler.init(handlerNode, defPackage);

       // A handler with both bits set, such as the default 3, goes into both maps. A later node
       // with the same id replaces an earlier one.
       if ( (handler.handlerType & PresentHandler.HANDLER_TYPE_CODE) != 0) {
         codeMap.put(handler.getHandlerId(), handler);
       }
       if ( (handler.handlerType & PresentHandler.HANDLER_TYPE_EXP) != 0) {
         expMap.put(handler.getHandlerId(), handler);
       }
     }

     this.handlerMap.put(PresentHandler.HANDLER_TAG_CODE, codeMap);
     this.handlerMap.put(PresentHandler.HANDLER_TAG_EXP, expMap);
     leave("init(Node)");
   }


   /**
    * Enumerates the handlers in the hashtable.
    */
   public String getHashHandlers()
   {
   	//enumerate the hashtable
   	if(handlerMap == null)
   		return "null";
   	
   	Enumeration venum = handlerMap.keys();
   	
   	Object key;
   	Object handler ;
   	// Each value is one of the inner maps, so the text shows each whole map through its toString.
   	StringBuffer sb = new StringBuffer("handlers in hashtable: {{");
   	while(venum.hasMoreElements())
   	{
   		key = venum.nextElement();
   		handler = handlerMap.get(key);
   		sb.append("[key: ");
   		sb.append(key.toString());
   		sb.append("handler: ");
   		sb.append(handler.toString());
   		sb.append("]");
   	}
   	sb.append("}}");
   	
   	//return string buffer
   	return sb.toString();
   }
}
