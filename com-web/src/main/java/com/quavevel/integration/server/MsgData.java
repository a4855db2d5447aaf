/*
 * Pairs a received MQ message with its text content, null until set, and a log sequence that stays
 * -1 until assigned.
 */
package com.quavevel.integration.server;

import com.ibm.mq.MQMessage;

public class MsgData {
	private long lSeq = -1;

	private MQMessage message;

	private String content = null;

	public long getLogSequence() {
		return lSeq;
	}

	public void setLogSeuence(long newSeq) {
		this.lSeq = newSeq;
	}

	public MsgData(MQMessage msg) {
		message = msg;
		content = null;
	}

	public MQMessage getMessage() {
		return message;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String value) {
		content = value;
	}

}
