package com.ibm.ebiz.base;

import com.ibm.ebiz.exception.InvalidConfigException;
import com.ibm.ebiz.exception.InvalidParameterException;

import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ParamChecker extends ObjectBase
{
  public static final String ENUM_PREFIX = "[";
  public static final String ENUM_SUBFIX = "]";
  public static final String ENUM_SEPSYM = "|";
  public static final String RANGE_PREFIX = "{";
  public static final String RANGE_SUBFIX = "}";
  public static final String RANGE_SEPSYM = "...";
  public static final int PARAM_RANGE_ENUM = 1;
  public static final int PARAM_RANGE_TOP = 2;
  public static final int PARAM_RANGE_BOTTOM = 4;
  public static final int PARAM_TYPE_INT = 1;
  public static final int PARAM_TYPE_BOOLEAN = 2;
  public static final int PARAM_TYPE_CHAR = 3;
  public static final int PARAM_TYPE_STRING = 4;
  public static final int PARAM_TYPE_FLOAT = 5;
  public static final int PARAM_TYPE_DOUBLE = 6;
  protected String paramName = null;
  protected boolean isRequired = false;
  protected String defaultValue = null;

  protected Hashtable enumValues = null;

  protected int bottomInt = 0;
  protected int topInt = 0;
  protected float bottomFloat = 0.0F;
  protected float topFloat = 0.0F;
  protected double bottomDouble = 0.0D;
  protected double topDouble = 0.0D;
  protected char topChar = '\0';
  protected char bottomChar = '\0';
  protected int valueType = 4;
  protected int rangeType = 0;

  public String getParamName()
  {
    return this.paramName;
  }
  public Object getValidValue(String value) throws InvalidParameterException {
    enter("getValidValue(String)");
    if (value == null) {
      if (this.isRequired) {
        throw new InvalidParameterException(this.paramName + '=' + value);
      }
      value = this.defaultValue;
    }
    if (value != null) {
      Object o = null;
      try {
        switch (this.valueType)
        {
        case 1:
          o = Integer.valueOf(value);
          break;
        case 2:
          o = Boolean.valueOf(value);
          o = value;
          break;
        case 3:
          if (value.length() != 1) {
            throw new InvalidParameterException(this.paramName + '=' + value);
          }
          o = new Character(value.charAt(0));
          break;
        case 5:
          o = Float.valueOf(value);
          break;
        case 6:
          o = Double.valueOf(value);
          break;
        default:
          o = value;
        }
      }
      catch (NumberFormatException e) {
        throw new InvalidParameterException(this.paramName + '=' + value);
      }

      if (hasEnums()) {
        if (this.enumValues.get(value) == null)
          throw new InvalidParameterException(this.paramName + '=' + value);
      }
      else
      {
        boolean result = true;
        if (hasTop()) {
          switch (this.valueType) { case 1:
            if (this.topInt < ((Integer)o).intValue()) {
              result = false;
            }
            break;
          case 3:
            if (this.topChar < ((Character)o).charValue())
              result = false;
            break;
          case 5:
            if (this.topFloat < ((Float)o).floatValue())
              result = false;
            break;
          case 6:
            if (this.topDouble < ((Double)o).doubleValue())
              result = false;
            break;
          case 2:
            break;
          case 4: } if (!result) {
            throw new InvalidParameterException(this.paramName + '=' + value);
          }
        }

        if (hasBottom())
        {
          switch (this.valueType) { case 1:
            if (this.bottomInt > ((Integer)o).intValue()) {
              result = false;
            }
            break;
          case 3:
            if (this.bottomChar > ((Character)o).charValue())
              result = false;
            break;
          case 5:
            if (this.bottomFloat > ((Float)o).floatValue())
              result = false;
            break;
          case 6:
            if (this.bottomDouble > ((Double)o).doubleValue())
              result = false;
            break;
          case 2:
            break;
          case 4: } if (!result) {
            throw new InvalidParameterException(this.paramName + '=' + value);
          }
        }
      }
      leave("getValidValue(String)");
      return o;
    }
    leave("getValidValue(String)");
    return null;
  }

  public boolean hasBottom()
  {
    if ((this.rangeType & 0x4) != 0)
    {
      return true;
    }
    return false;
  }
  public boolean hasEnums() {
    if ((this.rangeType & 0x1) != 0)
    {
      return true;
    }
    return false;
  }
  public boolean hasTop() {
    if ((this.rangeType & 0x2) != 0)
    {
      return true;
    }
    return false;
  }

  public void init(Node cfgNode) throws InvalidConfigException
  {
    enter("init(Node)");
    NamedNodeMap attribs = cfgNode.getAttributes();
    Node nameNode = attribs.getNamedItem("name");
    Node defVNode = attribs.getNamedItem("default");
    Node reqNode = attribs.getNamedItem("required");
    Node typeNode = attribs.getNamedItem("type");
    Node valueNode = attribs.getNamedItem("value");

    if (nameNode == null) {
      throw new InvalidConfigException("action/parameters/param/@name");
    }

    this.paramName = nameNode.getNodeValue();

    if (defVNode != null) {
      this.defaultValue = defVNode.getNodeValue();
    }

    if (reqNode != null) {
      String reqText = reqNode.getNodeValue();
      if (reqText.equalsIgnoreCase("true"))
        this.isRequired = true;
      else if (reqText.equalsIgnoreCase("false"))
        this.isRequired = false;
      else {
        throw new InvalidConfigException("action/parameters/param/[@required=" + reqText + "]");
      }

    }

    if (typeNode != null) {
      String typeText = typeNode.getNodeValue();
      if (typeText.equals("int"))
        this.valueType = 1;
      else if (typeText.equals("bool"))
        this.valueType = 2;
      else if (typeText.equals("char"))
        this.valueType = 3;
      else if (typeText.equals("string"))
        this.valueType = 4;
      else if (typeText.equals("float"))
        this.valueType = 5;
      else if (typeText.equals("double"))
        this.valueType = 6;
      else {
        throw new InvalidConfigException("action/parameters/param/[@type=" + typeText + "]");
      }

    }

    if (valueNode != null) {
      String rangeText = valueNode.getNodeValue();
      if (!parseRange(rangeText)) {
        throw new InvalidConfigException("action/parameters/param/[@value=" + rangeText + "]");
      }
    }

    leave("init(Node)");
  }

  protected boolean parseRange(String rangeText)
  {
    enter("parseRange(String)");
    int len = rangeText.length();

    if ((rangeText.startsWith("[")) && (rangeText.endsWith("]")))
    {
      this.rangeType = 1;
      String newText = rangeText.substring("[".length(), len - "]".length());

      if (this.enumValues == null) {
        this.enumValues = new Hashtable();
      }
      StringTokenizer tokens = new StringTokenizer(newText, "|");
      while (tokens.hasMoreTokens()) {
        String token = tokens.nextToken();
        this.enumValues.put(token, token);
      }
      leave("parseRange(String)");
      return true;
    }if ((rangeText.startsWith("{")) && (rangeText.endsWith("}")))
    {
      String newText = rangeText.substring("{".length(), len - "}".length());

      int sepIndex = newText.indexOf("...");
      if (sepIndex == -1) {
        leave("parseRange(String)");
        return false;
      }
      String bottomText = newText.substring(0, sepIndex);
      String topText = newText.substring(sepIndex + "...".length());

      if (bottomText.length() != 0) {
        this.rangeType |= 4;
      }

      if (topText.length() != 0) {
        this.rangeType |= 2;
      }

      try
      {
        switch (this.valueType) {
        case 1:
          if (hasBottom()) {
            this.bottomInt = Integer.parseInt(bottomText);
          }
          if (hasTop())
            this.topInt = Integer.parseInt(topText);
          break;
        case 3:
          if ((bottomText.length() > 1) || (topText.length() > 1)) {
            leave("parseRange(String)");
            return false;
          }

          if (hasBottom()) {
            this.bottomChar = bottomText.charAt(0);
          }
          if (hasTop())
            this.topChar = topText.charAt(0);
          break;
        case 5:
          if (hasBottom()) {
            this.bottomFloat = Float.parseFloat(bottomText);
          }
          if (hasTop())
            this.topFloat = Float.parseFloat(topText);
          break;
        case 6:
          if (hasBottom()) {
            this.bottomDouble = Double.parseDouble(bottomText);
          }
          if (hasTop())
            this.topDouble = Double.parseDouble(topText);
          break;
        case 4:
        default:
          leave("parseRange(String)");
          return false;
        }
      }
      catch (NumberFormatException e) {
        leave("parseRange(String)");
        return false;
      }
      leave("parseRange(String)");
      return true;
    }
    leave("parseRange(String)");
    return false;
  }
}
