/*
 * Stand-in for IBM MQ's Java classes (com.ibm.mq), which no registry serves. Here: a message with
 * its 24-byte ids (all zero when new), reply-to queue name and a body. write puts bytes at the
 * cursor and moves it on; readFully reads from the cursor, which a get sets to the start.
 * MQQueue.put stores the whole body and sets a new messageId.
 */
package com.ibm.mq;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

public class MQMessage {

	public byte[] messageId = new byte[24];

	public byte[] correlationId = new byte[24];

	public byte[] groupId = new byte[24];

	public String replyToQueueName = "";

	private byte[] data = new byte[0];

	private int cursor = 0;

	public void write(byte[] b) throws IOException {
		if (cursor + b.length > data.length)
			data = Arrays.copyOf(data, cursor + b.length);
		System.arraycopy(b, 0, data, cursor, b.length);
		cursor += b.length;
	}

	/** Length of the whole body, wherever the cursor is. */
	public int getMessageLength() throws IOException {
		return data.length;
	}

	public void readFully(byte[] b) throws IOException {
		if (data.length - cursor < b.length)
			throw new EOFException("message has " + (data.length - cursor) + " bytes left, " + b.length + " asked");
		System.arraycopy(data, cursor, b, 0, b.length);
		cursor += b.length;
	}

	byte[] body() {
		return data;
	}

	/** Called by MQQueue.get with what it took off the queue. */
	void fill(byte[] msgId, byte[] correlId, byte[] grpId, String replyTo, byte[] body) {
		messageId = msgId;
		correlationId = correlId;
		groupId = grpId;
		replyToQueueName = replyTo;
		data = body;
		cursor = 0;
	}
}
