/*
 * Stand-in for IBM MQ's Java classes (com.ibm.mq), which no registry serves. Here: the checked
 * exception every queue call throws, with MQ's reason code (2033 no message within the wait,
 * 2009 queue store unreachable, 2059 queue manager unavailable).
 */
package com.ibm.mq;

public class MQException extends Exception {

	private static final long serialVersionUID = 1L;

	public int reasonCode;

	public MQException(int reasonCode, String text) {
		super("MQ reason " + reasonCode + ": " + text);
		this.reasonCode = reasonCode;
	}

	public MQException(int reasonCode, String text, Throwable cause) {
		this(reasonCode, text);
		initCause(cause);
	}
}
