/*
 * Exercises APITSConnection against the API_TS fixture: plain and paged calls, total counts,
 * transactions and how service errors are wrapped. Each test opens a fresh connection, logs it in
 * and closes it afterwards.
 */
package com.quavevel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.csgsystems.aruba.connection.ServiceException;
import com.quavevel.exception.APITSException;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class APITSConnectionTest {

	private APITSConnection con;

	@Before
	public void open() {
		con = new APITSConnection();
		con.open();
		con.login();
	}

	@After
	public void close() {
		con.close();
	}

	/** AccountLocateFind of all accounts with external id type 1 (four of them). */
	private static HashMap accountsOfType1() {
		HashMap type = new HashMap();
		type.put("Equal", Integer.valueOf(1));
		HashMap filter = new HashMap();
		filter.put("AccountExternalIdType", type);
		filter.put("Fetch", Boolean.TRUE);
		HashMap request = new HashMap();
		request.put("AccountLocate", filter);
		return request;
	}

	@Test
	public void pagedCallAnswersOnePage() {
		HashMap request = accountsOfType1();
		// Page 2 of size 3 over 4 rows: MaxPage is ceil(4/3) = 2, Index is (2 - 1) * 3 = 3 and is
		// written back into the request map, and one row, 1009, is left.
		HashMap page = con.call("AccountLocateFind", request, 2, 3);
		assertEquals(Integer.valueOf(4), page.get("TotalCount"));
		assertEquals(Integer.valueOf(2), page.get("MaxPage"));
		assertEquals(Integer.valueOf(2), page.get("PageNo"));
		assertEquals(Integer.valueOf(3), request.get("Index"));
		Object[] rows = (Object[]) page.get("AccountLocateList");
		assertEquals(1, rows.length);
		assertEquals(Integer.valueOf(1009), ((HashMap) ((HashMap) rows[0]).get("Key")).get("AccountInternalId"));
		// a plain call after the paged one answers every row again
		assertEquals(4, ((Object[]) con.call("AccountLocateFind", accountsOfType1()).get("AccountLocateList")).length);
	}

	@Test
	public void pagingArithmeticAndTotalCount() {
		HashMap request = accountsOfType1();
		// Page 1 of size 2 gives Index (1 - 1) * 2 = 0, two rows and ceil(4/2) = 2 pages; later
		// calls use fresh request maps because the paged call changed this one.
		HashMap page = con.call("AccountLocateFind", request, 1, 2);
		assertEquals(Integer.valueOf(2), page.get("MaxPage"));
		assertEquals(2, ((Object[]) page.get("AccountLocateList")).length);
		assertEquals(Integer.valueOf(0), request.get("Index"));
		assertEquals(4, con.getTotalCount("AccountLocateFind", accountsOfType1()));
		// After the paged call and getTotalCount, the block size reads Integer.MAX_VALUE, and the
		// plain call that follows returns all four rows.
		assertEquals(Integer.MAX_VALUE, con.getBlockSize());
		assertEquals(4, ((Object[]) con.call("AccountLocateFind", accountsOfType1()).get("AccountLocateList")).length);
	}

	@Test
	public void transactionsAndServiceErrors() {
		con.begin();
		con.commit();
		con.begin();
		con.rollback();
		try {
			// After a rollback there is no open transaction to commit, and the API_TS
			// ServiceException comes back as the cause of an APITSException.
			con.commit();
			fail("commit without a transaction");
		} catch (APITSException e) {
			assertTrue(e.getCause() instanceof ServiceException);
		}
		try {
			con.call("AccountUnknownFind", new HashMap());
			fail("unknown call");
		} catch (APITSException e) {
			assertTrue(e.getCause() instanceof ServiceException);
		}
		con.close();
		try {
			// On a closed connection, begin still fails as an APITSException, with a message
			// naming the begin step.
			con.begin();
			fail("begin on a closed connection");
		} catch (APITSException e) {
			assertTrue(e.getMessage().contains("begin API_TS transaction error"));
		}
	}
}
