/*
 * Tests KeyContainer's key sources. getNewSequence runs on in-memory Derby, with a SEQUENCE table
 * whose single domain starts at 100. The Oracle-style sequences run on a fresh H2 database from
 * TestDb.
 */
package com.ibm.ebiz.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.Test;

/** getNewSequence on Derby, whose driver supports cursor names; the Oracle sequences on H2. */
public class KeyContainerTest {

	/**
	 * Each test passes its own database name so the counters never mix. Derby's log is sent under
	 * target.
	 */
	private static Connection derby(String db) throws SQLException {
		System.setProperty("derby.stream.error.file", "target/derby.log");
		Connection conn = DriverManager.getConnection("jdbc:derby:memory:" + db + ";create=true");
		conn.createStatement().execute("create table SEQUENCE(DOMAIN varchar(30) primary key, SEQUENCENO bigint)");
		conn.createStatement().execute("insert into SEQUENCE values('S_TCMM_LOG', 100)");
		return conn;
	}

	@Test
	public void getNewSequenceStepsTheDomainsRowThroughItsCursor() throws Exception {
		Connection conn = derby("keys");
		// The lower-case domain still matches. A step of 5 from 100 returns 105, then a step of 1
		// returns 106, so the result is the stored number after the step is added.
		assertEquals(105, KeyContainer.getNewSequence(conn, "s_tcmm_log", 5));
		assertEquals(106, KeyContainer.getNewSequence(conn, "S_TCMM_LOG", 1));
		assertTrue(conn.getAutoCommit());
		conn.close();
	}

	@Test
	public void getNewSequenceRefusesABadStepAndAnUnknownDomain() throws Exception {
		Connection conn = derby("badkeys");
		// A zero step and an unknown domain both fail without moving the counter, so the next step
		// of 1 gives 101. Auto-commit is back on after each failure.
		assertThrows(Exception.class, () -> KeyContainer.getNewSequence(conn, "S_TCMM_LOG", 0));
		assertThrows(SQLException.class, () -> KeyContainer.getNewSequence(conn, "NONE", 1));
		assertTrue(conn.getAutoCommit());
		assertEquals(101, KeyContainer.getNewSequence(conn, "S_TCMM_LOG", 1));
		conn.close();
	}

	@Test
	public void oracleSequencesGiveTheNextValue() throws Exception {
		Connection conn = TestDb.fresh();
		long first = KeyContainer.getOracleSequence(conn, "S_PRINCIPAL");
		// The start value depends on schema.sql, so only the step of one between calls is checked.
		assertEquals(first + 1, KeyContainer.getOracleSequence(conn, "S_PRINCIPAL"));
		long audit = KeyContainer.getOracleDirectSequence(conn, "sq_log");
		assertEquals(audit + 1, KeyContainer.getOracleDirectSequence(conn, "sq_log"));
		assertThrows(SQLException.class, () -> KeyContainer.getOracleSequence(conn, "NONE"));
		conn.close();
	}
}
