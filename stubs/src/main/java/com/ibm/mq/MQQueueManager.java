/*
 * Stand-in for IBM MQ's Java classes (com.ibm.mq), which no registry serves. Here: a queue manager
 * is a folder <mq.dir>/<name> (system property mq.dir, default ${java.io.tmpdir}/mq; a blank name
 * is "default"), and each queue a folder inside it, so separate processes on this machine share
 * the queues. accessQueue creates the queue's folder when it is missing.
 */
package com.ibm.mq;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class MQQueueManager {

	private final File dir;

	public MQQueueManager(String name) throws MQException {
		String base = System.getProperty("mq.dir", new File(System.getProperty("java.io.tmpdir"), "mq").getPath());
		dir = new File(base, folderName(name));
		try {
			Files.createDirectories(dir.toPath());
		} catch (IOException e) {
			throw new MQException(2059, "queue manager folder " + dir + " not available: " + e, e);
		}
	}

	/**
	 * openOptions is ignored here, whereas IBM MQ refuses a put or get the queue was not opened
	 * for.
	 */
	public MQQueue accessQueue(String queueName, int openOptions) throws MQException {
		File qDir = new File(dir, folderName(queueName));
		try {
			Files.createDirectories(qDir.toPath());
		} catch (IOException e) {
			throw new MQException(2009, "queue folder " + qDir + " not available: " + e, e);
		}
		return new MQQueue(queueName, qDir);
	}

	public void close() throws MQException {
	}

	/** MQ names may hold '.', '_', '/', '%': keep them a single safe folder name. */
	static String folderName(String name) {
		String n = name == null ? "" : name.trim();
		if (n.isEmpty())
			return "default";
		n = n.replaceAll("[^A-Za-z0-9._%-]", "_");
		return n.startsWith(".") ? "_" + n : n;
	}
}
