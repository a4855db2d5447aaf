package com.quavevel.integration.server;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueueManager;

import org.apache.log4j.Logger;

/**
 * MQ wrapper that reads messages from the configured queue.
 */
public class MQGetWrapper extends MQWrapper {

	public void connect() throws MQException {

		try {
			manager = new MQQueueManager(qMgr);

			// open for input (queue default)
			int openOptions = 1;
			queue = manager.accessQueue(qName, openOptions);

		} catch (MQException e) {
			MsgLogger.error(
					new StringBuilder("connect to MQ failed:input [").append(qName).append("] :")
							.append(e.getLocalizedMessage()).toString());
			throw e;
		}
	}

	public Logger getLogger() {
		return Logger.getLogger(getClass());
	}

	// get the specified message with specified group id
	public MQMessage checkGroupMessage(String group) throws MQException {
		MQMessage msg = new MQMessage();
		msg.groupId = group.getBytes();
		MQGetMessageOptions optGet = new MQGetMessageOptions();
		// match on group id, wait up to timeout
		optGet.matchOptions = 4;
		optGet.options = MQC.MQGMO_WAIT;
		optGet.waitInterval = timeout;
		queue.get(msg, optGet);
		return msg;
	}

	/**
	 * Returns null when no message arrives within the timeout. A broken connection (2009) is opened
	 * again and waited on once more, where any MQ error, also 2033, is rethrown; any other MQ error
	 * is rethrown.
	 */
	public MQMessage checkMessage() throws MQException {

		MQMessage msg = new MQMessage();

		try {
			MQGetMessageOptions optGet = new MQGetMessageOptions();
			optGet.matchOptions = 0;
			optGet.options = MQC.MQGMO_WAIT;
			optGet.waitInterval = timeout;
			queue.get(msg, optGet);
		} catch (MQException e) {
			// 2033: no message available
			if (e.reasonCode == MQC.MQRC_NO_MSG_AVAILABLE) {
				// there is no require message
				return null;
			// 2009: connection broken, reconnect and wait again on the new queue
			} else if (e.reasonCode == 2009) {
				disconnect();
				connect();
				MQGetMessageOptions optGet = new MQGetMessageOptions();
				optGet.matchOptions = 0;
				optGet.options = MQC.MQGMO_WAIT;
				optGet.waitInterval = timeout;
				queue.get(msg, optGet);
				return msg;
			}
			throw e;
		}

		return msg;
	}
}
