/*
 * Converts between XML (text or DOM) and nested Hashtables, and adds helpers for escaping, reading
 * param lists and hex-formatting bytes. xml2Hashtable parses text and hands the root to
 * dom2Hashtable. dom2Hashtable seeds an empty table and lets node2Hashtable walk the elements
 * recursively, storing each under its tag name. Text-only elements become Strings, repeats become
 * String[] or Hashtable[], and elements with attributes or element children become nested tables.
 * hashtable2XML walks such a table back into markup and passes text values through escapeXml. All
 * methods are static and share no state; the class implements the empty IMsgConverter interface.
 */
package com.quavevel.integration.convert;

import com.ibm.ebiz.util.XMLUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 *  XML<--->Hashtable转换类
 * <p>组合|聚合:无
 *
 */
public class GenericConverter implements IMsgConverter
{
    /**
     * 将XML转换为Hashtable
     *
     * @param sXML String
     * @return Hashtable
     */
    public static Hashtable xml2Hashtable(String sXML)
    {
        // Only the document element is converted, so the result holds a single key, the root's tag
        // name; for example, "<Body><a>1</a></Body>" gives {Body={a=1}}.
        Node aNode = XMLUtil.string2Dom(sXML).getDocumentElement();
        return dom2Hashtable(aNode);
    }
    
    /**
     * 将DOM Node转换为Hashtable
     *
     * @param aNode Node
     * @return Hashtable
     */
    public static Hashtable dom2Hashtable(Node aNode)
    {
        // The fresh table is passed as the parent, so the element lands inside it under its own
        // name rather than becoming the table itself.
        Hashtable aHash = new Hashtable();
        int type = aNode.getNodeType();
        
        switch (type)
        {
            case(Node.ELEMENT_NODE):
            {
               node2Hashtable((Element)aNode, aHash);
               break;
            }            
            // A Document is redirected to its root element, and any other node type yields the
            // empty table.
            case(Node.DOCUMENT_NODE):
            {
                return dom2Hashtable(((Document)aNode).getDocumentElement());
            }       
            default:
            {
                break;
            }
        }
        return aHash;
    }
    
    
    /**
     * 将DOM Node转换为Hashtable
     *
     * @param aNode Node
     * @param aParentHash Hashtable
     */
    public static void node2Hashtable(Node aNode, Hashtable aParentHash)
    {
        // Nodes that are not elements are ignored, which is how whitespace text between elements
        // is dropped. The value stored for an element depends on what is already under its name:
        // nothing, a String, a String[], a Hashtable or a Hashtable[].
        int type = aNode.getNodeType();
        
        switch (type)
        {
            case(Node.ELEMENT_NODE):
            {
               //先确定属于何种类型的节点
               Object aValue = aParentHash.get(aNode.getNodeName());
               Hashtable aHash = null;
               
               // An element with children after same-named text elements: each text becomes a
               // table holding it under the element's name (as a text element with attributes is
               // kept), so the new element is added as a further table.
               if((aValue instanceof String || aValue instanceof String[]) && !isOnlyTextSubNode(aNode))
               {
                   // A single String is widened to a one-element array so both cases share the
                   // loop. A null text, from an element whose first child is not a text node,
                   // becomes an empty table. For example, with a=1 stored, a second <a> holding
                   // <b>x</b> yields [{a=1}, new table].
                   String[] vals = aValue instanceof String ? new String[]{(String)aValue} : (String[])aValue;
                   Hashtable[] tbls = new Hashtable[vals.length];
                   for(int i=0; i<vals.length; i++)
                   {
                       tbls[i] = new Hashtable();
                       if(vals[i] != null)
                       {
                           tbls[i].put(aNode.getNodeName(), vals[i]);
                       }
                   }
                   // The converted array is only local here; it reaches the parent when the
                   // Hashtable[] branch below stores its extended copy.
                   aValue = tbls;
               }
               
               if(aValue == null)
               {
                   // On a first occurrence the element writes straight into the parent, and gets
                   // its own table only when attributes or element children need one (the aHash ==
                   // aParentHash checks below).
                   aHash = aParentHash;
               }
               else if(aValue instanceof String)
               {
                   // A second text-only occurrence turns the earlier String and this text into a
                   // two-entry array, so <a>1</a><a>2</a> gives a=[1, 2]. Returning here skips
                   // attribute handling for this repeat.
                   String[] arr = new String[2];
                   arr[0] = (String)aValue;
                   arr[1] = getNodeTextValue(aNode);
                   aParentHash.put(aNode.getNodeName(), arr);
                   return;
               }
               else if(aValue instanceof String[])
               {
                   String[] vals = (String[])aValue;
                   // Each further text repeat copies the array one slot longer, which keeps
                   // document order.
                   String[] arr = new String[vals.length + 1];
                   System.arraycopy(vals, 0, arr, 0 , vals.length);
                   arr[vals.length] = getNodeTextValue(aNode);
                   aParentHash.put(aNode.getNodeName(), arr);
                   return;
               }
               else if(aValue instanceof Hashtable)
               {
                   // On a second structured occurrence, the old table and a fresh one form an
                   // array, and aHash now points at the fresh table.
                   Hashtable[] tbls = new Hashtable[2];
                   tbls[0] = (Hashtable)aValue;
                   aHash = new Hashtable();
                   tbls[1] = aHash;
                   aParentHash.put(aNode.getNodeName(), tbls);
               }
               else if(aValue instanceof Hashtable[])
               {
                   Hashtable[] tbls = (Hashtable[])aValue;
                   Hashtable[]tbls2 = new Hashtable[tbls.length + 1];
                   System.arraycopy(tbls, 0, tbls2, 0, tbls.length);
                   aHash = new Hashtable();
                   tbls2[tbls.length] = aHash;
                   aParentHash.put(aNode.getNodeName(), tbls2);
               }
               
               //如果有属性则添加属性
               NamedNodeMap attrs = aNode.getAttributes();
               if(attrs.getLength() > 0)
               {
                   // Attributes need their own table, so <a id="7">x</a> ends up as a={id=7, a=x}.
                   if(aHash == aParentHash)
                   {
                       aHash = new Hashtable();
                       aParentHash.put(aNode.getNodeName(), aHash);
                   } 
                   for(int i=0; i<attrs.getLength(); i++)
                   {
                       Node attr = attrs.item(i);
                       aHash.put(attr.getNodeName(), attr.getNodeValue());
                   }
               }
               
               // An element with no children also counts as text-only and stores "", because
               // getNodeTextValue returns that for it.
               if(isOnlyTextSubNode(aNode))
               {
                   aHash.put(aNode.getNodeName(), getNodeTextValue(aNode));
                   return;
               }
               else
               {
                   NodeList list = aNode.getChildNodes();
                   if(list.getLength() > 0)
                   {
                       // Element content gets its own table, and the children are added to it
                       // recursively in document order.
                       if(aHash == aParentHash)
                       {
                           aHash = new Hashtable();
                           aParentHash.put(aNode.getNodeName(), aHash);
                       }
                       for(int i=0; i<list.getLength(); i++)
                       {
                           node2Hashtable(list.item(i),aHash);
                       }
                   }
                   else
                   {
                       return;
                   }
               }
               break;
            }            
               
            default:
            {
                break;
            }
        }        
    
    }
    
