/*
 * Starts the message-integration server from an XML configuration node. init sets the MQ
 * connection globals, opens the listen, optional reply, command and status queues, configures
 * log4j, builds a SimpleDataSource and a MsgReceiver, and starts the configured number of receiver
 * threads. run then polls the command queue every 10 seconds to execute stop or dump commands, and
 * periodically posts receiver statistics to the status queue. shutdown stops the receiver and
 * clears active, after which run sends a stopping status and disconnects its queues. init must
 * complete before run, which uses the logger, queues and receiver that init creates.
 */
package com.quavevel.integration.server;

import com.ibm.ebiz.exception.MsgException;
import com.ibm.ebiz.util.XMLUtil;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 中间件的启动类，负责根据配置文件信息初始化消息监听器，然后启动主线程
 */
public class MsgServer implements Runnable{
	
	/**
	 * Cleared by shutdown; run checks it once per 10-second cycle.
	 */
	private boolean	active = true;
	private Logger 	logger = null;
	private DataSource ds = null;

	private MQGetWrapper 	commandListener = null;
	private MQPutWrapper	statusMonitor = null;
	private MsgReceiver		receiver = null;
	
	private String			groupName = "";
	private String			dumpFilePath = "";
	
	/**
	 * Seconds between statistic messages; the MQEnv interval attribute overrides the default of
	 * 60.
	 */
	private int				nStatusInterval = 60;
	
