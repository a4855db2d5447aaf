package com.ibm.ebiz.util;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * This is the base class for all standard classes that need to load/update itself to/from database.
 * It makes the reading/writing from/to database easier.
 */
public abstract class DataUtil {
	boolean m_bDebug = false;

	/**
	 * Indicate whether this is a new data object or not.
	 */
	protected boolean m_bIsNewDataObject;

	/**
	 * Normally this is null.
	 * If this object is created to load lists of info for others, then this is the creator.
	 */
	protected DataUtil m_objCreator;

	/**
	 * Dummy instance.
	 */
	public DataUtil() {
		initNewObject();
		m_bIsNewDataObject = true;
	}

	/**
	 * Create the object and load it according to the given restrictions.
	 */
	public DataUtil(Connection conn, String strWhere) throws Exception {
		m_bIsNewDataObject = true;
		initNewObject();
		load(conn, strWhere);
	}

	/**
	 * Delete the object's information according to the given restrictions.
	 */
	public void delete(Connection conn, String strWhere) throws Exception {
		boolean bAutoCommit = conn.getAutoCommit();
		conn.setAutoCommit(false);
		try {
			if (sqlDelete() == null)
				throw new Exception("试图在不支持删除的数据对象上执行删除操作。");
			String str = sqlDelete().toUpperCase();
			if (str.indexOf(" WHERE ") != -1)
				str += " AND " + strWhere;
			else
				str += " WHERE " + strWhere;
			Statement stmt = conn.createStatement();
			stmt.executeUpdate(str);
			stmt.close();
			conn.commit();
		} catch (Exception e) {
			throw e;
		} finally {
			conn.rollback();
			conn.setAutoCommit(bAutoCommit);
		}
	}

	/**
	 * Dump the value of the object to the given PrintStream.
	 * This is used for debugging purpose to see if the value of the object corresponds with
	 * database.
	 * By default, this does nothing, the subclass is responsible to show the needed value information.
	 */
	public void dump(PrintStream out) {
	}

