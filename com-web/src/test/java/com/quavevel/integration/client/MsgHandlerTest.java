/*
 * Checks that concurrent putMessageWithReply calls on one interface each get their own reply. The
 * pool is set up with an "Echo" interface that sends on IN and reads replies from OUT. Two threads
 * send "A" and "B", and the test then plays the server: it waits for both requests and answers
 * them in reverse order. Each reply's correlation id is set to its request's message id.
 */
package com.quavevel.integration.client;

import static org.junit.Assert.assertEquals;

import com.ibm.ebiz.util.XMLUtil;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class MsgHandlerTest {

	@Test
	public void eachCallerGetsTheReplyCorrelatedToItsRequest() throws Exception {
		System.setProperty("mq.dir", Files.createTempDirectory("mq-unit").toString());
		MsgConnPool.getInstance().init(XMLUtil.string2Dom("<MsgPool host=\"localhost\" channel=\"C\" port=\"1414\" manager=\"QM\">"
				+ "<Interface name=\"Echo\" size=\"2\" orphanTime=\"60000\"><Send queue=\"IN\" timeout=\"1000\" sleepInterval=\"10\"/>"
				+ "<Reply queue=\"OUT\" timeout=\"5000\" sleepInterval=\"10\"/></Interface></MsgPool>").getDocumentElement());
		ExecutorService callers = Executors.newFixedThreadPool(2);
		Future<String> a = callers.submit(() -> MsgHandler.putMessageWithReply("Echo", "A"));
		Future<String> b = callers.submit(() -> MsgHandler.putMessageWithReply("Echo", "B"));

		// a server that takes both requests, then answers them in reverse order on the shared reply queue
		MQQueueManager qm = new MQQueueManager("QM");
		MQQueue in = qm.accessQueue("IN", 1);
		MQGetMessageOptions wait = new MQGetMessageOptions();
		wait.options = 1;
		wait.waitInterval = 5000;
		MQMessage first = new MQMessage();
		// Both requests must be taken before any reply is sent, and each get waits up to 5 s.
		in.get(first, wait);
		MQMessage second = new MQMessage();
		in.get(second, wait);
		MQQueue out = qm.accessQueue("OUT", 16);
		// Answering the second request first means a caller that took the first reply to arrive
		// would get the other caller's text.
		for (MQMessage request : new MQMessage[] {second, first}) {
			byte[] body = new byte[request.getMessageLength()];
			request.readFully(body);
			MQMessage reply = new MQMessage();
			// This correlation id is the only thing that ties each reply to its caller.
			reply.correlationId = request.messageId;
			reply.write(("re:" + new String(body, "UTF8")).getBytes("UTF8"));
			out.put(reply, new MQPutMessageOptions());
		}
		// Caller a gets "re:A" even though its reply was put last.
		assertEquals("re:A", a.get());
		assertEquals("re:B", b.get());
		callers.shutdown();
	}
}
