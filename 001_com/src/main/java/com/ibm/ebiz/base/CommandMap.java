package com.ibm.ebiz.base;

import com.ibm.ebiz.exception.CommandInitException;
import com.ibm.ebiz.exception.InvalidConfigException;
import com.ibm.ebiz.exception.PortalException;
import com.ibm.ebiz.present.PresentManager;
import com.ibm.ebiz.util.XMLUtil;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Command map class
 *
 */
public class CommandMap extends ObjectBase {
	/**
	 * Configuration for one command, loaded by init from a command DOM node. prevTransId and
	 * nextTransId are set by the caller to mark where transactions begin and end.
	 */
	private int index;
	private String className = null;
	private String transId = null;
	private String nextTransId = null;
	private String prevTransId = null;
	private boolean resultNext = false;	
	private Class cmdClass = null;
	private PresentManager presentMgr = null;
	private Hashtable specialParams = null;
	/**
	 * Get command class name
	 * @return command class name
	 */
	public String getClassName() {
		return className;
	}
	/**
	 * Create new command class object according to the command map
	 * @return new command object
	 */
	protected Command getCommand()
	throws PortalException {
		enter("getCommand()");
		Command cmd = null;
		try {
			// newInstance requires a public no-argument constructor. Any failure is rethrown as
			// CommandInitException.
			cmd = (Command)cmdClass.newInstance();
	
		} catch(Exception e) {
			e.printStackTrace(System.out);
			throw(new CommandInitException(e.getLocalizedMessage()));
		}
		leave("getCommand()");
		return cmd;
	}
	/**
	 * Get command index within the transation
	 * @return command index within the transation
	 */
	public int getIndex() {
		return index;
	}
	/**
	 * Get present manager linked by the command
	 * @return present manager object
	 */
	public PresentManager getPresentManager() {
		return presentMgr;
	}
	/**
	 * Get special parameters hashtable 
	 * @return the hashtable instance containing special parameters
	 */
	public Hashtable getSpecialParams() {
		return specialParams;
	}
	/**
	 * Get transaction Id linked with the command map
	 * @return transaction Id
	 */
	public String getTransId() {
		return transId;
	}
	/**
	 * Initialize command map base component
	 * @param aNode the DOM node which contains command map related information
	 * @throws InvalidConfigException
	 */
	protected void init(Node aNode)
	throws InvalidConfigException {
		NamedNodeMap attribs = aNode.getAttributes();
		Node indexAttrib = attribs.getNamedItem("index");
		Node nameAttrib = attribs.getNamedItem("class");
		Node transAttrib = attribs.getNamedItem("transid");
		
		Node resultAttrib = attribs.getNamedItem("resultnext");
		if (indexAttrib == null) throw new InvalidConfigException("command/@index");
		String indexText = indexAttrib.getNodeValue();
		try {
			
		  index = Integer.parseInt(indexText);
		} catch (NumberFormatException e) {
		  throw new InvalidConfigException("command/[@index=" + indexText + "]");
		}

		if (transAttrib != null) {
		   transId = transAttrib.getNodeValue();
		} else transId = "1";	
		
		if (nameAttrib == null) throw new InvalidConfigException("command/class");
		className = nameAttrib.getNodeValue();
		if(className == null) throw new InvalidConfigException("command/[class=" + className + "]");
		try {
			cmdClass = Class.forName(className);
			// Checked only so that a class lacking execute(RequestContext, CommandMap) is rejected
			// when the configuration is loaded, not when the command runs.
			cmdClass.getMethod("execute", new Class[] {RequestContext.class, CommandMap.class});
		} catch (NoSuchMethodException e) {
			throw new InvalidConfigException("command/[@class=" + className + "]");
		} catch (ClassNotFoundException e) {
			throw new InvalidConfigException("command/[@class=" + className + "]");
		}
		// Only "true" or "false", in any case, are accepted. The error message reports the current
		// flag value, not the text that was rejected.
		if (resultAttrib != null)
		{
			String resultText = resultAttrib.getNodeValue();
			if (resultText.equalsIgnoreCase("true"))
			{
				resultNext = true;
			}
			else if (resultText.equalsIgnoreCase("false"))
			{
				resultNext = false;
			}
			else
			{
				throw new InvalidConfigException("command/[@resultnext=" + resultNext + "]");
			}
		}
		Node presentMgrNode = XMLUtil.selectSingleNode2(aNode, "PresentManager");
		if (presentMgrNode != null){
			PresentManager manager = new PresentManager();
			manager.init(presentMgrNode);
			presentMgr = manager;
		}
		Vector specialNodes = XMLUtil.selectNodes2(aNode,"specialparams/param");
		// Always non-null, even when no params are present. A repeated name keeps its last value.
		specialParams = new Hashtable();
		int size = specialNodes.size();
		for(int i = 0;i < size;i++)
		{
			Node aNode1 = (Node) specialNodes.elementAt(i);
			attribs = aNode1.getAttributes();
			Node nameNode = attribs.getNamedItem("name");
			Node valueNode = attribs.getNamedItem("value");
			if (nameNode == null) throw new InvalidConfigException("actions/action/commands/command/specialparams/@name");
			if (valueNode == null) throw new InvalidConfigException("actions/action/commands/command/specialparams/@value");
			specialParams.put(nameNode.getNodeValue(), valueNode.getNodeValue());
		}
	}
	/**
	 * Check if the command will branch to next on result
	 * @return true: if will branch to next on result. false: will not
	 */
	public boolean isResultnext() {
		return resultNext;
	}
	/**
	 * Check if trasation begins
	 * @return true: transation begins. false: transation does not begin
	 */
	public boolean isTransBegin() {
		// True when this command's transaction id differs from the previous command's, or when
		// there is no previous command. Always false when transId is null.
		enter("isTransBegin()");
		boolean result = false;
		if (transId != null) {
			if (prevTransId == null) result = true;
			else {
				result = !transId.equals(prevTransId);
			}
		}
		leave("isTransBegin()");
		return result;
	}
	/**
	 * Check if current transaction ends
	 * @return true: transaction ends. false: transaction does not end
	 */
	public boolean isTransEnd() {
		// Mirrors isTransBegin, comparing against the next command's transaction id instead.
		enter("isTransEnd()");
		boolean result = false;
		if (transId != null) {
			if (nextTransId == null) result = true;
			else {
				result = !transId.equals(nextTransId);
			}
		}
		leave("isTransEnd()");
		return result;
	}
	/**
	 * Set next transaction Id
	 * @param newNextTransId
	 */
	protected void setNextTransId(String newNextTransId) {
		nextTransId = newNextTransId;
	}
	/**
	 * Set previous transaction Id
	 * @param newPrevTransId
	 */
	protected void setPrevTransId(String newPrevTransId) {
		prevTransId = newPrevTransId;
	}
}
