/*
 * Shared base for one MQ queue: init reads queue manager, queue name and wait timeout from element
 * attributes, subclasses open the queue in connect, and disconnect closes queue then manager.
 */
package com.quavevel.integration.server;

import com.ibm.mq.MQException;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class MQWrapper {

	protected String qMgr = null;
	protected String qName = null;

	protected MQQueue queue;
	protected MQQueueManager manager;

	/**
	 * Default 6000; init replaces it with the timeout attribute.
	 */
	protected int timeout = 3 * 2 * 1000;

	public MQWrapper() {

	}

	public void init(Node node) {
		Element elem = (Element) node;
		qMgr = elem.getAttribute("qMgr");
		qName = elem.getAttribute("queue");

		timeout = Integer.parseInt(elem.getAttribute("timeout"));

	}

	public abstract void connect() throws MQException;

	public abstract Logger getLogger();

	/**
	 * Each close has its own try, so a failure closing the queue still lets the manager close;
	 * errors are only logged.
	 */
	public void disconnect() {

		try {
			if (queue != null)
				queue.close();
		} catch (Exception e) {
			getLogger().warn(new StringBuilder("Disconnect queue[").append(qName).append("]")
					.append(e.getLocalizedMessage()).toString());
		}

		try {
			manager.close();
		} catch (Exception e) {
			getLogger().warn(new StringBuilder("Disconnect qManager[").append(qMgr).append("]")
					.append(e.getLocalizedMessage()).toString());
		}
	}
}
