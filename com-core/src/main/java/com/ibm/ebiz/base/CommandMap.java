/*
 * Describes one configured command, read from a command XML element by init: its numeric index,
 * command class, transaction id, resultnext flag, optional PresentManager and name/value special
 * parameters. init loads the class and checks that it has an execute(RequestContext, CommandMap)
 * method; getCommand then builds a new instance on each call. isTransBegin and isTransEnd compare
 * this command's transaction id with those of its neighbours, which have to be supplied through
 * setPrevTransId and setNextTransId before either check is meaningful.
 */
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

public class CommandMap extends ObjectBase
{
    /**
     * Parsed from the required index attribute; any integer value is accepted.
     */
    private int index;
    private String className = null;
    /**
     * Set to "1" when the transid attribute is absent. A null next or previous id means there is
     * no neighbour on that side.
     */
    private String transId = null;
    private String nextTransId = null; 
    private String prevTransId = null;
    private boolean resultNext = false;
    /**
     * Stays null until init succeeds; calling getCommand before that ends in CommandInitException,
     * because the resulting exception is wrapped.
     */
    private Class cmdClass = null;
    private PresentManager presentMgr = null;
    /**
     * Rebuilt on each init; when a parameter name repeats, the later value replaces the earlier
     * one.
     */
    private Hashtable specialParams = null; 
    public String getClassName()
    {
        return className;
    }

    protected Command getCommand() throws PortalException
    {
        enter("getCommand()");
        Command cmd = null;
        try
        {
            // Requires an accessible no-argument constructor. A class that has execute but does
            // not implement Command passes init and fails here with ClassCastException, which is
            // wrapped like the other failures.
            cmd = (Command)cmdClass.newInstance();
        }
        catch (Exception e)
        {
            e.printStackTrace(System.out);
            throw new CommandInitException(e.getLocalizedMessage());
        }
        // Skipped when an exception is thrown, so enter is then left without its matching leave.
        leave("getCommand()");
        return cmd;
    }

    /**
     * Returns the index.
     * @return int
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * Returns the presentMgr.
     * @return PresentManager
     */
    public PresentManager getPresentManager()
    {
        return presentMgr;
    }

    /**
     * Returns the specialParams.
     * @return Hashtable
     */
    public Hashtable getSpecialParams()
    {
        return specialParams;
    }

    public String getTransId()
    {
        return transId;
    }

    protected void init(Node aNode) throws InvalidConfigException
    {
        /*
         * <command index="0" class="com.ibm.ebiz.customer.GetCustomerInfoCMD">
         * <PresentManager>
         * <PresentWeb position="W" url="..." />
         * <PresentAction position="A" url="action" />
         * <PresentJSP position="J" url="..." />
         * <PresentRef position="X" url="..." />
         * </PresentManager>
         * 
         * <specialparams> <param name="a" value="b"/> ... </specialparams>
         * 
         * </command>
         */
        NamedNodeMap attribs = aNode.getAttributes();
        Node indexAttrib = attribs.getNamedItem("index");
        Node nameAttrib = attribs.getNamedItem("class");
        Node transAttrib = attribs.getNamedItem("transid");
        Node resultAttrib = attribs.getNamedItem("resultnext");

        if (indexAttrib == null) { throw new InvalidConfigException("command/@index"); }
        String indexText = indexAttrib.getNodeValue();
        try
        {
            // A non-numeric index rejects the configuration and quotes the offending text.
            index = Integer.parseInt(indexText);
        }
        catch (NumberFormatException e)
        {
            throw new InvalidConfigException("command/[@index=" + indexText + "]");
        }

        // Extract transId
        if (transAttrib != null)
        {
            transId = transAttrib.getNodeValue();
        }
        else
        {
            transId = "1";
        }

        if (nameAttrib == null) { throw new InvalidConfigException("command/class"); }
        className = nameAttrib.getNodeValue();
        if (className == null) { throw new InvalidConfigException("command/[class=" + className + "]"); }

        // Load the class
        try
        {
            cmdClass = Class.forName(className);

            //      Make sure it has the proper method signature
            cmdClass.getMethod("execute", new Class[]
            {
                RequestContext.class, CommandMap.class
            });
        }
        catch (NoSuchMethodException e)
        {
            throw new InvalidConfigException("command/[@class=" + className + "]");
        }
        catch (ClassNotFoundException e)
        {
            throw new InvalidConfigException("command/[@class=" + className + "]");
        }

        // extract resultNext
        if (resultAttrib != null)
        {
            String resultText = resultAttrib.getNodeValue();
            // Only "true" or "false", in any case, are accepted; when the attribute is absent the
            // field keeps its current value, false after construction.
            if (resultText.equalsIgnoreCase("true"))
            {
                resultNext = true;
            }
            else if (resultText.equalsIgnoreCase("false"))
            {
                resultNext = false;
            }
            else { throw new InvalidConfigException("command/[@resultnext=" + resultText + "]"); }
        }

        // Extract the presentManager
        Node presentMgrNode = XMLUtil.selectSingleNode2(aNode, "PresentManager");
        // Without a PresentManager child, getPresentManager returns null.
        if (presentMgrNode != null)
        {
            PresentManager manager = new PresentManager();
            manager.init(presentMgrNode);
            presentMgr = manager;
        }

        // Load the specialparams
        Vector specialNodes = XMLUtil.selectNodes2(aNode, "specialparams/param");
        specialParams = new Hashtable();
        Node paramNode;
        Node nameNode;
        Node valueNode;
        int size = specialNodes.size();
        for (int i = 0; i < size; i++)
        {
            paramNode = (Node)specialNodes.elementAt(i);

            // extract name and value
            attribs = paramNode.getAttributes();
            nameNode = attribs.getNamedItem("name");
            valueNode = attribs.getNamedItem("value");
            // A param missing either attribute aborts init after the class and PresentManager have
            // already been set on this object.
            if (nameNode == null) { throw new InvalidConfigException("actions/action/commands/command/specialparams/@name"); }
            if (valueNode == null) { throw new InvalidConfigException("actions/action/commands/command/specialparams/@value"); }

            // put into the specialParms
            specialParams.put(nameNode.getNodeValue(), valueNode.getNodeValue());
        }
    }

    /**
     * Returns the resultNext.
     * 
     * @return boolean
     */
    public boolean isResultnext()
    {
        return resultNext;
    }

    public boolean isTransBegin()
    {
        enter("isTransBegin()");
        boolean result = false;
        // True when there is no previous command or it has another id. With ids "1","1","2", the
        // first and third commands begin a transaction.
        if (transId != null)
        {
            if (prevTransId == null)
            {
                result = true;
            }
            else
            {
                result = !transId.equals(prevTransId);
            }
        }
        leave("isTransBegin()");
        return result;
    }

    public boolean isTransEnd()
    {
        enter("isTransEnd()");
        boolean result = false;
        // With ids "1","1","2", the second command (next id differs) and the third (no next) end a
        // transaction, but the first does not.
        if (transId != null)
        {
            if (nextTransId == null)
            {
                result = true;
            }
            else
            {
                result = !transId.equals(nextTransId);
            }
        }
        leave("isTransEnd()");
        return result;
    }

    protected void setNextTransId(String newNextTransId)
    {
        nextTransId = newNextTransId;
    }

    protected void setPrevTransId(String newPrevTransId)
    {
        prevTransId = newPrevTransId;
    }
}
