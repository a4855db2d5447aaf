package com.ibm.ebiz.base;

import com.ibm.ebiz.exception.InvalidConfigException;
import com.ibm.ebiz.service.LogService;
import com.ibm.ebiz.service.ServiceManager;
import com.ibm.ebiz.util.XMLUtil;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Definition of a configured action: its attributes, its ordered list of
 * command maps and its parameter checkers.
 */
public class ActionDef extends ObjectBase {
	/*
	* User could use the request parameters and the form parameters 
	* without considering the http request type.(Do Nothing at all)
	*/
	public static final String REQUEST_TYPE_NORMAL = "Normal";
	
	/*
	* User could only use the request parameters.
	* this is like the binary input for the http protocol
	*/
	public static final String REQUEST_TYPE_BINARY = "Binary";
	
	/**
	 * Prefixes for the allow and deny sections of the principal string, as in "allow:p1;deny:p2".
	 */
	public static final String PATTERN_HEADING_ALLOW = "allow:";
	public static final String PATTERN_HEADING_DENY = "deny:";
	//action's name ;
	private String actionName = null;	
	private String actionDesc = "";
	//action'principal need
	private String principalNeed = "";		
	//action's protocol.
	private String protocol = REQUEST_TYPE_NORMAL;
	/**
	 * Stays 0 unless the multi-step attribute is set.
	 */
	private int multistep = 0;
	/**
	 * Defaults to true. The finalstep attribute sets it to true only when its value parses to a
	 * number greater than 0.
	 */
	private boolean finalstep = true;
	private String sessionkey;
	private Vector commandMaps = null;
	private Hashtable paramCheckers = null;
	/**
	 * Cursor into commandMaps used by the getters for the first, current and next CommandMap. It
	 * is per instance, so a shared ActionDef shares one cursor.
	 */
	private int position = 0;

	public ActionDef() {
		super();
	}

	/**
	 * Copy constructor. The command list gets its own Vector, so the copy's cursor and list are
	 * independent, but the CommandMap objects inside are shared. paramCheckers is the same table,
	 * not a copy. Requires template to have been initialised, since commandMaps must be non-null.
	 */
	protected ActionDef(ActionDef template) {
        actionDesc = template.actionDesc;
        actionName = template.actionName;
        commandMaps = (Vector) template.commandMaps.clone();
        finalstep = template.finalstep;
        multistep = template.multistep;
        paramCheckers = template.paramCheckers;
        position = template.position;
        principalNeed = template.principalNeed;
        protocol = template.protocol;
        sessionkey = template.sessionkey;
	}

	/**
	 * Get the description of the action. @return java.lang.String
	 * Description String.
	 */
	public String getActionDesc() {
		return actionDesc;
	}

	/**
	 * Get the unique name of the action.  @return java.lang.String
	 * Name String.
	 */
	public String getActionName() {
		return actionName;
	}
	/**
	 * Get the command count of this action.
	 */
	public int getCommandCount(){
		return (commandMaps==null?0:commandMaps.size());
	}
	
	/**
	 * Throws ArrayIndexOutOfBoundsException for an index outside 0..count-1.
	 */
	public CommandMap getCommandMap(int i){
		return (CommandMap)commandMaps.elementAt(i);
	}
	/**
	 * Get the CommandMap at the current position, or null if the position
	 * is past the last one.
	 */
	public CommandMap getCurrentCommandMap(){
		CommandMap aCmd=null;
		if(commandMaps.size()>position){
			aCmd=(CommandMap) commandMaps.elementAt(position);
		}
		return aCmd;
	}
	/**
	 * Reset the position pointer to the first CommandMap and return it.
	 */
	public CommandMap getFirstCommandMap(){
		// The position is left unchanged when the list is empty.
		CommandMap aCmd=null;
		if(commandMaps.size()>0){
			position = 0;
			aCmd = (CommandMap)commandMaps.elementAt(0);	
		}
		return aCmd;
	}
    
	/**
	 * Get multi-step info for multi-step action
	 * @return int The info of multi-step
	 */
	public int getMultistep() {
		return multistep;
	}
	
	/**
	 * Get next command for the action.
	 * @return CommandMap The next command map.
	 */
	public CommandMap getNextCommandMap(){
		// Advancing past the end clamps position to size, so repeated calls keep returning null.
		// With 3 commands, position stops at 3.
		CommandMap ret = null;
		
		position++;
		if(commandMaps.size()>position){
			ret= (CommandMap)commandMaps.elementAt(position);
		}else{
			position = commandMaps.size(); 
		}
		return ret;
	}

	/**
	 * Returns the ParamChecker registered for the specified parameter name.
	 * 
	 * @param aName java.lang.String  The name of validate object.
	 * @return ParamChecker Parameter checker for validation things.
	 */
	public ParamChecker getParamChecker(String aName) {
		return (ParamChecker) paramCheckers.get(aName);
	}

