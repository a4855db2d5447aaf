/*
 * Holds an ordered list of records, each a Hashtable from field name to value, plus a cursor
 * (position) that the field getters and setters act on. Records are loaded from a JDBC ResultSet
 * (all rows, one page, or with a given conversion length), from a List of Maps, or from an
 * exception. newRecord appends an empty record and moves the cursor onto it, so the setFieldValue
 * calls that follow fill that record. A value may itself be a BizComponent, which dump and toXML
 * descend into. sort and filter swap in a reordered or reduced Vector and leave the cursor where
 * it was.
 */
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
 * Vector of records with a current position, supporting paging retrieve,
 * sorting and filtering. Sorting compares BigInteger, Integer and Long columns
 * numerically, Date columns by date and all other columns by their string form.
*/
public class BizComponent extends ObjectBase implements Serializable {

	// record sorting type
	public static String SORT_DESC="desc";
	public static String SORT_ASC="asc";
	/**
	 * Each element is one record's Hashtable; getValues hands out this same Vector, so callers see
	 * later in-place changes made to it.
	 */
	private Vector values = new Vector();
	/**
	 * Index of the current record; moveNext can leave it equal to values.size(), one past the last
	 * record.
	 */
	private int position = 0;
	private String name;
	private String info;

	/**
	 * Constructor for BizComponent.
	 * @param aName
	 */
	public BizComponent(String aName) {
		name = aName;
	}

	public void dump(PrintStream os) {
		dump(os, 0);
	}

	public void dump(PrintStream os, int offset) {
		String indent;
		indent = new StringBuffer(offset).toString();
		os.println(indent + "Component:->" + name);
		Hashtable aHash;
		Enumeration keys;
		String key;

		for (int i = 0; i < values.size(); i++) {

			aHash = (Hashtable) values.elementAt(i);
			for (keys = aHash.keys(); keys.hasMoreElements();) {
				key = (String) keys.nextElement();
				// Nested components are dumped recursively with the offset raised by 12 per level.
				if (aHash.get(key) instanceof BizComponent) {
					((BizComponent) aHash.get(key)).dump(os,offset+12);
				} else {
					os.println(indent + key + ":->" + aHash.get(key) + " : " 
							   + aHash.get(key).getClass().getName() );
				}
			}
		}
	}

