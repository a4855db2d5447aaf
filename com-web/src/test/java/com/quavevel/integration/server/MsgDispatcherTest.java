/*
 * Exercises the server side of the integration layer. It checks how MsgDispatcher picks the
 * identifying value of an incoming XML message under each identify type, and how MQGetWrapper
 * keeps listening when its queue breaks. It also checks how MsgReceiver writes log rows through
 * the SimpleDataSource pool. The dispatcher checks rebuild static configuration through
 * MsgDispatcher.init, while the MQ and database checks rely on a temporary directory named by a
 * system property and on in-memory H2 databases kept open across connections.
 */
package com.quavevel.integration.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.ebiz.util.XMLUtil;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueueManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.w3c.dom.Element;

public class MsgDispatcherTest {

	/**
	 * Reinitialises the dispatcher's static table from a two-Message config with the given
	 * identifyType and identifyRule before each lookup, so every call sees only its own settings;
	 * init has to run before the MsgDispatcher is built and asked.
	 */
	private static String identify(String type, String rule, Element msg) {
		MsgDispatcher.init(XMLUtil.string2Dom("<Messages identifyType=\"" + type + "\" identifyRule=\"" + rule + "\">"
				+ "<Message name=\"q\"><HttpTimeout>5000</HttpTimeout><RuleValue>queryTest</RuleValue>"
				+ "<NeedAcknowledge>TRUE</NeedAcknowledge></Message>"
				+ "<Message name=\"n\"><HttpTimeout>5000</HttpTimeout><RuleValue>notifyTest</RuleValue></Message>"
				+ "</Messages>").getDocumentElement());
		return new MsgDispatcher(null, 0).getMsgIdentify(msg);
	}

	@Test
	public void identifiesByRootNameCommandOrRule() {
		Element msg = XMLUtil.string2Dom("<MsgRequest><Head><Command>queryTest</Command><RequestModule>CRM</RequestModule>"
				+ "</Head><Body><id>2</id></Body></MsgRequest>").getDocumentElement();
		// Type 0 takes the root element name, type 1 the Head's Command, and type 2 the text at
		// the identifyRule path under the root.
		assertEquals("MsgRequest", identify("0", "", msg));
		assertEquals("queryTest", identify("1", "", msg));
		assertEquals("CRM", identify("2", "Head/RequestModule", msg));

		// the identify value finds its Message by RuleValue; NeedAcknowledge counts when it reads "true"
		assertTrue(((DispatchDef) MsgDispatcher.getCmdPath().get("queryTest")).needAcknowledge());
		assertFalse(((DispatchDef) MsgDispatcher.getCmdPath().get("notifyTest")).needAcknowledge());
	}

	@Test
	public void listenerReconnectsWhenItsQueueBreaks() throws Exception {
		// The queue store lives in a fresh temporary directory passed through the mq.dir system
		// property, so the test can delete the IN queue's file under QM.
		Path mq = Files.createTempDirectory("mq-unit");
		System.setProperty("mq.dir", mq.toString());
		MQGetWrapper listener = new MQGetWrapper();
		listener.init(XMLUtil.string2Dom("<ListenQueue qMgr=\"QM\" queue=\"IN\" timeout=\"5000\"/>").getDocumentElement());
		listener.connect();
		// the queue's store goes away (reason 2009); a message is put once it is back
		Files.delete(mq.resolve("QM/IN"));
		// Another thread puts the message half a second after the store is gone, so checkMessage
		// must get past the broken queue and then receive the message within the 5000 ms timeout.
		Executors.newSingleThreadExecutor().submit(() -> {
			Thread.sleep(500);
			MQMessage put = new MQMessage();
			put.write("hi".getBytes("UTF8"));
			new MQQueueManager("QM").accessQueue("IN", 16).put(put, new MQPutMessageOptions());
			return null;
		});
		MQMessage msg = listener.checkMessage();
		byte[] body = new byte[msg.getMessageLength()];
		msg.readFully(body);
		assertEquals("hi", new String(body, "UTF8"));
	}

	@Test
	public void messageLogCommitsReleasesAndPoolsByUser() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so the
		// table made here is still there for the pool and for the checks.
		String url = "jdbc:h2:mem:msglog;MODE=Oracle;DB_CLOSE_DELAY=-1";
		try (Connection admin = DriverManager.getConnection(url, "sa", "")) {
			admin.createStatement().execute("create table INT_QMSG_LOG(Seq_ID number, Status_ID number, Last_Update date,"
					+ " Interface_Name varchar(64), Comments varchar(255))");
			admin.createStatement().execute("insert into INT_QMSG_LOG(Seq_ID, Status_ID) values(1, 1)");
			admin.createStatement().execute("create user bob password 'b' admin");
		}
		SimpleDataSource ds = new SimpleDataSource(url, "sa", "");
		// a pooled connection left with auto-commit off, as logReceivedMessage leaves it
		Connection pooled = ds.getConnection();
		pooled.setAutoCommit(false);
		pooled.close();
		new MsgReceiver("t", new Hashtable(), ds).updateIncomingRequest(1, null, "queryTest");
		try (Connection admin = DriverManager.getConnection(url, "sa", "");
				ResultSet rs = admin.createStatement().executeQuery("select Interface_Name from INT_QMSG_LOG")) {
			rs.next();
			assertEquals("queryTest", rs.getString(1));
		}

		// a connection of another user is pooled apart from the configured user's
		try (Connection inUse = ds.getConnection()) {
			ds.getConnection("bob", "b").close();
			try (Connection conn = ds.getConnection()) {
				assertEquals("SA", conn.getMetaData().getUserName());
			}
		}

		// a failing update is tried twice; only the pooled connection stays open afterwards
		String noLog = "jdbc:h2:mem:nolog;MODE=Oracle;DB_CLOSE_DELAY=-1";
		try (Connection admin = DriverManager.getConnection(noLog, "sa", "")) {
			new MsgReceiver("t", new Hashtable(), new SimpleDataSource(noLog, "sa", "")).logProcessStatus(1, 2, "");
			ResultSet rs = admin.createStatement().executeQuery("select count(*) from information_schema.sessions");
			rs.next();
			assertEquals(2, rs.getInt(1));
		}
	}
}
