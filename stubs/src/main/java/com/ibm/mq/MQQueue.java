/*
 * Stand-in for IBM MQ's Java classes (com.ibm.mq), which no registry serves. Here: a queue is a
 * folder shared by every process that opens it, one file per message. put writes the file under a
 * temporary name and renames it into place, so no reader sees half a message; file names start
 * with a time stamp that grows in put order, so sorting them gives FIFO order. get takes the
 * oldest (matching) message by deleting its file: the delete succeeds for one thread or process
 * only, the others look further. With MQGMO_WAIT, get polls until waitInterval ms have passed.
 */
package com.ibm.mq;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

public class MQQueue {

	private static final int MATCH_GROUP_ID = 4;

	private static final long POLL_MS = 5;

	private static final long PID = ProcessHandle.current().pid();

	/** Last time stamp handed out in this process (microsecond units, strictly growing). */
	private static final AtomicLong lastStamp = new AtomicLong();

	private final String name;

	private final File dir;

	MQQueue(String name, File dir) {
		this.name = name;
		this.dir = dir;
	}

	public void put(MQMessage msg, MQPutMessageOptions pmo) throws MQException {
		long stamp = nextStamp();
		byte[] msgId = ByteBuffer.allocate(24).putLong(stamp).putLong(PID)
				.putLong(ThreadLocalRandom.current().nextLong()).array();
		String fileName = String.format("%019d-%010d.msg", stamp, PID);
		Path target = new File(dir, fileName).toPath();
		Path temp = new File(dir, ".tmp-" + fileName).toPath();
		try {
			try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(temp)))) {
				writeBytes(out, msgId);
				writeBytes(out, id24(msg.correlationId));
				writeBytes(out, id24(msg.groupId));
				out.writeUTF(msg.replyToQueueName == null ? "" : msg.replyToQueueName);
				writeBytes(out, msg.body());
			}
			Files.move(temp, target, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			try {
				Files.deleteIfExists(temp);
			} catch (IOException ignored) {
				// the put fails anyway
			}
			throw new MQException(2009, "put to queue " + name + " (" + dir + ") failed: " + e, e);
		}
		msg.messageId = msgId;
	}

	public void get(MQMessage msg, MQGetMessageOptions gmo) throws MQException {
		byte[] correlId = (gmo.matchOptions & MQC.MQMO_MATCH_CORREL_ID) != 0 ? id24(msg.correlationId) : null;
		byte[] grpId = (gmo.matchOptions & MATCH_GROUP_ID) != 0 ? id24(msg.groupId) : null;
		boolean wait = (gmo.options & MQC.MQGMO_WAIT) != 0;
		long deadline = System.currentTimeMillis() + gmo.waitInterval;
		while (true) {
			if (take(msg, correlId, grpId))
				return;
			long left = deadline - System.currentTimeMillis();
			if (!wait || (gmo.waitInterval >= 0 && left <= 0))
				break;
			try {
				Thread.sleep(gmo.waitInterval >= 0 ? Math.min(POLL_MS, left) : POLL_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		throw new MQException(MQC.MQRC_NO_MSG_AVAILABLE, "no message available on queue " + name
				+ (wait ? " within " + gmo.waitInterval + " ms" : ""));
	}

	/**
	 * This does nothing here, whereas in IBM MQ a closed queue can no longer be used for put or
	 * get.
	 */
	public void close() throws MQException {
	}

	/** Takes the oldest message whose ids match (a null id matches any); false if there is none. */
	private boolean take(MQMessage msg, byte[] correlId, byte[] grpId) throws MQException {
		String[] names = dir.list();
		if (names == null)
			throw new MQException(2009, "queue folder " + dir + " of queue " + name + " is gone");
		Arrays.sort(names);
		for (String fileName : names) {
			if (fileName.startsWith(".") || !fileName.endsWith(".msg"))
				continue;
			Path file = new File(dir, fileName).toPath();
			byte[] msgId, cId, gId, body;
			String replyTo;
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
				msgId = readBytes(in);
				cId = readBytes(in);
				gId = readBytes(in);
				if ((correlId != null && !Arrays.equals(correlId, cId)) || (grpId != null && !Arrays.equals(grpId, gId)))
					continue;
				replyTo = in.readUTF();
				body = readBytes(in);
			} catch (NoSuchFileException e) {
				continue; // taken by another reader meanwhile
			} catch (IOException e) {
				throw new MQException(2009, "reading " + file + " failed: " + e, e);
			}
			try {
				Files.delete(file);
			} catch (NoSuchFileException e) {
				continue; // another reader deleted it first: it is theirs
			} catch (IOException e) {
				throw new MQException(2009, "taking " + file + " failed: " + e, e);
			}
			msg.fill(msgId, cId, gId, replyTo, body);
			return true;
		}
		return false;
	}

	/** Wall-clock microseconds, kept strictly growing within this process. */
	private static long nextStamp() {
		while (true) {
			long prev = lastStamp.get();
			long next = Math.max(System.currentTimeMillis() * 1000, prev + 1);
			if (lastStamp.compareAndSet(prev, next))
				return next;
		}
	}

	/** MQ ids are 24 bytes: shorter ones are padded with zeros, longer ones cut. */
	private static byte[] id24(byte[] id) {
		return id == null ? new byte[24] : Arrays.copyOf(id, 24);
	}

	private static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
		out.writeInt(b.length);
		out.write(b);
	}

	private static byte[] readBytes(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return b;
	}
}