	/**
	 * Fix the string to conform the database.
	 * Basically, any single quota (') is replaced by two of them.
	 */
	public static String fixDBString(String str) {
		if (str == null)
			return "";
		if (str.indexOf('\'') == -1)
			return str;
		char c;
		int strLen = str.length();
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < strLen; i++) {
			c = str.charAt(i);
			sb.append(c);
			if (c == '\'')
				sb.append('\'');
		}
		return sb.toString();
	}

	/**
	 * Fix the string by the given length.
	 */
	protected String fixDBString(String str, int dbLen) {
		if (str == null)
			return "";
		char c;
		int strLen = str.length();
		int len = 0;
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < strLen; i++) {
			c = str.charAt(i);
			if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.BASIC_LATIN)
				len++;
			else
				len += 2;
			if (c == '\'')
				len++;
			if (len > dbLen)
				break;
			sb.append(c);
			if (c == '\'')
				sb.append('\'');
		}
		return sb.toString();
	}

	/**
	 * Fix the string by the given length.
	 */
	protected String fixLen(String str, int dbLen) {
		if (str == null)
			return null;
		char c;
		int strLen = str.length();
		if (strLen * 2 < dbLen)
			return str;
		int len = 0;
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < strLen; i++) {
			c = str.charAt(i);
			if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.BASIC_LATIN)
				len++;
			else
				len += 2;
			if (len > dbLen)
				break;
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Load the information of the current row.
	 * The result set is NOT empty!
	 */
	protected void getFromResultSet(Connection conn, ResultSet rs) throws Exception {
	}

	/**
	 * If need to do something for a new object, do it here.
	 */
	protected void initNewObject() {
		m_objCreator = null;
	}

	/**
	 * Tell whether it is a new data object (never existed in the database before).
	 * Notice: If it is not a new one, you cannot change its key value for load/update, you have to
	 * create a new data object and delete the old one.
	 */
	public boolean isNewDataObject() {
		return m_bIsNewDataObject;
	}

	/**
	 * Load the object's information according to the given restrictions.
	 */
	public boolean load(Connection conn, String strWhere) throws Exception {
		boolean bLoaded = true;

		if (sqlFrom() == null)
			throw new Exception("试图在不支持从数据库读取的数据对象上执行读取操作。");
		String strFullWhere = sqlWhere();
		if (strWhere != null && !strWhere.equals(""))
			if (!strFullWhere.equals(""))
				strFullWhere += " and " + strWhere;
			else
				strFullWhere = strWhere;
		Statement stmt = conn.createStatement();
		ResultSet rs =
			stmt.executeQuery(
				"select "
					+ sqlSelect()
					+ " from "
					+ sqlFrom()
					+ (strFullWhere.equals("") ? "" : (" where " + strFullWhere))
					+ (sqlOrder().equals("") ? "" : (" order by " + sqlOrder())));
		if (rs.next())
			getFromResultSet(conn, rs);
		else {
			bLoaded = false;
			System.out.println("CAUTION: Try to load object but failed.");
			System.out.println("Load from: " + sqlFrom());
			System.out.println("By: " + strWhere);
		}
		rs.close();
		stmt.close();
		if (bLoaded) {
			m_bIsNewDataObject = false;
			objectLoaded(conn);
		}
		return bLoaded;
	}

	/**
	 * Load all the objects of this type according to the given restrictions.
	 */
	public Vector loadObjects(Connection conn) throws Exception {
		return loadObjects(conn, "");
	}

	/**
	 * Load all the objects of this type according to the given restrictions.
	 */
	public Vector loadObjects(Connection conn, String strWhere) throws Exception {
		Vector vec = new Vector();

		if (sqlFrom() == null)
			throw new Exception("试图在不支持从数据库读取的数据对象上执行读取操作。");
		String strFullWhere = sqlWhere();
		if (strWhere != null && !strWhere.equals(""))
			if (!strFullWhere.equals(""))
				strFullWhere += " and " + strWhere;
			else
				strFullWhere = strWhere;
		Statement stmt = conn.createStatement();
		ResultSet rs =
			stmt.executeQuery(
				"select "
					+ sqlSelect()
					+ " from "
					+ sqlFrom()
					+ (strFullWhere.equals("") ? "" : (" where " + strFullWhere))
					+ (sqlOrder().equals("") ? "" : (" order by " + sqlOrder())));
		while (rs.next()) {
			DataUtil dataObject = (DataUtil) getClass().newInstance();
			dataObject.objectCreated(this);
			dataObject.getFromResultSet(conn, rs);
			dataObject.m_bIsNewDataObject = false;
			vec.add(dataObject);
		}
		rs.close();
		stmt.close();
		for (int i = 0; i < vec.size(); i++) {
			((DataUtil) vec.elementAt(i)).objectLoaded(conn);
		}
		return vec;
	}

	/**
	 * Load all the objects of this type according to the given restrictions, with pagination.
	 */
	public DataObjectList loadObjects(Connection conn, String strWhere, int itemsPerPage, int pageNo)
		throws Exception {
		return loadObjects(conn, strWhere, itemsPerPage, pageNo, true);
	}

	/**
	 * Load all the objects of this type according to the given restrictions, with pagination.
	 * If the page number given is invalid (less than 1 or larger than total), we have two cases:
	 * 1) If fix is true, we will fix the page number to be in the range;
	 * 2) Otherwise, we return an empty list directly.
	 */
	public DataObjectList loadObjects(
		Connection conn,
		String strWhere,
		int itemsPerPage,
		int pageNo,
		boolean fixPageNo)
		throws Exception {
		DataObjectList dol = new DataObjectList();

		if (sqlFrom() == null)
			throw new Exception("试图在不支持从数据库读取的数据对象上执行读取操作。");
		dol.m_iItemsPerPage = itemsPerPage;
		String strFullWhere = sqlWhere();
		if (strWhere != null && !strWhere.equals(""))
			if (!strFullWhere.equals(""))
				strFullWhere += " and " + strWhere;
			else
				strFullWhere = strWhere;
		Statement stmt = conn.createStatement();
		String strQuery =
			"select count(*) from "
				+ sqlFrom()
				+ (strFullWhere.equals("") ? "" : (" where " + strFullWhere));
		ResultSet rs = stmt.executeQuery(strQuery);
		rs.next();
		dol.m_iTotalCount = rs.getInt(1);
		rs.close();
		stmt.close();
		dol.m_iPageCount = (int) Math.ceil((double) dol.m_iTotalCount / dol.m_iItemsPerPage);
		dol.m_iPageNo = pageNo;
		if (dol.m_iPageNo < 1)
			if (fixPageNo)
				dol.m_iPageNo = 1;
			else
				return dol;
		if (dol.m_iPageNo > dol.m_iPageCount)
			if (fixPageNo)
				dol.m_iPageNo = dol.m_iPageCount;
			else
				return dol;
		if (dol.m_iPageNo != 0) {
			stmt = conn.createStatement();
			strQuery =
				"select "
					+ sqlSelect()
					+ " from "
					+ sqlFrom()
					+ (strFullWhere.equals("") ? "" : (" where " + strFullWhere))
					+ (sqlOrder().equals("") ? "" : (" order by " + sqlOrder()));
			rs = stmt.executeQuery(strQuery);
			int i;
			for (i = (dol.m_iPageNo - 1) * dol.m_iItemsPerPage; i > 0; i--)
				rs.next();
			for (i = 0; rs.next() && i < dol.m_iItemsPerPage; i++) {
				DataUtil dataObject = (DataUtil) getClass().newInstance();
				dataObject.objectCreated(this);
				dataObject.getFromResultSet(conn, rs);
				dataObject.m_bIsNewDataObject = false;
				dol.m_vecObjects.add(dataObject);
			}
			rs.close();
			stmt.close();
			for (i = 0; i < dol.m_vecObjects.size(); i++) {
				((DataUtil) dol.m_vecObjects.elementAt(i)).objectLoaded(conn);
			}
		}
		return dol;
	}

	/**
	 * Indicate that the object creator and object created here.
	 */
	protected void objectCreated(DataUtil byObject) {
		m_objCreator = byObject;
	}

	/**
	 * This is called when the object is loaded successfuly.
	 * Any further fetch information for this object should be done here.
	 */
	protected void objectLoaded(Connection conn) throws Exception {
	}

	/**
	 * This is called when the object is inserted/updated successfuly.
	 * Any further writings for this object should be done here.
	 */
	protected void objectUpdated(Connection conn, boolean isInsert) throws Exception {
	}

	/**
	 * Prepare an insert statement.
	 * Change this method if we need to support insert.
	 * By default, we return null, i.e. do not support insert at all.
	 */
	protected PreparedStatement prepareInsertStatement(Connection conn) throws Exception {
		return null;
	}

	/**
	 * Prepare insert statements.
	 * Usually, it does not need to change this.
	 * If this object has some sub objects, change it to add them.
	 */
	protected void prepareInsertStatements(Connection conn, Vector vecStmts) throws Exception {
		PreparedStatement stmt = prepareInsertStatement(conn);
		if (stmt != null)
			vecStmts.add(stmt);
	}

	/**
	 * Prepare an update statement.
	 * Change this method if we need to support update.
	 * By default, we return null, i.e. do not support update at all.
	 */
	protected PreparedStatement prepareUpdateStatement(Connection conn) throws Exception {
		return null;
	}

	/**
	 * Prepare update statements.
	 * Usually, it does not need to change this.
	 * If this object has some sub objects, change it to add them.
	 */
	protected void prepareUpdateStatements(Connection conn, Vector vecStmts) throws Exception {
		PreparedStatement stmt = prepareUpdateStatement(conn);
		if (stmt != null)
			vecStmts.add(stmt);
	}

	/**
	 * This should be used with care!
	 * In some cases we need to copy a data object and insert that as a data object, so we need to
	 * set the data object status to insert mode instead of update mode.
	 */
	public void setDataObjectStatus(boolean isNew) {
		m_bIsNewDataObject = isNew;
	}

	/**
	 * Set parameters of inserting or updating for prepared statement in the order given by the
	 * prepared statement.
	 * You should never call this directly.
	 */
	protected void setToPreparedStatement(PreparedStatement stmt) throws Exception {
	}

	/**
	 * Set parameters of inserting or updating for prepared statements in the order given by the
	 * prepared statements.
	 * Usually, it does not need to change this.
	 * If this object has some sub objects, change it to add them.
	 */
	protected void setToPreparedStatements(Vector vecStmts) throws Exception {
		if (vecStmts.size() > 0)
			setToPreparedStatement((PreparedStatement) vecStmts.elementAt(0));
	}

	/**
	 * Return the delete statement.
	 * The given delete conditions are appended to it as a where clause.
	 * Return null if it does not support delete.
	 */
	protected String sqlDelete() {
		return null;
	}

	/**
	 * Return what tables (objects) we are operating on, including join or union.
	 * There should be NO leading "from".
	 * Return null if it does not support select.
	 */
	protected String sqlFrom() {
		return null;
	}

	/**
	 * Return how we sort the result.
	 * There should be NO leading "order by".
	 * It can be empty "".
	 */
	protected String sqlOrder() {
		return "";
	}

	/**
	 * Return what columns (fields) we want to get from database, including possible functions.
	 * There should be NO leading "select".
	 */
	protected String sqlSelect() {
		return "*";
	}

	/**
	 * Return the base condition for loading, without leading "where".
	 * It can be empty "", i.e. no condition.
	 */
	protected String sqlWhere() {
		return "";
	}

	/**
	 * Update this object's information, use insert statement if it is a new object, or update
	 * statement if it is an old object.
	 */
	public void update(Connection conn) throws SQLException, Exception {
		boolean bAutoCommit = conn.getAutoCommit();
		conn.setAutoCommit(false);
		if (m_bDebug) {
			System.out.println("Update:");
			dump(System.out);
		}
		try {
			Vector vecStmts = new Vector();
			if (m_bIsNewDataObject) {
				prepareInsertStatements(conn, vecStmts);
				if (vecStmts.size() == 0)
					throw new Exception("试图在不支持插入的数据对象上执行插入操作。");
			} else {
				prepareUpdateStatements(conn, vecStmts);
				if (vecStmts.size() == 0)
					throw new Exception("试图在不支持更新的数据对象上执行更新操作。");
			}
			setToPreparedStatements(vecStmts);
			PreparedStatement stmt;
			for (int i = 0; i < vecStmts.size(); i++) {
				stmt = (PreparedStatement) vecStmts.elementAt(i);
				stmt.executeUpdate();
				stmt.close();
			}
			boolean bIsInsert = m_bIsNewDataObject;
			m_bIsNewDataObject = false;
			objectUpdated(conn, bIsInsert);
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			conn.rollback();
			conn.setAutoCommit(bAutoCommit);
		}
	}

	/**
	 * Update a list of data objects, use insert statement if it is a new object, or update
	 * statement if it is a old object.
	 */
	public void update(Connection conn, Vector vecDataObjects) throws SQLException, Exception {
		boolean bAutoCommit = conn.getAutoCommit();
		conn.setAutoCommit(false);
		try {
			Vector vecInsertStmts = new Vector();
			Vector vecUpdateStmts = new Vector();
			prepareInsertStatements(conn, vecInsertStmts);
			prepareUpdateStatements(conn, vecUpdateStmts);
			int iInsertLen = vecInsertStmts.size();
			int iUpdateLen = vecUpdateStmts.size();

			String strThisClassName = getClass().getName();
			int len = vecDataObjects.size();
			int i;
			for (i = 0; i < len; i++) {
				DataUtil dataObject = (DataUtil) vecDataObjects.elementAt(i);
				if (m_bDebug) {
					System.out.println("Update:");
					dataObject.dump(System.out);
				}
				if (strThisClassName.equals(dataObject.getClass().getName())) {
					if (dataObject.m_bIsNewDataObject) {
						if (iInsertLen == 0)
							throw new Exception("试图在不支持插入的数据对象上执行插入操作。");
						dataObject.setToPreparedStatements(vecInsertStmts);
						for (int j = 0; j < iInsertLen; j++)
							((PreparedStatement) vecInsertStmts.elementAt(j)).executeUpdate();
					} else {
						if (iUpdateLen == 0)
							throw new Exception("试图在不支持更新的数据对象上执行更新操作。");
						dataObject.setToPreparedStatements(vecUpdateStmts);
						for (int j = 0; j < iUpdateLen; j++)
							((PreparedStatement) vecUpdateStmts.elementAt(j)).executeUpdate();
					}
					boolean bIsInsert = dataObject.m_bIsNewDataObject;
					dataObject.m_bIsNewDataObject = false;
					dataObject.objectUpdated(conn, bIsInsert);
				}
			}
			for (i = 0; i < iInsertLen; i++)
				((PreparedStatement) vecInsertStmts.elementAt(i)).close();
			for (i = 0; i < iUpdateLen; i++)
				((PreparedStatement) vecUpdateStmts.elementAt(i)).close();
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			conn.rollback();
			conn.setAutoCommit(bAutoCommit);
		}
	}
}
