package com.ibm.ebiz.util;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Base data object class, to implement create/delete/update/load/loadObjects
 * standardized procedures.
 */
public abstract class DataUtil {

	/**
	 * Subclasses define the SQL through sqlFrom, sqlSelect, sqlWhere, sqlOrder and sqlDelete. A
	 * null sqlFrom or sqlDelete means that load or delete is not supported.
	 */
	boolean m_bDebug = false;

	protected boolean m_bIsNewDataObject;
	protected DataUtil m_objCreator; // used by objectLoaded procedures to find their
						// creator.

	/**
	 * Default constructor for this class. Initializes the new data object
	 * object
	 */
	public DataUtil() {
		initNewObject();
		m_bIsNewDataObject = true;
	}

	/**
	 * Convenience method. Initialize this data object and load it from the
	 * database.
	 * 
	 * @param conn
	 *            The JDBC connection.
	 * @param strWhere
	 *            A SQL where clause that does not (necessary) start with
	 *            keywords "and" or "where", but should be prefixed with at
	 *            least one space.
	 * @exception Exception
	 *                Thrown for all kinds of reasons.
	 */
	public DataUtil(Connection conn, String strWhere) throws Exception {
		m_bIsNewDataObject = true;
		initNewObject();
		// The object is marked new before loading. It becomes not-new only if a row is found, so a
		// later update inserts when nothing matched.
		load(conn, strWhere);
	}

	/**
	 * Delete a data object according to where clause.<br>
	 * 
	 * @param conn
	 *            The JDBC connection.
	 * @param strWhere
	 *            A SQL where clause that does not (necessary) start with
	 *            keywords "and" or "where", but should be prefixed with at
	 *            least one space.
	 * @exception Exception
	 *                Thrown for all kinds of reasons.
	 */
	public void delete(Connection conn, String strWhere) throws Exception {
		boolean bAutoCommit = conn.getAutoCommit();
		conn.setAutoCommit(false);
		String str;

		try {
			if (sqlDelete() == null) {
				throw new Exception("试图在不支持删除的数据对象上执行删除操作。");
			}

			str = sqlDelete();
			// This detects a WHERE already present in sqlDelete, in any case, but only when it is
			// surrounded by spaces. Example: "DELETE FROM T WHERE A=1" becomes "DELETE FROM T
			// WHERE A=1 AND " + strWhere.
			if (str.toUpperCase().indexOf(" WHERE ") != -1)
				str += " AND " + strWhere;
			else
				str += " WHERE " + strWhere;
			// strWhere goes into the SQL text unchanged, so callers must escape literals
			// themselves, for example with fixDBString.
			Statement stmt = conn.createStatement();
			stmt.executeUpdate(str);
			stmt.close();

			conn.commit();
		} catch (Exception e) {
			throw e;
		} finally {
			// After a commit there is nothing left to roll back. After a failure this discards the
			// delete. The caller's auto-commit mode is then restored.
			conn.rollback();
			conn.setAutoCommit(bAutoCommit);
		}
	}

	/**
	 * Dump the data in this object into a stream. Used only for debugging
	 * purpose to show what is in an object.
	 * 
	 * @param out
	 *            The output stream.
	 */
	public void dump(PrintStream out) {

	}

