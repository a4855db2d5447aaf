/*
 * Keeps the configured languages and resolves text through Java resource bundles. init reads the
 * default language and one LangConfig per lang child into a table that getLangConfig consults,
 * falling back to the default entry. The string lookups build a Locale from a language-country
 * code such as zh-CN. Two static helpers move text between GB2312 and single-byte character form.
 */
package com.ibm.ebiz.base;

import com.ibm.ebiz.exception.InvalidConfigException;
import com.ibm.ebiz.exception.LangFileException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LangManager extends ObjectBase
{
	protected String defaultLang = null;
	protected Hashtable langMap = new Hashtable();
	protected PropertyResourceBundle resourcebundle = null;
    
    /**
     * Treats each char of the text as an ISO-8859-1 byte and decodes those bytes as GB2312;
     * returns null if anything fails, for example when text is null.
     */
    public static String AsciiToUnicode(String text) {
    	String converted = null;
		try
		{
	       byte[] bytes = text.getBytes("8859_1");
	       converted = new String(bytes, "GB2312");
		} catch (Exception e) { 
		}
	    return converted;
	}
    
    public String getDefaultLang()
    {
        return defaultLang;
    }
    
    /**
     * After a successful init the default entry exists, so a null or unknown language resolves to
     * it rather than to null.
     */
    public LangConfig getLangConfig(String _lang)
    {
        enter("getLangDir(String)");
        String lang = _lang;
        if(lang == null)
            lang = defaultLang;
        LangConfig langCfg = (LangConfig)langMap.get(lang);
        if(langCfg == null){
            //unknown language, fall back to the default one
            langCfg = (LangConfig)langMap.get(defaultLang);
        }
        leave("getLangDir(String)");
        return langCfg;
    }
    
    public String getLangString(String key) throws LangFileException 
    {
    	String language = "";
    	String country = "";
    	// defaultLang must hold two hyphen-separated parts: zh-CN gives Locale zh, CN, while a
    	// value with no hyphen makes nextToken throw before the try is reached.
    	StringTokenizer st = new StringTokenizer(defaultLang,"-");
    	language = st.nextToken();
    	country = st.nextToken();
    	String result="";
    	try
    	{
   		    PropertyResourceBundle config = (PropertyResourceBundle) ResourceBundle.getBundle("LangManager",new Locale(language,country));
    	    result = config.getString(key);
    	    return result;
    	}
    	catch(Exception e) {
    		System.out.println(e);
    		throw new LangFileException();
        }
    }
    
    public static String getLangString(String lang, String key) 
    {
    	String language = "";
    	String country = "";
    	String result="";
    	try
    	{
    		StringTokenizer st = new StringTokenizer(lang,"-");
    	    language = st.nextToken();
        	country = st.nextToken();
        	    	
        	// The locale-specific bundle replaces the base bundle; any failure, including a
        	// missing key or a code without a hyphen, is printed and the empty string is returned.
        	PropertyResourceBundle config = (PropertyResourceBundle) ResourceBundle.getBundle("language");
       	    config = (PropertyResourceBundle) ResourceBundle.getBundle("language",new Locale(language,country));
    	    result = config.getString(key);
    	    // Chinese strings are reinterpreted through AsciiToUnicode, whose null result on
    	    // failure is passed on to the caller.
    	    if (language.equalsIgnoreCase("zh"))
    	    {
    	    	result = AsciiToUnicode(result);
    	    }
    	}
    	catch(Exception e) {
    		System.out.println(e);
        }
    	System.out.println(result);
    	return result;
    }
    
    public void init(Node _node)
        throws InvalidConfigException
    {
        enter("init(Node)");
        Node defNode = _node.getAttributes().getNamedItem("default");
        if(defNode == null)
            throw new InvalidConfigException("Languages/@default");
        defaultLang = defNode.getNodeValue();
        NodeList nodes = _node.getChildNodes();
        boolean hasDefLang = false;
        int size = nodes.getLength();
        for(int i = 0; i < size; i++){
            Node node = nodes.item(i);
            if(node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE){
                String nodeName = node.getNodeName();
                // Every element child must be a lang element, while text and comment nodes are
                // skipped; a repeated name replaces the earlier entry.
                if(nodeName == null || !nodeName.equals("lang"))
                    throw new InvalidConfigException("Languages/lang");
                LangConfig langConfig = new LangConfig();
                langConfig.init(node);
                String langName = langConfig.getName();
                if(langName.equals(defaultLang))
                    hasDefLang = true;
                langMap.put(langConfig.getName(), langConfig);
            }
        }

        // Fails when no lang entry has the name given in the default attribute.
        if(!hasDefLang)
            throw new InvalidConfigException("Languages/@default");
        leave("init(Node)");
    }

    /**
     * Encodes the text as GB2312 and turns each resulting byte into a char from 0 to 255, so a
     * two-byte Chinese character becomes two chars.
     */
    public static String UnicodeToAscii(String text)
    {    	
    	byte [] bytes = null;
    	try {
    		bytes = text.getBytes("GB2312");
    	}catch (UnsupportedEncodingException e)
    	{
    	}    
    	
    	 
    	String tempresult="";
    	try {
    		 InputStream fis = new ByteArrayInputStream(bytes);	
    		 int value;
    		 
    		 while ((value = fis.read()) != -1) {
    		 	char ch = (char) value;
    		 	tempresult = tempresult + String.valueOf(ch);
    		 }
    		 fis.close();
    		 return tempresult;
    		}
    		catch (IOException e) {
    		  System.out.println(e);
    		}
    		return tempresult;
    }
    
}
