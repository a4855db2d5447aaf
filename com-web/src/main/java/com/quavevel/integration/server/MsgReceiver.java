/*
 * Polls an MQ listen queue on its own thread and records each incoming message as a row in
 * INT_QMSG_LOG plus a body row in INT_QMSG_MEMO. It then keeps the message in a bounded in-memory
 * FIFO buffer, from which MsgDispatcher workers take messages through getNextMessage.
 * initDispatcher reads the worker count and buffer limit from a configuration element and starts
 * the workers; the status, dead-message and error methods here update the log row keyed by its
 * sequence number and put error replies on the reply queue. getNextMessage, getQueueBufferSize and
 * dump lock syncBufObject, while the per-type counters are locked by syncHashObject. After stop(),
 * run leaves its polling loop and passes every buffered message to one extra dispatcher on its own
 * thread.
 */
package com.quavevel.integration.server;

import com.quavevel.integration.base.IntegrationUtil;
import com.quavevel.integration.convert.GenericConverter;
import com.quavevel.integration.data.MsgRequest;
import com.quavevel.integration.exception.MsgDeliverException;
import com.quavevel.integration.exception.MsgHttpConnException;
import com.ibm.mq.MQMessage;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MsgReceiver implements Runnable {
	/**
	 * Each new INT_QMSG_LOG row takes its Seq_ID from this sequence's nextval, selected from dual
	 * before the insert.
	 */
	private static final String TABLE_MSG_LOG_SEQ = "INT_LOG_SEQ";
	/**
	 * Both queue wrappers come from the table given to the constructor, under the keys "listen"
	 * and "reply".
	 */
	private MQGetWrapper listener = null;
	private MQPutWrapper replyer = null;
	private DataSource ds = null;
	private Logger logger = null;

	private String name = null;
	/**
	 * Milliseconds run sleeps before each polling round.
	 */
	private int nSleepInterval = 1000;
	/**
	 * FIFO of MsgData: run appends at the end and getNextMessage removes from index 0.
	 */
	private Vector vtReceivedMessages = new Vector();
	private Timestamp queueChangeTime = null;
	/**
	 * Buffer limit: a polling round stops taking messages once this many are buffered;
	 * initDispatcher replaces it with the waitLength attribute.
	 */
	private int maxLength = 100;
	/**
	 * Number of worker dispatchers started by initDispatcher; the drain dispatcher in run gets
	 * dispLength + 1 as its id.
	 */
	private int dispLength = 10;
	private int identifyType = 0;

	private Vector vtDispatcher = new Vector();

	/**
	 * Cleared by stop(); run checks it once per polling round, so a stop takes effect after the
	 * current round ends.
	 */
	private boolean active = true;
	/**
	 * Maps a message type string to its Statistic counters; reset by createStatisticHash.
	 */
	private Hashtable tblStatistic = new Hashtable();

	/**
	 * Codes written to the Status_ID column; the index of each code in values and dispValues
	 * equals the code, e.g. STATUS_DISPATCH_FAIL is 3 and values[3] is "3".
	 */
	public static final int STATUS_NO_DISPTCH_URL = 0;
	public static final int STATUS_INCOMING_RECIEVED = 1;
	public static final int STATUS_DISPATCH_OK = 2;
	public static final int STATUS_DISPATCH_FAIL = 3;
	public static final int STATUS_REPLY_OK = 4;
	public static final int STATUS_REPLY_FAIL = 5;

	public static String[] values = { "0", "1", "2", "3", "4", "5" };
	public static String[] dispValues = new String[] { "没有分发", "收到", "分发成功",
			"分发失败", "回复成功", "回复失败" };

	public static String[] getValues() {
		return values;
	}

	/**
	 * Maps the code strings of values to the labels in dispValues; getDispValue returns null for a
	 * code that is not a key.
	 */
	public static Map valueMap = new HashMap();
	public static String getDispValue(String value) {
		return (String)(valueMap.get(value));
	}
	static {
		valueMap.put("0", "没有分发");
		valueMap.put("1", "收到");
		valueMap.put("2", "分发成功");
		valueMap.put("3", "分发失败");
		valueMap.put("4", "回复成功");
		valueMap.put("5", "回复失败");
	}

	/**
	 * syncHashObject guards tblStatistic and syncBufObject guards reads and removals on the
	 * message buffer.
	 */
	public final Object syncHashObject = new Object();
	public final Object syncBufObject = new Object();

	/**
	 * The casts fail with ClassCastException if the table holds other wrapper types, and a missing
	 * key leaves the field null.
	 */
	public MsgReceiver(String name, Hashtable tblMQWrappers, DataSource ds) {
		this.name = name;
		this.listener = (MQGetWrapper) tblMQWrappers.get("listen");
		this.replyer = (MQPutWrapper) tblMQWrappers.get("reply");
		this.ds = ds;
		logger = Logger.getLogger(this.getClass());
	}

	/**
	 * Prints the SQLException and returns null, so callers get null when the data source cannot
	 * supply a connection.
	 */
	public Connection getConnection() {
		Connection conn = null;
		try {
			conn = ds.getConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return conn;
	}

	/**
	 * Reads the whole body as UTF-8, stores it as the message content, then inserts the log row
	 * and the memo row in one transaction. On any failure it logs, rolls back and returns without
	 * rethrowing, so run still buffers the message without setLogSeuence having been called.
	 * Rollback and close can themselves throw SQLException, which is why the method declares
	 * Exception.
	 */
	public void logReceivedMessage(MsgData msgData) throws Exception {
		Connection conn = null;
		long lSeq = -1;
		String sMsgID = "";
		try {

			int nMsgLen = msgData.getMessage().getMessageLength();
			byte[] buf = new byte[nMsgLen];
			// readFully consumes the body, so later readers use the stored content rather than the
			// MQMessage.
			msgData.getMessage().readFully(buf);
			String sMsgXml = new String(buf, "UTF8");
			msgData.setContent(sMsgXml);
			sMsgID = IntegrationUtil.byteArray2String(msgData.getMessage().messageId);

			conn = ds.getConnection();
			Statement stat = conn.createStatement();
			ResultSet rs = stat
					.executeQuery("select " + TABLE_MSG_LOG_SEQ
							+ ".nextval from dual");
			// The sequence is fetched before auto-commit is turned off, so a later rollback does
			// not return the number.
			rs.next();
			lSeq = rs.getLong(1);
			rs.close();
			stat.close();

			// Auto-commit is off so the log row and the memo row commit together, and the rollback
			// in the catch removes both.
			conn.setAutoCommit(false);
			String sqlMain = "insert into INT_QMSG_LOG(Seq_ID, Message_ID, Status_ID, Create_Time, Last_Update) "
					+ " values(?,?,?, sysdate, sysdate)";
			PreparedStatement ps = conn.prepareStatement(sqlMain);
			ps.setLong(1, lSeq);
			ps.setString(2, sMsgID);
			ps.setInt(3, STATUS_INCOMING_RECIEVED);
			ps.executeUpdate();
			ps.close();

			ps = conn
					.prepareStatement("insert into INT_QMSG_MEMO(Message_ID, Msg_Memo, Create_Time) "
							+ "values(?, ?, sysdate)");
			ps.setString(1, sMsgID);

			// The memo length is the byte count of the UTF-8 encoding, not the character count; a
			// Chinese character takes 3 bytes.
			byte[] arrLocal = sMsgXml.getBytes("UTF8");
			ByteArrayInputStream inputBuffer = new ByteArrayInputStream(arrLocal);
			ps.setBinaryStream(2, inputBuffer, arrLocal.length);
			ps.executeUpdate();
			ps.close();
			conn.commit();
			// Only reached after the commit, so a sequence is attached only to a message whose
			// rows were stored.
			msgData.setLogSeuence(lSeq);
		} catch (Exception e) {
			logger.error("Error in log received message, msg id:[" + sMsgID
					+ "]" + e.getLocalizedMessage());
			logger.error("Err MsgContent[" + msgData.getContent() + "]");
			if (conn != null)
				conn.rollback();
			return;
		} finally {
			if (conn != null)
				conn.close();
		}
	}

	/**
	 * Runs the polling loop until stop() clears active, then drains the buffer on this same
	 * thread.
	 */
	public void run() {
		queueChangeTime = new Timestamp(System.currentTimeMillis());
		int nTotalCount = 0;
		long dwStartTime = System.currentTimeMillis();
		while (active) {
			int nLogIncomingFailCount = 0;
			try {
				if (nLogIncomingFailCount == 0){
					// Each round starts with a pause before polling the queue.
					Thread.sleep(nSleepInterval);
				} else {
					Thread.sleep(nSleepInterval*10*nLogIncomingFailCount);
				}

				// msg starts non-null so the inner loop runs at least once. The loop ends when
				// checkMessage returns null (queue empty) or the buffer reaches maxLength; with
				// maxLength 100 and 100 buffered, the round only sleeps.
				MQMessage msg = new MQMessage();
				while (vtReceivedMessages.size() < maxLength && msg != null) {
					msg = listener.checkMessage();
					if (msg != null) {
						MsgData data = new MsgData(msg);
						// Logging happens before buffering, so a dispatcher that takes the message
						// finds its content already set.
						logReceivedMessage(data);
						nLogIncomingFailCount=0;
						vtReceivedMessages.addElement(data);

						// Throughput is measured only with info logging on. The report is written
						// when the count passes 100, that is on the 101st message since the last
						// reset. The next message after the reset restarts the timer.
						if (logger.isInfoEnabled()) {
							if (nTotalCount == 0){
								dwStartTime = System.currentTimeMillis();
							}
							nTotalCount++;
							if (nTotalCount > 100) {
								long dwDiff = System.currentTimeMillis()
										- dwStartTime;
								logger.info("Time used in get 100 msg: ["
										+ dwDiff + "]");
								logger
										.info("Msg still in processing:["
												+ Integer
														.toString(vtReceivedMessages
																.size()) + "]");
								nTotalCount = 0;
							}
						}
					}
				}
			} catch (Exception e) {
				// An exception ends only the current round; the outer loop goes on polling while
				// active is set.
				logger.error("Error when Receiver[ " + name + "] check message: "
						+ e.getLocalizedMessage());
			}
		}

		// when stop, deal with all buffered messages
		logger.info("MsgReceiver [" + name
				+ "] stopping, begin to process ["
				+ Integer.toString(getQueueBufferSize())
				+ "] messages still in Queue");
		// The workers may still be taking messages while this loop runs, so getNextMessage can
		// return null even after a positive size check.
		MsgDispatcher dispatcher = new MsgDispatcher(this, ds, dispLength + 1);

		while (getQueueBufferSize() > 0) {
			logger.debug("===========Getting a wating message=========");
			MsgData msgData = getNextMessage();
			if (msgData != null) {
				dispatcher.dispatch(msgData);
			}
			logger.debug("===========["
					+ Integer.toString(getQueueBufferSize())
					+ "] messages still in Queue");
		}
		logger.info("MsgReceiver [" + name
				+ "] stop completed.");
	}

	/**
	 * Reads the size under the buffer lock so it is consistent with concurrent removals in
	 * getNextMessage.
	 */
	public int getQueueBufferSize() {
		int size;
		synchronized (syncBufObject) {
			size = vtReceivedMessages.size();
		}
		return size;
	}

	/**
	 * A non-numeric "thread" or "waitLength" attribute throws NumberFormatException before any
	 * dispatcher thread starts.
	 */
	public void initDispatcher(Node dispNode) {
		// init MsgDispatcher
		Element dispElem = (Element) dispNode;
		dispLength = Integer.parseInt(dispElem.getAttribute("thread"));
		maxLength = Integer.parseInt(dispElem.getAttribute("waitLength"));

		// Create dispatch thread pool
		MsgDispatcher.init(dispElem);
		// Starts dispLength worker threads with ids 0 to dispLength - 1, after MsgDispatcher.init
		// has been given the same element.
		for (int i = 0; i < dispLength; i++) {
			MsgDispatcher dispatcher = new MsgDispatcher(this, ds, i);
			Thread thread = new Thread(dispatcher);
			thread.start();
		}

		// Start statics
		createStatisticHash();
	}

	/**
	 * Replaces every counter with a fresh Statistic for each type from MsgDispatcher.getMsgTypes;
	 * clear first discards types no longer listed.
	 */
	protected void createStatisticHash() {
		synchronized (syncHashObject) {
			tblStatistic.clear();
			Enumeration msgTypes = MsgDispatcher.getMsgTypes();
			while (msgTypes.hasMoreElements()) {
				String key = (String) msgTypes.nextElement();
				Statistic stat = new Statistic(key);
				tblStatistic.put(key, stat);
			}
		}
	}

	/**
	 * Sends msg to the reply queue when needReply is set. A send failure is logged and rethrown as
	 * MsgDeliverException, which handleErrMsg records as STATUS_REPLY_FAIL.
	 */
	protected void handleReply(long lSeq, MQMessage msg, String sReply, boolean needReply)
			throws MsgDeliverException {
		
		Connection conn = null;
		try {
			// put message to reply queue
			if (needReply){
				replyer.sendMessage(msg);
			}

		} catch (Exception e) {
			logger.error("Error in putting to reply queue: ["
					+ replyer.qName + "]" + "" + e.getLocalizedMessage()
					);
			throw new MsgDeliverException(e.getLocalizedMessage());
		} 
		finally{
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The retry loops call this on a connection that just failed, before asking getConnection for
	 * another; the data source and connection must be SimpleDataSource and ConnProxy.
	 */
	public void closeConnection(Connection conn){
		try {
			((SimpleDataSource)this.ds).closeConnection((ConnProxy) conn, true);
			conn = null;
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Maps the failure to a status: MsgHttpConnException and unknown exceptions give
	 * STATUS_DISPATCH_FAIL, MsgDeliverException gives STATUS_REPLY_FAIL. It then sends an error
	 * reply carrying the exception message.
	 */
	protected void handleErrMsg(long lSeq, MQMessage msg, Exception inE)
			 {
		if (inE instanceof MsgHttpConnException) {
			logProcessStatus(lSeq, MsgReceiver.STATUS_DISPATCH_FAIL, inE.getLocalizedMessage());
		} else if (inE instanceof MsgDeliverException) {
			logProcessStatus(lSeq, MsgReceiver.STATUS_REPLY_FAIL, inE.getLocalizedMessage());
		} else {
			logProcessStatus(lSeq, MsgReceiver.STATUS_DISPATCH_FAIL, inE.getLocalizedMessage());
		}
		ReplySystemErrorMsg(msg,1,inE.getLocalizedMessage());
	}

	/**
	 * Records a message with status STATUS_NO_DISPTCH_URL. With lOrgSeq -1 it takes a new sequence
	 * and inserts a log row, plus a memo row when sXml is not null; otherwise it updates the
	 * existing row. The finally block sends the error reply whether or not the database work
	 * succeeded.
	 */
	protected long handleDeadMsg(long lOrgSeq, MQMessage msg, String sXml,
			String sComments) {
		long lSeq = -1;
		Connection conn = null;

		try {
			boolean bReConnect = false;
			do {
				if (bReConnect) {
					logger.warn("Redo database process in handleDeadMsg");
				}
				try {
	
					long dwStart = System.currentTimeMillis();
					// the retry uses the connection that the catch block took
					if (conn == null)
						conn = getConnection();
					dwStart = System.currentTimeMillis();
					lSeq = lOrgSeq;
					if (lOrgSeq == -1) {
						Statement stat = conn.createStatement();
						ResultSet rs = stat.executeQuery("select "
								+ TABLE_MSG_LOG_SEQ + ".nextval from dual");
						rs.next();
						lSeq = rs.getLong(1);
						rs.close();
						stat.close();
					}

					conn.setAutoCommit(false);
					if (lOrgSeq == -1) {
						String sComm = sComments;
						// Comments longer than 255 characters are cut to their first 254; a
						// 300-character comment is stored as 254.
						if (sComments.length() > 255) {
							sComm = sComments.substring(0, 254);
						}
						String sqlMain = "insert into INT_QMSG_LOG(Seq_ID, Message_ID, Status_ID, Create_Time, Last_Update, Interface_Name, Comments) "
								+ " values(?,?,?, sysdate, sysdate,?, ?)";
						PreparedStatement ps = conn.prepareStatement(sqlMain);
						ps.setLong(1, lSeq);
						String sMsgId = IntegrationUtil.byteArray2String(msg.messageId);
						ps.setString(2, sMsgId);
						ps.setInt(3, STATUS_NO_DISPTCH_URL);
						ps.setString(4, this.listener.qName);
						ps.setString(5, sComm);
						ps.executeUpdate();
						ps.close();

						if (sXml != null) {
							ps = conn
									.prepareStatement("insert into INT_QMSG_MEMO(Message_ID, Msg_Memo, Create_Time) "
											+ "values(?, ?, sysdate)");
							ps.setString(1, sMsgId);
							byte[] arrLocal = sXml.getBytes("UTF8");
							ByteArrayInputStream inputBuffer = new ByteArrayInputStream(
									arrLocal);
							ps.setBinaryStream(2, inputBuffer, arrLocal.length);
							ps.executeUpdate();
							ps.close();
						}
					} else {
						String sqlMain = "update INT_QMSG_LOG set Status_ID=?, Last_Update=sysdate, Comments=? where Seq_ID =? ";
						String sComm = sComments;
						if (sComments.length() > 255) {
							sComm = sComments.substring(0, 254);
						}
						PreparedStatement ps = conn.prepareStatement(sqlMain);
						ps.setLong(1, STATUS_NO_DISPTCH_URL);
						ps.setString(2, sComm);
						ps.setLong(3, lSeq);
						ps.executeUpdate();
						ps.close();
					}
					// The new row or the status update is committed as one unit; the catch rolls
					// back a partial insert.
					conn.commit();
					bReConnect = false;
				} catch (SQLException e) {
					logger.error("Logging incoming request sql error:->"
							+ e.getLocalizedMessage());
					try{
						if (conn != null){
							conn.rollback();
						}
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					closeConnection(conn);
					conn = getConnection();
					// retry once after a database error
					bReConnect = !bReConnect;
				}
			} while (bReConnect);
		} catch (Exception e) {
			logger.error("Err occurred when logging dead message, from Queue:["
					+ this.listener.qName + "]");
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			ReplySystemErrorMsg(msg, 0, sComments);
		}
		return lSeq;
	}

	/**
	 * Builds a fixed XML error response with ErrCode 99999999 and the escaped comments as ErrDesc.
	 * Any exception is logged and not rethrown, so callers continue.
	 */
	private void ReplySystemErrorMsg(MQMessage orgMsg, int i, String sComments) {
		try {
			StringBuffer buf = new StringBuffer(2048);
			buf.append("<?xml version=\"1.0\" encoding=\"utf8\" ?>");
			buf.append("<MsgResponse>");
			buf.append("<Head><ErrCode>");
			buf.append("99999999");
			buf.append("</ErrCode><ErrDesc>");
			buf.append(GenericConverter.escapeXml(sComments));
			buf.append("</ErrDesc>");
			buf.append("<ReplyCommand>");

			buf.append("</ReplyCommand><ReplyID>");
			
			buf.append("</ReplyID><ReplyModule>");
			
			buf.append("</ReplyModule>");
			buf.append("</Head>");
			buf.append("<Body><Data><record><ErrCode>");
			buf.append("99999999");
			buf.append("</ErrCode><ErrDesc>");
			buf.append("99999999");
			buf.append("</ErrDesc></record></Data></Body>");
			buf.append("</MsgResponse>");
			
			String sError = buf.toString();
			MQMessage msg = new MQMessage();
			// Setting the correlation id to the original message id lets the requester match this
			// reply to its request.
			msg.correlationId = orgMsg.messageId;
			msg.write(sError.getBytes("UTF8"));
			this.replyer.sendMessage(msg);
			
		} catch (Exception e) {
			logger.error("error in reply system error message:" + e.getLocalizedMessage());
		}
	}

	/**
	 * Sets the row back to STATUS_INCOMING_RECIEVED and stores the interface name, with the same
	 * two-attempt retry as the other logging methods.
	 */
	public void updateIncomingRequest(long lSeq, MsgRequest req, String interfaceName ) {
		Connection conn = null;
		try {
			boolean bReConnect = false;
			do {
				try {
					// the retry uses the connection that the catch block took
					if (conn == null)
						conn = getConnection();
					// Commits on its own, as logProcessStatus does.
					conn.setAutoCommit(true);
					String sqlMain = "update INT_QMSG_LOG set Status_ID=?, Last_Update=sysdate, Interface_Name=? where Seq_ID =?";
					PreparedStatement ps = conn.prepareStatement(sqlMain);
					ps.setLong(1, STATUS_INCOMING_RECIEVED);
					ps.setString(2, interfaceName);
					ps.setLong(3, lSeq);
					ps.executeUpdate();
					ps.close();
					bReConnect = false;
				} catch (SQLException e) {
					logger.error("Logging incoming request sql error:->"
							+ e.getLocalizedMessage());
					closeConnection(conn);
					conn = getConnection();
					bReConnect = !bReConnect;
				}
			} while (bReConnect);
		} catch (Exception e) {
			logger.warn("Err occurred when updating incoming message, type:["
					+ interfaceName + "]");
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Logs a request keyed by its MQ sequence id, with the interface name, as one transaction of
	 * log row plus memo row. It retries once on SQLException and returns the sequence, or -1 when
	 * a non-SQL exception reaches the outer catch.
	 */
	public long logIncomingRequest(MsgRequest req, String interfaceName,
			String sMsgXML) {
		long lSeq = -1;
		Connection conn = null;
		try {
			boolean bReConnect = false;
			do {
				if (bReConnect) {
					logger.warn("Redo database process in logIncommingRequest");
				}
				try {
					long dwStart = System.currentTimeMillis();
					// the retry uses the connection that the catch block took
					if (conn == null)
						conn = getConnection();
					dwStart = System.currentTimeMillis();
					Statement stat = conn.createStatement();
					ResultSet rs = stat.executeQuery("select "
							+ TABLE_MSG_LOG_SEQ + ".nextval from dual");
					rs.next();
					lSeq = rs.getLong(1);
					rs.close();
					stat.close();

					conn.setAutoCommit(false);
					String sqlMain = "insert into INT_QMSG_LOG(Seq_ID, Message_ID, Status_ID, Create_Time, Last_Update, Interface_Name) "
							+ " values(?,?,?, sysdate, sysdate,?)";
					PreparedStatement ps = conn.prepareStatement(sqlMain);
					ps.setLong(1, lSeq);
					ps.setString(2, IntegrationUtil.byteArray2String(req.getMqSequenceID()));
					ps.setInt(3, STATUS_INCOMING_RECIEVED);
					ps.setString(4, interfaceName);
					ps.executeUpdate();
					ps.close();

					ps = conn
							.prepareStatement("insert into INT_QMSG_MEMO(Message_ID, Msg_Memo, Create_Time) "
									+ "values(?, ?, sysdate)");
					ps.setString(1, IntegrationUtil.byteArray2String(req.getMqSequenceID()));

					byte[] arrLocal = sMsgXML.getBytes("UTF8");
					ByteArrayInputStream inputBuffer = new ByteArrayInputStream(
							arrLocal);
					ps.setBinaryStream(2, inputBuffer, arrLocal.length);
					ps.executeUpdate();
					ps.close();
					conn.commit();
					bReConnect = false;
				} catch (SQLException e) {
					logger.error("Logging incoming request sql error:->"
							+ e.getLocalizedMessage());
					try{
						if (conn != null){
							conn.rollback();
						}
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					logger.info("Close corrupted connections");
					closeConnection(conn);
					logger.info("Try to reconnect to database");
					conn = getConnection();
					bReConnect = !bReConnect;
				}
			} while (bReConnect);
		} catch (Exception e) {
			logger.warn("Err occurred when logging incoming message, type:["
					+ interfaceName + "]");
			lSeq = -1;
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return lSeq;
	}

	/**
	 * Updates the status and comment of the row with Seq_ID lSeq in auto-commit mode. It makes at
	 * most two attempts, and failures are only logged.
	 */
	public void logProcessStatus(long lSeq, int nStatus, String comments) {
		logger.debug("====logging msg status===== ["
				+ Integer.toString(nStatus) + "]");
		logger.debug("====sequence id===== [" + Long.toString(lSeq) + "]");

		Connection conn = null;
		try {
			boolean bReConnect = false;
			do {
				if (bReConnect) {
					logger.warn("Redo database process in logProcessStatus");
				}
				try {
					// the retry uses the connection that the catch block took
					if (conn == null)
						conn = getConnection();
					conn.setAutoCommit(true);
					String sqlMain = "update INT_QMSG_LOG set Status_ID=?, Last_Update=sysdate, comments=? where Seq_ID =?";
					PreparedStatement ps = conn.prepareStatement(sqlMain);
					ps.setLong(1, nStatus);
					ps.setString(2, comments);
					ps.setLong(3, lSeq);
					ps.executeUpdate();
					ps.close();
					bReConnect = false;
				} catch (SQLException e) {
					logger.warn("Err occurred when logging http result, Seq ID :["
							+ Long.toString(lSeq)
							+ "] "
							+ e.getLocalizedMessage());
					closeConnection(conn);
					conn = getConnection();
					bReConnect = !bReConnect;
				}
			} while (bReConnect);
		} catch (Exception e) {
			logger.error("Err occurred when logging http result, Seq ID :["
					+ Long.toString(lSeq) + "] " + e.getLocalizedMessage());
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected boolean isActive() {
		return this.active;
	}

	/**
	 * Removing under the buffer lock ensures two dispatchers never receive the same message;
	 * returns null when the buffer is empty.
	 */
	protected MsgData getNextMessage() {
		synchronized (syncBufObject) {
			if (vtReceivedMessages.size() > 0) {
				MsgData msg = (MsgData) vtReceivedMessages.elementAt(0);
				vtReceivedMessages.removeElementAt(0);
				return msg;
			} else {
				return null;
			}
		}
	}

	protected void stop() {
		this.active = false;
	}

	/**
	 * Prints a copy of the buffer taken under the lock. A message whose content was never set has
	 * its body read now and the text stored back, so the next dump does not read it again.
	 */
	public void dump(PrintWriter writer) {
		synchronized (syncBufObject) {
			Vector vtSnapShot = (Vector) this.vtReceivedMessages.clone();
			int nThreadCount = vtDispatcher.size();
			writer.println("-----------Dump Receiver[" + this.name + "]--------------");
			writer.println("Dispatcher count: "
					+ Integer.toString(nThreadCount));
			writer.println("Message count: "
					+ Integer.toString(vtSnapShot.size()));

			for (int i = 0; i < vtSnapShot.size(); i++) {
				MsgData msgData = (MsgData) vtSnapShot.elementAt(i);
				try {
					String sOutput = msgData.getContent();
					if (sOutput == null) {
						MQMessage msg = msgData.getMessage();
						int nLen = msg.getMessageLength();
						byte[] arr = new byte[nLen];
						msg.readFully(arr);
						sOutput = new String(arr, "UTF8");
						msgData.setContent(sOutput);
					}
					writer.println(sOutput);
					writer
							.println("================================================");
				} catch (Exception e) {
					logger.warn("Error in dumping"
							+ e.getLocalizedMessage());
				}
			}// end of disp loop

			writer.println("----------------Dump Completed-----------------------");
		}
	}

	/**
	 * A message type seen for the first time gets a new Statistic, so types outside getMsgTypes
	 * are still counted. size adds to the success or failure amount.
	 */
	public void statistic(String sMsgType, boolean bOK, long size) {
		synchronized (syncHashObject) {
			Statistic stat = (Statistic) tblStatistic.get(sMsgType);
			if (stat == null) {
				stat = new Statistic(sMsgType);
				tblStatistic.put(sMsgType, stat);
			}
			if (bOK) {
				stat.successCount++;
				stat.successAmount += size;
			} else {
				stat.failedCount++;
				stat.failedAmount += size;
			}
		}
	}

	/**
	 * Copies the counters and then resets them through createStatisticHash, so each call reports
	 * the counts gathered since the previous call. Entries follow Hashtable key order.
	 */
	public String getStatus() {
		Hashtable tblLocal = (Hashtable) this.tblStatistic.clone();
		createStatisticHash();

		StringBuffer buf = new StringBuffer(4096);
		buf.append("<Data>");
		Enumeration keys = tblLocal.keys();
		while (keys.hasMoreElements()) {
			String aKey = (String) keys.nextElement();
			Statistic stat = (Statistic) tblLocal.get(aKey);
			buf.append(stat.toXML());
		}
		buf.append("</Data>");

		return buf.toString();
	}

}
