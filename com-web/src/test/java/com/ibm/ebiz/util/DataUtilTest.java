/*
 * Tests two paging paths over a fresh database for each test. DataUtil is used through Log, which
 * maps to S_TCMM_LOG: update inserts one object or a Vector batch, load and loadObjects read rows,
 * and delete removes them. The paged loadObjects returns a DataObjectList with the total count,
 * the page count, the page number and that page's objects. SQLPageUtil runs a query, or takes a
 * ResultSet, and returns a BizComponent whose first record holds the paging fields, followed by
 * the rows of the page.
 */
package com.ibm.ebiz.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.ebiz.base.BizComponent;
import com.ibm.ebiz.base.Log;
import com.ibm.ebiz.base.TestDb;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Paging: DataUtil through Log (S_TCMM_LOG), SQLPageUtil over the sample testtable rows 1, 2, 3. */
public class DataUtilTest {
	/**
	 * Over the sample rows 1, 2, 3 in order, a page size of 2 puts row 3 alone on page 2.
	 */
	private static final String ROWS = "select fieldA from testtable order by fieldA";
	private Connection conn;

	@Before
	public void open() throws Exception {
		conn = TestDb.fresh();
	}

	@After
	public void close() throws Exception {
		conn.close();
	}

	/**
	 * Each log gets module M01 and operation "op" plus its id, so a loaded row can be matched by
	 * its text.
	 */
	private static Log log(long id) {
		Log log = new Log();
		log.logID = id;
		log.moduleID = "M01";
		log.operation = "op" + id;
		return log;
	}

	@Test
	public void insertsSelectsCountsPagesAndDeletes() throws Exception {
		log(1).update(conn);
		Vector more = new Vector();
		more.add(log(2));
		more.add(log(3));
		// The Log receiving the call only drives the batch, and each element of the Vector is
		// inserted.
		new Log().update(conn, more);

		// Three matching rows with page size 2 make two pages, and the second page holds one
		// object.
		DataObjectList page = new Log().loadObjects(conn, "MODULEID = 'M01'", 2, 2);
		assertEquals(3, page.m_iTotalCount);
		assertEquals(2, page.m_iPageCount);
		assertEquals(1, page.m_vecObjects.size());
		Log one = new Log();
		assertTrue(one.load(conn, "LOGID = 2"));
		assertEquals("op2", one.operation);
		assertFalse(one.isNewDataObject());
		// Update on a Log that came from load throws here.
		assertThrows(Exception.class, () -> one.update(conn));

		// Deleting key 2 leaves two of the three logs.
		one.delete(conn, 2);
		assertEquals(2, new Log().loadObjects(conn).size());
		assertFalse(new Log().load(conn, "LOGID = 2"));
	}

	@Test
	public void aFailedUpdateLeavesItsObjectsNew() throws Exception {
		// objectUpdated runs after the insert, and throwing from it makes update fail with the
		// object still marked new.
		Log failing = new Log() {
			protected void objectUpdated(Connection c, boolean isInsert) throws Exception {
				throw new Exception("after the insert");
			}
		};
		assertThrows(Exception.class, () -> failing.update(conn));
		assertTrue(failing.isNewDataObject());

		Log first = log(2);
		Vector batch = new Vector();
		batch.add(first);
		batch.add(log(2)); // the same key: fails after the first insert
		assertThrows(Exception.class, () -> new Log().update(conn, batch));
		// The first object is still new after the batch fails on the duplicate key.
		assertTrue(first.isNewDataObject());
		// Saving it again with key 2 succeeds, so the failed batch left no row 2 behind.
		first.update(conn);
		assertTrue(new Log().load(conn, "LOGID = 2"));
	}

	@Test
	public void deleteKeepsTheCaseOfItsOwnClause() throws Exception {
		Log lower = log(4);
		lower.moduleID = "m02";
		lower.update(conn);
		Log upper = log(5);
		upper.moduleID = "M02";
		upper.update(conn);
		// The overridden delete clause matches only the lowercase module, so of ids 4 and 5 only
		// id 4 ("m02") is removed and "M02" stays.
		new Log() {
			protected String sqlDelete() {
				return "delete from S_TCMM_LOG where MODULEID = 'm02'";
			}
		}.delete(conn, "LOGID > 3");
		assertFalse(new Log().load(conn, "LOGID = 4"));
		assertTrue(new Log().load(conn, "LOGID = 5"));
	}

