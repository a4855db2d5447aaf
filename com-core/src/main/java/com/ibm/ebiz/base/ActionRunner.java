package com.ibm.ebiz.base;

import com.ibm.ebiz.exception.InvalidConfigException;
import com.ibm.ebiz.util.XMLUtil;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the configured action definitions, keyed by action name.
 */
public class ActionRunner extends ObjectBase {

	/**
	 * Action name to ActionDef. A later definition with the same name replaces an earlier one.
	 */
	protected Hashtable actionMap = new Hashtable();

	public ActionRunner() {
		super();
	}

	/**
	 * Get an instance of ActionDef with a unique name for querying or making operations
	 * @param aName java.lang.String  Action's Name which is unique in this system.
	 * @return ActionDef  Action definition item for call a request.
	 */
	public ActionDef getAction(String aName) {

		return (ActionDef) actionMap.get(aName);
	}
	/**
	 * Configuration file initiator
	 * @param cfgNode Element Descriptor
	 */
	public void init(Node cfgNode) throws InvalidConfigException {
		final String methodName = "init(Node)";

		enter(methodName);
		// A config node with no actions child throws InvalidConfigException. Any element child
		// other than action does too. Text and comment nodes are skipped.
		Node actionNode = XMLUtil.selectSingleNode2(cfgNode,"actions");
		if(actionNode==null){
			throw new InvalidConfigException(cfgNode.getNodeName());
		}
		NodeList nodes = actionNode.getChildNodes();
		int size = nodes.getLength();
		for(int i=0;i<size;i++){
			Node node = nodes.item(i);
			if(node.getNodeType()==Node.ELEMENT_NODE){
				String nodeName =  node.getNodeName();
				if(!nodeName.equals("action")){
					throw new InvalidConfigException(nodeName);
				}
				ActionDef action = new ActionDef();
				action.init(node);
				actionMap.put(action.getActionName(),action);
				
			}
		}
		leave(methodName);
	}
	/**
	 * Copies all action definitions of the given runner into this one,
	 * replacing entries with the same name.
	 * 
	 * @param aRunner
	 */
	public void mergeActionDef(ActionRunner aRunner){
		Enumeration enumeration = aRunner.actionMap.keys();
		while(enumeration.hasMoreElements()){
			Object aKey = enumeration.nextElement();
			Object aValue = aRunner.actionMap.get(aKey);
			actionMap.put(aKey,aValue);
		}
	}
}
