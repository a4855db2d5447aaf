/*
 * Holds one request message: three header strings, a body kept both as XML text and as a nested
 * table built by GenericConverter, and an optional sequence byte array. createFromXML fills it
 * either from a document with Head and Body children or from a head-less root that is itself the
 * body. toXML writes it back as a MsgRequest document. getParameter and getParameterValues read
 * the body table and follow dot-separated paths. The text form is transient, so after
 * deserialization toXML rebuilds it from the table.
 */
package com.quavevel.integration.data;

import com.quavevel.integration.convert.GenericConverter;
import com.ibm.ebiz.util.XMLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Node;

/**
 * 
 * 这个类可以通过XML或者Hashtable来创建
 * <p>组合|聚合:无
 *
 */
public class MsgRequest implements Serializable
{
    private String requestID;
    private String command;
    private String requestModule;
    /**
     * Transient: this is null after deserialization, and toXML then regenerates it from
     * tblDataBody.
     */
    private transient String dataBody;
    /**
     * Holds values of type String, String[], Hashtable or Hashtable[] as node2Hashtable builds
     * them. The parameter lookups read only this form.
     */
    private Hashtable tblDataBody;
    private byte[] mqSequenceID;
    
    public MsgRequest()
    {
        // Starting with an empty table lets getParameter and getParameterNames work before any
        // body is set.
        tblDataBody = new Hashtable();
        this.mqSequenceID = null;
    }

    /**
     * @return the command
     */
    public String getCommand()
    {
        return command;
    }

    /**
     * @return the dataBody
     */
    public String getDataBody()
    {
        return dataBody;
    }

    /**
     * @return the requestID
     */
    public String getRequestID()
    {
        return requestID;
    }

    /**
     * @return the requestModule
     */
    public String getRequestModule()
    {
        return requestModule;
    }

    /**
     * @param value the command to set
     */
    public void setCommand(String value)
    {
        command = value;
    }

    /**
     * @param value the dataBody to set
     */
    public void setDataBody(String value)
    {
        // Only the text changes; tblDataBody keeps its previous content, so parameter lookups
        // still see the old table.
        dataBody = value;
    }

    /**
     * @param value the requestID to set
     */
    public void setRequestID(String value)
    {
        requestID = value;
    }

    /**
     * @param value the requestModule to set
     */
    public void setRequestModule(String value)
    {
        requestModule = value;
    }
    
    public void setDataBody(Hashtable aHash)
    {
        tblDataBody = aHash;
        // Both forms are set together, and the text always gets a Body root.
        dataBody = GenericConverter.hashtable2XML(tblDataBody, "Body");
    }
    
    public void setDataBody(Node aNode)
    {
        // dom2Hashtable keys the node by its own name: its parameters are unwrapped from there.
        Object data = GenericConverter.dom2Hashtable(aNode).get(aNode.getNodeName());
        // An element without attributes or element children maps to a String, and a non-element
        // maps to nothing; both give an empty table.
        tblDataBody = data instanceof Hashtable ? (Hashtable)data : new Hashtable();
        dataBody = GenericConverter.hashtable2XML(tblDataBody, "Body");
    }
    
    public Hashtable getDataBodyInHashtable()
    {
        // The stored table is returned as is. Only when it is null is the text parsed and cached,
        // and that parsed table stays keyed by the text's root name, for example {Body={...}}.
        // With no text, a new empty table is returned but not kept.
        Hashtable aHash = tblDataBody;
        if(aHash == null)
        {
            if(dataBody != null)
            {
                aHash = GenericConverter.xml2Hashtable(dataBody);
                tblDataBody = aHash;
            }
            else
            {
                aHash = new Hashtable();
            }
        }
        return aHash;
    }
    
