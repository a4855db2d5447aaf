/*
 * Holds one parameter rule read from a param configuration element and checks request values
 * against it. init reads the name, default, required flag, type and an optional value rule, and
 * must run before getValidValue, which depends on the fields it sets. The rule is either an
 * enumeration like "[a|b|c]" or a range like "{1...10}", recorded as bits in rangeType and as
 * typed bounds in the matching top and bottom fields. getValidValue applies the default, converts
 * the text to Integer, Boolean, Character, String, Float or Double, and throws
 * InvalidParameterException when conversion, the enumeration or a bound fails.
 */
package com.ibm.ebiz.base;

import com.ibm.ebiz.exception.InvalidConfigException;
import com.ibm.ebiz.exception.InvalidParameterException;

import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**********************************************************************
 *
 * Description: Checks a parameter value against its configured rule
 *
 *
 **********************************************************************/


public class ParamChecker extends ObjectBase
{
	public static final String ENUM_PREFIX = "[";
	public static final String ENUM_SUBFIX = "]";
	/**
	 * Used as a StringTokenizer delimiter set, so empty items between separators vanish: "[a||b]"
	 * allows only a and b.
	 */
	public static final String ENUM_SEPSYM = "|";
	public static final String RANGE_PREFIX = "{";
	public static final String RANGE_SUBFIX = "}";
	/**
	 * parseRange splits at the first occurrence, so "{1....5}" gives bottom "1" and top ".5",
	 * which parses as 0.5 for a float rule.
	 */
	public static final String RANGE_SEPSYM = "...";
	/**
	 * Bit flags combined in rangeType; an enumeration sets only PARAM_RANGE_ENUM, while a range
	 * sets either bound bit or both.
	 */
	public static final int    PARAM_RANGE_ENUM = 1;
	public static final int    PARAM_RANGE_TOP = 2;
	public static final int    PARAM_RANGE_BOTTOM = 4;
	public static final int    PARAM_TYPE_INT = 1;
	public static final int    PARAM_TYPE_BOOLEAN = 2;
	public static final int    PARAM_TYPE_CHAR = 3;
	public static final int    PARAM_TYPE_STRING = 4;
	public static final int    PARAM_TYPE_FLOAT = 5;
	public static final int    PARAM_TYPE_DOUBLE = 6;

	protected String paramName = null;
	protected boolean isRequired = false;
	protected String defaultValue = null;
	/**
	 * Holds each allowed value as both key and value; only the key is looked up.
	 */
	protected Hashtable enumValues = new Hashtable();
	/**
	 * Only the pair matching valueType is filled by parseRange; the rest stay zero and are not
	 * compared.
	 */
	protected int bottomInt = 0;
	protected int topInt = 0;
	protected float bottomFloat = 0;
	protected float topFloat = 0;
	protected double bottomDouble = 0;
	protected double topDouble = 0;
	protected char topChar = 0;
	protected char bottomChar = 0;
	/**
	 * Starts as string, so a param without a type attribute accepts any text, and a range rule on
	 * it is rejected because string has no bounds.
	 */
	protected int valueType = PARAM_TYPE_STRING;
	protected int rangeType = 0;

	/**
	 * Returns the parameter name.
	 *
	 * @return String
	 */
	public String getParamName()
	{
		return(paramName);
	}