	public void fromResultSet(ResultSet rs) {
		position = 0;
		values.removeAllElements();
		// The old Vector is emptied before being replaced, so a Vector obtained earlier through
		// getValues ends up empty rather than keeping the old rows.
		values = new Vector();
		//create metadata for ResultSet
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			int columncount = rsmd.getColumnCount();

			Vector colNameVector = new Vector();
			for (int i = 1; i <= columncount; i++) {

				// JDBC columns are 1-based, so column i is stored at index i-1 and read back by
				// the 0-based loop below.
				colNameVector.add(rsmd.getColumnName(i));
			}
			// Each row becomes a record of string fields; SQL NULL is stored as "". On any
			// exception the error is printed and swallowed, keeping the rows read so far, and the
			// ResultSet is not closed.
			while (rs.next()) {
				newRecord();

				for (int i = 0; i < columncount; i++) {
					String colname = (String) colNameVector.elementAt(i);
					Object value = rs.getObject(colname);
					String val = "";
					if (value != null) {
						val = SSEDataConverter.toString(value, 2);
					}
					setFieldValue(colname, val);
				}
			}
            rs.close();
		} catch (Exception e) {
			System.out.println(e);
			System.out.println("error when bizcomponent getting data from resultset");
		}
	}
	
	public void fromList(java.util.List list){
		position = 0;
		values.removeAllElements();
		values = new Vector();
		Map map=null;
		Iterator keySet=null;
		Object key=null;
		try {
			
			for (int j = 0; j < list.size(); j++) {
				newRecord();
				map=(Map)list.get(j);
				keySet=map.keySet().iterator();
				while(keySet.hasNext())
				{
					key=keySet.next();
					// map.get returns Object, so the Object overload is chosen; a null value is
					// skipped and that key is absent from the record. A list element that is not a
					// Map throws ClassCastException, which is caught after earlier records were
					// added.
					setFieldValue(key.toString(), map.get(key));			
				}
			}
		} catch (Exception e) {
			System.out.println(e);
			System.out.println("error when bizcomponent getting data from map");
		}				
	}

	/**
	 * 
	 * @param rs
	 * @param pageSize
	 * @param pageNo
	 */
	public void fromResultSet(ResultSet rs,int pageSize,int pageNo) {
		position = 0;
		values.removeAllElements();
		values = new Vector();
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			int columncount = rsmd.getColumnCount();
			int sign =0;
			Vector colNameVector = new Vector();
			for (int i = 1; i <= columncount; i++) {

				colNameVector.add(rsmd.getColumnName(i));
			}
			
			
			//jump to the current record page for display
			while (rs.next()) {
				sign++;
				// pageNo is 1-based. Example with pageSize 10, pageNo 3: rows 1 to 20 are skipped,
				// rows 21 to 30 are loaded, and row 31 ends the loop.
				if(sign<=pageSize*(pageNo-1)) continue;
				else if(sign>pageSize*pageNo) break;
				//load the current page's record...
				newRecord();

				for (int i = 0; i < columncount; i++) {
					String colname = (String) colNameVector.elementAt(i);
					Object value = rs.getObject(colname);
					String val = "";
					if (value != null) {
						val = SSEDataConverter.toString(value, 2);
					}
					setFieldValue(colname, val);
				}
			}
            // Reached after the break as well, so the ResultSet is closed whether or not the last
            // page ran to the end of the rows.
            rs.close();
		} catch (Exception e) {
			System.out.println(e);
			System.out.println("error when bizcomponent getting data from resultset");
		}
	}

	/**
	 * 
	 * @param rs
	 * @param length
	 */	
	public void fromResultSet(ResultSet rs,int length) {
		position = 0;
		// Unlike the other loaders, this overload keeps the same Vector, and it passes the
		// caller's length to SSEDataConverter instead of 2.
		values.removeAllElements();
		//create metadata for ResultSet
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			int columncount = rsmd.getColumnCount();

			Vector colNameVector = new Vector();
			for (int i = 1; i <= columncount; i++) {

				colNameVector.add(rsmd.getColumnName(i));
			}
			while (rs.next()) {
				newRecord();

				for (int i = 0; i < columncount; i++) {
					String colname = (String) colNameVector.elementAt(i);
					Object value = rs.getObject(colname);
					String val = "";
					if (value != null) {
						val = SSEDataConverter.toString(value, length);
					}
					setFieldValue(colname, val);
				}
			}
            rs.close();
		} catch (Exception e) {
			System.out.println(e);
			System.out.println("error when bizcomponent getting data from resultset");
		}
	}

	public void fromException(Exception e) {
		values.removeAllElements();
		// newRecord already points the cursor at the new record; moveFirst leaves it at index 0,
		// the only record.
		newRecord();
		moveFirst();
		// getMessage has static type String, so the String overload runs and a null message is
		// stored as "".
		setFieldValue("desc", e.getMessage());
	}

	public BizComponent getBizComponent(String fieldName) {
		if (position > values.size()) {
			throw new TraceException();
		}
		// Returns null when the field holds a plain value or is absent from the current record.
		Object obj = ((Hashtable) values.elementAt(position)).get(fieldName);
		if (obj instanceof BizComponent) {
			return (BizComponent) obj;
		} else {
			return null;
		}
	}

	public String getFieldValue(String fieldName) {
		if (position > values.size()) {
			throw new TraceException();
		}
		// An empty component yields null before any record is indexed.
		if (values.size() == 0) return null;
		
		Object obj = ((Hashtable) values.elementAt(position)).get(fieldName);
		if (obj instanceof BizComponent) {
			return null;
		} else {
			// A non-string value stored through the Object overload is given as its string form.
			return obj == null ? null : obj.toString();
		}
	}
	
	public Object getFieldObject(String fieldName) {
		if (position > values.size()) {
			throw new TraceException();
		}
		if (values.size() == 0) return null;

		// Unlike getFieldValue, the stored object is returned as-is, without conversion to a
		// string.
		Object obj = ((Hashtable) values.elementAt(position)).get(fieldName);
		if (obj instanceof BizComponent) {
			return null;
		} else {
			return obj;
		}
	}

	public String getInfo() {
		return info;
	}

	public String getName() {
		return name;
	}

	public Vector getValues() {
		return values;
	}

	public int getValueSize() {
		if (values != null) {
			return values.size();
		}
		return 0;
	}

	public boolean moveFirst() {
		position = 0;
		// The result tells whether there is any record to stand on.
		if (values.size() > 0) {
			return true;
		}
		return false;
	}

	public boolean moveLast() {
		// On an empty list the cursor becomes -1 and false is returned.
		position = values.size() - 1;
		if (position >= 0) {
			return true;
		}
		return false;
	}

	public boolean moveNext() {

		position++;
		if (position >= values.size()) {
			// Clamped at the end: with 3 records and position 2, the cursor becomes 3 and false is
			// returned; further calls stay at 3.
			position = values.size();
		}
		if (values.size() > position) {
			return true;
		}
		return false;
	}

	public void newRecord() {
		Hashtable aHash = new Hashtable();
		values.addElement(aHash);
		// The cursor moves to the new record so that the following setFieldValue calls write into
		// it.
		position = getValueSize() - 1;
	}

	public void setBizComp(String aName, BizComponent bizComp) {
		((Hashtable) values.elementAt(position)).put(aName, bizComp);
	}

	public void setFieldValue(String fieldName, Object value) {
		// A null is ignored, so any earlier value under this name stays in place.
		if (value == null)
			return;
		Hashtable hash = ((Hashtable) values.elementAt(position));
		hash.put(fieldName, value);
	}

	public void setFieldValue(String fieldName, String value) {
		if (value == null) {
			// Hashtable does not accept null values, so null is stored as the empty string.
			value = "";
		}
		((Hashtable) values.elementAt(position)).put(fieldName, value);
	}

	public void setInfo(String resinfo) {
		info = resinfo;
	}

	public String toXML() {
		StringBuffer buf = new StringBuffer(4096);
		// Example: name "cust" with one record {id=7} gives
		// "<cust><record><id>7</id></record></cust>"; fields follow Hashtable enumeration order,
		// not insertion order.
		buf.append("<");
		buf.append(name);
		buf.append(">");
		Object aValue;
		for (int i = 0; i < values.size(); i++) {
			buf.append("<record>");
			Hashtable tbl = (Hashtable) values.elementAt(i);
			Enumeration enumeration = tbl.keys();
			String aKey;

			while (enumeration.hasMoreElements()) {
				aKey = (String) enumeration.nextElement();
				aValue = tbl.get(aKey);
				if (aValue instanceof BizComponent) {
					buf.append(((BizComponent) aValue).toXML());
				} else {
					buf.append("<");
					buf.append(aKey);
					buf.append(">");
					// The ampersand is replaced first so that the entities added by the later
					// replacements are not escaped a second time.
					buf.append(String.valueOf(aValue).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
					buf.append("</");
					buf.append(aKey);
					buf.append(">");
				}
			}
			buf.append("</record>");
		}
		buf.append("</");
		buf.append(name);
		buf.append(">");
		return buf.toString();

	}

	public String[] getFieldNames() {
		if (values.isEmpty())
			return null;
		else {
			// Names come from the first record only; fields that only later records have are not
			// listed. null is returned for an empty component.
			return (String[]) ((Hashtable) values.elementAt(0))
				.keySet()
				.toArray(
				new String[0] 
										   );
		}
	}

	public void absoulte(int idx) {
		// Clamped to the range 0 to size-1: idx 10 with 4 records gives 3, and an empty list gives
		// -1.
		if(idx < 0)
			idx = 0 ; 
		if(idx > values.size() -1)
			idx = values.size() -1 ; 
		
		position = idx ; 
	}
	
	public void sort (final String key, final String order){
		if ( values.size()<2){
			return;
		}
		// The subList is a view, so Collections.sort reorders the underlying Vector in place
		// before it is copied below.
		List list = values.subList(0, values.size());

		Hashtable table = (Hashtable)values.elementAt( 0 );
		
		if( isDebugEnabled() )
		{
			System.err.println("=========before sort");
			dump(System.err);
		}

		Collections.sort(list, new Comparator(){
			public int compare(Object a, Object b){
				Hashtable rowA = (Hashtable)a;
				Hashtable rowB = (Hashtable)b;

				Object valueA = rowA.get(key);
				Object valueB = rowB.get(key);

				// The comparison type is taken from the first argument only; BigInteger values
				// outside the long range make Long.valueOf throw. A row without the key sorts as
				// the smallest value.
				if (valueA == null || valueB == null) {
					int c = (valueA == null ? 0 : 1) - (valueB == null ? 0 : 1);
					// Any order other than "asc" (ignoring case) sorts descending.
					return order.equalsIgnoreCase(SORT_ASC) ? c : -c;
				}
				if (valueA instanceof BigInteger || valueA instanceof Integer || valueA instanceof Long ){
					// valueB's string form must also parse as a long, or NumberFormatException
					// leaves sort.
					Long aval = Long.valueOf(valueA.toString());
					Long bval = Long.valueOf(valueB.toString());

					if (order.equalsIgnoreCase(SORT_ASC))
						return aval.compareTo(bval);
					else 
						return bval.compareTo(aval);
				} else if (valueA instanceof Date) {
					// valueB must be a Date as well, or the cast throws ClassCastException.
					Date adate = (Date)valueA;
					Date bdate = (Date)valueB;
					
					if (order.equalsIgnoreCase(SORT_ASC))
						return adate.compareTo(bdate);
					else 
						return bdate.compareTo(adate);
				} else {
					if (order.equalsIgnoreCase(SORT_ASC))
						return valueA.toString().compareTo(valueB.toString());
					else 
						return valueB.toString().compareTo(valueA.toString());
				}
			}
		});
		// The copy becomes the new field; a Vector obtained earlier from getValues holds the same
		// sorted rows but is no longer this component's list.
		this.values = new Vector(list);
		
		if( isDebugEnabled() )
		{
			System.err.println("=========after sort");
			dump(System.err);
		}
		
		
	}
	
	/**
	 * Keeps records whose field string lies between lowerValue and upperValue inclusive, compared
	 * with the default-locale Collator; a null or empty bound leaves that side open. With fewer
	 * than two records nothing is filtered.
	 */
	public void filter(final String key,String upperValue,String lowerValue){

		if ( this.values.size()<2){
			return;
		}
		
		BizComponent bizNew = new BizComponent(getName()); 
		
		Vector values = getValues();
		Vector valuesNew = new Vector(getValueSize());
		List list = values.subList(0, values.size());

		Hashtable table = (Hashtable)values.elementAt( 0 );
		
		if( isDebugEnabled() )
		{
			System.err.println("=========before filter");
			dump(System.err);
		}

		String temp = "";
		//condition (1): two value filter
		if( (upperValue!=null&&!upperValue.equalsIgnoreCase(""))&&(lowerValue!=null&&!lowerValue.equalsIgnoreCase(""))){
			for(int i = 0;i < values.size();i++){
				Hashtable aHash = (Hashtable)values.elementAt(i) ;
				if (aHash.get(key)==null) continue;
				temp = (aHash.get(key)).toString();
				Collator collator = Collator.getInstance();
				if(collator.compare(temp,upperValue)<=0 && collator.compare(temp,lowerValue)>=0)
					valuesNew.addElement(values.elementAt(i)) ;
			}
		}
		//condition (2): upper value is empty, filter by lower value only
		if( (upperValue==null||upperValue.equalsIgnoreCase(""))&&(lowerValue!=null&&!lowerValue.equalsIgnoreCase(""))){
			for(int i = 0;i < values.size();i++){
				Hashtable aHash = (Hashtable)values.elementAt(i) ;
				if (aHash.get(key)==null) continue;
				temp = (aHash.get(key)).toString();
				Collator collator = Collator.getInstance();
				if(collator.compare(temp,lowerValue)>=0)
					valuesNew.addElement(values.elementAt(i)) ;
			}
		}
		//condition (3): lower value is empty, filter by upper value only
		if( (lowerValue==null||lowerValue.equalsIgnoreCase(""))&&(upperValue!=null&&!upperValue.equalsIgnoreCase(""))){
			for(int i = 0;i < values.size();i++){
				Hashtable aHash = (Hashtable)values.elementAt(i) ;
				if (aHash.get(key)==null) continue;
				temp = (aHash.get(key)).toString();
				Collator collator = Collator.getInstance();
				if(collator.compare(temp,upperValue)<=0)
					valuesNew.addElement(values.elementAt(i)) ;
			}
		}
		//condition(4): no filter
		if( (lowerValue==null||lowerValue.equalsIgnoreCase(""))&&(upperValue==null||upperValue.equalsIgnoreCase("")))
			valuesNew=values;

		// The cursor is not reset and may now be past the end of the shorter list.
		this.values = valuesNew;
		
		if( isDebugEnabled() )
		{
			System.err.println("=========after filter");
			dump(System.err);
		}
	}
	public int getPosition() {
		return position;
	}

}
