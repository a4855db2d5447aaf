/*
 * Runs the message gateway end to end across the web application, the MQ queue manager QM_BACKEND
 * and a MsgServer started in this JVM. startMsgServer writes a copy of gateway.xml with the test
 * port, the path prefix removed and a shorter interval, then empties the gateway queues, starts
 * MsgServer and sets up MsgConnPool from the webapp's MsgPool. Tests send requests by HTTP POST of
 * a serialized MsgRequest, by raw puts on queues, and through MsgHandler, and they read replies by
 * correlation id. t6 relies on the stop sent in t5, so the order of the tests matters.
 */
package com.quavevel.integration;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.ebiz.exception.TimeoutException;
import com.ibm.ebiz.util.XMLUtil;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueueManager;
import com.quavevel.integration.base.IntegrationUtil;
import com.quavevel.integration.client.MsgConnPool;
import com.quavevel.integration.client.MsgHandler;
import com.quavevel.integration.data.MsgRequest;
import com.quavevel.integration.server.MsgServer;

import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.w3c.dom.Node;

/**
 * MsgHandlerServlet, MsgServer and MsgHandler against the war that jetty-maven-plugin runs on it.port, with MsgServer started here
 * from the shipped gateway file (its UrlPaths moved to it.port); the MsgPool is the web
 * application's msg-service.xml. The tests run in name order: t5 stops MsgServer.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MsgGatewayIT {
	/**
	 * The port must match the one the war is served on; it defaults to 18080.
	 */
	private static final String PORT = System.getProperty("it.port", "18080");
	/**
	 * MsgServer writes this file on the "dump" command, and it is deleted at start so an old dump
	 * cannot end t5's wait early.
	 */
	private static final Path DUMP = Paths.get("target/msgserver-dump.txt");
	/**
	 * A single queue manager connection is shared by put and take across all tests.
	 */
	private static MQQueueManager qm;

	@BeforeClass
	public static void startMsgServer() throws Exception {
		String gateway = new String(Files.readAllBytes(Paths.get("src/main/config/gateway.xml")), UTF_8)
				.replace("localhost:8080", "localhost:" + PORT).replace("com-web/", "").replace("interval=\"60\"", "interval=\"1\"");
		Path file = Paths.get("target/gateway-it.xml");
		Files.write(file, gateway.getBytes(UTF_8));
		Files.deleteIfExists(DUMP);
		qm = new MQQueueManager("QM_BACKEND");
		// Each queue is drained with a zero wait so that leftover messages cannot be taken as this
		// run's replies or statuses.
		for (String queue : new String[] {"GATEWAY.IN", "GATEWAY.REPLY", "GATEWAY.COMMAND", "GATEWAY.STATUS"}) {
			while (take(queue, null, 0) != null) {
			}
		}
		// main returns and leaves the server running until t5 sends "stop".
		MsgServer.main(new String[] {file.toString()});
		Node service = XMLUtil.string2Dom(new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/msg-service.xml")), UTF_8))
				.getDocumentElement();
		// Without this init, the MsgHandler calls in t3 and t6 would find no "Gateway" interface.
		MsgConnPool.getInstance().init(XMLUtil.selectSingleNode2(service, "MsgPool"));
	}

	@Test
	public void t1MsgHandlerServlet() throws Exception {
		// ErrCode 00000000 marks success, and ReplyID echoes the request's RequestID.
		String res = post("queryTest.msg", request("w7", "queryTest", "<id>3</id>"));
		assertEquals("00000000", value(res, "Head/ErrCode"));
		assertEquals("w7", value(res, "Head/ReplyID"));
		assertEquals("third row", value(res, "DataSet/record/FIELDB"));
		// the command fails without an id: the error form
		res = post("queryTest.msg", request("w7", "queryTest", "<other>1</other>"));
		assertEquals("00000001", value(res, "Head/ErrCode"));
		assertTrue(res, value(res, "errMsg/record/desc").contains("sId"));
		// An unknown servlet path gives the error form with the path in ErrDesc.
		res = post("nosuch.msg", request("w7", "queryTest", "<id>3</id>"));
		assertEquals("00000001", value(res, "Head/ErrCode"));
		assertEquals("/nosuch.msg", value(res, "Head/ErrDesc"));
		// a body that holds anything but texts and tables is refused before it is read
		MsgRequest dated = MsgRequest.createFromXML(request("w7", "queryTest", "<id>3</id>"));
		// A Date in the body table is a value other than text or a table, so the request is
		// refused.
		dated.getDataBodyInHashtable().put("at", new Date());
		res = post("queryTest.msg", dated);
		assertEquals("00000001", value(res, "Head/ErrCode"));
		assertTrue(res, value(res, "Head/ErrDesc").contains("REJECTED"));
	}

	@Test
	public void t2ListenQueueToReplyQueue() throws Exception {
		// Four messages are put, and each reply is taken by its request's message id, so the order
		// in which replies arrive does not matter.
		byte[] noAck = put("GATEWAY.IN", request("g1", "notifyTest", "<id>1</id>"));
		byte[] query = put("GATEWAY.IN", request("g1", "queryTest", "<id>1</id>"));
		byte[] noMatch = put("GATEWAY.IN", request("g1", "no&amp;such", "<id>1</id>"));
		// The XML is cut off on purpose.
		byte[] malformed = put("GATEWAY.IN", "<MsgRequest><Head>");
		String reply = take("GATEWAY.REPLY", query, 20000);
		assertEquals("00000000", value(reply, "Head/ErrCode"));
		assertEquals("first row", value(reply, "DataSet/record/FIELDB"));
		// the message log in the web application's database: dispatched (2), its text in the memo
		try (Connection db = DriverManager.getConnection("jdbc:h2:file:" + System.getProperty("ebiz.db") + ";MODE=Oracle;AUTO_SERVER=TRUE", "sa", "sa");
				ResultSet row = db.createStatement().executeQuery("select l.status_id, m.msg_memo from INT_QMSG_LOG l join INT_QMSG_MEMO m"
						+ " on m.message_id = l.message_id where l.message_id = '" + IntegrationUtil.byteArray2String(query) + "'")) {
			assertTrue(row.next());
			assertEquals(2, row.getInt(1));
			assertTrue(new String(row.getBytes(2), UTF_8).contains("<Command>queryTest</Command>"));
		}
		String dead = take("GATEWAY.REPLY", noMatch, 20000);
		assertEquals("99999999", value(dead, "Head/ErrCode"));
		// The command is escaped as "&amp;" in the XML, and ErrDesc ends with the unescaped
		// "no&such".
		assertTrue(dead, value(dead, "Head/ErrDesc").endsWith("no&such"));
		assertEquals("99999999", value(take("GATEWAY.REPLY", malformed, 20000), "Head/ErrCode"));
		// NeedAcknowledge false: no reply
		assertNull(take("GATEWAY.REPLY", noAck, 3000));
	}

	@Test
	public void t3PutMessageWithReply() throws Exception {
		MsgRequest req = MsgRequest.createFromXML(request("g3", "queryTest", "<id></id>"));
		// The request goes through the pool's "Gateway" interface to the running MsgServer, and
		// the call waits for the matching reply.
		String reply = MsgHandler.putMessageWithReply("Gateway", req);
		assertEquals("00000000", value(reply, "Head/ErrCode"));
		assertEquals("g3", value(reply, "Head/ReplyID"));
		assertEquals("second row", value(reply, "DataSet/record/FIELDB"));
	}

	@Test
	public void t4ScheduledMsgCommand() throws Exception {
		// TestMsgCommand runs every 15 s in the web application and puts row 2 on BACKEND.NOTIFY
		while (take("BACKEND.NOTIFY", null, 0) != null) {
		}
		assertTrue(take("BACKEND.NOTIFY", null, 20000).contains("<FIELDB>second row</FIELDB>"));
		long first = System.currentTimeMillis();
		assertTrue(take("BACKEND.NOTIFY", null, 20000) != null);
		long gap = System.currentTimeMillis() - first;
		// The gap between two consecutive notifications must fall between 14 s and 19 s, around
		// the 15 s schedule.
		assertTrue("gap " + gap, gap > 14000 && gap < 19000);
	}

	@Test
	public void t5CommandQueueAndStatus() throws Exception {
		// This reads the status MsgServer put when it started.
		assertEquals("starting", value(take("GATEWAY.STATUS", null, 5000), "Action"));
		put("GATEWAY.COMMAND", "<MsgCommand><Command>dump</Command></MsgCommand>");
		// The dump file is polled for up to 250 × 100 ms, which is 25 s.
		for (int i = 0; i < 250 && !Files.exists(DUMP); i++) {
			Thread.sleep(100);
		}
		assertTrue(new String(Files.readAllBytes(DUMP), UTF_8).contains("Dump Receiver[BACKEND]"));
		String status = take("GATEWAY.STATUS", null, 15000);
		assertEquals("statistic", value(status, "Action"));
		put("GATEWAY.COMMAND", "<MsgCommand><Command>stop</Command></MsgCommand>");
		// Statistic messages may still come before the stop is reported, so they are skipped until
		// another action appears.
		do {
			status = take("GATEWAY.STATUS", null, 25000);
		} while ("statistic".equals(value(status, "Action")));
		assertEquals("stopping", value(status, "Action"));
	}

	@Test
	public void t6PutMessageWithMsgServerStopped() throws Exception {
		Thread.sleep(3000); // the receiver stops within its listen timeout after "stopping"
		// With MsgServer stopped, the message still lands on GATEWAY.IN, where the test takes it
		// back.
		MsgHandler.putMessage("Gateway", "<ping/>");
		assertEquals("<ping/>", take("GATEWAY.IN", null, 0));
		long start = System.currentTimeMillis();
		try {
			MsgHandler.putMessageWithReply("Gateway", "<ping/>");
			fail();
		} catch (TimeoutException e) {
			// the Gateway interface's Reply timeout
			assertTrue(System.currentTimeMillis() - start >= 10000);
		}
		// The request sent by putMessageWithReply stays on GATEWAY.IN.
		assertEquals("<ping/>", take("GATEWAY.IN", null, 0));
	}

	private static String request(String id, String command, String body) {
		return "<MsgRequest><Head><RequestID>" + id + "</RequestID><Command>" + command
				+ "</Command><RequestModule>IT</RequestModule></Head><Body>" + body + "</Body></MsgRequest>";
	}

	/**
	 * The path is resolved below the document's root element.
	 */
	private static String value(String xml, String path) {
		return XMLUtil.selectSingleValue2(XMLUtil.string2Dom(xml).getDocumentElement(), path);
	}

	/** POSTs the serialized MsgRequest as MsgServer does. */
	private static String post(String path, String xml) throws Exception {
		return post(path, MsgRequest.createFromXML(xml));
	}

	/**
	 * Requesting the output stream sends the request as a POST, and the response body is read as
	 * UTF-8.
	 */
	private static String post(String path, MsgRequest req) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + PORT + "/" + path).openConnection();
		conn.setDoOutput(true);
		new ObjectOutputStream(conn.getOutputStream()).writeObject(req);
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}

	private static byte[] put(String queue, String text) throws Exception {
		MQMessage msg = new MQMessage();
		msg.write(text.getBytes(UTF_8));
		qm.accessQueue(queue, 16).put(msg, new MQPutMessageOptions());
		// The returned message id is what the reply's correlation id is matched against.
		return msg.messageId;
	}

	/** The next message (with that correlation id, if given) within the wait, or null. */
	private static String take(String queue, byte[] correlationId, int waitMs) throws Exception {
		MQMessage msg = new MQMessage();
		MQGetMessageOptions gmo = new MQGetMessageOptions();
		gmo.options = 1;
		gmo.waitInterval = waitMs;
		// With a correlation id given, only a message carrying that id is taken, and others stay
		// on the queue.
		if (correlationId != null) {
			msg.correlationId = correlationId;
			gmo.matchOptions = 2;
		}
		try {
			qm.accessQueue(queue, 2).get(msg, gmo);
		} catch (MQException e) {
			return null;
		}
		byte[] body = new byte[msg.getMessageLength()];
		msg.readFully(body);
		return new String(body, UTF_8);
	}
}