	/**
	 *Returns the valid parameter value.
	 *The function will return the object with correct data type, like Integer,
	 *Character and so on. So the return type should be tested by 'instanceof'.
	 *
	 * @param value <code>String</code> The parameter value
	 * @return Object The valid object
	 * @exception InvalidParameterException The parameter value is not valid for this
	 *                                      parameter rule
	 */
	public Object getValidValue(String value) throws InvalidParameterException
	{
		enter("getValidValue(String)");
		// A missing value on an optional parameter falls back to the default, which may itself be
		// null and then gives a null result.
		if(value == null)
		{
			if(isRequired)
				throw new InvalidParameterException(paramName + '=' + value);
			else
				value = defaultValue;
		}

		if(value != null)
		{
			Object o = null;
			
			try
			{
			    switch(valueType){
					case PARAM_TYPE_INT:
						o = Integer.valueOf(value);
						break;
					case PARAM_TYPE_BOOLEAN:
						// Boolean.valueOf never fails: any text other than "true" in any case
						// yields false.
						o = Boolean.valueOf(value);
						break;
					case PARAM_TYPE_CHAR:
						if(value.length() != 1)
							throw new InvalidParameterException(paramName + '=' + value);
						o = new Character(value.charAt(0));
						break;
					case PARAM_TYPE_STRING:
						o = value;
						break;
					case PARAM_TYPE_FLOAT:
						o = Float.valueOf(value);
						break;
					case PARAM_TYPE_DOUBLE:
						o = Double.valueOf(value);
						break;
					default:
						o = value;
				}
			}
			catch(NumberFormatException e)
			{
				// Only the numeric conversions can throw NumberFormatException; the message
				// carries the name and raw text, e.g. "count=abc".
				throw new InvalidParameterException(paramName + '=' + value);
			}
			if(hasEnums())
			{
				// The lookup uses the raw text, not the converted object: with int rule "[1|2]",
				// "01" converts to 1 but is rejected.
				if(enumValues.get(value) == null)
					throw new InvalidParameterException(paramName + '=' + value);
			}
			else
			{
				boolean result = true;
				// Bounds are inclusive: with int rule "{1...10}", "10" passes and "11" fails here;
				// types without bounds, like bool, fall through both switches.
				if(hasTop())
				{
					switch(valueType)
					{
						case PARAM_TYPE_INT:
							if(topInt < ((Integer)o).intValue())
								result = false;
							break;
						case PARAM_TYPE_CHAR:
							if(topChar < ((Character)o).charValue())
								result = false;
							break;
						case PARAM_TYPE_FLOAT:
							if(topFloat < ((Float)o).floatValue())
								result = false;
							break;
						case PARAM_TYPE_DOUBLE:
							if(topDouble < ((Double)o).doubleValue())
								result = false;
							break;
					}
					if(!result)
						throw new InvalidParameterException(paramName + '=' + value);
				}
				// result carries over from the top check, which only lets control reach here when
				// it was true.
				if(hasBottom())
				{
					switch(valueType)
					{
						case PARAM_TYPE_INT:
							if(bottomInt > ((Integer)o).intValue())
								result = false;
							break;
						case PARAM_TYPE_CHAR:
							if(bottomChar > ((Character)o).charValue())
								result = false;
							break;
						case PARAM_TYPE_FLOAT:
							if(bottomFloat > ((Float)o).floatValue())
								result = false;
							break;
						case PARAM_TYPE_DOUBLE:
							if(bottomDouble > ((Double)o).doubleValue())
								result = false;
							break;
					}
					if(!result)
						throw new InvalidParameterException(paramName + '=' + value);
				}
			}
			leave("getValidValue(String)");
			return o;
		}

		leave("getValidValue(String)");
		return null;
	}

	/**
	 * Does range have a bottom value?
	 *
	 * @return boolean
	 */
	public boolean hasBottom()
	{
		return (rangeType & PARAM_RANGE_BOTTOM) != 0;
	}

	/**
	 * Does the range have enums?
	 *
	 * @return boolean
	 */
	public boolean hasEnums()
	{
		return (rangeType & PARAM_RANGE_ENUM) != 0;
	}

	/**
	 * Does range have a top value?
	 *
	 * @return boolean
	 */
	public boolean hasTop()
	{
		return (rangeType & PARAM_RANGE_TOP) != 0;
	}

	/**
	 * Initialize the parameter rule
	 *
	 * @param cfgNode the parameters/param node
	 * @exception InvalidConfigException  the configuration is not valid
	 */
	public void init(Node cfgNode) throws InvalidConfigException
	{
		enter("init(Node)");
		NamedNodeMap attribs = cfgNode.getAttributes();
		Node nameNode = attribs.getNamedItem("name");
		Node defVNode = attribs.getNamedItem("default");
		Node reqNode = attribs.getNamedItem("required");
		Node typeNode = attribs.getNamedItem("type");
		Node valueNode = attribs.getNamedItem("value");

		String reqText;
		String typeText;
		String rangeText;

		/*
		 * Analyze the attributes
		 */
		//name MUST be specified
		if(nameNode == null)
			throw new InvalidConfigException("action/parameters/param/@name");
		else
			paramName = nameNode.getNodeValue();

		//if default is specified, set the value to 'defaultValue'
		if(defVNode != null)
			defaultValue = defVNode.getNodeValue();

		/*
		 * if the parameter is required, set the isRequired to true
		 */
		if(reqNode != null)
		{
			reqText = reqNode.getNodeValue();
			if(reqText.equalsIgnoreCase("true"))
				isRequired = true;
			else if(reqText.equalsIgnoreCase("false"))
				isRequired = false;
			else
				throw new InvalidConfigException(
					"action/parameters/param/[@required=" + reqText + "]");
		}

		/*
		 * if the type of the parameter is specified, set the 'valueType'
		 */
		if(typeNode != null)
		{
			// Type names are matched case-sensitively, unlike required, which accepts "TRUE" or
			// "False".
			typeText = typeNode.getNodeValue();
			if(typeText.equals("int"))
				valueType = PARAM_TYPE_INT;
			else if(typeText.equals("bool"))
				valueType = PARAM_TYPE_BOOLEAN;
			else if(typeText.equals("char"))
				valueType = PARAM_TYPE_CHAR;
			else if(typeText.equals("string"))
				valueType = PARAM_TYPE_STRING;
			else if(typeText.equals("float"))
				valueType = PARAM_TYPE_FLOAT;
			else if(typeText.equals("double"))
				valueType = PARAM_TYPE_DOUBLE;
			else
				throw new InvalidConfigException(
					"action/parameters/param/[@type=" + typeText + "]");
		}

		/*
		 * if rules are specified, parse the rules
		 */
		if(valueNode != null)
		{
			// The type is set above before this point, because parseRange reads valueType to
			// decide how to parse the bounds.
			rangeText = valueNode.getNodeValue();
			if(!parseRange(rangeText))
				throw new InvalidConfigException(
					"action/parameters/param/[@value=" + rangeText +
					"]");
		}
		leave("init(Node)");
	}

