/*
 * Holds numeric type-code constants and a lookup table from the five HTML-special characters to
 * their entity strings, which charToHtmlString uses to escape one character at a time for page
 * output.
 */
package com.ibm.ebiz.util;

import java.util.Hashtable;

/**
 * JSP helper utilities.
 */
public class JspHandler {

	/**
	 * Javabean数据类型常量
	 */
	public static final int STRING = 0;
	public static final int SHORT = 1;
	public static final int INT = 2;
	/**
	 * INT and INTEGER share code 2, so either name selects the same type.
	 */
	public static final int INTEGER = 2;
	public static final int LONG = 3;
	public static final int FLOAT = 4;
	public static final int DOUBLE = 5;
	public static final int CHAR = 6;
	public static final int BOOLEAN = 7;
	public static final int CALENDAR = 8;
	
	public static Hashtable htmlChars = new Hashtable();
	static {
		htmlChars.put(">", "&gt;");
		htmlChars.put("<", "&lt;");
		htmlChars.put("&", "&amp;");
		htmlChars.put("'", "&apos;");
		htmlChars.put("\"", "&quot;");
	}

	/**
	 * Characters not found in htmlChars come back unchanged as a one-character string.
	 */
	public static String charToHtmlString(char ch) {
		String temp = new String(new char[] { ch });
		if (htmlChars.containsKey(temp))
			temp = (String) htmlChars.get(temp);
		return temp;
	}
}
