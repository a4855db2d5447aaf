/*
 * Stand-in for IBM MQ's Java classes (com.ibm.mq), which no registry serves. Here: the process-wide
 * client settings the code assigns. They are only kept: the stand-in's queues are local folders
 * (see MQQueueManager), so no host, channel, port or code page is used.
 */
package com.ibm.mq;

public class MQEnvironment {

	public static String hostname = "";

	public static String channel = "";

	public static int port = 1414;

	public static int CCSID = 819;

	private MQEnvironment() {
	}
}
