package com.ibm.ebiz.present;

import com.ibm.ebiz.base.ConfigRepository;
import com.ibm.ebiz.base.ObjectBase;
import com.ibm.ebiz.base.RequestContext;
import com.ibm.ebiz.exception.InvalidConfigException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Base for presentation handlers built from a PresentHandler config node; handlerType is a bit
 * mask of code and exception matching.
 */
public abstract class PresentHandler extends ObjectBase {
	public static final int HANDLER_TYPE_CODE = 0x01;
	public static final int HANDLER_TYPE_EXP = 0x02;
	public static final String HANDLER_TAG_CODE = "code";
	public static final String HANDLER_TAG_EXP = "exception";
	public static final String HANDLER_DEF_ID = "*";
	
	protected String handlerId;
	/**
	 * Without an idtype attribute the handler is registered for both status codes and exceptions.
	 */
	protected int handlerType = HANDLER_TYPE_CODE | HANDLER_TYPE_EXP;
	protected String presentTarget;
	
	public String getPresentTarget(){
		return presentTarget;
	}
	
	public String getHandlerId(){
		return handlerId;
	}
	
	public abstract void present(RequestContext context,ConfigRepository confRepository,HttpServletRequest req, HttpServletResponse res);
	
	/**
	 * The id attribute is required; an idtype other than "code" or "exception" is rejected with
	 * InvalidConfigException.
	 */
	public void init(Node cfgNode, String defaultPkg) throws InvalidConfigException{
		enter("init(Node)");
		
		NamedNodeMap attribs = cfgNode.getAttributes();
		Node idNode = attribs.getNamedItem("id");
		
		Node methodNode = attribs.getNamedItem("method");
		Node idTypeNode = attribs.getNamedItem("idtype");
		Node handlerNode = attribs.getNamedItem("handler");
		
		if (idNode == null)
			throw new InvalidConfigException("PresentManager/PresentHandler/@id");
		
		handlerId = idNode.getNodeValue();
		
		if(handlerNode!=null)
			presentTarget = handlerNode.getNodeValue();
			
		if (idTypeNode != null) {
			String uri = idTypeNode.getNodeValue();
			if (uri.equals(HANDLER_TAG_CODE))
				handlerType = HANDLER_TYPE_CODE;
			else if (uri.equals(HANDLER_TAG_EXP))
				handlerType = HANDLER_TYPE_EXP;
			else
				throw new InvalidConfigException("PresentManager/PresentHandler/[@idtype=" + uri + "]");
		}
			
		// Exception ids other than "*" must name a loadable class, so bad class names fail at
		// startup rather than at lookup.
		if ((handlerType & HANDLER_TYPE_EXP) > 0) {
			if(!handlerId.equals(HANDLER_DEF_ID)){
				// an unqualified exception class name is resolved against the default package
				int index = handlerId.indexOf('.');
				// A defaultPkg of "" still yields a leading dot, e.g. ".MyError", which fails the
				// class lookup.
				if(index == -1)
					handlerId = defaultPkg + '.' + handlerId;
				
				try {
					Class.forName(handlerId);
				}catch(ClassNotFoundException e) {
					throw new InvalidConfigException("PresentManager/PresentHandler/[@id=" + handlerId + ']');
				}
			}
		}
		leave("init(Node)");
	}
	
	public boolean isDefault() {
		return (handlerId.equals(HANDLER_DEF_ID));
	}
}
