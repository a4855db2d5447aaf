/*
 * Wraps one MQ queue-manager connection with a send queue and an optional reply queue, all named
 * by the owning MsgPoolDef. The pool creates it, connect opens it, and disconnect closes it. Hold
 * and release mark it borrowed or free and stamp the access time, which isStale checks when the
 * health check looks for connections held too long. putMessage sends one way; putAndWaitReply
 * sends, then blocks on the reply queue for the message whose correlation id equals the sent
 * message id.
 */
package com.quavevel.integration.client;

import com.ibm.ebiz.exception.MsgException;
import com.ibm.ebiz.exception.MsgRetrieveException;
import com.ibm.ebiz.exception.MsgSendException;
import com.ibm.ebiz.exception.TimeoutException;
import com.ibm.ebiz.service.MsgLogger;
import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Encapsulate the MQ API, Because the API is still changing
 * remember to use this connection within a try-catch block
 * 
 *
 */
public class MsgConnection {
  
  public Timestamp nLastUsedTime = null; 

	/**
	 * Owning definition; it supplies the queue names and reply timeout and takes this connection
	 * back in releaseConnection.
	 */
	private MsgPoolDef parent = null;
	private MQQueueManager qMgr = null;
	private MQQueue senderQueue = null;
	private MQQueue replyQueue = null;
	/**
	 * Time of the last Hold; while released it is set to a fixed far-future instant.
	 */
	private Timestamp lastAccessTime = null;
	/**
	 * True between Hold and release; isStale only reports held connections.
	 */
	private boolean used = false;
	
  
  
  public static void main(String[] args) {

  }

  /**
   * Does not connect; the connection starts released, with the far-future access time.
   */
  public MsgConnection(MsgPoolDef aDefine){
    parent = aDefine;
    lastAccessTime = new Timestamp( getFutureDate().getTime().getTime());
  }
  
  /**
   * Starts from the current time and sets the year, month, day and time to fixed values, giving an
   * instant far in the future.
   */
  private Calendar getFutureDate() {
	    Calendar calendar = Calendar.getInstance();
	    calendar.set(Calendar.YEAR, 2049);
	    calendar.set(Calendar.MONTH, 12);
	    calendar.set(Calendar.DAY_OF_MONTH, 31);
	    calendar.set(Calendar.HOUR, 12);
	    calendar.set(Calendar.MINUTE, 30);
	    calendar.set(Calendar.SECOND, 0);
	    return calendar;
	}
  /**
   * Try to connect to the queue manager
   */
  public void connect() throws MQException{
    try{
      // Uses the client host, channel and port already set in MQEnvironment.
      qMgr = new MQQueueManager(parent.qmName); 
      int openOptions = MQC.MQOO_OUTPUT ;
      //open sender
      senderQueue = qMgr.accessQueue(parent.sendQueueName, openOptions); 
      //open reciever if a reply queue is defined
      if(parent.replyQueueName != null && parent.replyQueueName.length() > 0)
        replyQueue = qMgr.accessQueue(parent.replyQueueName, MQC.MQOO_INPUT_SHARED);
    }catch(MQException e){
      // The failure is logged and rethrown unchanged to the caller.
      MsgLogger.error("connect to MQ failed:sender ["+parent.sendQueueName + "] :" + e.getLocalizedMessage());
      throw e;
    }
  }//end of connect
  
  /**
   * 
   * If this connection pooled a constant time
   * @return
   */
  public boolean isStale(long nMilliSeconds){
    // Example: held at 10000 ms, now 15000 ms, limit 4000 gives 5000 > 4000, so it is stale; with
    // a limit of 5000 it is not, because the test is strictly greater.
    boolean bExceed = false;
    long nHoldTime, nCurrentTime;
    
    if (used){
      nHoldTime = this.lastAccessTime.getTime();
      nCurrentTime = System.currentTimeMillis() ;
      bExceed = (nCurrentTime - nHoldTime) > nMilliSeconds;
    }
    return bExceed;
  } 
  
  public MsgPoolDef getParent(){
	return parent;  
  }
  