    /**
     * 将消息串以XML格式输出
     *
     * @return String
     */
    public String toXML()
    {
        StringBuffer aBuffer = new StringBuffer(2048);

        // Header values go through escapeXml, so a null field is written as the text "null". The
        // body text is appended as is because it is already markup.
        aBuffer.append("<?xml version=\"1.0\" ?>");
        aBuffer.append("<MsgRequest>");
        aBuffer.append("<Head><RequestID>");
        aBuffer.append(GenericConverter.escapeXml(requestID));
        aBuffer.append("</RequestID><Command>");
        aBuffer.append(GenericConverter.escapeXml(command));
        aBuffer.append("</Command><RequestModule>");
        aBuffer.append(GenericConverter.escapeXml(requestModule));
        aBuffer.append("</RequestModule></Head>");
        if(dataBody != null)
        {    
            aBuffer.append(dataBody);
        }    
        else if (tblDataBody != null)
        {
            // setDataBody(Hashtable) also stores the rebuilt text, so later calls take the first
            // branch.
            setDataBody(tblDataBody);
            aBuffer.append(dataBody);
        }
        else
        {
            aBuffer.append("<Body/>");
        }
        aBuffer.append("</MsgRequest>");

        return aBuffer.toString();
        
    }
    
    /**
     * 通过XML方式创建消息
     *
     * @param sXML
     * @return
     */
    public static MsgRequest createFromXML(String sXML)
    {
        Node root = XMLUtil.string2Dom(sXML).getDocumentElement();
        
        return createFromXML(root);
    }  
    
    public static void main(String args[]) throws Exception
    {
        // Reads a fixed local file, parses it and prints the rebuilt message.
        MsgRequest request = new MsgRequest();
        String sOutput = request.loadXML("d:\\data.xml");
        request = MsgRequest.createFromXML(sOutput);
        
        System.out.println(request.toXML());

    }   
    
    public String loadXML(String fileName) throws Exception
    {
        File file;
        file = new File(fileName);
        
        FileInputStream input;
        input = new FileInputStream(file);
        
        // Bytes accumulate in a growing array, and each chunk reallocates it to the running total
        // and copies the old bytes in. For example, reads of 1024, 1024 and 452 bytes give arrays
        // of 1024, 2048 and 2500.
        byte buf[] = new byte[1024];
        StringBuffer buffer = new StringBuffer(1024);
        int nLen = 0;
        int nTotalLen = 0;
        byte bufTotal[] = new byte[0];
        try
        {
            while((nLen = input.read(buf, 0, 1024)) != -1)
            {
                if(bufTotal == null)
                {
                    bufTotal = new byte[nLen];
                }
                else
                {
                    byte bufTemp[] = new byte[nTotalLen + nLen];
                    System.arraycopy(bufTotal, 0, bufTemp, 0, nTotalLen);
                    bufTotal = bufTemp;
                }
                System.arraycopy(buf, 0, bufTotal, nTotalLen, nLen);
                nTotalLen += nLen; 
            }
        }
        finally
        {
            // Closing in finally releases the stream even when a read throws.
            input.close();
        }
        
        // Decoded as UTF-8 whatever the XML declaration says, then printed with a separator line
        // before being returned.
        String sOutput = new String(bufTotal,"utf8"); 
        
        System.out.println(sOutput);
        System.out.println("====================================");
        return sOutput;
    
    }
    
    
    public static MsgRequest createFromXML(Node root)
    {
        MsgRequest req = new MsgRequest();
        // A root with a Head child supplies the header fields and a Body; otherwise the root
        // itself is taken as the body.
        Node head = XMLUtil.selectSingleNode2(root,"Head");
        Node body = null;
        
        if(head != null)
        {
            req.setCommand(XMLUtil.selectSingleValue2(head,"Command"));
            req.setRequestID(XMLUtil.selectSingleValue2(head,"RequestID"));
            req.setRequestModule(XMLUtil.selectSingleValue2(head,"RequestModule"));
            
            body = XMLUtil.selectSingleNode2(root,"Body");
            // dom2Hashtable keys the root by its own name, so "Body" is unwrapped here. A Body
            // without parameters gives a String there, and a missing Body nothing; both give an
            // empty table here.
            Object data = body == null ? null : GenericConverter.dom2Hashtable(body).get("Body");
            req.tblDataBody = data instanceof Hashtable ? (Hashtable)data : new Hashtable();
            // The text is regenerated from the table rather than copied from the input, so its
            // layout follows hashtable2XML.
            req.setDataBody(GenericConverter.hashtable2XML(req.tblDataBody, "Body"));
        }
        else
        {
            // Without a Head, the root tag becomes the command and the ID and module get fixed
            // defaults.
            req.setCommand(root.getNodeName());
            req.setRequestID("00000000");
            req.setRequestModule("CRM");
            
            body = root;
            
            // A root holding only text maps to a String, and this cast then throws
            // ClassCastException. The text keeps the root's name instead of Body.
            req.tblDataBody = (Hashtable)GenericConverter.dom2Hashtable(body).get(root.getNodeName());
            req.setDataBody(GenericConverter.hashtable2XML(req.tblDataBody, root.getNodeName()));
        }

        return req;
    }  
    
