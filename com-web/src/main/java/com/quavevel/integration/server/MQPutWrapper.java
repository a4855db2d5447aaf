/*
 * Opens one queue for output on a named queue manager and puts messages on it. connect must
 * succeed before sendMessage; a put failing with reason 2009 reconnects and puts the same message
 * once more, and any failure of that second try reaches the caller.
 */
package com.quavevel.integration.server;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueueManager;

import org.apache.log4j.Logger;

public class MQPutWrapper extends MQWrapper {

	public void connect() throws MQException {

		try {
			manager = new MQQueueManager(qMgr);

			// open for output
			int openOptions = MQC.MQOO_OUTPUT;
			queue = manager.accessQueue(qName, openOptions);

		} catch (MQException e) {
			// Logs the queue name with the MQ text, then rethrows so callers still see the
			// failure.
			MsgLogger.error(new StringBuilder("connect to MQ failed:output [").append(qName).append("] :")
					.append(e.getLocalizedMessage()).toString());
			throw e;
		}

	}

	public Logger getLogger() {
		return Logger.getLogger(getClass());
	}

	public void sendMessage(MQMessage msg) throws MQException {

		try {
			MQPutMessageOptions optPut = new MQPutMessageOptions();

			queue.put(msg, optPut);

		} catch (MQException e) {
			// only a broken connection (2009) is retried
			if (e.reasonCode != 2009)
				throw e;

			connect();

			// re-put the message
			MQPutMessageOptions optPut = new MQPutMessageOptions();
			queue.put(msg, optPut);
		}
	}

}
