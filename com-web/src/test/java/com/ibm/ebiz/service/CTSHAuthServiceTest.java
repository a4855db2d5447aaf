/*
 * Exercises CTSHAuthServiceImpl's read-only lookups of users, positions, divisions,
 * responsibilities and functions over the sample hierarchy. Writes go through the UserDAO,
 * FunctionDAO and ResponsibilityDAO from AuthDAOFactory on the same connection and are read back
 * through the service. The service and the factory are shared fields, while each test passes its
 * own fresh connection. A missing row gives null, an empty collection or an AuthException
 * depending on the method, and one test pins down which method does which.
 */
package com.ibm.ebiz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.ebiz.auth.dao.AuthDAOFactory;
import com.ibm.ebiz.auth.entity.Function;
import com.ibm.ebiz.auth.entity.Position;
import com.ibm.ebiz.auth.entity.Responsibility;
import com.ibm.ebiz.auth.entity.User;
import com.ibm.ebiz.auth.exception.AuthException;
import com.ibm.ebiz.base.TestDb;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** CTSHAuthService on the schema's sample: ALICE holds P1 (R1: F_TEST, F_VIEW), BOB holds P2 under P1 (R2: F_VIEW). */
public class CTSHAuthServiceTest {
	/**
	 * The service takes the connection on each call, so a single instance serves every test.
	 */
	private final CTSHAuthService auth = new CTSHAuthServiceImpl();
	/**
	 * Factory type 1 gives the DAOs used here, and type 2 gives null.
	 */
	private final AuthDAOFactory daos = AuthDAOFactory.getAuthDAOFactory(1);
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
	public void looksUpAUsersPositionsDivisionFunctionsAndHierarchy() throws Exception {
		assertEquals("Wang", auth.getUserByLogin(conn, "ALICE").getLastName());
		// The connection form returns position ids, while the overload below returns Position
		// objects without being handed the test connection.
		assertEquals(Collections.singleton("P1"), auth.getAllPositionsByLogin(conn, "ALICE"));
		Position[] positions = auth.getAllPositionsByLogin("BOB");
		assertEquals(1, positions.length);
		assertEquals("Clerk", positions[0].getPositionName());
		assertEquals("1", positions[0].getIsmain());
		assertEquals("Head office", auth.getDivisionByPositionId(conn, "P2").getDivisionName());
		// ALICE's functions are gathered through position P1 and its responsibility R1.
		assertEquals(Set.of("F_TEST", "F_VIEW"), auth.getAllFunctionsByLogin(conn, "ALICE"));
		assertEquals(Set.of("F_VIEW"), auth.getAllFunctionsByResponsibilityId(conn, "R2"));
		// The result is the union over both responsibilities, so F_VIEW, which both hold, appears
		// only once.
		assertEquals(Set.of("F_TEST", "F_VIEW"), auth.getAllFunctionsByResponsibilitiesId(conn, Set.of("R1", "R2")));
		assertEquals("Query test rows", auth.getFunctionById(conn, "F_TEST").getFunctionName());
		assertEquals(Set.of("R1"), auth.getResponsibilitiesByLogin(conn, "ALICE"));
		assertEquals(Set.of("R2"), auth.getResponsibilitiesByPositionId(conn, "P2"));
		assertEquals("Clerk", auth.getResponsibilityById(conn, "R2").getResponsibilityName());
		assertEquals("Manager", auth.getPositionById(conn, "P1").getPositionName());
		assertEquals("P1", auth.getParentPosition(conn, "P2").getPositionId());
		// P3's parent division is D1 even though no login holds P3.
		assertEquals("D1", auth.getParentDivisionByPositionId(conn, "P3").getDivisionId());
		assertEquals("BOB", auth.getLoginByPositionId(conn, "P2"));
		assertEquals("ALICE", auth.getParentLoginByPosition(conn, "P2"));
		// the position itself and all below it: P1, P2, P3
		assertEquals("'ALICE','BOB'", auth.getChildLoginById(conn, "P1"));
		assertEquals("'BOB'", auth.getChildLoginById(conn, "P2"));
	}

	@Test
	public void looksUpByPositionAndDivision() throws Exception {
		// functions through the position's responsibilities
		assertEquals(Set.of("F_TEST", "F_VIEW"), auth.getAllFunctionsByPositionId(conn, "P1"));
		assertEquals(Set.of("F_VIEW"), auth.getAllFunctionsByPositionId(conn, "P2"));
		assertEquals("Head office", auth.getDivisionById(conn, "D1").getDivisionName());
		assertEquals("Branch", auth.getDivisionById(conn, "D2").getDivisionName());
		// the users of the position and of those below it, by their plain logins
		Set<String> logins = new HashSet<>();
		// getChildUserById returns plain objects, which are cast to User to read the login.
		for (Object user : auth.getChildUserById(conn, "P1"))
			logins.add(((User) user).getLogin());
		assertEquals(Set.of("ALICE", "BOB"), logins);
	}