	/** Doubles single quotes so the string can be used in a SQL literal. */
	public static String fixDBString(String str) {
		// Null gives "", not null. Example: O'Neil becomes O''Neil.
		if (str == null)
			return "";

		if (str.indexOf('\'') == -1)
			return str; // no any ' characters.

		int strLen = str.length();
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < strLen; i++) {
			char c = str.charAt(i);

			sb.append(c);
			if (c == '\'')
				sb.append('\'');
		}
		return sb.toString();
	}

	/**
	 * Basic Latin characters count 1 toward dbLen, others 2, and a quote counts 2 because it is
	 * doubled. Output stops before the first character that would exceed dbLen, so a doubled quote
	 * is never split. Example: "ab'c" with dbLen 4 gives "ab''".
	 */
	protected String fixDBString(String str, int dbLen) {
		if (str == null)
			return "";
		int strLen = str.length();
		int len = 0;

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < strLen; i++) {
			char c = str.charAt(i);

			if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.BASIC_LATIN) {
				len += 1;
			} else {
				len += 2; // e.g. Chinese Char
			}

			if (c == '\'')
				len++;

			if (len > dbLen)
				break; // exceeding db length constraint.

			sb.append(c);
			if (c == '\'')
				sb.append('\'');
		}
		return sb.toString();
	}

	/**
	 * Unlike fixDBString, null stays null and quotes are not doubled.
	 */
	protected String fixLen(String str, int dbLen) {
		if (str == null)
			return null;
		int strLen = str.length();

		// Each character counts at most 2, so a string shorter than half of dbLen cannot exceed
		// it. Example: "中文abc" with dbLen 6 counts 2,4,5,6,7 and returns "中文ab".
		if ((strLen * 2) < dbLen) {
			return str;
		}

		int len = 0;

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < strLen; i++) {
			char c = str.charAt(i);

			if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.BASIC_LATIN) {
				len += 1;
			} else {
				len += 2;

			}

			if (len > dbLen)
				break;

			sb.append(c);

		}
		return sb.toString();
	}

	/**
	 * Get all relative data from a data object from the result set.
	 * 
	 * @param conn
	 *            The JDBC connection.
	 * @param rs
	 *            The result set to fetch required columns from.
	 * @exception Exception
	 *                Thrown for all kinds of reasons.
	 */
	protected void getFromResultSet(Connection conn, ResultSet rs)
			throws Exception {

	}

	/** Initialize a new empty data object. */
	protected void initNewObject() {
		m_objCreator = null;
	}

	/** Test if this object is a new data object. */
	public boolean isNewDataObject() {
		return m_bIsNewDataObject;
	}

	/**
	 * Load a data object according to where clause.<br>
	 * 
	 * @param conn
	 *            The JDBC connection.
	 * @param strWhere
	 *            A SQL where clause that does not (necessary) start with
	 *            keywords "and" or "where", but should be prefixed with at
	 *            least one space.
	 * @return <&true> if the object can be found in the database and loaded;
	 *         <&false> if the object can't be found in the database.
	 * @exception Exception
	 *                Thrown for all kinds of reasons.
	 */
	public boolean load(Connection conn, String strWhere) throws Exception {
		boolean bLoaded = true;
		if (sqlFrom() == null) {
			throw new Exception("试图在不支持从数据库读取的数据对象上执行读取操作。");
		}

		String strFullWhere = sqlWhere();

		// sqlWhere must not return null. Example: sqlWhere "a=1" and strWhere "b=2" give "where
		// a=1 and b=2".
		if (strWhere != null && !strWhere.equals("")) {
			if (!strFullWhere.equals(""))
				strFullWhere = strFullWhere + " and " + strWhere;
			else
				strFullWhere = strWhere;
		}

		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery("select " + sqlSelect() + " from "
				+ sqlFrom()
				+ (strFullWhere.equals("") ? "" : " where " + strFullWhere)
				+ (sqlOrder().equals("") ? "" : " order by " + sqlOrder()));

		// Only the first row is read; any further matches are ignored.
		if (rs.next()) {
			getFromResultSet(conn, rs);
		} else {
			bLoaded = false;
			System.out.println("CAUTION: Try to load object but failed.");
			System.out.println("Load from: " + sqlFrom());
			System.out.println("By: " + strWhere);
		}

		rs.close();
		stmt.close();

		if (bLoaded) {
			m_bIsNewDataObject = false;
			// objectLoaded runs only for a found row, and only after the result set and statement
			// are closed.
			objectLoaded(conn);
		}

		return bLoaded;
	}

	/**
	 * Load all objects of a kind. This procedure creates instances of this
	 * class which are a list of the data objects.
	 * 
	 * @param conn
	 *            The JDBC connection.
	 * @return A vector of data objects. The type of the objects are the same
	 *         type of this object.
	 * @exception Exception
	 *                Thrown for all kinds of reasons.
	 */
	public Vector loadObjects(Connection conn) throws Exception {
		return loadObjects(conn, "");
	}

	/**
	 * Load objects of a kind, based on a where clause. This procedure creates
	 * instances of this class which are a list of the data objects.
	 * 
	 * @param conn
	 *            The JDBC connection.
	 * @param strWhere
	 *            A SQL where clause that does not (necessary) start with
	 *            keywords "and" or "where", but should be prefixed with at
	 *            least one space.
	 * @return A vector of data objects. The type of the objects are the same
	 *         type of this object.
	 * @exception Exception
	 *                Thrown for all kinds of reasons.
	 */
	public Vector loadObjects(Connection conn, String strWhere)
			throws Exception {
		Vector vec = new Vector();

		if (sqlFrom() == null) {
			throw new Exception("试图在不支持从数据库读取的数据对象上执行读取操作。");
		}

		String strFullWhere = sqlWhere();
		if (strWhere != null && !strWhere.equals("")) {
			if (!strFullWhere.equals(""))
				strFullWhere = strFullWhere + " and " + strWhere;
			else
				strFullWhere = strWhere;
		}

		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery("select " + sqlSelect() + " from "
				+ sqlFrom()
				+ (strFullWhere.equals("") ? "" : " where " + strFullWhere)
				+ (sqlOrder().equals("") ? "" : " order by " + sqlOrder()));

		while (rs.next()) {
			// The subclass needs a public no-arg constructor. Every created object gets this
			// object as its creator.
			DataUtil dataObject = (DataUtil) getClass().newInstance();
			dataObject.objectCreated(this); // Setup creator-creature
												// relationship
			dataObject.getFromResultSet(conn, rs);
			dataObject.m_bIsNewDataObject = false;

			vec.add(dataObject);
		}
		rs.close();
		stmt.close();

		// objectLoaded is called only after all rows are read and the result set is closed.
		for (int i = 0; i < vec.size(); i++) {
			((DataUtil) vec.elementAt(i)).objectLoaded(conn); // Inform
																// loaded
		}

		return vec;
	}

	/**
	 * Load objects of a kind but just items in a page (1, 2, 3, ...). This
	 * procedure creates instances of this class which are a list of the data
	 * objects.
	 * 
	 * @param conn
	 *            The JDBC connection.
	 * @param strWhere
	 *            A SQL where clause that does not (necessary) start with
	 *            keywords "and" or "where", but should be prefixed with at
	 *            least one space.
	 * @param itemsPerPage
	 *            The number of items to load in a page.
	 * @param pageNo
	 *            The page number, starting from 1.
	 * @return A list of this data object.
	 * @exception Exception
	 *                Thrown for all kinds of reasons.
	 */
	public DataObjectList loadObjects(Connection conn, String strWhere,
			int itemsPerPage, int pageNo) throws Exception {
		return loadObjects(conn, strWhere, itemsPerPage, pageNo, true);
	}

	/**
	 * Load objects of a kind but just items in a page (1, 2, 3, ...). This
	 * procedure creates instances of this class which are a list of the data
	 * objects.
	 * 
	 * @param conn
	 *            The JDBC connection.
	 * @param strWhere
	 *            A SQL where clause that does not (necessary) start with
	 *            keywords "and" or "where", but should be prefixed with at
	 *            least one space.
	 * @param itemsPerPage
	 *            The number of items to load in a page.
	 * @param pageNo
	 *            The page number, starting from 1.
	 * @param fixPageNo
	 *            If fixPageNo is <&true>, out-of-range page number will be
	 *            fixed to proper value.
	 * @return A list of this data object.
	 * @exception Exception
	 *                Thrown for all kinds of reasons.
	 */
	public DataObjectList loadObjects(Connection conn, String strWhere,
			int itemsPerPage, int pageNo, boolean fixPageNo) throws Exception {
		DataObjectList dol = new DataObjectList();

		if (sqlFrom() == null) {
			throw new Exception("试图在不支持从数据库读取的数据对象上执行读取操作。");
		}

		// STAGE 1 - Get the total number of objects and pages number

		dol.m_iItemsPerPage = itemsPerPage;

		String strFullWhere = sqlWhere();
		if (strWhere != null && !strWhere.equals("")) {
			if (!strFullWhere.equals(""))
				strFullWhere = strFullWhere + " and " + strWhere;
			else
				strFullWhere = strWhere;
		}

		Statement stmt = conn.createStatement();
		// The count uses the same where clause as the data query but no order by.
		String strQuery = "select count(*) from " + sqlFrom()
				+ (strFullWhere.equals("") ? "" : " where " + strFullWhere);
		ResultSet rs = stmt.executeQuery(strQuery);
		rs.next();
		dol.m_iTotalCount = rs.getInt(1);
		rs.close();
		stmt.close();

		// Example: 25 rows at 10 per page give 3 pages; 0 rows give 0 pages.
		dol.m_iPageCount = (int) Math.ceil((double) dol.m_iTotalCount
				/ (double) dol.m_iItemsPerPage);

		dol.m_iPageNo = pageNo;

		// STAGE 2 - Fix page number
		if (dol.m_iPageNo < 1) {
			if (fixPageNo) {
				dol.m_iPageNo = 1;
			} else {
				return dol;
			}
		}
		if (dol.m_iPageNo > dol.m_iPageCount) {
			if (fixPageNo) {
				dol.m_iPageNo = dol.m_iPageCount;
			} else {
				return dol;
			}
		}

		// STAGE 3 - Load Data
		if (dol.m_iPageNo == 0)
			return dol;

		stmt = conn.createStatement();
		strQuery = "select " + sqlSelect() + " from " + sqlFrom()
				+ (strFullWhere.equals("") ? "" : " where " + strFullWhere)
				+ (sqlOrder().equals("") ? "" : " order by " + sqlOrder());
		rs = stmt.executeQuery(strQuery);

		// Locate the first item
		int i;
		// Rows before the page are skipped by advancing the cursor. Example: page 3 at 10 per page
		// skips 20 rows.
		for (i = (dol.m_iPageNo - 1) * dol.m_iItemsPerPage; i > 0; i--) {
			rs.next();
		}

		// Load items
		for (i = 0; rs.next() && i < dol.m_iItemsPerPage; i++) { // the
																	// Item
																	// in
																	// the
																	// page
			DataUtil dataObject = (DataUtil) getClass().newInstance();
			dataObject.objectCreated(this); // Setup creator-creature
												// relationship
			dataObject.getFromResultSet(conn, rs);
			dataObject.m_bIsNewDataObject = false;

			dol.m_vecObjects.add(dataObject);
		}
		rs.close();
		stmt.close();

		for (i = 0; i < dol.m_vecObjects.size(); i++) {
			((DataUtil) dol.m_vecObjects.elementAt(i)).objectLoaded(conn); // Inform
																			// loaded
		}

		return dol;
	}

	/**
	 * Called when an object is created. <p>
	 * 
	 * @param byObject
	 *            The base object used to create this new object.
	 */
	protected void objectCreated(DataUtil byObject) {
		m_objCreator = byObject;
	}

	/**
	 * Called when an object is loaded. <p>
	 * 
	 * @param conn
	 *            JDBC connection.
	 * @exception Exception
	 *                Thrown for all kinds of reasons.
	 */
	protected void objectLoaded(Connection conn) throws Exception {
	}

	/**
	 * Called when an object is updated to database.<p>
	 * 
	 * @param conn
	 *            JDBC connection.
	 * @param isInsert
	 *            If <&true>, the record is inserted; if <&false>, the record
	 *            is updated.
	 * @exception Exception
	 *                Thrown for all kinds of reasons.
	 */
	protected void objectUpdated(Connection conn, boolean isInsert)
			throws Exception {
	}

	/**
	 * Returns a prepared statement representing the insert operation of this
	 * data object.
	 */
	protected PreparedStatement prepareInsertStatement(Connection conn)
			throws Exception {
		return null;
	}

	/**
	 * Get/Prepare all statements (typically INSERT statements), including the
	 * <prepareInsertStatement()>'s result (if not <NULL>), and sub objects'.
	 * <p>
	 * Every prepareXXXXStatement() overrided method should call their super's
	 * method so that all needed statements will be returned.
	 * 
	 * @param conn
	 *            The JDBC connection
	 * @param vecStmts
	 *            As output to hold the insert statements
	 */
	protected void prepareInsertStatements(Connection conn, Vector vecStmts)
			throws Exception {
		PreparedStatement stmt = prepareInsertStatement(conn);
		// A null statement means this class adds no insert. update then fails if the vector stays
		// empty.
		if (stmt != null)
			vecStmts.add(stmt);
	}

	/**
	 * Returns a prepared statement representing the update operation of this
	 * data object.
	 */
	protected PreparedStatement prepareUpdateStatement(Connection conn)
			throws Exception {
		return null;
	}

	/**
	 * Get/Prepare all statements (typically UPDATE statements), including the
	 * <prepareUpdateStatement()>'s result (if not <NULL>), and sub objects'.
	 * <p>
	 * Every prepareXXXXStatement() overrided method should call their super's
	 * method so that all needed statements will be returned.
	 * 
	 * @param conn
	 *            The JDBC connection
	 * @param vecStmts
	 *            As output to hold the update statements
	 */
	protected void prepareUpdateStatements(Connection conn, Vector vecStmts)
			throws Exception {
		PreparedStatement stmt = prepareUpdateStatement(conn);
		if (stmt != null)
			vecStmts.add(stmt);
	}

	/** Set the object's status and make it an original new data object */
	public void setDataObjectStatus(boolean isNew) {
		m_bIsNewDataObject = isNew;
	}

	/**
	 * Set a full-prepared statement to database
	 * 
	 * @param stmt
	 *            The prepared statement.
	 * @exception Exception
	 *                Thrown for all sorts of reasons.
	 */
	protected void setToPreparedStatement(PreparedStatement stmt)
			throws Exception {
	}

	/**
	 * 
	 * @param vecStmts
	 *            The statements to fill with this object's data
	 */
	protected void setToPreparedStatements(Vector vecStmts) throws Exception {
		// By default only the first statement is filled. A subclass that prepares several
		// statements must fill the rest.
		if (vecStmts.size() > 0) {
			setToPreparedStatement((PreparedStatement) vecStmts.elementAt(0));
		}
	}

	protected String sqlDelete() {
		return null;
	}

	/* SQL and data elements definitions */
	protected String sqlFrom() {
		return null;
	}

	protected String sqlOrder() {
		return "";
	}

	protected String sqlSelect() {
		return "*";
	}

	protected String sqlWhere() {
		return "";
	}

	/**
	 * Update changed data objects information to database.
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
				/* Insert Record */
				prepareInsertStatements(conn, vecStmts);

				if (vecStmts.size() == 0) {
					throw new Exception("试图在不支持插入的数据对象上执行插入操作。");
				}
			} else {
				/* Update Record */
				prepareUpdateStatements(conn, vecStmts);

				if (vecStmts.size() == 0) {
					throw new Exception("试图在不支持更新的数据对象上执行更新操作。");
				}
			}

			setToPreparedStatements(vecStmts);

			for (int i = 0; i < vecStmts.size(); i++) {
				PreparedStatement stmt = (PreparedStatement) vecStmts
						.elementAt(i);
				stmt.executeUpdate();
				stmt.close();
			}

			/* Insert/Update Succeed. */
			boolean bIsInsert = m_bIsNewDataObject;

			objectUpdated(conn, bIsInsert);

			conn.commit();
			// The flag is cleared only after the commit. A failed update leaves the object new, so
			// a retry inserts again.
			m_bIsNewDataObject = false;

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			conn.rollback();
			conn.setAutoCommit(bAutoCommit);
		}
	}

	/**
	 * Update changed data objects information to database. Only objects of
	 * the same class as this object are written; others are ignored.
	 */
	public void update(Connection conn, Vector vecDataObjects)
			throws SQLException, Exception {
		boolean bAutoCommit = conn.getAutoCommit();
		conn.setAutoCommit(false);

		try {
			Vector vecInsertStmts = new Vector();
			Vector vecUpdateStmts = new Vector();

			// The statements are prepared once from this object and reused for every object in the
			// vector. Each object only sets its parameters.
			prepareInsertStatements(conn, vecInsertStmts);
			prepareUpdateStatements(conn, vecUpdateStmts);

			int iInsertLen = vecInsertStmts.size();
			int iUpdateLen = vecUpdateStmts.size();

			String strThisClassName = getClass().getName();

			int i, j, len;
			for (i = 0, len = vecDataObjects.size(); i < len; i++) {
				DataUtil dataObject = (DataUtil) vecDataObjects.elementAt(i);

				if (m_bDebug) {
					System.out.println("Update:");
					dataObject.dump(System.out);
				}

				// The class names must match exactly, so subclass instances are skipped as well.
				if (!strThisClassName.equals(dataObject.getClass().getName())) {
					continue; // Ignore ununiformed objects
				}

				if (dataObject.m_bIsNewDataObject) { // new object
					// Throwing here abandons the batch, and the rollback in finally discards rows
					// already written for earlier objects.
					if (iInsertLen == 0) {
						throw new Exception("试图在不支持插入的数据对象上执行插入操作。");
					}

					dataObject.setToPreparedStatements(vecInsertStmts);

					for (j = 0; j < iInsertLen; j++) {
						PreparedStatement stmt = (PreparedStatement) vecInsertStmts
								.elementAt(j);
						stmt.executeUpdate();
					}
				} else { // old object
					if (iUpdateLen == 0) {
						throw new Exception("试图在不支持更新的数据对象上执行更新操作。");
					}

					dataObject.setToPreparedStatements(vecUpdateStmts);

					for (j = 0; j < iUpdateLen; j++) {
						PreparedStatement stmt = (PreparedStatement) vecUpdateStmts
								.elementAt(j);
						stmt.executeUpdate();
					}
				}

				/* Insert/Update Succeed. */
				boolean bIsInsert = dataObject.m_bIsNewDataObject;

				// This receives each object's own insert flag, which is cleared only after the
				// commit below.
				dataObject.objectUpdated(conn, bIsInsert);
			}

			// close all statements
			for (i = 0; i < iInsertLen; i++) {
				((PreparedStatement) vecInsertStmts.elementAt(i)).close();
			}

			for (i = 0; i < iUpdateLen; i++) {
				((PreparedStatement) vecUpdateStmts.elementAt(i)).close();
			}

			conn.commit();

			// Only committed objects are no longer new.
			for (i = 0, len = vecDataObjects.size(); i < len; i++) {
				DataUtil dataObject = (DataUtil) vecDataObjects.elementAt(i);
				if (strThisClassName.equals(dataObject.getClass().getName()))
					dataObject.m_bIsNewDataObject = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			conn.rollback();
			conn.setAutoCommit(bAutoCommit);
		}
	}
}
