/*
 * Tests logging on the schema's sample data, where module "login" maps to M01 and asks for logs,
 * and "query" (M02) does not. Each test starts the LOG and DB services once and gets a fresh H2
 * database. The audit test instead reads the "ebiz" database, which is where TestDb makes the DB
 * service's connections go.
 */
package com.ibm.ebiz.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.ebiz.exception.LogException;
import com.ibm.ebiz.security.UserWebPrincipal;
import com.ibm.ebiz.util.DataObjectList;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Logs on the schema's sample: module "login" (M01) asks for logs, "query" (M02) does not. */
public class LogTest {
	/**
	 * One hour in milliseconds, used as the window around now for the load queries.
	 */
	private static final long HOUR = 3600000L;
	private Connection conn;

	@Before
	public void open() throws Exception {
		TestDb.services();
		conn = TestDb.fresh();
	}

	@After
	public void close() throws Exception {
		conn.close();
	}

	@Test
	public void systemAuditWritesTheUserIntoOaLog() throws Exception {
		Connection db = TestDb.open("ebiz");
		UserWebPrincipal admin = new UserWebPrincipal("admin");
		// init loads the user from the database. The expected row then carries user "Admin", work
		// id W001 and department 1.
		admin.init(db);
		TestDb.context(admin).systemAudit(1, 1, "login", "Audit Test", "OK");
		ResultSet rs = db.createStatement().executeQuery(
				"select log_user, log_workid, log_department, log_result from OA_LOG where log_operation = 'Audit Test'");
		assertTrue(rs.next());
		assertEquals("Admin W001 1 OK", rs.getString(1) + " " + rs.getString(2) + " " + rs.getInt(3) + " " + rs.getString(4));
		db.close();
	}

	@Test
	public void writesOnlyForModulesThatAskAndLoadsByModuleAndTime() throws Exception {
		LogManager logs = LogManager.getManager();
		logs.write(conn, "login", LogManager.LOGTYPE_APP, 1, "sign in");
		// The trailing space in "login " still resolves to M01, because the total of 2 below
		// counts this write.
		logs.write(conn, "login ", LogManager.LOGTYPE_APPERROR, 1, "bad password", "refused", "NO");
		// Neither a module that asks for no logs nor an unknown module adds a row.
		logs.write(conn, "query", LogManager.LOGTYPE_APP, 1, "query");
		logs.write(conn, "unknown", LogManager.LOGTYPE_APP, 1, "nothing");

		Date now = new Date();
		// Only the module id and the time window vary between these loads. m_iTotalCount counts
		// every matching row.
		DataObjectList page = new Log().load(conn, "M01", new Date(now.getTime() - HOUR), new Date(now.getTime() + HOUR), 10, 1);
		assertEquals(2, page.m_iTotalCount);
		Log first = (Log) page.m_vecObjects.get(0);
		assertEquals("M01", first.moduleID);
		// The two M01 rows may come back in either order.
		assertTrue(first.operation.equals("sign in") || first.operation.equals("bad password"));
		// An empty module id matches every module, and only M01 rows exist, so the count is again
		// 2.
		assertEquals(2, new Log().load(conn, "", new Date(now.getTime() - HOUR), new Date(now.getTime() + HOUR), 10, 1).m_iTotalCount);
		assertEquals(0, new Log().load(conn, "M02", new Date(now.getTime() - HOUR), new Date(now.getTime() + HOUR), 10, 1).m_iTotalCount);
		assertEquals(0, new Log().load(conn, "M01", new Date(now.getTime() + HOUR), new Date(now.getTime() + 2 * HOUR), 10, 1).m_iTotalCount);

		Calendar min = Calendar.getInstance();
		Calendar max = Calendar.getInstance();
		// getLogTimeRange fills min and max from the stored rows. The latest one must lie within
		// an hour of now.
		new Log().getLogTimeRange(conn, min, max);
		assertFalse(min.after(max));
		assertTrue(Math.abs(max.getTimeInMillis() - now.getTime()) < HOUR);
	}

	@Test
	public void anUnknownModuleClosesItsStatement() throws Exception {
		List<Statement> opened = new ArrayList<>();
		// The tracking proxy records each statement opened. For an unknown module, fromDB returns
		// null and must still close the statement it used.
		assertNull(Module.fromDB(TestDb.tracking(conn, opened), "unknown"));
		assertTrue(opened.get(0).isClosed());
	}

	@Test
	public void anEmptyLogLeavesTheRangeAndAFailedWriteThrows() throws Exception {
		Calendar min = Calendar.getInstance();
		min.setTimeInMillis(0);
		Calendar max = (Calendar) min.clone();
		// With no log rows, both calendars keep their zero values.
		new Log().getLogTimeRange(conn, min, max);
		assertEquals(0, min.getTimeInMillis());
		assertEquals(0, max.getTimeInMillis());
		// Closing the connection first makes the write fail, and the failure must reach the caller
		// as a LogException.
		conn.close();
		assertThrows(LogException.class, () -> LogManager.getManager().write(conn, "login", LogManager.LOGTYPE_APP, 1, "x"));
	}
}
