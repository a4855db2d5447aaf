/*
 * Checks the rights catalogue on a fresh sample database for each test. UserRight and
 * UserRightGroup are saved with addToDB, and a group holds sub-principals that hasRight searches
 * by name or id. A user is tied to a principal by a direct insert into S_USERPRINCIPAL, and
 * UserRightManager then loads, finds, checks and deletes them. UserRightManager can also add
 * rights or groups from a request context, where "selectedid" lists member ids joined by "@@".
 */
package com.ibm.ebiz.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.ebiz.base.RequestContext;
import com.ibm.ebiz.base.TestDb;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rights catalogue on the schema's sample: folder 1 "query" holds right 2 "F_TEST". */
public class UserRightManagerTest {
	private Connection conn;

	@Before
	public void open() throws Exception {
		conn = TestDb.fresh();
	}

	@After
	public void close() throws Exception {
		conn.close();
	}

	@Test
	public void createsLoadsUpdatesAndDeletesRightsAndGroupsAndAUsersRights() throws Exception {
		UserRight audit = new UserRight();
		audit.setName("audit");
		audit.addToDB(conn);
		UserRightGroup admin = new UserRightGroup();
		admin.setName("admin");
		admin.addSubPrincipal(audit);
		// The group holds the new right plus principal 1, the "query" folder that contains F_TEST.
		admin.addSubPrincipal(UserRightManager.findPrincipalById(1, conn));
		admin.addToDB(conn);
		// Links user 7 straight to the new group, so getUserRights(7) returns that group as its
		// one entry.
		conn.createStatement().execute("insert into S_USERPRINCIPAL values('7', " + admin.getId() + ")");

		Vector rights = UserRightManager.getUserRights(7, conn);
		assertEquals(1, rights.size());
		UserRightGroup loaded = (UserRightGroup) rights.get(0);
		assertEquals("admin", loaded.getName());
		// The right saved as "audit" is found as "AUDIT", and F_TEST is found both by name and by
		// its id 2 through folder 1.
		assertTrue(loaded.hasRight("AUDIT") && loaded.hasRight("F_TEST") && loaded.hasRight(2));
		assertTrue(loaded.ifSubFunc(audit.getId()));

		audit.setDescription("Audit trail");
		audit.updateDB(conn);
		assertEquals("Audit trail", ((UserRight) UserRightManager.findPrincipalById(Long.parseLong(audit.getId()), conn)).getDescription());
		// fromRequest renames the group and replaces its members with the ids in "selectedid",
		// here only right 2, which is why "audit" is gone after the reload.
		loaded.fromRequest(TestDb.context(null, "name", "admins", "selectedid", "2"), conn, 1);
		loaded = (UserRightGroup) UserRightManager.findPrincipalById(Long.parseLong(admin.getId()), conn);
		assertEquals("admins", loaded.getName());
		assertTrue(loaded.hasRight("F_TEST"));
		assertFalse(loaded.hasRight("audit"));

		// Id 999 does not exist and does not stop the other two deletes, and removing the group
		// also empties user 7's rights.
		UserRightManager.getHandle(conn).deleteRights(admin.getId() + "@@" + audit.getId() + "@@999", conn);
		assertFalse(UserRightManager.existRight("admins", conn));
		assertFalse(UserRightManager.existRight("audit", conn));
		assertTrue(UserRightManager.getUserRights(7, conn).isEmpty());
	}

	@Test
	public void addsFromTheRequestAndRefusesAGroupThatWouldContainItself() throws Exception {
		UserRightManager manager = UserRightManager.getHandle(conn);
		// getScopeType("unit") gives the scope used to add a single right rather than a group.
		assertEquals("", manager.addRight(TestDb.context(null, "name", "report"), UserRightManager.getScopeType("unit"), conn));
		assertTrue(UserRightManager.existRight("report", conn));
		RequestContext group = TestDb.context(null, "name", "query2", "selectedid", "1@@2");
		assertEquals("", manager.addRight(group, UserRightManager.SCOPE_GRP, conn));
		Vector folders = UserRightManager.getTypeUsers(1, conn);
		// Folder 1 now lists three entries after the new group took folder 1 and right 2.
		assertEquals(3, folders.size());

		// a new group named "query" may not take in the group "query"
		RequestContext cycle = TestDb.context(null, "name", "query", "selectedid", "2@@1");
		// The refused member id comes back followed by "@@", and folder 1 still lists three
		// entries, so nothing was added.
		assertEquals("1@@", manager.addRight(cycle, UserRightManager.SCOPE_GRP, conn));
		assertEquals(3, UserRightManager.getTypeUsers(1, conn).size());
		assertEquals(1, UserRightManager.getTypeUsers(conn).size());
		assertEquals(1, UserRightManager.getTypeUsers(conn, "1").size());
		assertNull(UserRightManager.findPrincipalById(999, conn));
	}

	@Test
	public void existRightClosesItsStatement() throws Exception {
		List<Statement> made = new ArrayList<>();
		// The lookup is made through a tracked connection, so the single statement it opens can be
		// checked afterwards.
		assertTrue(UserRightManager.existRight("F_TEST", TestDb.tracking(conn, made)));
		assertEquals(1, made.size());
		assertTrue(made.get(0).isClosed());
	}
}
