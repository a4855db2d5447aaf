package com.quavevel.integration.client;

import com.quavevel.integration.convert.GenericConverter;
import com.quavevel.integration.data.MsgRequest;
import com.quavevel.integration.data.MsgResponse;
import com.ibm.ebiz.exception.MsgException;
import com.ibm.ebiz.exception.MsgSendException;
import com.ibm.ebiz.exception.TimeoutException;
import com.ibm.mq.MQMessage;

import java.io.IOException;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Sends messages through the connection pool and keeps per-module
 * send and receive statistics.
 */

public class MsgHandler {

  /**
   * Per-module counters shared across threads; the ++ updates are not atomic, so concurrent calls
   * can lose counts.
   */
  private static Hashtable tblStatistic = new Hashtable();
  private static Logger logger=null;
  
  public static void main(String[] args) {

  }

  public static Logger getLogger(){
    if(logger==null)
      logger = Logger.getLogger(MsgHandler.class);
  
    return logger;
  }
  

  /**
   * @param moduleName
   * @param sMsg
   * @throws MsgSendException
   */
  public static void putMessage(String moduleName, String sMsg) throws MsgSendException{
    putMessage(moduleName,sMsg,null);
  }
    
  
  
  /**
   * This function does not handle the reply queue
   * Put the message in the queue.
   * 
   * @throws MsgSendException
   */
  protected static void putMessage(String moduleName, String sMsg,byte[] correlatedID) throws MsgSendException{

    MsgConnPool pool = MsgConnPool.getInstance();
    MsgConnection conn = null;

    MsgStat stat = (MsgStat)tblStatistic.get(moduleName);
    if(stat == null){
      stat = new MsgStat(moduleName);
      tblStatistic.put(moduleName,stat);
    }
    stat.totalSendCount ++;
    String errMsg = "{}";
    String msgID = "[msgid] ";

    
    try{

      // get the connection from the resource pool
      conn = pool.getConnection(moduleName);
      MQMessage msg = new MQMessage();
      msg.write(sMsg.getBytes("UTF8"));
      if(correlatedID != null)
        msg.correlationId = correlatedID;
      
      
      conn.putMessage(msg);

      msgID = "[" + GenericConverter.byteArray2Hex(msg.messageId) +"] ";
      
      stat.successSendCount++;
      
    }catch(IOException e){
      stat.failSendCount ++;
      errMsg = "{Error in Converting string to Msg:" +e.getLocalizedMessage()+"}";
      getLogger().error(errMsg);
      throw new MsgSendException(errMsg);
    }catch(MsgSendException e){
      stat.failSendCount ++;
      errMsg = "{" + e.getClass().getName() + " " + e.getLocalizedMessage()+"}";
      throw e;
    }finally{
      String sOutput = stat.toLogString();
      getLogger().info(msgID + sOutput + " " + errMsg);
      //release the connection anyway 
      
      if(conn!=null)
        pool.releaseConnection(conn);
    }


  }//end of putMessage

  /**
   * Allow using Object
   * @param moduleName
   * @param req
   * @throws MsgSendException
   */
  public static void putMessage(String moduleName, MsgRequest req) throws MsgSendException{
    String sXML = req.toXML();
    putMessage(moduleName,sXML);
  }
  
  /**
   * Allowing use Object
   * @param moduleName
   * @param res
   * @throws MsgSendException
   */
  public static void putMessage(String moduleName, MsgResponse res) throws MsgSendException{
    String sXML = res.toXML();
    putMessage(moduleName,sXML, res.getCorrelatedID());
  }

  
  
  /**
   * Put a message to queue and wait Reply
   * 
   * @param moduleName
   * @param sMsg
   * @return
   * @throws MsgException
   */
  public static String putMessageWithReply(String moduleName, String sMsg) throws MsgException{
    MsgConnPool pool = MsgConnPool.getInstance();
    MsgConnection conn = null;

    MsgStat stat = (MsgStat)tblStatistic.get(moduleName);
    if(stat == null){
      stat = new MsgStat(moduleName);
      tblStatistic.put(moduleName,stat);
    }
    stat.totalSendCount ++;
    String errMsg = "{}";
    String msgID = "[msgid] ";

    MQMessage msg = null;
    try{
      // get the connection from the resource pool
      conn = pool.getConnection(moduleName);
      msg = new MQMessage();
      msg.write(sMsg.getBytes("UTF8"));
      MQMessage reply = conn.putAndWaitReply(msg);
      
      // Counted only after the reply arrives, so a timeout is recorded as a successful send and a
      // failed receive.
      stat.successSendCount ++;
      stat.successReceiveCount ++;
      msgID = "[" + GenericConverter.byteArray2Hex(msg.messageId) +"] ";
      
      int nLen = reply.getMessageLength();
      byte[] arr = new byte[nLen];
      reply.readFully(arr);
      
      return new String(arr,"UTF8");
    }catch(IOException e){
      stat.failSendCount ++;
      stat.failedReceiveCount ++;
      errMsg = "{Error in Converting string to Msg:" +e.getLocalizedMessage()+"}";
      getLogger().error(errMsg);
      throw new MsgSendException(errMsg);
    }catch(MsgSendException e){
      stat.failSendCount ++;
      stat.failedReceiveCount ++;
      errMsg = "{" + e.getClass().getName() + " " + e.getLocalizedMessage()+"}";
      throw e;
    }catch(TimeoutException e){
      // The message was already put when a timeout happens, so its id is logged for tracing.
      if(msg != null && msg.messageId != null)
        msgID = "[" + GenericConverter.byteArray2Hex(msg.messageId) +"] ";
      stat.successSendCount ++;//successful in send
      stat.failedReceiveCount ++;
      errMsg = "{" + e.getClass().getName() + " " + e.getLocalizedMessage()+"}";
      throw e;
    }
    finally{
      String sOutput = stat.toLogString();
      getLogger().info(msgID + sOutput + " " + errMsg);
      //release the connection anyway 
      
      if(conn!=null)
        pool.releaseConnection(conn);
    }
    
  }
  /**
   * Put a message to queue and wait Reply
   * 
   * @param moduleName
   * @param req
   * @return
   * @throws MsgException
   */
  public static String putMessageWithReply(String moduleName, MsgRequest req)throws MsgException{
    String sXML = req.toXML();
    return putMessageWithReply(moduleName,sXML);
  }
  
}
