/*
 * Checks the member module's user handling on the sample schema, with a fresh database for each
 * test: open prepares TestDb's services and then the connection, and close releases it. Users are
 * loaded by login or id through User and UserWebPrincipal, then added, edited and deleted through
 * UserManagement. Add and edit take a request context that TestDb.context builds from name/value
 * pairs, and deletion takes ids joined by "@@". TestDb.tracking wraps the connection and records
 * each Statement it creates, so a test can count the statements and check that each one is closed.
 */
package com.ibm.ebiz.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.ebiz.base.TestDb;
import com.ibm.ebiz.exception.AuthenticateException;
import com.ibm.ebiz.exception.NullPrincipalException;
import com.ibm.ebiz.security.UserWebPrincipal;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** OA users on the schema's sample: OA users 1 admin and 2 frozen, both with role 1 (F_TEST, USER_ADMIN). */
public class UserManagementTest {
	/**
	 * Each test gets its own connection from open, and close releases it after the test.
	 */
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
	public void loadsUsersWithDepartmentAndRightsAndDeletesThem() throws Exception {
		User admin = new User("admin");
		admin.loadFromDB(conn);
		assertEquals(1, admin.getUserID());
		assertEquals("Head office", admin.getDepartmentName());
		assertEquals("W001", admin.getWorkID());
		// Admin's role 1 grants USER_ADMIN but not F_VIEW.
		assertTrue(admin.hasRight("USER_ADMIN"));
		assertFalse(admin.hasRight("F_VIEW"));
		// loading the user and its rights leaves no statement open
		List<Statement> made = new ArrayList<>();
		new User("admin").loadFromDB(TestDb.tracking(conn, made));
		// The count of exactly 2 means one statement for the user and one for its rights, no more.
		assertEquals(2, made.size());
		for (Statement statement : made)
			assertTrue(statement.isClosed());

		UserWebPrincipal frozen = new UserWebPrincipal("frozen");
		frozen.init(conn);
		assertEquals("Frozen", frozen.getName());
		assertEquals(User.USER_STATUS_FROZEN, frozen.getStatus());
		assertTrue(frozen.hasRight("F_TEST"));

		// Id 99 names no user, yet the call still removes user 2 and leaves user 1, which the last
		// line loads without an exception.
		UserManagement.getHandle(conn).deleteUsers("2@@99", conn);
		assertThrows(NullPrincipalException.class, () -> new User(2).loadFromDB(conn));
		new User(1).loadFromDB(conn);
	}

	@Test
	public void addsUsersRefusesATakenLoginAndEditsOne() throws Exception {
		UserManagement um = UserManagement.getHandle(conn);
		// An empty string means the user was added; departmentCode 2 is read back below as the
		// department "Branch".
		assertEquals("", um.addUser(TestDb.context(null, "loginID", "carol", "workID", "W003", "name", "Carol", "sex", "1",
				"mobilePhone", "13800000003", "phoneNumber", "021-3333333", "departmentCode", "2", "status", "0"), conn));
		// Only login, name and department are given, and the user still comes out with
		// USER_STATUS_EFFECTIVE.
		assertEquals("", um.addUser(TestDb.context(null, "loginID", "dave", "name", "Dave", "departmentCode", "1"), conn));
		// A taken login returns a message instead of adding, and the existing admin keeps the name
		// "Admin".
		assertEquals("login admin exists", um.addUser(TestDb.context(null, "loginID", "admin", "name", "Other", "departmentCode", "1"), conn));

		User carol = new User("carol");
		carol.loadFromDB(conn);
		assertEquals("Carol", carol.getName());
		assertEquals("Branch", carol.getDepartmentName());
		assertEquals("W003", carol.getWorkID());
		assertEquals(1, carol.getSex());
		User dave = new User("dave");
		dave.loadFromDB(conn);
		// Ids follow the order of insertion, so dave's id is carol's plus one.
		assertEquals(carol.getUserID() + 1, dave.getUserID());
		assertEquals(User.USER_STATUS_EFFECTIVE, dave.getStatus());
		User admin = new User(1);
		admin.loadFromDB(conn);
		assertEquals("Admin", admin.getName());

		// Only name and status are sent: status "2" reads back as USER_STATUS_FROZEN, and the
		// phone fields given at creation keep their values.
		assertEquals("", um.editUser(TestDb.context(null, "name", "Carol Li", "status", "2"), carol.getUserID(), conn));
		carol = new User(carol.getUserID());
		carol.loadFromDB(conn);
		assertEquals("Carol Li", carol.getName());
		assertEquals(User.USER_STATUS_FROZEN, carol.getStatus());
		assertEquals("13800000003", carol.getMobilePhone());
		assertEquals("021-3333333", carol.getPhoneNumber());
		assertEquals("carol@mail.example", carol.getMailAddress());
	}

	@Test
	public void unknownUsersAndOtherCalls() throws Exception {
		assertThrows(NullPrincipalException.class, () -> new User("nobody").loadFromDB(conn));
		assertThrows(AuthenticateException.class, () -> new UserWebPrincipal("nobody").init(conn));
		// Calling deleteFromDB on a User built only from a login throws SQLException.
		assertThrows(SQLException.class, () -> new User("admin").deleteFromDB(conn));
		assertTrue(UserManagement.existName("admin", conn));
		assertFalse(UserManagement.existName("nobody", conn));
		// The lookup matches "Delete" to OPERATION_DELETE and gives -1 for a name it does not
		// know.
		assertEquals(UserManagement.OPERATION_DELETE, UserManagement.getOperationType("Delete"));
		assertEquals(-1, UserManagement.getOperationType("copy"));

		// the directory is not there: the reset fails and the password stays
		User admin = new User("admin");
		admin.loadFromDB(conn);
		assertEquals("admin", admin.getPassword());
		assertThrows(NullPointerException.class, () -> admin.resetPassword(conn));
		// The password is checked again after the failure to show the object kept no partial
		// change.
		assertEquals("admin", admin.getPassword());
	}
}
