/*
 * Loads messaging configuration from XML, sets up the shared connection pool, registers command
 * definitions by name and then runs a polling loop on its own thread. init reads a file path from
 * a node, parses that file with external entities disabled and hands its root element to init2.
 * init2 starts the loop only when at least one command is configured. On each pass the loop starts
 * a new thread for every definition that is not running but reports it should run, then sleeps,
 * until active is cleared.
 */
package com.ibm.ebiz.service;

import com.quavevel.integration.client.MsgConnPool;
import com.quavevel.integration.client.MsgHandler;
import com.quavevel.integration.data.MsgRequest;
import com.ibm.ebiz.base.MsgCommandDef;
import com.ibm.ebiz.exception.InvalidConfigException;
import com.ibm.ebiz.exception.MsgException;
import com.ibm.ebiz.util.XMLUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class MsgService implements MVCService, Runnable {

	/**
	 * Volatile so that clearing it from another thread is seen by the polling loop, which exits
	 * after finishing its current pass and sleep.
	 */
	private volatile boolean active = true;

	/**
	 * Pause in milliseconds between passes over the command table.
	 */
	private int nSleepTime = 2000;

	/**
	 * Maps each command name to its MsgCommandDef; a later definition with the same name replaces
	 * the earlier one.
	 */
	private Hashtable tblCommands;

	/**
	 * Standalone run: loads a local configuration, then sends one sample request to CRMOrder,
	 * first without and then with a reply.
	 */
	public static void main(String args[]) {
		String configFile = "d:\\msgconfig.xml";
		try {
			MsgService service = new MsgService();
			Document doc = null;
			DOMParser parser = new DOMParser();
			// external entities are not resolved while parsing the configuration
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.parse(configFile);
			service.init2(parser.getDocument().getDocumentElement());

			Hashtable aHash = new Hashtable();
			Hashtable subHash = new Hashtable();
			aHash.put("keya", "valb");
			aHash.put("keyb", "vala");
			// Replaces the value stored for keyb on the previous line, so the body ends with three
			// keys.
			aHash.put("keyb", "valc");
			aHash.put("keyd", subHash);

			// The table holds a reference to subHash, so this entry is visible under keyd even
			// though it is added after the put.
			subHash.put("subkey", "subval");

			MsgRequest req = new MsgRequest();

			req.setCommand("letusgo");
			req.setRequestID("aafdadsjfods");
			req.setRequestModule("ServiceTest");

			req.setDataBody(aHash);

			MsgHandler.putMessage("CRMOrder", req);

			System.out.println("Put a message");

			MsgHandler.putMessageWithReply("CRMOrder", req);
		} catch (Throwable e) {
			System.out.println(e);
			e.printStackTrace(System.out);
		}
	}

	public MsgService() {
		this.tblCommands = new Hashtable();
	}

	public void destroy() {
		this.active = false;
	}

	public void init(Node aNode) throws InvalidConfigException {
		try {
			String configFile = XMLUtil.selectSingleValue2(aNode, "configFile");

			if (configFile == null) {
				String errMsg = "Error:The file name of the configuration file is missing";
				System.out.println(errMsg);
				throw new InvalidConfigException(errMsg);
			}

			Document doc = null;
			DOMParser parser = new DOMParser();
			// external entities are not resolved while parsing the configuration
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.parse(configFile);
			init2(parser.getDocument().getDocumentElement());
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace(System.out);
			// Any failure, including the missing-file error thrown above, is rethrown as
			// InvalidConfigException carrying only its message.
			throw new InvalidConfigException(e.getLocalizedMessage());
		}
	}

	public void init2(Node aNode) throws InvalidConfigException, MsgException {
		Node msgNode = XMLUtil.selectSingleNode2(aNode, "MsgPool");
		MsgConnPool pool = MsgConnPool.getInstance();
		pool.init(msgNode);

		Vector vt = XMLUtil.selectNodes2(aNode, "Commands/Command");

		for (int i = 0; i < vt.size(); i++) {
			Node node = (Node) (vt.elementAt(i));
			MsgCommandDef aDefine = new MsgCommandDef();
			aDefine.init(node);
			this.tblCommands.put(aDefine.getName(), aDefine);
		}

		// With no commands, no thread starts and run never executes.
		if (vt.size() > 0) {
			Thread aThread = new Thread(this);
			aThread.start();
		}
	}

	public void run() {

		while (this.active) {
			try {
				Enumeration enumer = tblCommands.keys();
				while (enumer.hasMoreElements()) {
					MsgCommandDef aDefine = (MsgCommandDef) tblCommands
							.get(enumer.nextElement());
					// Skips definitions that report they are running, so each pass starts at most
					// one new thread per definition.
					if ((aDefine.isRunning() == false)
							&& (aDefine.shouldRun() == true)) {
						Thread aThread = new Thread(aDefine);
						aThread.start();
					}
				}
				Thread.sleep(this.nSleepTime);
			} catch (Exception e) {
				// The error is only logged and the loop carries on; an exception before the sleep
				// makes the next pass start at once.
				MsgLogger.error("Error in MsgService Running"
						+ e.getLocalizedMessage());

			}
		}
	}

	/**
	 * Unlike destroy, this also shuts down the shared connection pool.
	 */
	public void destory() {

		this.active = false;
		MsgConnPool.getInstance().destory();
	}

}
