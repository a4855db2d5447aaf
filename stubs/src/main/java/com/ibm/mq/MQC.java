/*
 * Stand-in for IBM MQ's Java classes (com.ibm.mq), which no registry serves. Here: the handful of
 * MQ constants this project's code uses, with MQ's values.
 */
package com.ibm.mq;

public interface MQC {

	/** Open a queue for putting messages. */
	int MQOO_OUTPUT = 16;

	/** Open a queue for getting messages, shared with other readers. */
	int MQOO_INPUT_SHARED = 2;

	/** Get only a message whose correlation id equals the one in the passed message. */
	int MQMO_MATCH_CORREL_ID = 2;

	/** Get waits up to MQGetMessageOptions.waitInterval ms for a message. */
	int MQGMO_WAIT = 1;

	/** Reason code: no (matching) message was there within the wait. */
	int MQRC_NO_MSG_AVAILABLE = 2033;
}
