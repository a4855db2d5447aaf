/*
 * Builds one page of a query result into a BizComponent. Every row of the ResultSet is read and
 * counted, but only rows numbered first through first+record-1 (counting from 1) are copied in,
 * each as a new record with every column stored as a string. After the scan the component is moved
 * to its first record and given paging fields (totalPage, hasNextPage, hasPreviousPage, cursor,
 * record, currPage, totalRecord), all as strings. The methods repeat this algorithm: two fill a
 * component the caller supplies, two create one named totalResult, and gotoOnePage takes a page
 * number instead of a starting row.
 */
package com.ibm.ebiz.util;

import com.ibm.ebiz.base.BizComponent;
import com.ibm.ebiz.base.ObjectBase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class SQLPageUtil extends ObjectBase {
	
	/**
	 * Fills the given component in place from a ResultSet the caller opened and still owns; the
	 * cursor is read to its end and is not closed here. With record 0 the whole result is loaded
	 * through fromResultSet and no paging fields are written. With first below 1 a message is
	 * printed and bc is left untouched.
	 */
	public static void getOnePage(Connection conn, BizComponent bc, 
			ResultSet rs, int record, int first) throws SQLException {

		//1. record为0 则为返回全部记录
		if (record == 0) {
			bc.fromResultSet(rs);
			return;
		}

		//first是从1开始的, 计算出页面最后一条记录的编号
		if(first < 1) {
			System.out.println("the first record number error");
			return;
		}
		//2. 从first开始最后一条记录的编号
		int currNumber = first;
		// Last row number on the page, inclusive: first 11 and record 10 give end 20.
		int end = currNumber + record - 1;

		
		int total = 0;

		ResultSetMetaData rsmd = rs.getMetaData();
		int columncount = rsmd.getColumnCount();

		//构造 colNameVector
		Vector colNameVector = new Vector();
		// Column names are taken once from the metadata, which is indexed from 1, so each row can
		// then be read by name; under JDBC, if two columns share a name, getObject by name returns
		// the first matching one.
		for(int i=1;i<=columncount;i++)
			colNameVector.add(rsmd.getColumnName(i));

		//开始创建获得Bizcomponent
		bc.newRecord();
		while(rs.next()) {
			//只取本页范围内的记录, 其余记录只计数
			if(++total >= currNumber && total <= end) {
				bc.newRecord();
				for(int i=0;i<columncount;i++) {
					String colname = (String)colNameVector.elementAt(i);
					Object value = rs.getObject(colname);
					String val = "";
					// SQL NULL is stored as an empty string; any other value goes through
					// SSEDataConverter.toString.
					if(value != null)
						val = SSEDataConverter.toString(value, 2);
					bc.setFieldValue(colname, val);
				}
			}
		}

		 // 计算总页数
		 boolean isLast = false;
		 boolean hasNextPage = false;
		 boolean hasPreviousPage = false;

		 // Ceiling division; record is nonzero here because record 0 returned early. With the 29
		 // rows of the main demo and record 10, 29/10 is 2 with remainder 9, so totalPage becomes
		 // 3.
		 int totalPage = total / record;
		 if( total % record > 0) totalPage ++;

		 // end is clamped to total once the page reaches or passes the last row, and isLast then
		 // means no rows follow the page. For first 11, record 10 and total 29, end 20 stays below
		 // 29, so a next page is reported.
		 if(end >= total) {
			 isLast = true;
			 end = total;
		 }
		 bc.moveFirst();

		 bc.setFieldValue("totalPage",new Integer(totalPage).toString());
		 if( !isLast) hasNextPage = true;;
		 // A previous page is reported only when first is greater than record: first 11 with
		 // record 10 gives 1 > 0, true; first 1 gives false.
		 if(currNumber - record > 0) hasPreviousPage = true;
		 bc.setFieldValue("hasNextPage",new Boolean(hasNextPage).toString());
		 bc.setFieldValue("hasPreviousPage",new Boolean(hasPreviousPage).toString());
		 //所有存入的都是字符串
		 bc.setFieldValue("cursor", new Integer(currNumber).toString());
		 bc.setFieldValue("record", new Integer(record).toString());
		 // Page number from the start row: (11-1)/10+1 = 2. A start row off a page boundary, such
		 // as 15, also yields 2.
		 bc.setFieldValue("currPage", new Integer((currNumber-1)/record + 1).toString());
		 bc.setFieldValue("totalRecord", new Integer(total).toString());
		 return;

	}
	
	/**
	 * 
	 * @param conn Connection
	 * @param SQL 完整的sql语句
	 * @param record 每页显示记录数
	 * @param first 开始的行号
	 * @throws SQLException
	 * @return 返回装载了如下信息的BizComponent
	 * BizComponentName:totalResult
	 * totalPage
	 * hasNextPage
	 * hasPreviousPage
	 * cursor
	 * record
	 * currPage
	 * totalRecord
	 */
	public static BizComponent getOnePage(Connection conn, String SQL, int record, int first) throws SQLException{
		// Runs the SQL on its own Statement, which the finally block closes on every path,
		// including the early returns; under JDBC closing the Statement also closes its ResultSet,
		// so the returned component holds copied strings, not an open cursor. Returns null when
		// first is below 1.
		Statement stat = conn.createStatement();		
		try {
		ResultSet rs = stat.executeQuery(SQL);
		
		//record为0 则为返回全部记录
		if (record == 0) {
			BizComponent bc = new BizComponent("totalResult");
			bc.fromResultSet(rs);
			return bc;
		}

		//first是从1开始的, 计算出页面最后一条记录的编号
		if(first < 1) {
			System.out.println("the first record number error");
			return null;
		}
		//2. 从first开始最后一条记录的编号
		int currNumber = first;
		int end = currNumber + record - 1;
		
		int total = 0;

		ResultSetMetaData rsmd = rs.getMetaData();
		int columncount = rsmd.getColumnCount();
		//构造 colNameVector
		Vector colNameVector = new Vector();
		for(int i=1;i<=columncount;i++)
			colNameVector.add(rsmd.getColumnName(i));
		//开始创建获得Bizcomponent
		BizComponent bc = new BizComponent("totalResult");
		bc.newRecord();
		while(rs.next()) {
			//只取本页范围内的记录, 其余记录只计数
			if(++total >= currNumber && total <= end) {
				bc.newRecord();
				for(int i=0;i<columncount;i++) {
					String colname = (String)colNameVector.elementAt(i);
					Object value = rs.getObject(colname);
					String val = "";
					if(value != null)
						val = SSEDataConverter.toString(value, 2);
					bc.setFieldValue(colname, val);
				}
			}
		}

		 // 计算总页数
		 boolean isLast = false;
		 boolean hasNextPage = false;
		 boolean hasPreviousPage = false;

		 int totalPage = total / record;
		 if( total % record > 0) totalPage ++;

		 if(end >= total) {
			 isLast = true;
			 end = total;
		 }
		 bc.moveFirst();
		 bc.setFieldValue("totalPage",new Integer(totalPage).toString());
		// end < total gives the same answer as !isLast, because end was set to total whenever end
		// >= total.
		if(end < total) hasNextPage = true;
		if(currNumber - record > 0) hasPreviousPage = true;
		 bc.setFieldValue("hasNextPage",new Boolean(hasNextPage).toString());
		 bc.setFieldValue("hasPreviousPage",new Boolean(hasPreviousPage).toString());
		 //所有存入的都是字符串
		 bc.setFieldValue("cursor", new Integer(currNumber).toString());
		 bc.setFieldValue("record", new Integer(record).toString());
		 bc.setFieldValue("currPage", new Integer((currNumber-1)/record + 1).toString());
		 bc.setFieldValue("totalRecord", new Integer(total).toString());
		 return bc;
		} finally {
			stat.close();
		}
	}


	/**
	 * Same paging over a caller-owned ResultSet, but into a new component named totalResult; it
	 * returns null for first below 1 and prints progress and the running row count to standard
	 * output.
	 */
	public static BizComponent getOnePage(Connection conn, ResultSet rs,
			int record, int first) throws SQLException{

System.out.println("come here");
		//1. record为0 则为返回全部记录
		if (record == 0) {
System.out.println("record = 0");
			BizComponent bc = new BizComponent("totalResult");
			bc.fromResultSet(rs);
			return bc;
		}


		//first是从1开始的, 计算出页面最后一条记录的编号
		if(first < 1) {
			System.out.println("the first record number error");
			return null;
		}

		//2. 从first开始最后一条记录的编号
		int currNumber = first;
		int end = currNumber + record - 1;

		int total = 0;
		ResultSetMetaData rsmd = rs.getMetaData();
		int columncount = rsmd.getColumnCount();
		//构造 colNameVector
		Vector colNameVector = new Vector();
		for(int i=1;i<=columncount;i++)
			colNameVector.add(rsmd.getColumnName(i));
		//开始创建获得Bizcomponent
		BizComponent bc = new BizComponent("totalResult");
		 bc.newRecord();
		while(rs.next()) {
			//只取本页范围内的记录, 其余记录只计数
			if(++total >= currNumber && total <= end) {
				bc.newRecord();
				 for(int i=0;i<columncount;i++)
				 {
					 String colname = (String)colNameVector.elementAt(i);
						Object value = rs.getObject(colname);
						String val = "";
						if(value != null)
							val = SSEDataConverter.toString(value, 2);
					 bc.setFieldValue(colname, val);
				 }
			}
System.out.println(total);
		}//while(rs.next())

		 // 计算总页数
		 boolean isLast = false;
		 boolean hasNextPage = false;
		 boolean hasPreviousPage = false;

		 int totalPage = total / record;
		 if( total % record > 0) totalPage ++;

		 if(end >= total) {
			 isLast = true;
			 end = total;
		 }
System.out.println("put first recrod");
		 bc.moveFirst();

		 bc.setFieldValue("totalPage",new Integer(totalPage).toString());
		if(end < total) hasNextPage = true;
		if(currNumber - record > 0) hasPreviousPage = true;
		 bc.setFieldValue("hasNextPage",new Boolean(hasNextPage).toString());
		 bc.setFieldValue("hasPreviousPage",new Boolean(hasPreviousPage).toString());
		 //所有存入的都是字符串
		 bc.setFieldValue("cursor", new Integer(currNumber).toString());
		 bc.setFieldValue("record", new Integer(record).toString());
		 bc.setFieldValue("currPage", new Integer((currNumber-1)/record + 1).toString());
		 bc.setFieldValue("totalRecord", new Integer(total).toString());
System.out.println("after put first");
		 return bc;
	}

	/**
	 * Like the first overload, filling bc in place from a caller-owned ResultSet, but positioned
	 * by page number. gotopage below 1 prints an error and leaves bc untouched.
	 */
	public static void gotoOnePage(Connection conn, BizComponent bc, ResultSet rs,
			int record, int gotopage) throws SQLException {

		//1. record为0 则为返回全部记录
		if (record == 0) {
			bc.fromResultSet(rs);
			return;
		}

		//gotopage是从1开始的, 计算出页面第一条记录的编号
		if(gotopage < 1) {
			System.out.println("error: the page number to go < 1");
			return;
		}

		
		// First row of the requested page: gotopage 3 with record 10 gives (3-1)*10+1 = 21, and
		// end becomes 30.
		int currNumber = (gotopage-1)*record + 1;
		int end = currNumber + record - 1;

		
		int total = 0;

		ResultSetMetaData rsmd = rs.getMetaData();
		int columncount = rsmd.getColumnCount();

		//构造 colNameVector
		Vector colNameVector = new Vector();
		for(int i=1;i<=columncount;i++)
			colNameVector.add(rsmd.getColumnName(i));

		//开始创建获得Bizcomponent
		bc.newRecord();
		while(rs.next()) {
			//只取本页范围内的记录, 其余记录只计数
			if(++total >= currNumber && total <= end) {
				bc.newRecord();
				for(int i=0;i<columncount;i++) {
					String colname = (String)colNameVector.elementAt(i);
					Object value = rs.getObject(colname);
					String val = "";
					if(value != null)
						val = SSEDataConverter.toString(value, 2);
					bc.setFieldValue(colname, val);
				}
			}
		}

		 // 计算总页数
		 boolean isLast = false;
		 boolean hasNextPage = false;
		 boolean hasPreviousPage = false;

		 int totalPage = total / record;
		 if( total % record > 0) totalPage ++;

		 if(end >= total) {
			 isLast = true;
			 end = total;
		 }
		 bc.moveFirst();
		 bc.setFieldValue("totalPage",new Integer(totalPage).toString());
				 if( !isLast) hasNextPage = true;;
				 if(currNumber - record > 0) hasPreviousPage = true;
				 bc.setFieldValue("hasNextPage",new Boolean(hasNextPage).toString());
				 bc.setFieldValue("hasPreviousPage",new Boolean(hasPreviousPage).toString());
				 //所有存入的都是字符串
				 bc.setFieldValue("cursor", new Integer(currNumber).toString());
			 bc.setFieldValue("record", new Integer(record).toString());
				 bc.setFieldValue("currPage", new Integer((currNumber-1)/record + 1).toString());
				 bc.setFieldValue("totalRecord", new Integer(total).toString());
				 return;

	}
	
	/**
	 * Manual demonstration: connects through the Oracle JDBC driver, selects up to 29 rows and
	 * loads the second page of 10 (rows 11 to 20) into a component named aa; any exception is only
	 * printed.
	 */
	public static void main(String[] args){
		try{
			Class.forName("oracle.jdbc.driver.OracleDriver");
			Connection conn = DriverManager.getConnection("jdbc:oracle:oci8:@db.example", 
					"infopub", "<password>");
			String sql = "select * from LC_STOCK_STRUCTURES where rownum<30";
			Statement stat = conn.createStatement();
			ResultSet rs = stat.executeQuery(sql);
			BizComponent biz = new BizComponent("aa");
			
			
			getOnePage(conn, biz, rs,10, 11);
		}
	
		catch(Exception e){
			System.out.println(e);
		}
	}
}