    /**
     * An attribute gives its value. An element gives its first child's value when that child is a
     * text node, "" when it has no children, and otherwise null. Other node types and null also
     * give null. Later text children are not read.
     */
    protected static String getNodeTextValue(Node node)
    {
        String value = null;

        if(node != null)
        {
            switch(node.getNodeType())
            {
                case Node.ATTRIBUTE_NODE:
                    value = node.getNodeValue();
                    break;
                case Node.ELEMENT_NODE:
                    Node child = node.getFirstChild();
                    if(child == null)
                    {
                       value = "";
                    }
                    else
                    {
                        if("#text".equals(child.getNodeName()))
                        {    
                            value = child.getNodeValue();
                        }    
                    }    
                    break;

                default:
                    break;
            }
        }

        return value;
    }    
      /**
       * Returns true when every child is a TEXT_NODE, including when there are no children; CDATA,
       * comments and elements make it false.
       */
      public static boolean isOnlyTextSubNode(Node node)
      {
          boolean bYes = true;
          NodeList list = node.getChildNodes();
          for(int i=0; i<list.getLength(); i++)
          {
            if(list.item(i).getNodeType() != Node.TEXT_NODE)
            {
                bYes = false;
                break;
            }
          }
          return bYes;
      } 
      
      
    /* <p>Title: hashtable2XML</p>
     *
     * <p>Description: </p>
     *
     * @param aHash
     * @param rootName
     */
    public static String hashtable2XML(Hashtable aHash, String rootName)
    {
        // Tags follow the Hashtable's enumeration order, not insertion order. Keys are cast to
        // String and used as tag names without escaping.
        StringBuffer aBuffer = new StringBuffer(2048);
        
        aBuffer.append("<");
        aBuffer.append(rootName);
        aBuffer.append(">");
        
        String aSubXML;
        String aKey;
        Object aValue;
        
        for(Enumeration enumer = aHash.keys(); enumer.hasMoreElements();)
        {
            aKey = (String)enumer.nextElement();
            aValue = aHash.get(aKey);
            
            // Each entry of a Hashtable[] becomes a repeated sibling element named by the key,
            // mirroring how node2Hashtable stored repeats.
            if(aValue instanceof Hashtable)
            {
                aSubXML = hashtable2XML((Hashtable)aValue, aKey);
                aBuffer.append(aSubXML);
            }
            else if(aValue instanceof Hashtable[])
            {
                Hashtable[] arrValue = (Hashtable[])aValue;
                for(int i=0; i<arrValue.length; i++)
                {
                    aSubXML = hashtable2XML(arrValue[i], aKey);
                    aBuffer.append(aSubXML);
                }
            }
            else if(aValue instanceof String[])
            {
                String[] arrValue = (String[])aValue;
                for(int i=0; i<arrValue.length; i++)
                {
                    aBuffer.append("<");
                    aBuffer.append(aKey);
                    aBuffer.append(">");
                    aBuffer.append(escapeXml(arrValue[i]));
                    aBuffer.append("</");
                    aBuffer.append(aKey);
                    aBuffer.append(">");
                }
            }
            else
            {
                // Attributes stored by node2Hashtable come out as child elements; for example,
                // a={id=7, a=x} becomes <a><id>7</id><a>x</a></a>, in some key order.
                aBuffer.append("<");
                aBuffer.append(aKey);
                aBuffer.append(">");
                aBuffer.append(escapeXml(aValue));
                aBuffer.append("</");
                aBuffer.append(aKey);
                aBuffer.append(">");
            }
        }
        
        aBuffer.append("</");
        aBuffer.append(rootName);
        aBuffer.append(">");

        return aBuffer.toString();
    }

    
    //转义XML特殊字符
    public static String escapeXml(Object value)
    {
        // String.valueOf turns null into "null". Only <, >, & and the double quote are replaced;
        // for example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
        String text = String.valueOf(value);
        StringBuffer out = new StringBuffer(text.length());
        for(int i=0; i<text.length(); i++)
        {
            char c = text.charAt(i);
            switch(c)
            {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
    
    public static String dom2XML(Node aNode)
    {
        return XMLUtil.Node2String(aNode);
    }
    
    
    
    public static Hashtable xmlParam2Hashtable(Node cfgNode)
    {
        // Maps the name attribute to the value attribute of each node returned for "param". Nodes
        // lacking either attribute are skipped, and a repeated name keeps the last value.
        Vector nodes = XMLUtil.selectNodes2(cfgNode, "param");
        Hashtable props = new Properties();
        Node node;
        int size = nodes.size();
        for(int i=0; i<size; i++)
        {
            node = (Node)nodes.elementAt(i);
            NamedNodeMap attribs = node.getAttributes();
            Node nameNode = attribs.getNamedItem("name");
            Node valueNode = attribs.getNamedItem("value");
            if ((nameNode == null) || (valueNode == null))
            {
                continue;
            }else{
                props.put(nameNode.getNodeValue(),valueNode.getNodeValue());
            }
        }  
        return props;
    }
    
    /**
     * 功能描述：将字节数组转换为十六进制的字符串表示
     * @param arr byte[]
     * @return String
     */
    public static String byteArray2Hex(byte arr[])
    {
        // Output is "0x" plus two lowercase hex digits per byte. For example, {10, -1} gives "0a"
        // and -1 & 0xFF = 255 → "ff", so the result is "0x0aff"; an empty array gives "0x".
        StringBuffer buf = new StringBuffer(256);
        buf.append("0x");
        for(int i=0; i<arr.length; i++)
        {
            String s = Integer.toHexString(arr[i] & 0xFF);
            if(s.length() == 1)
            {
                buf.append('0');
            }
            buf.append(s);
        }
        return buf.toString();
    }
    
}