    public byte[] getMqSequenceID()
    {
        return mqSequenceID;
    }    
    public void setMqSequenceID(byte arrID[])
    {
        mqSequenceID = arrID;
    }    
    
    public Object getParameter(String paramName)
    {
        // An exact key match is tried first, so a key containing dots, or a plain top-level key,
        // returns its stored value of any type.
        Object value = tblDataBody.get(paramName);
        if(value == null)
        {
            // The dotted walk stops at a String even if tokens remain, takes the first entry of a
            // String[], and follows the first table of a Hashtable[]. For example, with
            // order=[{id=1},{id=2}], "order.id" gives "1".
            StringTokenizer token = new StringTokenizer(paramName, ".");
            Hashtable aHash = tblDataBody;
            while(token.hasMoreTokens())
            {
                value = aHash.get(token.nextToken());
                if(value == null)
                {
                    return null;
                }
                else if(value instanceof String)
                {
                    return value;
                }
                else if(value instanceof String[])
                {
                    String[] arr = (String[])value;
                    if(arr.length > 0)
                    {
                        return arr[0];
                    }
                    return null;
                }
                else if(value instanceof Hashtable)
                {
                    aHash = (Hashtable)value;
                    continue;
                }
                else if(value instanceof Hashtable[])
                {
                    Hashtable[] arr = (Hashtable[])value;
                    if(arr.length > 0)
                    {
                        aHash = arr[0];
                        value = arr[0];
                    }
                    else
                    {
                        return null;
                    }    
                }
            }    
            // Reached when the last token names a table, which is returned (for an array, its
            // first table), or when the name has no tokens, as with "", which gives null.
            return value;
        }
        else
        {
            return value;
        }    
    }    
    
    public Enumeration getParameterNames()
    {
        // Only top-level keys are listed.
        return tblDataBody.keys();
    }    
    
    
    public Object[] getParameterValues(String paramName)
    {
        // Same lookup order as getParameter, but a single String or table is wrapped in a
        // one-element array, and stored arrays are returned directly.
        Object value = tblDataBody.get(paramName);
        if(value == null)
        {
            StringTokenizer token = new StringTokenizer(paramName, ".");
            Hashtable aHash = tblDataBody;
            while(token.hasMoreTokens())
            {
                // Only the first table of a mid-path Hashtable[] is searched, so with
                // order=[{id=1},{id=2}], "order.id" gives ["1"]. An array named by the last token
                // is returned whole.
                value = aHash.get(token.nextToken());
                if(value == null)
                {
                    return null;
                }
                else if(value instanceof String)
                {
                    String[] arr = new String[1];
                    arr[0] = (String)value;
                    return arr;
                }
                else if(value instanceof String[])
                {
                    return (String[])value;
                }
                else if(value instanceof Hashtable)
                {
                    if(token.hasMoreTokens())
                    {
                        aHash = (Hashtable)value;
                        continue;
                    }
                    else
                    {
                        Hashtable[] arr = new Hashtable[1];
                        arr[0] = (Hashtable)value;
                        return arr;
                    }
                }
                else if(value instanceof Hashtable[])
                {
                    Hashtable[] arr = (Hashtable[])value;
                    if(arr.length > 0)
                    {
                        if(token.hasMoreTokens())
                        {
                            aHash = arr[0];
                        }
                        else
                        {
                            return arr;
                        }
                    }
                    else
                    {
                        return null;
                    }    
                }
            }    
            // Reached only when the name has no tokens, such as "" or "...".
            return null;
        }
        else if(value instanceof String)
        {
            String[] arr = new String[1];
            arr[0] = (String)value;
            return arr;
        }
        else if(value instanceof String[])
        {
            return (String[])value;
        }
        else if(value instanceof Hashtable)  
        {
            Hashtable[] arr = new Hashtable[1];
            arr[0] = (Hashtable)value;
            return arr;            
        }
        else if(value instanceof Hashtable[])
        {  
            return (Hashtable[])value;
        }
        else
        {
            return null;
        }
    }    
}