	public static void main(String[] args) {
		MsgServer server = new MsgServer();
		try{
			// +++ Test Code +++
	        DOMParser parser = new DOMParser();
			// args[0] names the configuration file; a missing argument or a parse error is caught
			// below and only printed.
			parser.parse(args[0]);
    		Node root = parser.getDocument().getDocumentElement();
    		server.init(root);
			// The server loop runs on its own thread, while init has already started the receiver
			// threads.
			Thread thread = new Thread(server);
			thread.start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 根据配置的node定义启动相应的消息监听队列MsgReceiver和消息分发线程MsgDispatcher
	 * @param node the Node with full definition
	 * @throws MsgException
	 */
	public void init(Node node) throws MsgException, MQException{
		// Set the group name
		groupName = ((Element)node).getAttribute("group");
		
		// Initiate the environment.
		Node envNode = XMLUtil.selectSingleNode2(node, "MQEnv");
		// Must come before any queue use, since it sets the MQEnvironment host, channel and port
		// before each wrapper connects.
		Hashtable queueHash = initMQEnvironment(envNode);
		
		// Initiate the logger
		Node logNode = XMLUtil.selectSingleNode2(node, "LogService");
		String configFile = ((Element)logNode).getAttribute("configFile");
		// Logging is configured only here, so logger is still null during the MQ setup above.
		PropertyConfigurator.configure(configFile);
		logger = Logger.getLogger(MsgServer.class);
		
		// Initiate dispatchers
		Node dispNode = XMLUtil.selectSingleNode2(node, "Messages");

		// Initiate the message log
		createDataSource(XMLUtil.selectSingleNode2(node, "DataSource"));

		// Initiate the receiver
		receiver = new MsgReceiver(groupName, queueHash, ds);
		receiver.initDispatcher(dispNode);
		
		Element dumpNode = (Element)XMLUtil.selectSingleNode2(node, "DumpFile");
		dumpFilePath = dumpNode.getAttribute("dumpFilePath");
		
		// Defaults to one thread when the attribute is empty; for example, "3" starts three
		// threads that all run the same receiver instance.
		String sThreadCount = ((Element)envNode).getAttribute("listenThread");
		int nThreadCount = 1;
		if(sThreadCount != null && sThreadCount.length() > 0)
			nThreadCount = Integer.parseInt(sThreadCount);
		
		for(int i = 0; i < nThreadCount; i++){
		    Thread thread = new Thread(receiver);
		    thread.start();
		}
	}
	
	/**
	 * Only the listen and reply wrappers go into the returned table, under "listen" and "reply";
	 * the command and status wrappers stay in fields for run.
	 */
	public Hashtable initMQEnvironment(Node envNode) throws MQException{
		Element aElement = (Element)envNode;
		MQEnvironment.hostname = aElement.getAttribute("host");
		MQEnvironment.channel = aElement.getAttribute("channel");
		MQEnvironment.port = Integer.parseInt(aElement.getAttribute("port"));
		MQEnvironment.CCSID = 1381;							// CN GBK format
		String sInterval = aElement.getAttribute("interval");
		if(sInterval != null && sInterval.length() > 0)
			nStatusInterval = Integer.parseInt(sInterval);		
				
		Hashtable table = new Hashtable();

		// Create a get wrapper
		MQGetWrapper getWrapper = new MQGetWrapper();
		Node lsnNode = XMLUtil.selectSingleNode2(envNode, "ListenQueue");
		getWrapper.init(lsnNode);
		getWrapper.connect();
		table.put("listen", getWrapper);
		
	 	// The reply to queue is optional.
		Node rlyNode = XMLUtil.selectSingleNode2(envNode, "ReplyQueue");
		// Without a ReplyQueue node the table holds only "listen".
		if(rlyNode != null)
		{
			MQPutWrapper reply = new MQPutWrapper();
			reply.init(rlyNode);
			reply.connect();
			table.put("reply", reply);
		}

		// Reserved for signal/control hook.
	 		Node cmdNode = XMLUtil.selectSingleNode2(envNode, "CommandQueue");
		commandListener = new MQGetWrapper();
		commandListener.init(cmdNode);
		commandListener.connect();
		
		// Create the put wrapper
		Node statusNode = XMLUtil.selectSingleNode2(envNode, "StatusQueue");
		statusMonitor = new MQPutWrapper();
		statusMonitor.init(statusNode);
		statusMonitor.connect();
				
		return table;
	}
	
	protected void createDataSource(Node dbNode) throws MsgException {
		String url = XMLUtil.selectSingleValue2(dbNode, "URL");
		String user = XMLUtil.selectSingleValue2(dbNode, "User");
		String password = XMLUtil.selectSingleValue2(dbNode, "Password");
		// The URL, User and Password child values are passed straight to the pool, which opens
		// connections only on demand.
		ds = new SimpleDataSource(url, user, password);
	}

    // The running logic of the server.
    public void run() {
        try{
        	// Send the active status message out first.
            sendActiveStatus(true);
            long dwLastSendStatus = System.currentTimeMillis();

			while(active)
			{
				try
				{
					// The sleep comes first, so a stop command can take about 10 seconds to be
					// noticed.
					Thread.sleep(10 * 1000);// check every 10 seconds
					
					// Check command.
					MQMessage msg = commandListener.checkMessage();
					// Empty messages are skipped; only a non-empty body is decoded and executed.
					if(msg != null && msg.getMessageLength() > 0)
					{
						byte[] buf = new byte[msg.getMessageLength()];
						msg.readFully(buf);
						// Assume utf8 for performance
						String sXML = new String(buf, "UTF8");
						executeCommand(sXML);
					}
				} 
				catch(Exception e) {
					// The error is logged and the loop goes on, so one bad command does not stop
					// the server.
					logger.warn("error in checking commands" + e.getLocalizedMessage());
				}
				
				// Deal with status.
				try{
					long dwCurrent = System.currentTimeMillis();
					// More than nStatusInterval * 1000 ms must pass; with the default 60 and
					// 10-second polling, a status goes out at the first check past the 60-second
					// mark.
					if(dwCurrent - dwLastSendStatus > this.nStatusInterval * 1000) {
						sendoutStatus();
						dwLastSendStatus = dwCurrent;
					}
				}
				catch(Exception e) {
					logger.warn("error in sending status" + e.getLocalizedMessage());
				}
			}
        }
        finally{
			// The command queue is disconnected even if the loop throws, while the stopping status
			// and the status-queue disconnect below run only on normal exit.
			commandListener.disconnect();
        }
        sendActiveStatus(false);
        statusMonitor.disconnect();
    }

	/**
	 * Send active status message.
	 *
	 */
	public void sendActiveStatus(boolean bStart) {
		String status;
		if(bStart)
			status = "starting";
		else
			status = "stopping";
		// Builds a ServerStatus document whose Action is "starting" or "stopping" and whose
		// Timestamp is the current time in milliseconds; send failures are only logged.
		MQMessage msg = new MQMessage();
		try{
			StringBuffer buf = new StringBuffer(4608);
			buf.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?> ");
			buf.append("<ServerStatus name=\"");
			buf.append(groupName);
			buf.append("\">");
			buf.append("<Action>");
			buf.append(status);
			buf.append("</Action>");
			buf.append("<Timestamp>");
			buf.append(Long.toString(System.currentTimeMillis()));
			buf.append("</Timestamp>");
			buf.append("</ServerStatus>");
			status= buf.toString();
			msg.write(status.getBytes("UTF8"));
			statusMonitor.sendMessage(msg);
		}
		catch(Exception e){
			logger.warn("Error in sending out receiver status");
		}		
	}
	
	/**
	 * Update status.
	 *
	 */
	private void sendoutStatus() {
		MQMessage msg = new MQMessage();
		try{
			// The receiver's status text is inserted verbatim after Timestamp inside ServerStatus.
			String status = receiver.getStatus();
			StringBuffer buf = new StringBuffer(4608);
			buf.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?> ");
			buf.append("<ServerStatus name=\"");
			buf.append(groupName);
			buf.append("\">");
			buf.append("<Action>statistic</Action>");
			buf.append("<Timestamp>");
			buf.append(Long.toString(System.currentTimeMillis()));
			buf.append("</Timestamp>");
			buf.append(status);
			buf.append("</ServerStatus>");
			status= buf.toString();
			msg.write(status.getBytes("UTF8"));
			statusMonitor.sendMessage(msg);
		}
		catch(Exception e){
			logger.warn("Error in sending out receiver status");
		}
	}
		
	/**
	 * Execute command.
	 * @param sCommand
	 */
	public void executeCommand(String sCommand){
		
		logger.debug("Executing command.... " + sCommand);
		
		try
		{
			// The Command child selects the action, compared case-insensitively; unknown commands
			// are ignored, and any exception, such as a missing Command value, is logged at info
			// level.
			Element node = XMLUtil.string2Dom(sCommand).getDocumentElement();
			if(node == null)
				return;
			String cmd = XMLUtil.selectSingleValue2(node, "Command");
			
			if(cmd.equalsIgnoreCase("stop"))
			{
				shutdown();
			}
			else if(cmd.equalsIgnoreCase("dump"))
			{
				dump();
			}
		}
		catch (Exception e) {
			logger.info("MsgServer execute command error:->" + sCommand);
		}
	}
	
	/**
	 * Dump command processing
	 */
	public void dump(){
		File file = new File(dumpFilePath);
		try{
			// createNewFile does nothing when the file exists, and FileOutputStream truncates it,
			// so each dump replaces the previous one.
			file.createNewFile();
			PrintWriter writer = new PrintWriter(new FileOutputStream(file));
			receiver.dump(writer);
			writer.close();
		}
		catch(Exception e){
			logger.error("Error in dumping receiver:" + e.getLocalizedMessage());			
		}
	}
	/**
	 * Gracefully shutdown command processing.
	 */
	public void shutdown(){
		logger.info("MsgServer [" + groupName + "] shutting down");
		// The receiver is stopped first; the run loop ends at its next check of active.
		receiver.stop();
		active = false;
	}
}