	@Test
	public void pageNumbersOutOfRangeAreFixedOrGiveNothing() throws Exception {
		for (long id = 1; id <= 3; id++)
			log(id).update(conn);
		// Page 9 is past the last page and is moved to page 2, and page 0 is moved to page 1; null
		// and "" both act as no filter.
		DataObjectList last = new Log().loadObjects(conn, "", 2, 9);
		assertEquals(2, last.m_iPageNo);
		assertEquals(1, last.m_vecObjects.size());
		DataObjectList first = new Log().loadObjects(conn, null, 2, 0);
		assertEquals(1, first.m_iPageNo);
		assertEquals(2, first.m_vecObjects.size());
		// With the final argument false, an out-of-range page is not moved and gives no objects.
		assertTrue(new Log().loadObjects(conn, "", 2, 9, false).m_vecObjects.isEmpty());
		DataObjectList none = new Log().loadObjects(conn, "LOGID > 3", 2, 1);
		// No matching rows gives a page count of 0 rather than 1.
		assertEquals(0, none.m_iPageCount);
		assertTrue(none.m_vecObjects.isEmpty());
	}

	@Test
	public void sqlPageUtilReadsOnePageAndItsPagingFields() throws Exception {
		// With 2 and 3 the result reports page 2 of 2 over three records and holds only row 3.
		BizComponent page = SQLPageUtil.getOnePage(conn, ROWS, 2, 3);
		// record 0 holds the paging fields, the rows follow
		assertEquals("2 false true 2 3", fields(page, "totalPage", "hasNextPage", "hasPreviousPage", "currPage", "totalRecord"));
		assertTrue(page.moveNext());
		assertEquals("3", page.getFieldValue("FIELDA"));
		assertFalse(page.moveNext());

		BizComponent single = SQLPageUtil.getOnePage(conn, ROWS, 1, 1);
		assertEquals("3 true false 1", fields(single, "totalPage", "hasNextPage", "hasPreviousPage", "currPage"));
		// With 0 and 1 getValueSize is 3, and with 2 and 0 the result is null.
		assertEquals(3, SQLPageUtil.getOnePage(conn, ROWS, 0, 1).getValueSize());
		assertNull(SQLPageUtil.getOnePage(conn, ROWS, 2, 0));

		BizComponent two = new BizComponent("page");
		// gotoOnePage fills the given BizComponent from an open ResultSet and also reports a
		// "cursor" field, here 3.
		SQLPageUtil.gotoOnePage(conn, two, conn.createStatement().executeQuery(ROWS), 2, 2);
		assertEquals("2 3", fields(two, "currPage", "cursor"));
		// The ResultSet form still counts all three records for totalRecord.
		BizComponent first = SQLPageUtil.getOnePage(conn, conn.createStatement().executeQuery(ROWS), 2, 1);
		assertEquals("3 true false", fields(first, "totalRecord", "hasNextPage", "hasPreviousPage"));
	}

	@Test
	public void getOnePageClosesItsStatement() throws Exception {
		List<Statement> made = new ArrayList<>();
		Connection watched = TestDb.tracking(conn, made);
		SQLPageUtil.getOnePage(watched, ROWS, 0, 1);
		SQLPageUtil.getOnePage(watched, ROWS, 2, 0);
		assertThrows(SQLException.class, () -> SQLPageUtil.getOnePage(watched, "select nosuch from testtable", 2, 1));
		// Each of the three calls opens one statement, including the failing SQL, and all are
		// closed.
		assertEquals(3, made.size());
		for (Statement stmt : made)
			assertTrue(stmt.isClosed());
	}

	/**
	 * The values are joined with single spaces so that several paging fields can be compared in
	 * one assertion.
	 */
	private static String fields(BizComponent bc, String... names) {
		StringBuilder sb = new StringBuilder();
		for (String name : names)
			sb.append(sb.length() == 0 ? "" : " ").append(bc.getFieldValue(name));
		return sb.toString();
	}
}
