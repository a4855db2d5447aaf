package com.ibm.ebiz.base;

import com.ibm.ebiz.exception.TraceException;
import com.ibm.ebiz.util.SSEDataConverter;

import java.io.PrintStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds a list of records, each a Hashtable from field name to a String, another BizComponent or a
 * value added through setFieldValue(String, Object), plus a cursor (position) that the field
 * getters and setters act on.
 */
public class BizComponent extends ObjectBase implements Serializable {
	public static String SORT_DESC = "desc";
	public static String SORT_ASC = "asc";
	private Vector values = new Vector();	
	private int position = 0; //the current record position	
	private String name;
	private String info;	
	public BizComponent(String aName)
	{		
		name = aName;
	}	
	public void dump(PrintStream os)
	{
		dump(os, 0);
	}
	public void dump(PrintStream os, int offset)
	{
		// new StringBuffer(offset) only sets capacity, so offsetString is always empty and nested
		// levels are not indented.
		String offsetString = new StringBuffer(offset).toString();		
		os.println(offsetString + "Component:->" + name);
		for (int i = 0; i < values.size();i++)
		{
			Hashtable aHash = (Hashtable) values.elementAt(i);
			Enumeration keys = aHash.keys();
			String key;
			while (keys.hasMoreElements())
			{
				key = (String) keys.nextElement();
				if (aHash.get(key) instanceof BizComponent)
				{
					((BizComponent)aHash.get(key)).dump(os, offset + 12);
				}
				else
				{					
				// A field holding null cannot reach here because Hashtable rejects null values.
				os.println(offsetString + key + ":->" + aHash.get(key) + " : " + aHash.get(key).getClass().getName());				
				}
			}
		}		
	}
	/**
	 * Replaces all records with the rows of rs, storing each non-null column value as a String
	 * from SSEDataConverter with argument 2 and each SQL NULL as "". Closes rs on success; any
	 * exception is printed and leaves the records read so far in place.
	 */
	public void fromResultSet(ResultSet rs)
	{
		position = 0;
		values.removeAllElements();
		values = new Vector();
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			int columncount = rsmd.getColumnCount();						
			Vector colNameVector = new Vector();
			//build the column name array
			for (int i = 1; i <= columncount; i++)
			{
				colNameVector.add(rsmd.getColumnName(i));
			}			
			String colname;
			Object value;String val;
			while (rs.next())
			{
				newRecord();
				for (int i = 0; i < columncount; i++)
				{					
					colname = (String) colNameVector.elementAt(i);								
					// Looks the value up by column name, so if two columns share a name, both
					// fields get the first one's value.
					value = rs.getObject(colname);
					val = "";
					if (value != null)
					{
						val = SSEDataConverter.toString(value,2);
					}	
					setFieldValue(colname,val);																										   
				}
			}	
			rs.close();
		} catch (Exception e)
		{
			System.out.println(e);
			System.out.println("error when bizcomponent getting data from resultset");
		}
	}
	
	/**
	 * Keeps only rows pageSize*(pageNo-1)+1 through pageSize*pageNo, numbered from 1. For example,
	 * pageSize 10 and pageNo 3 keep rows 21 to 30, and pageNo 0 or below keeps rows 1 to
	 * pageSize*pageNo, so nothing at all when pageSize*pageNo is 0 or less.
	 */
	public void fromResultSet(ResultSet rs,int pageSize,int pageNo)
	{
		position = 0;
		values.removeAllElements();
		values = new Vector();
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			int columncount = rsmd.getColumnCount();						
			Vector colNameVector = new Vector();
			int sign = 0;
			//build the column name array
			for (int i = 1; i <= columncount; i++)
			{
				colNameVector.add(rsmd.getColumnName(i));
			}			
			String colname;
			Object value;String val;
			while (rs.next())
			{
				sign+=1;
				if(sign <= pageSize*(pageNo-1))
				{
					continue;
				}
				// Stops reading once past the page, so later rows are never fetched.
				if(sign > pageSize*(pageNo))
				{
					break;
				}
				newRecord();
				for (int i = 0; i < columncount; i++)
				{					
					colname = (String) colNameVector.elementAt(i);								
					value = rs.getObject(colname);
					val = "";
					if (value != null)
					{
						val = SSEDataConverter.toString(value,2);
					}	
					setFieldValue(colname,val);																										   
				}
			}	
			rs.close();
		} catch (Exception e)
		{
			System.out.println(e);
			System.out.println("error when bizcomponent getting data from resultset");
		}
	}
	
	/**
	 * Unlike the other overloads, this clears the existing Vector in place instead of swapping in
	 * a new one, so a Vector obtained earlier from getValues() is emptied too.
	 */
	public void fromResultSet(ResultSet rs, int length)
	{
		position = 0;
		values.removeAllElements();
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			int columncount = rsmd.getColumnCount();						
			Vector colNameVector = new Vector();
			//build the column name array
			for (int i = 1; i <= columncount; i++)
			{
				colNameVector.add(rsmd.getColumnName(i));
			}			
			String colname;
			Object value;String val;
			
			while (rs.next())
			{
				newRecord();
				for (int i = 0; i < columncount; i++)
				{					
					colname = (String) colNameVector.elementAt(i);								
					value = rs.getObject(colname);
					val = "";
					if (value != null)
					{
						// length is passed straight to SSEDataConverter in place of the fixed 2
						// used by the other overloads.
						val = SSEDataConverter.toString(value,length);
					}	
					setFieldValue(colname,val);																										   
				}
			}	
			rs.close();
		} catch (Exception e)
		{
			System.out.println(e);
			System.out.println("error when bizcomponent getting data from resultset");
		}
	}
	/**
	 * Leaves exactly one record whose "desc" field holds the message. A null message is stored as
	 * "" by setFieldValue(String, String).
	 */
	public void fromException(Exception e)
	{
		values.removeAllElements();
		newRecord();
		moveFirst();
		setFieldValue("desc",e.getMessage());
	}
	public BizComponent getBizComponent(String fieldName)
	{		
		// Only position > size is rejected, so position == size, as left by moveNext at the end,
		// reaches elementAt and throws ArrayIndexOutOfBoundsException.
		if (position > values.size()) 
		{
			throw new TraceException();
		}
		Object obj = ((Hashtable) values.elementAt(position)).get(fieldName);
		if (obj instanceof BizComponent)
		{
			return (BizComponent) obj;
		}
		else
		{
			return null;
		}
	}
	public String getFieldValue(String fieldName)
	{
		if (position > values.size()) 
		{
			throw new TraceException();
		}	
		// An empty component returns null before elementAt is reached; getBizComponent has no such
		// check.
		if (values.size() == 0)
		{
			return null;
		}
		Object obj = ((Hashtable) values.elementAt(position)).get(fieldName);
		if (obj instanceof BizComponent)
		{
			return null;
		}
		else	
		{
		  return (String) obj;
		}
	}
	public Object getFieldObject(String fieldName)
	{
		if (position > values.size()) 
		{
			throw new TraceException();
		}	
		if (values.size() == 0)
		{
			return null;
		}
		Object obj = ((Hashtable) values.elementAt(position)).get(fieldName);
		if (obj instanceof BizComponent)
		{
			return null;
		}
		else	
		{
		  return obj;
		}
	}
	/**
	 * Returns the info.
	 * @return String
	 */
	public String getInfo() {
		return info;
	}
	/**
	 * Returns the name.
	 * @return String for componentTable
	 */
	public String getName() {
		return name;
	}
	public Vector getValues() {
	  return values;
	}
	public int getValueSize() {
		if (values != null)
		{
			return values.size();
		}
		return 0;
	}
	public boolean moveFirst()
	{
		position = 0;
		if (values.size() > 0)
			return true;
		return false;
	}
	public boolean moveLast()
	{
		// With no records, position becomes -1 and false is returned; any field access then fails
		// until the cursor is moved again.
		position = values.size() - 1;
		if (position >= 0)
			return true;
		return false;
	}
	public boolean moveNext()
	{
		// Clamps position at size, one past the last record. The false return is what ends a loop
		// of the form while (moveNext()).
		position++;
		if (position >= values.size())
		{
			position = values.size();
		}
		if (values.size() > position)
		{
			return true;
		}
		return false;
	}
	public void newRecord()
	{
		Hashtable aHash = new Hashtable();
		values.addElement(aHash);
		// The new record becomes current, so the setters that follow fill it.
		position = getValueSize() - 1;
	}
	public void setBizComp(String aName,BizComponent bizComp) {
	  ((Hashtable) values.elementAt(position)).put(aName,bizComp);
	}
	public void setFieldValue(String fieldName, Object value)
	{
		
		// Null values are skipped here, since Hashtable.put throws on null.
		if (value == null)
		{
			
			return;
		}	
		((Hashtable) values.elementAt(position)).put(fieldName,value);
	}	
	public void setFieldValue(String fieldName, String value)
	{
		if (value == null)
		{
			value = "";
		}						
		((Hashtable) values.elementAt(position)).put(fieldName,value);		
	}
	public void setInfo(String resinfo) {
	  info = resinfo;
	}
	/**
	 * Keys and values are written without XML escaping, and the element order follows Hashtable
	 * enumeration, not insertion order.
	 */
	public String toXML()
	{
		StringBuffer buf = new StringBuffer(4096);
		int i = 0;
		String aKey;
		Object aValue;
		for (i = 0; i < values.size();i++)
		{
			buf.append("<");
			buf.append(name);
			buf.append(">");
			Hashtable tbl = (Hashtable) values.elementAt(i);
			Enumeration venum = tbl.keys();
			while (venum.hasMoreElements())
			{
			 aKey = (String) venum.nextElement();
			 aValue = tbl.get(aKey);
			 if (aValue instanceof BizComponent)
			 {
			 	buf.append("<");
				buf.append(aKey);
				buf.append(">");
				buf.append(((BizComponent)aValue).toXML());
				buf.append("</");
				buf.append(aKey);
				buf.append(">");	
			 }
			 else
			{
			 	buf.append("<");
				buf.append(aKey);
				buf.append(">");
				buf.append(aValue);
				buf.append("</");
				buf.append(aKey);
				buf.append(">");
			}
			}
			buf.append("</");
			buf.append(name);
			buf.append(">");
		}
	return buf.toString();
	}
	/**
	 * Names come from the first record only, so fields that appear only in later records are left
	 * out.
	 */
	public String[] getFieldNames(){
		if(this.values.isEmpty()){
			return null;
		}
		else{
			return (String[])((Hashtable) this.values.elementAt(0)).keySet().toArray(new String[0]);
		}
	}
	
	/**
	 * Clamps idx to 0..size-1. With no records, position becomes -1.
	 */
	public void absoulte(int idx){
		if(idx < 0) idx = 0;
		if(idx > values.size() - 1) idx = values.size() - 1;
		position = idx;
	}
	
	/**
	 * Both key and order must be non-null. Rows are compared by the type of the first row's value:
	 * BigInteger, Integer and Long compare as long, Date compares chronologically, and anything
	 * else compares by toString. Any order other than "asc", in any case, sorts descending. A row
	 * missing the key throws NullPointerException.
	 */
	public void sort(String key, final String order){
		if(values.size() < 2) return;
		
		// The sublist is a view of values, so Collections.sort reorders values itself; the copy
		// made afterwards then replaces the list.
		List list = values.subList(0, values.size());
		Hashtable table = (Hashtable)values.elementAt(0);
		
		if(isDebugEnabled())	{
			System.err.println("=========before sort");
			dump(System.err);
		}
		Collections.sort(list, new Comparator(){
			public int compare(Object a, Object b){
				Hashtable aa = (Hashtable)a;
				Hashtable bb = (Hashtable)b;
				// Reading key from the anonymous class requires key to be effectively final, which
				// takes Java 8 or later.
				Object aaa = aa.get(key);
				Object bbb = bb.get(key);
				if(aaa instanceof BigInteger || aaa instanceof Integer||aaa instanceof Long){
					Long aval = Long.valueOf(aaa.toString());
					Long bval = Long.valueOf(bbb.toString());
					
					if(order.equalsIgnoreCase(SORT_ASC)){
						return aval.compareTo(bval);
					}else{
						return bval.compareTo(aval);
					}
				}else if(aaa instanceof Date){
					Date adate = (Date)aaa;
					Date bdate = (Date)bbb;
					
					if(order.equalsIgnoreCase(SORT_ASC)){
						return adate.compareTo(bdate);
					}else{
						return bdate.compareTo(adate);
					}
				}else{
					if(order.equalsIgnoreCase(SORT_ASC)){
						return aaa.toString().compareTo(bbb.toString());
					}else{
						return bbb.toString().compareTo(aaa.toString());
					}
				}
				
				
			}
		}
		);
		
		values = new Vector(list);
		
		if(isDebugEnabled())	{
			System.err.println("=========after sort");
			dump(System.err);
		}		
	}
	
	
	/**
	 * Keeps the records whose key value, as text, lies between lowerValue and upperValue inclusive
	 * under the default-locale Collator. A bound that is null or "" is not applied. Records
	 * without the key are dropped whenever any bound is applied. Record objects are shared with
	 * the old list, and position is not reset.
	 */
	public void filter(final String key, final String upperValue, final String lowerValue){
				
		if(values.size() < 2) return;
		
		BizComponent bizNew = new BizComponent(this.getName());  
		
		Vector values=getValues();
		Vector valuesNew = new Vector(getValueSize());
		
		List list = values.subList(0, values.size());
		Hashtable table = (Hashtable)values.elementAt(0);
		if(isDebugEnabled())	{
			System.err.println("=========before filter");
			dump(System.err);
		}
		
		//start for upper and lower over all
		String temp = "";
		if(upperValue !=null && !upperValue.equalsIgnoreCase("") && lowerValue !=null && !lowerValue.equalsIgnoreCase("")){
			for(int i=0;i<values.size();i++)
			{
				Hashtable aHash = (Hashtable) values.elementAt(i);								
				if(aHash.get(key)!= null){
					temp=aHash.get(key).toString();
					Collator collator=Collator.getInstance();
					if((collator.compare(temp,upperValue)<=0)&&(collator.compare(temp,lowerValue)>=0))
						valuesNew.addElement(values.elementAt(i));
				}
			}
		}
		//end
		//start for only lower
		if((upperValue ==null || upperValue.equalsIgnoreCase("")) && lowerValue !=null && !lowerValue.equalsIgnoreCase("")){
			for(int i=0;i<values.size();i++)
			{
			Hashtable aHash = (Hashtable) values.elementAt(i);								
			if(aHash.get(key)!= null){
				temp=aHash.get(key).toString();
				Collator collator=Collator.getInstance();				
				if(collator.compare(temp,lowerValue)>=0)
					valuesNew.addElement(values.elementAt(i));
			    }
			}
		}
		//end
		//start for only upper
		if((lowerValue ==null || lowerValue.equalsIgnoreCase("")) && upperValue !=null && !upperValue.equalsIgnoreCase("")){
			for(int i=0;i<values.size();i++)
			{
			Hashtable aHash = (Hashtable) values.elementAt(i);								
			if(aHash.get(key)!= null){
				temp=aHash.get(key).toString();
				Collator collator=Collator.getInstance();				
				if(collator.compare(temp,upperValue)<=0)
					valuesNew.addElement(values.elementAt(i));	
			    }
			}
		}
		//end
		//start for upper and lower all null		
		if((lowerValue ==null || lowerValue.equalsIgnoreCase("")) && (upperValue ==null || upperValue.equalsIgnoreCase(""))){
			// With no bounds, the existing list is kept as is.
			valuesNew=values;			
		}
		
		//end
		
		this.values=valuesNew;		
		if(isDebugEnabled())	{
			System.err.println("=========after filter");
			dump(System.err);
		}		
	}	

	public int getPosition() {
		return position;
	}
	public void fromList(List list)
	{
		position = 0;
		values.removeAllElements();
		values = new Vector();
		Map map = null;
		Iterator keySet = null;
		Object key = null;
		try {			
			for(int j = 0;j < list.size();j++)
			{	
				newRecord();
				map = (Map) list.get(j);
				keySet=map.keySet().iterator();
				while(keySet.hasNext())
				{
					key=keySet.next();
					setFieldValue(key.toString(), map.get(key));
				}		
			}
		} catch (Exception e)
		{
			System.out.println(e);
			System.out.println("error when bizcomponent getting data from map");
		}
	}
}