	/**
	 * Get permission string which contains the allow permissions and the deny 
	 * permissions (Not implemented). <br>
	 * format: <br>
	 *  allow:permission1,permission2... <br>
	 *  allow:permission3;deny:permission3,permission4... <br>
	 *  deny:permission1,permission2 <br>
	 * @return java.lang.String  permission String.
	 */
	public String getPrincipal() {
		return principalNeed;
	}

	/**
	 * Get for http protocol type : is it normal or binary?
	 * @return java.lang.String Protocol String.
	 */
	public String getProtocol() {
		return protocol;
	}
	/**
	 * Responsible for the request sessions
	 */
	public String getSessionkey() {
		return sessionkey;
	}

	/**
	 * Load action's configuration file to set action's parameters and command
	 * map. When action is loaded, an instance of ActionDef will be created
	 * and initialized.
	 * @param aNode Action-Def portion of DOM format configuration file.
	 */
	protected void init(Node aNode) throws InvalidConfigException {
		final String methodName = "init(Node)";

		enter(methodName);
        NamedNodeMap attribs = aNode.getAttributes();
        Node urlNode = attribs.getNamedItem("name");
        Node descNode = attribs.getNamedItem("description");
        Node prinNode = attribs.getNamedItem("principal");
        Node procNode = attribs.getNamedItem("protocol");
        // The safety attribute is read but never stored.
        attribs.getNamedItem("safety");
        Node sessionNode = attribs.getNamedItem("sessionkey");
        Node multiNode = attribs.getNamedItem("multi-step");
        Node finalNode = attribs.getNamedItem("finalstep");

		if (sessionNode != null) {
            sessionkey = sessionNode.getNodeValue();
        }
        if (multiNode != null) {
            // A non-numeric multi-step or finalstep value throws NumberFormatException, not
            // InvalidConfigException.
            multistep = Integer.parseInt(multiNode.getNodeValue());
        }
        if (finalNode != null) {
            finalstep = Integer.parseInt(finalNode.getNodeValue())>0;
        }
        
        // The name attribute is required. The exception text says action/@url, which matches the
        // variable name.
        if (urlNode == null)
        	throw new InvalidConfigException("action/@url");
        actionName = urlNode.getNodeValue();
        if(descNode!=null){
        	actionDesc = descNode.getNodeValue();
        }
        if (prinNode != null) {
        	String tmp = prinNode.getNodeValue();
        	if(tmp!=null)
        		principalNeed = tmp.trim(); //needs deep process
        }
        if (procNode != null)
            protocol = procNode.getNodeValue();
            
		LogService log = ServiceManager.getLogService();
		log.debug("Initialize action:->" + actionName);

		Vector nodesCmd = XMLUtil.selectNodes2(aNode, "commands/command");
		int cmdSize = nodesCmd.size();
		// Pre-filled with nulls so commands can be placed by their 1-based index attribute in any
		// document order.
		commandMaps = new Vector(cmdSize);
		for (int i = 0; i < cmdSize; i++) {
			commandMaps.add(null);
		}

		for (int i = 0; i < cmdSize; i++) {
			CommandMap cmdMap = new CommandMap();

			Node nodeCmd = (Node) nodesCmd.elementAt(i);
			cmdMap.init(nodeCmd);

			int cmdIndex = cmdMap.getIndex()-1;
			// Every index must be unique and fall within 1..command count. With 3 commands,
			// indexes 1, 2 and 3 are accepted, while 0, 4 or a repeat throws. The message reports
			// the 0-based value.
			if (cmdIndex >= 0 && cmdIndex < cmdSize && commandMaps.get(cmdIndex) == null) {
				commandMaps.setElementAt(cmdMap, cmdIndex);
			} else {
				throw new InvalidConfigException("commands/command[@index=" + cmdIndex + ']');
			}
		}

		// Runs only after every slot is filled, so each command can be linked to its neighbours'
		// transaction ids.
		for (int i = 0; i < cmdSize; i++) {
			CommandMap cmdMap = (CommandMap) commandMaps.get(i);

			if (i != 0) {
				CommandMap prevMap = (CommandMap) commandMaps
						.elementAt(i - 1);
				prevMap.setNextTransId(cmdMap.getTransId());
			}
			if (i != cmdSize - 1) {
				CommandMap nextMap = (CommandMap) commandMaps
						.elementAt(i + 1);
				nextMap.setPrevTransId(cmdMap.getTransId());
			}
		}

		Vector nodesParam = XMLUtil.selectNodes2(aNode, "parameters/param");
		int checkSize = nodesParam.size();
		paramCheckers = new Hashtable();
		// If two params share a name, the later one replaces the earlier.
		for (int i = 0; i < checkSize; i++) {
			ParamChecker checker = new ParamChecker();
			Node nodeChecker = (Node) nodesParam.elementAt(i);
			checker.init(nodeChecker);
			paramCheckers.put(checker.getParamName(), checker);
		}
		leave(methodName);
	}

	public boolean isFinalstep() {
		return finalstep;
	}
}
