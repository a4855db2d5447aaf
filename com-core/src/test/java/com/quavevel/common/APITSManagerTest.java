/*
 * Checks how APITSManager finds the server that holds an account or a service number on the API_TS
 * fixture. Account look-ups set the connection's server id and cache the account's id, name and
 * bill zip. Service look-ups return account maps enriched with ServerId and, for SBU accounts,
 * IsSbu.
 */
package com.quavevel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.quavevel.exception.AccountNotFoundException;
import com.quavevel.exception.ServiceNotFoundException;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class APITSManagerTest {

	private APITSConnection con;

	private APITSManager mgr;

	@Before
	public void open() {
		con = new APITSConnection();
		con.open();
		con.login();
		mgr = new APITSManager(con);
	}

	@After
	public void close() {
		con.close();
	}

	/** The accounts that locateServerByService answers, by internal id. */
	private HashMap accountsByService(String serviceNo) {
		HashMap accounts = new HashMap();
		// Accounts are keyed by Key.AccountInternalId, so the assertions do not depend on list
		// order.
		Object[] list = mgr.locateServerByService(serviceNo);
		for (int i = 0; i < list.length; i++) {
			HashMap account = (HashMap) list[i];
			accounts.put(((HashMap) account.get("Key")).get("AccountInternalId"), account);
		}
		return accounts;
	}

	@Test
	public void locateServerByAccount() {
		assertEquals(Integer.valueOf(4), mgr.locateServerByAccount("10000002"));
		assertEquals(Integer.valueOf(4), con.getServeId());
		assertEquals(Integer.valueOf(1002), mgr.getAccountInternalId());
		assertEquals("Li Si", mgr.getAccountName());
		assertEquals("200020", mgr.getBillZip());
		// a service look-up in between does not change the account's cached server
		accountsByService("13800000001");
		assertEquals(Integer.valueOf(4), mgr.locateServerByAccount("10000002"));
	}

	@Test
	public void accountNotFoundKeepsTheCachedAccount() {
		// A null account number answers null instead of throwing.
		assertNull(mgr.locateServerByAccount(null));
		// This look-up fills the cache, which the failed look-ups below must leave in place.
		assertEquals(Integer.valueOf(4), mgr.locateServerByAccount("10000002"));
		try {
			mgr.locateServerByAccount("99999999");
			fail("unknown account");
		} catch (AccountNotFoundException e) {
			assertEquals("99999999", e.getAccountNo());
		}
		try {
			// The second argument is the external id type; 10000001 is not found under type 2, so
			// the look-up fails as an unknown number would.
			mgr.locateServerByAccount("10000001", Integer.valueOf(2));
			fail("account of another external id type");
		} catch (AccountNotFoundException e) {
			assertEquals("10000001", e.getAccountNo());
		}
		con.close();
		// a cached look-up makes no call, so it works on the closed connection
		assertEquals(Integer.valueOf(4), mgr.locateServerByAccount("10000002"));
	}

	@Test
	public void locateServerByServiceAddsSbuAccounts() {
		HashMap accounts = accountsByService("13800000001");
		assertEquals(2, accounts.size());
		HashMap account = (HashMap) accounts.get(Integer.valueOf(1001));
		// 1001 is an ordinary account on server 3; its IsSbu is absent rather than false.
		assertEquals(Integer.valueOf(3), account.get("ServerId"));
		assertNull(account.get("IsSbu"));
		HashMap sbu = (HashMap) accounts.get(Integer.valueOf(1009));
		// 1009 is the SBU account, carrying its own external id and reported with ServerId 3.
		assertEquals(Boolean.TRUE, sbu.get("IsSbu"));
		assertEquals("90000001", sbu.get("AccountExternalId"));
		assertEquals(Integer.valueOf(3), sbu.get("ServerId"));
		// the SBU look-up on server 1 restores the connection's server
		assertEquals(Integer.valueOf(3), con.getServeId());
		// The count for service type 1 agrees with the two accounts listed above.
		assertEquals(2, mgr.getAccountCountByService("13800000001", Integer.valueOf(1)));
	}

	@Test
	public void locateServerByServiceKeepsAccountsWithCurrentServices() {
		HashMap accounts = accountsByService("13800000002");
		assertEquals(2, accounts.size());
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Accounts are kept whether or not their service has an inactive date.
		assertEquals("2005-06-30", day.format(((HashMap) accounts.get(Integer.valueOf(1002))).get("InactiveDate")));
		assertNull(((HashMap) accounts.get(Integer.valueOf(1003))).get("InactiveDate"));
		// A service number with no accounts counts 0, with a null type, instead of throwing.
		assertEquals(0, mgr.getAccountCountByService("13800000003", null));
		try {
			// An unknown number throws ServiceNotFoundException carrying both the number and the
			// type asked for.
			mgr.locateServerByService("13900000000", Integer.valueOf(1));
			fail("unknown service");
		} catch (ServiceNotFoundException e) {
			assertEquals("13900000000", e.getServiceNo());
			assertEquals(Integer.valueOf(1), e.getServiceType());
		}
	}
}