	/**
	 *Parse the rule specified in rangeText
	 *
	 * @param rangeText <code>String</code> The specified range text
	 * @return boolean
	 */
	protected boolean parseRange(String rangeText)
	{
		enter("parseRange(String)");
		int len = rangeText.length();
		//if is form of enum
		if(rangeText.startsWith(ENUM_PREFIX) && rangeText.endsWith(ENUM_SUBFIX))
		{
			// Assignment rather than |= because an enumeration carries no bounds.
			rangeType = PARAM_RANGE_ENUM;
			String newText =
					rangeText.substring(ENUM_PREFIX.length(), len -
					ENUM_SUBFIX.length());
			StringTokenizer tokens = new StringTokenizer(newText, ENUM_SEPSYM);
			while(tokens.hasMoreTokens())
			{
				String token = tokens.nextToken();
				enumValues.put(token, token);
			}

			leave("parseRange(String)");
			return true;
		}
		else if(rangeText.startsWith(RANGE_PREFIX) &&
				rangeText.endsWith(RANGE_SUBFIX))
		{
			String newText =
					rangeText.substring(RANGE_PREFIX.length(), len -
					RANGE_SUBFIX.length());
			int sepIndex = newText.indexOf(RANGE_SEPSYM);
			// A brace form without "..." is malformed, so init reports the whole value text as
			// invalid.
			if(sepIndex == -1)
			{
				leave("parseRange(String)");
				return false;
			}

			String bottomText = newText.substring(0, sepIndex);
			String topText =
					newText.substring(sepIndex + RANGE_SEPSYM.length());

			// An empty side leaves that bound unset: "{5...}" sets only the bottom, "{...10}" only
			// the top, "{...}" neither.
			if(bottomText.length() != 0)
				rangeType |= PARAM_RANGE_BOTTOM;
			if(topText.length() != 0)
				rangeType |= PARAM_RANGE_TOP;

			try
			{
				switch(valueType)
				{
					case PARAM_TYPE_INT:
						if(hasBottom())
							bottomInt = Integer.parseInt(bottomText);
						if(hasTop())
							topInt = Integer.parseInt(topText);
						break;
					case PARAM_TYPE_CHAR:
						// Each side must be at most one character; an empty side has length zero
						// and is allowed.
						if(bottomText.length() > 1 || topText.length() > 1)
						{
							leave("parseRange(String)");
							return false;
						}
						if(hasBottom())
							bottomChar = bottomText.charAt(0);
						if(hasTop())
							topChar = topText.charAt(0);
						break;
					case PARAM_TYPE_FLOAT:
						if(hasBottom())
							bottomFloat = Float.parseFloat(bottomText);
						if(hasTop())
							topFloat = Float.parseFloat(topText);
						break;
					case PARAM_TYPE_DOUBLE:
						if(hasBottom())
							bottomDouble = Double.parseDouble(bottomText);
						if(hasTop())
							topDouble = Double.parseDouble(topText);
						break;
					// String and bool rules cannot carry a range, so the rule is refused.
					default:
						leave("parseRange(String)");
						return false;
				}
			}
			catch(NumberFormatException e)
			{
				leave("parseRange(String)");
				return false;
			}

			leave("parseRange(String)");
			return true;
		}
		// Text in neither bracket form is not a valid rule.
		leave("parseRange(String)");
		return false;
	}
}
