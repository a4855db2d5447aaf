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

public class LangManager extends ObjectBase {
	protected String defaultLang = null;
	protected Hashtable langMap = new Hashtable();
    protected PropertyResourceBundle resourcebundle=null;

    /**
     * Re-reads a string whose chars each hold one ISO-8859-1 byte as GB2312 text; returns null if
     * decoding fails.
     */
    public static String AsciiToUnicode(String source)
  {
    String result=null;
    try{
      byte[] bytes = (source).getBytes("8859_1");
      result = new String(bytes,"GB2312");
    }catch(Exception e){

    }
    return result;
  }

    public String getDefaultLang() {
        return defaultLang;
    }
    /**
     * A null or unknown language falls back to the default language's config.
     */
    public LangConfig getLangConfig(String lang) {
        enter("getLangDir(String)");
        if (lang==null)
            lang = defaultLang;
        LangConfig langCfg = (LangConfig) langMap.get(lang);
        if (langCfg==null) {
            langCfg = (LangConfig) langMap.get(defaultLang);
        }
        leave("getLangDir(String)");
        return langCfg;
    }
  /**
   * defaultLang must have the form language-country, as in "zh-CN"; without a hyphen nextToken
   * throws NoSuchElementException outside the try.
   */
  public String getLangString(String key) throws LangFileException {
    
    String language = "", country = "";

    StringTokenizer st = new StringTokenizer(defaultLang, "-");
    language = st.nextToken();
    country = st.nextToken();

    String result = "";
    try {
      PropertyResourceBundle config = (PropertyResourceBundle)ResourceBundle.getBundle("LangManager", new Locale(language, country));
      result = config.getString(key);
    } catch(Exception e) {
      System.out.println(e);
      throw new LangFileException();
    }
    return result;
  }
	public static String getLangString(String lang,String key)
	{
		String language = "",country = "";
    String result = "";
    try {
      StringTokenizer st = new StringTokenizer(lang, "-");
      language = st.nextToken();
      country = st.nextToken();

      // The result of this first lookup is replaced on the next line; it only throws early when no
      // base "language" bundle exists.
      PropertyResourceBundle config = (PropertyResourceBundle)ResourceBundle.getBundle("language");
      config = (PropertyResourceBundle)ResourceBundle.getBundle("language", new Locale(language, country));
      result = config.getString(key);
	  // Chinese values are re-decoded as GB2312 because property files are read as ISO-8859-1.
	  if(language.equalsIgnoreCase("zh"))
      	result = AsciiToUnicode(result);
	  }
    catch(Exception e)
    {
      System.out.println(e);
    }
    System.out.println(result);
    return result;
	}

	/**
	 * The default attribute is required, every child element must be named lang, and one of them
	 * must carry the default name.
	 */
	public void init(Node _node) throws InvalidConfigException {
        enter("init(Node)");
	    Node defNode = _node.getAttributes().getNamedItem("default");
		if(defNode==null)
		    throw new InvalidConfigException("Languages/@default");

		defaultLang = defNode.getNodeValue();
		NodeList nodes = _node.getChildNodes();
		boolean hasDefLang = false;

		int size = nodes.getLength();
		for (int i = 0; i < size; ++i) {
			LangConfig langConfig;
			Node node = nodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
			} else {
				// Text and comment children are skipped; any other element name rejects the whole
				// section.
				if (node.getNodeName() == null)
				    throw new InvalidConfigException("Languages/lang");
				if (node.getNodeName().equals("lang")) {
				} else {
				    throw new InvalidConfigException("Languages/lang");
				}
				langConfig = new LangConfig();
				langConfig.init(node);
				String langName = langConfig.getName();
				if (langName.equals(defaultLang))
				    hasDefLang = true;
				langMap.put(langConfig.getName(),langConfig);
			}
		}
		if (!hasDefLang)
		    throw new InvalidConfigException("Languages/@default");
        leave("init(Node)");
	}
	/**
	 * Encodes source as GB2312 and returns one char per byte, the reverse of AsciiToUnicode.
	 */
	public static String UnicodeToAscii(String source)
  {
    byte[] bytes = null;
    try{
      bytes = (source).getBytes("GB2312");
    }catch(UnsupportedEncodingException e){
    }
    String tempresult = "";
    try{
      InputStream fis = new ByteArrayInputStream(bytes);
      int value;
      char ch;
      while ((value = fis.read()) != -1) {
        ch = (char)value;
        tempresult = tempresult + String.valueOf(ch);
      }
      fis.close();
    }catch(IOException e){
      System.out.println(e);
    }
    return tempresult;
  }

}
