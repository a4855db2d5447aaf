/*
 * Reads an XML configuration, sets the MQ client host, channel and port from the root element, and
 * builds one MsgPoolDef per Interface element, keyed by its name. The shared instance from
 * getInstance hands out and takes back connections by module name. As a Runnable, it sleeps and
 * then health-checks every pool until destory is called, and afterwards clears every pool. init
 * must complete before getConnection can find any pool.
 */
package com.quavevel.integration.client;

import com.ibm.ebiz.exception.InvalidConfigException;
import com.ibm.ebiz.exception.MsgException;
import com.ibm.ebiz.exception.TimeoutException;
import com.ibm.ebiz.service.MsgLogger;
import com.ibm.ebiz.util.XMLUtil;
import com.ibm.mq.MQEnvironment;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MsgConnPool implements Runnable {
  /**
   * Lazily created shared instance that getInstance returns.
   */
  private static MsgConnPool handler=null;
  
  /**
   * Maps each Interface name attribute to its MsgPoolDef; filled by init, then read by
   * getConnection and run.
   */
  private Hashtable tblConnPool = new Hashtable();
  private String sQManager = null;
  /**
   * Milliseconds slept before each health-check pass, so passes start about 3 seconds apart plus
   * the time the checks take.
   */
  private int nCheckingInterval = 3000;
  
  /**
   * Read once per pass of run, so shutdown begins only after the current sleep and checks finish.
   */
  private boolean active=true;
  
  
  public static void main(String[] args) throws MsgException, InvalidConfigException {
    
    
    String sConfigFile = args[0];
    Document doc = null;
    
    
    DOMParser parser = new DOMParser();
    if(sConfigFile == null){
      String errMsg="Error:The file name of the configuration file is missing";
      System.out.println(errMsg);
      throw new MsgException(errMsg);
    }
    
    try{
      parser.parse(sConfigFile);
      doc = parser.getDocument();
      // The pool is started on the parsed document's root element; any parse or init failure is
      // only printed.
      MsgConnPool pool=MsgConnPool.getInstance();
      pool.init(doc.getDocumentElement());
     
    }catch(Throwable e){
      e.printStackTrace();
    }
    

  }
  
  /**
   * Initialization
   */
  public void init(Node aNode) throws MsgException, InvalidConfigException{
    //read the parameters for every "Interface"
    tblConnPool.clear();
    
    // These static MQEnvironment fields apply to every MQQueueManager created later in the JVM, so
    // they must be set before buildConnectionList opens connections.
    Element aElement = (Element) aNode;
    MQEnvironment.hostname=aElement.getAttribute("host");   
    MQEnvironment.channel=aElement.getAttribute("channel");
    // This parse is outside the per-Interface try, so a missing or non-numeric port escapes as
    // NumberFormatException.
    MQEnvironment.port=Integer.parseInt(aElement.getAttribute("port"));
    MQEnvironment.CCSID=1381;
    sQManager = aElement.getAttribute("manager");
    
    // Each Interface child element becomes one pool definition sharing the same queue manager
    // name.
    Vector vt = XMLUtil.selectNodes2(aNode,"Interface");
    for(int i=0;i<vt.size();i++){
      MsgPoolDef aDefine = new MsgPoolDef();
      try{
        aElement = (Element)vt.elementAt(i);
        aDefine.qmName = sQManager;
        aDefine.name = aElement.getAttribute("name");
        aDefine.nPoolSize = Integer.parseInt(aElement.getAttribute("size"));
        aDefine.nOrphanTime = Integer.parseInt(aElement.getAttribute("orphanTime"));
        //<Send queue="test01" timeout="100" sleepInterval="100" />
        Element subElem = (Element) XMLUtil.selectSingleNode2(aElement,"Send");
        aDefine.sendQueueName = subElem.getAttribute("queue");
        aDefine.nTimeout = Integer.parseInt(subElem.getAttribute("timeout"));
        aDefine.nWaitInterval = Integer.parseInt(subElem.getAttribute("sleepInterval"));
        subElem = (Element) XMLUtil.selectSingleNode2(aElement,"Reply");
        // Reply is optional; without it replyQueueName stays null, so connections open no reply
        // queue.
        if(subElem != null){
          aDefine.replyQueueName = subElem.getAttribute("queue");
          aDefine.replyTimeout = Integer.parseInt(subElem.getAttribute("timeout"));
          aDefine.replySleepInterval = Integer.parseInt(subElem.getAttribute("sleepInterval"));
        }
      }catch(Exception e){
        String sName = aDefine.name;
        if(sName == null)
          sName = "";
        // One bad Interface aborts init; definitions already put stay in the table, but no
        // connections are built for them.
        throw new InvalidConfigException("MsgPool/Interface@name=[" + aDefine.name +"]");
      }

      // A duplicate name replaces the earlier definition, and because connections are built only
      // afterwards, the replaced one never opens any.
      tblConnPool.put(aDefine.name,aDefine);
    }
    buildConnectionList();
  }
  
  /**
   * The first definition that fails stops the loop; pools built before it keep their connections.
   */
  private void buildConnectionList() throws MsgException{
    //Build every connections for every MQManager
    Enumeration enumer = tblConnPool.keys();
    while(enumer.hasMoreElements()){
      MsgPoolDef aDefine = (MsgPoolDef) tblConnPool.get(enumer.nextElement());
      try{
        aDefine.buildConnections();
      }catch(Exception e){
        throw new MsgException("Interface@name=[" + aDefine.name+"]" + " -- Build connection failed");
      }
    }
    
  }//end of buildConnectionList()
   
  /**
   * This object is a singleton
   * @return
   */
  public static MsgConnPool getInstance(){
    
    if (handler == null){
      handler = new MsgConnPool(); 
    }
    
    return handler;
  }
 
  /**
   * Get a connection from the pool. 
   * @return
   */
  public MsgConnection getConnection(String sModuleName){
    MsgConnection conn=null;
    try{
      // If the pool times out waiting for a free connection, the TimeoutException is printed and
      // null is returned, so callers must check for null.
      MsgPoolDef aDefine = (MsgPoolDef) tblConnPool.get(sModuleName);
      conn = aDefine.getConnection();
    }catch(TimeoutException e){
      e.printStackTrace();
    }
    
    return conn;
    
  }
  
  /**
   * Release the connection
   * @param conn
   */
  public void releaseConnection(MsgConnection conn){
    // The connection goes back to the definition that created it, through the parent set in its
    // constructor.
    MsgPoolDef aDefine = conn.getParent();
    aDefine.releaseConnection(conn);
  }
  
  public void destory(){
    // Only clears the flag; the thread running run does the cleanup after its current pass.
    active = false;
  }
  
  /** 
   * Check the health of connection
   */
  public void run(){
    
    while(active){
      try{
        Thread.sleep(this.nCheckingInterval);
        Enumeration enumer = tblConnPool.keys();
        while(enumer.hasMoreElements()){
          MsgPoolDef aDefine = (MsgPoolDef)tblConnPool.get(enumer.nextElement());
          // An exception from one pool ends this pass for the pools after it; it is logged and the
          // loop continues.
          aDefine.checkHealth();
        }
        
      }catch(Exception e){
        MsgLogger.error("Error when do MsgPool self checking: " + e.getLocalizedMessage());
      }
      
    }  
    
    //clear the pool 
    Enumeration enumer = tblConnPool.keys();
    while(enumer.hasMoreElements()){
      MsgPoolDef aDefine = null;
      try{
        aDefine = (MsgPoolDef)tblConnPool.get(enumer.nextElement());
        // clearPool also marks the definition as destroying, so later getConnection calls on it
        // return null.
        aDefine.clearPool();
      }catch(Exception e){
        MsgLogger.error("Error when destory PoolDef:[" + aDefine.name + "]");
      }
    }  
    
    
  }//end of run
  
}
