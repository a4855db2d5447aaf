/*
 * Routes incoming XML messages to HTTP back-end services. A static table maps each identify value
 * to a DispatchDef; init fills it once from Message definitions, and every dispatcher thread
 * shares it. Each thread's run loop pulls MsgData from its MsgReceiver and passes it to dispatch.
 * dispatch parses the XML, derives the identify with getMsgIdentify, looks up the definition, logs
 * the request and posts a serialized MsgRequest through sendRequest. The response body goes back
 * to the receiver as a reply correlated to the incoming message id; unroutable or malformed
 * messages go to handleDeadMsg and other failures to handleErrMsg. init must run before any
 * dispatch, or every lookup misses.
 */
package com.quavevel.integration.server;

import com.quavevel.integration.base.IntegrationUtil;
import com.quavevel.integration.data.MsgRequest;
import com.quavevel.integration.exception.MsgHttpConnException;
import com.quavevel.integration.exception.MsgMalformatException;
import com.quavevel.integration.exception.MsgPathNotFoundException;
import com.quavevel.integration.exception.MsgSerializeException;
import com.ibm.ebiz.util.XMLUtil;
import com.ibm.mq.MQMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.commons.httpclient.DefaultMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MsgDispatcher extends Thread {
		
    // Link to the receiver aThread
    private MsgReceiver 	receiver = null;
    /**
     * Number of this dispatcher thread; it appears only in the warning logged when the sleep in
     * run fails.
     */
    private int				dispNumber = 0;

    private boolean			active = false;
    
    // Database link control.
    private DataSource			ds = null;
    private Connection			conn = null;
    
    // The logger
    private static Logger 	logger = null;
    
    // Define the command/path table
    private static Hashtable	cmdPath = null;
    
    // Define the message identify type.
    private static int		type = 0;	// 0=MsgType, 1=Command	
    /**
     * Path used to pick the identify when type is neither 0 nor 1; see getMsgIdentify.
     */
    private static String		rule = "";	// Application rule for identify
    
    static{
        logger = Logger.getLogger(MsgDispatcher.class);
        // Keys are identify values and values are DispatchDef objects; because the table is
        // static, all dispatcher instances share it.
        cmdPath = new Hashtable();
    }
    
	/**
	 * init all constant values
	 * @param msgsNode
	 */
	public static void init(Element msgsNode){
	    // Get the application rule
	    type = Integer.parseInt(msgsNode.getAttribute("identifyType"));
	    // identifyType must hold an integer: when the attribute is absent, DOM returns an empty
	    // string and the parseInt before this throws NumberFormatException.
	    rule = msgsNode.getAttribute("identifyRule");
	    
		// READ THE DISPATCHING FILE
		Vector vtDispatcher = XMLUtil.selectNodes2(msgsNode, "Message");
		for(int i = 0; i < vtDispatcher.size(); i++)
		{
			Element msgNode = (Element)vtDispatcher.elementAt(i);
			DispatchDef aDefine = new DispatchDef();
			aDefine.init(msgNode);
			// Hashtable.put replaces any earlier entry, so when two Message nodes share a rule
			// value the last one read wins.
			cmdPath.put(aDefine.getRuleValue(), aDefine);
		}
	}
	
	/**
	 * Dispatcher is created with MsgReceiver and DataSource.
	 * The MsgReceiver is used to control input.
	 * @param getter
	 */
	public MsgDispatcher(MsgReceiver getter, DataSource dataSource, int no) {	  
		receiver = getter;
		dispNumber = no;
		ds = dataSource;
	}
	
	/**
	 * Dispatcher is created with MsgReceiver.
	 * The MsgReceiver is used to control input.
	 * @param getter
	 */
	public MsgDispatcher(MsgReceiver getter, int no) {	  
		// This constructor leaves ds null.
		receiver = getter;
		dispNumber = no;
	}		
		
	/**
	 * get all enumeration of message identify type
	 * @return
	 */
	public static Enumeration getMsgTypes()
	{
		// The clone makes the enumeration walk a snapshot of the keys, so later puts from init do
		// not disturb a caller that is still iterating.
		return ((Hashtable)cmdPath.clone()).keys();
	}
	
	/**
	 * Process message
	 * @param msgData
	 */
	public void dispatch(MsgData msgData) {
		// Stays empty if parsing fails before an identify is found, so such failures are counted
		// under the empty name in the statistics.
		String 	msgIdentify = "";
		boolean	bOK = false;
		String 	sXml = msgData.getContent();
		// Set only when the body is read from the MQ message; if MsgData already carries content,
		// the statistics record size 0.
		int		nLen = 0;
		MQMessage msg = msgData.getMessage();
		long lSeq = msgData.getLogSequence();
				 		 		
		try {	
			long dwStart = System.currentTimeMillis();
			// Get message content
			if(sXml == null)
			{
				// The raw body is read only when no decoded content was supplied; readFully
				// consumes it from the message.
				nLen = msg.getMessageLength();
				byte[] buf = new byte[nLen];
				msg.readFully(buf);
				// Assume utf8 for performance
				sXml = new String(buf, "UTF8");
			}
	
			// Process XML file
			Document doc = null;
			doc = XMLUtil.string2Dom(sXml);
			// A null DOM counts as malformed, which routes the message to the dead-message handler
			// below.
			if(doc == null) throw new MsgMalformatException("Malformat XML file");
			Element root = doc.getDocumentElement();
			msgIdentify = getMsgIdentify(root);
			
			long dwCurrent = System.currentTimeMillis();
			if(logger.isDebugEnabled())
				logger.debug("Time in xml parse:[" + Long.toString(dwCurrent - dwStart) + "]");
			
			dwStart = dwCurrent;
			
			// Find define
			if (msgIdentify == null)
			{
				// Set before throwing so the failure statistics are grouped under this name rather
				// than the empty string.
				msgIdentify = "Identify_Null";
				throw new MsgPathNotFoundException("Identify is Null");
			}
						
			DispatchDef aDef = (DispatchDef)cmdPath.get(msgIdentify);
			if(aDef == null) {
				throw new MsgPathNotFoundException(msgIdentify);
			}
					
			// Process request
			MsgRequest req = MsgRequest.createFromXML(root);
			req.setMqSequenceID(msg.messageId);
			
			dwCurrent = System.currentTimeMillis();
			if(logger.isDebugEnabled())
				logger.debug("Time in MsgRequest:[" + Long.toString(dwCurrent - dwStart) + "]");
			dwStart = dwCurrent;
			
			// UPDATE THE LOG FILE WITH COMMAND AND XML
			receiver.updateIncomingRequest(lSeq, req, msgIdentify);

			dwCurrent = System.currentTimeMillis();
			dwStart = dwCurrent;
			
			// PROCESS REQUEST
			String sReturn = sendRequest(aDef, req);
			dwCurrent = System.currentTimeMillis();
			dwStart = dwCurrent;

			// UPDATE THE LOG FILE WITH SENT STATUS.
			receiver.logProcessStatus(lSeq, MsgReceiver.STATUS_DISPATCH_OK, "");
			dwCurrent = System.currentTimeMillis();

			dwStart = dwCurrent;
			// Reply message back, if not "must ack"
			MQMessage reply = new MQMessage();
			reply.correlationId = msg.messageId;	// KEY TO KEEP TRANSACTION.
			reply.write(sReturn.getBytes("UTF8"));
			// The definition's acknowledge flag is passed so the receiver decides how to treat the
			// reply.
			receiver.handleReply(lSeq, reply, sReturn, aDef.needAcknowledge());
			
			// Set only after every step above succeeded; any exception leaves it false for the
			// finally block and the statistics.
			bOK =  true;
		}
		catch (MsgPathNotFoundException e) {
        	logger.error("Can't find message dispatcher path, identify:[" +
					e.getLocalizedMessage() + "]");
			// Unknown or null identifies are dead-lettered together with the XML text.
			receiver.handleDeadMsg(lSeq, msg, sXml, "无法找到所需服务的地址 -" + e.getLocalizedMessage());
		}
		catch (MsgMalformatException e) {
        	logger.error("Malformat message, not a valid XML file:[" +
					e.getLocalizedMessage() + "]");
        	receiver.handleDeadMsg(lSeq, msg, sXml, "错误的文件格式 - " + e.getLocalizedMessage());						
		}		
		catch (MsgHttpConnException e) {
			logger.warn("Http error:->" + e.getLocalizedMessage());
			// HTTP failures take the error path rather than the dead-message path, with the reason
			// wrapped in a new Exception.
			receiver.handleErrMsg(lSeq, msg, 
					new Exception("访问后台应用服务器失败 -" + e.getLocalizedMessage()));	
		}
		catch(Throwable e) {
			logger.warn("Error in dispatch message: " + e.getLocalizedMessage());
			e.printStackTrace();
			receiver.handleErrMsg(lSeq, msg, 
					new Exception("消息分发失败" + e.getLocalizedMessage()));
		}
		finally {
			if(!bOK)
			{
				// On any failure, whichever handler ran, the MQ message id is also logged.
				logger.error("Err in dispatch message:[" + 
						IntegrationUtil.byteArray2String(msg.messageId) + "]");
			}
		}
		// Statistics are recorded once per call, after the handlers, with the identify, the
		// outcome and the length.
		if(bOK)
			receiver.statistic(msgIdentify, true, nLen);
		else
			receiver.statistic(msgIdentify, false, nLen);
	}
	
	/**
	 * 将Request消息发送给指定的应用服务器
	 * @param aDefine
	 * @param req
	 * @return
	 */
	public String sendRequest(DispatchDef aDefine, MsgRequest req)
		throws MsgHttpConnException, MsgSerializeException {		
	
		// Returns the body of a 200 response; the request travels as a Java-serialized MsgRequest
		// in the POST body.
		String sReturn = null;
		byte[] reqBuffer = null;
		//------------------------------------------------------
		// Serialize the data
		//------------------------------------------------------
		try {
			// 20480 bytes is only the starting capacity; the buffer grows as needed.
			ByteArrayOutputStream byteStream 
				= new ByteArrayOutputStream(20480);
			ObjectOutputStream objOutput 
				= new ObjectOutputStream(byteStream);
			objOutput.writeObject(req);
			byteStream.close();
			// Closing the object stream flushes its buffered bytes before toByteArray; closing a
			// ByteArrayOutputStream has no effect, so its earlier close does no harm.
			objOutput.close();
			reqBuffer =	byteStream.toByteArray();		
		} catch(IOException ioE) {
			logger.error("Error in Dispatcher.sendRequest, building " +
					"input/output stream failed:" + ioE.getLocalizedMessage());
			throw new MsgSerializeException("Serialize Error:" + ioE.getLocalizedMessage());
		}
		
		//------------------------------------------------------
		// Post message to server.
		//------------------------------------------------------
		HttpClient client = new HttpClient();
		// The target URL comes from the matched DispatchDef.
		PostMethod postMethod = new PostMethod(aDefine.getURL());		
		
		postMethod.setRequestBody(new ByteArrayInputStream(reqBuffer));
		
		//+++ 设置重试机制
		DefaultMethodRetryHandler retryhandler = new DefaultMethodRetryHandler();
		// 对于已经发出的请求，不重试		
		retryhandler.setRequestSentRetryEnabled(false);
		// 最多重联2次		
		retryhandler.setRetryCount(2);
		postMethod.setMethodRetryHandler(retryhandler);
 
		try {
			// 如果设置了ConnectionTimeout则对该连接有效
			logger.info("Http connection timeout:[" + aDefine.getHttpTimeout() + "]");
			client.setConnectionTimeout(aDefine.getHttpTimeout());
			// The read timeout is fixed at 120000 ms, two minutes, whatever the definition says.
			client.setTimeout(120000);
			int statusCode = client.executeMethod(postMethod);
			// Any other status, including other 2xx codes, counts as failure and carries the
			// status line.
			if (statusCode != 200) {
				throw new MsgHttpConnException("Http Post failed:-> " + 
						postMethod.getStatusLine());				
			}
			// 获取反馈信息
			sReturn = postMethod.getResponseBodyAsString();
			logger.info(sReturn);
		}
		catch (IOException e) {
			logger.error("Failed to retrieve servlet processing result: " + 
					e.getLocalizedMessage());
			throw new MsgHttpConnException("Http Error:" + e.getLocalizedMessage());
		}
		finally
		{
			// Runs on success and on every exception, so the connection is released either way.
			postMethod.releaseConnection();				
		}
		return sReturn;
	}	
	
	/**
	 * For example, with type 0 a root element <OrderReq> yields "OrderReq"; type 1 reads the text
	 * at Head/Command; any other type reads the text at the configured rule path. dispatch turns a
	 * null result into "Identify_Null".
	 */
	public String getMsgIdentify(Element root)
	{		
		switch(type)
		{
		case 0:
			// Message type, just node name
			return root.getNodeName();
			
		case 1:
			// Command, use template
			return XMLUtil.selectSingleValue2(root, "Head/Command");
			
		default:
			// Application specified.
			return XMLUtil.selectSingleValue2(root, rule);
		}
	}
	
	/**
	 * 线程启动方法，将循环从receiver中取出消息并分发
	 */
	public void run(){
		// The first message is fetched before the loop, so each pass dispatches and then fetches
		// the next one.
		MsgData msgData = receiver.getNextMessage();
		
		while(true){
			long dwStart = System.currentTimeMillis();
			if(msgData != null){
				dispatch(msgData);
				logger.info("Total time in dispatcheing [" + Long.toString(System.currentTimeMillis() - dwStart) + "]");
			}
			dwStart = System.currentTimeMillis();
			try{
				// 休息下，避免处理堵塞
				if(receiver.isActive() && (msgData == null)) sleep(1000);
			}
			catch(Exception e)
			{
				logger.warn("Error when dispatcher sleep:[#" + 
						Integer.toString(dispNumber) + "]" + e.getLocalizedMessage());
			}
			msgData = receiver.getNextMessage();
			if(msgData != null)
				logger.info("Total time in get next message:[" + Long.toString(System.currentTimeMillis() - dwStart) + "]");
		
			// After the receiver stops, the loop keeps dispatching while fetches return messages
			// and exits on the first empty fetch, so messages already handed out are not lost.
			if(!receiver.isActive()){
				// 如果已经停止了，获取到消息才继续保持工作
				// 否则会丢失分发出去的消息
				if (msgData == null)
					break;
			}
		}
	}
	
	/**
	 * @return 返回 cmdPath。
	 */
	public static Hashtable getCmdPath() {
		// Unlike getMsgTypes, this returns the live shared table, so changes made through it reach
		// every dispatcher.
		return cmdPath;
	}

	/**
	 * @return Returns the conn.
	 */
	public Connection getConn() {
		return conn;
	}
	/**
	 * @param connection The conn to set.
	 */
	public void setConn(Connection connection) {
		this.conn = connection;
	}
}
