/*
 * Stand-in for IBM MQ's Java classes (com.ibm.mq), which no registry serves. Here: the options of
 * MQQueue.get. options: MQC.MQGMO_WAIT (1) to wait, else return at once. matchOptions:
 * MQC.MQMO_MATCH_CORREL_ID (2) and/or 4 (match group id); 0 takes the oldest message.
 * waitInterval: ms to wait with MQGMO_WAIT, a negative value waits without limit.
 */
package com.ibm.mq;

public class MQGetMessageOptions {

	public int options = 0;

	/**
	 * 0 by default in this stub, unlike IBM MQ, whose default matches on message id and
	 * correlation id.
	 */
	public int matchOptions = 0;

	public int waitInterval = 0;
}