	@Test
	public void addsUpdatesAndDeletesUsersFunctionsAndResponsibilities() throws Exception {
		User user = new User();
		user.setLogin("CAROL");
		user.setFirstName("Carol");
		// A user needs a login to be added: a User with no fields set is refused with
		// AuthException.
		daos.getUserDAO().addUser(conn, user);
		user.setLastName("Zhao");
		daos.getUserDAO().updateUser(conn, user);
		assertEquals("Zhao", auth.getUserByLogin(conn, "CAROL").getLastName());
		daos.getUserDAO().delUserById(conn, "CAROL");
		// After the delete by login, the lookup throws instead of returning null.
		assertNotFound("CAROL");

		Function function = new Function();
		function.setFunctionId("F_NEW");
		function.setFunctionName("New");
		daos.getFunctionDAO().addFunction(conn, function);
		function.setFunctionName("Renamed");
		daos.getFunctionDAO().updateFunction(conn, function);
		assertEquals("Renamed", auth.getFunctionById(conn, "F_NEW").getFunctionName());
		daos.getFunctionDAO().delFunction(conn, "F_NEW");
		// A deleted function gives null, unlike a deleted user or responsibility, which throw.
		assertNull(auth.getFunctionById(conn, "F_NEW"));

		// added and deleted in auth_resp, where they are read and renamed
		Responsibility resp = new Responsibility();
		resp.setResponsibilityId("R9");
		resp.setResponsibilityName("Auditor");
		daos.getResponsibilityDAO().addResponsibility(conn, resp);
		assertEquals("Auditor", auth.getResponsibilityById(conn, "R9").getResponsibilityName());
		resp.setResponsibilityName("Inspector");
		daos.getResponsibilityDAO().updateResponsibility(conn, resp);
		assertEquals("Inspector", auth.getResponsibilityById(conn, "R9").getResponsibilityName());
		daos.getResponsibilityDAO().delResponsibility(conn, "R9");
		// A deleted responsibility makes the lookup throw AuthException rather than return null.
		assertThrows(AuthException.class, () -> auth.getResponsibilityById(conn, "R9"));
	}

	@Test
	public void missingRowsGiveNullEmptyOrAuthException() throws Exception {
		assertNotFound("NOBODY");
		assertTrue(auth.getAllPositionsByLogin(conn, "NOBODY").isEmpty());
		assertEquals(0, auth.getAllPositionsByLogin("NOBODY").length);
		assertTrue(auth.getAllFunctionsByLogin(conn, "NOBODY").isEmpty());
		assertTrue(auth.getResponsibilitiesByLogin(conn, "NOBODY").isEmpty());
		assertNull(auth.getPositionById(conn, "PX"));
		assertNull(auth.getFunctionById(conn, "FX"));
		// P1 is the top position, so its parent and parent login are null, while its parent
		// division throws.
		assertNull(auth.getParentPosition(conn, "P1"));
		assertNull(auth.getParentLoginByPosition(conn, "P1"));
		assertNull(auth.getLoginByPositionId(conn, "P3"));
		// A position with no users below it gives null, not an empty string.
		assertNull(auth.getChildLoginById(conn, "P3"));
		assertThrows(AuthException.class, () -> auth.getDivisionByPositionId(conn, "PX"));
		assertThrows(AuthException.class, () -> auth.getParentDivisionByPositionId(conn, "P1"));
		assertThrows(AuthException.class, () -> auth.getResponsibilityById(conn, "RX"));
		assertThrows(AuthException.class, () -> daos.getUserDAO().addUser(conn, new User()));
		assertThrows(AuthException.class, () -> daos.getFunctionDAO().addFunction(conn, new Function()));
		// Updating a function or responsibility that has no id set is refused with AuthException.
		assertThrows(AuthException.class, () -> daos.getFunctionDAO().updateFunction(conn, new Function()));
		assertThrows(AuthException.class, () -> daos.getResponsibilityDAO().updateResponsibility(conn, new Responsibility()));
		assertNull(AuthDAOFactory.getAuthDAOFactory(2));
	}

	/**
	 * A login with no user row makes getUserByLogin throw AuthException rather than return null.
	 */
	private void assertNotFound(String login) {
		assertThrows(AuthException.class, () -> auth.getUserByLogin(conn, login));
	}
}