  /**
   * Holding an already-held connection is only logged at debug; it still proceeds and restamps the
   * time.
   */
  public void Hold(){
    if (used){
      MsgLogger.debug("Hold a connect already captured by other thread, programming error?... ");
    }
    
    used = true;
    lastAccessTime = new Timestamp(System.currentTimeMillis());
  }
  
  public void release(){
    used = false;
    lastAccessTime = new Timestamp( getFutureDate().getTime().getTime());
  }
  
  
  /**
   * Each close has its own try, so one failure does not skip the rest; the queues close before the
   * manager.
   */
  public void disconnect(){
    try{
      if (senderQueue != null)
        senderQueue.close();
    }catch(MQException e) {
      MsgLogger.error("senderQueue [" + parent.sendQueueName + "] disconnect error: " + e.getLocalizedMessage());
    }
    try{
      if (replyQueue != null)
        replyQueue.close();
    }catch(MQException e1) {
      MsgLogger.error("replyQueue [" + parent.replyQueueName + "] disconnect error: " + e1.getLocalizedMessage());
    }
    try{
      if (qMgr != null)
        qMgr.close();
    }catch(MQException e) {
      MsgLogger.error("QManager [" + parent.qmName + "] disconnect error: " + e.getLocalizedMessage());
    }
    
  }
  
  
  

  /**
   * Put the massage in queue
   * 
   * @param msg
   * @throws MsgSendException
   */
  public void putMessage(MQMessage msg) throws MsgSendException{
	  
    try {
      MQPutMessageOptions optPut = new MQPutMessageOptions();
      senderQueue.put(msg, optPut);

    } catch (MQException e) {
      MsgLogger.error("Put message to queue [" + parent.sendQueueName + "] failed: " + e.getLocalizedMessage());
      throw new MsgSendException(e.getLocalizedMessage()); 
    }

  }//end of putMessage
  
  /**
   * Put the massage in queue and wait for the reply
   * 
   * @param msg
   * @throws MsgException
   */
  public MQMessage putAndWaitReply(MQMessage msg) throws MsgException{
    try {
      MQPutMessageOptions optPut = new MQPutMessageOptions();
      // The reply-to name is set only when a reply queue is open; the put happens either way.
      if(this.replyQueue != null)
        msg.replyToQueueName = parent.replyQueueName;      
      senderQueue.put(msg, optPut);

    } catch (MQException e) {
      MsgLogger.error("Put message to queue [" + parent.sendQueueName + "] failed: " + e.getLocalizedMessage());
      throw new MsgSendException(e.getLocalizedMessage()); 
    }
    
    try{
        
        if (this.replyQueue == null){
          // Thrown after the request is already on the send queue.
          throw new MsgException("No reply queue defined, please check the configuration");
        }
        
        MQMessage retrieveMsg = new MQMessage();
        //set the correlationID, which import
        retrieveMsg.correlationId = msg.messageId;
        
          
    
        MQGetMessageOptions optGet = new MQGetMessageOptions();
        optGet.matchOptions = MQC.MQMO_MATCH_CORREL_ID ; 
        optGet.options = MQC.MQGMO_WAIT;
        // Blocks up to replyTimeout milliseconds, 6000 unless configured.
        optGet.waitInterval = this.parent.replyTimeout;
        
        //try to get the message
        this.replyQueue.get(retrieveMsg,optGet);
        
        
        return retrieveMsg;
    }catch(MQException e){
        // No reply within the wait becomes TimeoutException, which MsgHandler still counts as a
        // successful send; any other MQ error becomes MsgRetrieveException.
        if (e.reasonCode == MQC.MQRC_NO_MSG_AVAILABLE ){
          MsgLogger.error("Wait for reply on queue [" + parent.replyQueueName + "] Timeout ");  
          throw new TimeoutException(e.getLocalizedMessage());
        }else{
          MsgLogger.error("Wait for reply on queue [" + parent.replyQueueName + "] failed: " + e.getLocalizedMessage());  
          throw new MsgRetrieveException(e.getLocalizedMessage());
        }
    }
  }//end of putAndWaitReply

  
  
}
