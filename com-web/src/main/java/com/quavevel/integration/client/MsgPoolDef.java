package com.quavevel.integration.client;

import com.ibm.ebiz.exception.TimeoutException;
import com.ibm.ebiz.service.MsgLogger;
import com.ibm.mq.MQException;

import java.util.Vector;

/**
 * A pool definition, to encapsulate a pool. All the pool object should been here
 * And should the pool object should take some maintaining job
 * 
 * 
 */
class MsgPoolDef {
  public String name;
  public String qmName;
  public int nPoolSize;
  public int nOrphanTime;
//Timeout value of Sending message
  public String sendQueueName = null;
  public String replyQueueName = null;
  public int nTimeout = 3000;
  public int nWaitInterval = 1000;
//Timeout value of Waiting reply message
  public int replyTimeout = 6000;
  public int replySleepInterval = 1000;
  
  public Vector vtFreeConnections = new Vector();
  public Vector vtUsedConnections = new Vector();
  
  
  private Object syncGetObject = new Object();
  private Object syncReleaseObject = new Object();
  
  private boolean destroying = false;
  
  public void buildConnections() throws MQException{
    //Build every objects for the Pool
    for(int i=0;i<nPoolSize;i++){
      
      MsgConnection conn = allocateConnection();
      //allocate a connection to the pool
      vtFreeConnections.addElement(conn);
    }
  }//end of buildConnections
  
  
  public MsgConnection allocateConnection() throws MQException {
    MsgConnection conn = new MsgConnection( this);
    conn.connect();
    return conn;
  }
  
  /**
   * Get a connection from this pool, this function is sync with
   * reconnect(MsgConnection conn) and releaseConnection(MsgConnection conn);
   * reconnect means; get --> wait ---t ime out --> clear, 
   * So in this scope if we use the syncGetObject right, we should not need 
   * use syncReleaseObject.
   * 
   * 
   * @return
   */
  public MsgConnection getConnection() throws TimeoutException{
    
    // destroying is not volatile, so another thread may not see clearPool's update right away.
    if(destroying)// destroying the object now
      return null;
    
    MsgConnection conn=null;
    
    
    synchronized(syncGetObject){
      long nSleepTime = 0;
      // Polls up to nTimeout/nWaitInterval times, e.g. 3000/1000 gives 3 attempts of 1000 ms each.
      // Sleeping while holding syncGetObject makes other callers wait in line.
      while(nSleepTime < this.nTimeout){
        nSleepTime = nSleepTime + this.nWaitInterval;
	      if (vtFreeConnections.size() <= 0){//Not been allocated
	        try {
	          Thread.sleep(this.nWaitInterval);
	        } catch (InterruptedException e) {
	          e.printStackTrace();
	        }
	      }else{
	        //get the connection from this position in the pool for this name 
	        conn = (MsgConnection) vtFreeConnections.elementAt(0);
	        
	        vtFreeConnections.removeElementAt(0);//move to the next 
	        vtUsedConnections.addElement(conn);
	        break;//must break here, otherwise the conn will be empty
	      }
      }
    }
    
    if (conn == null){
      throw new TimeoutException("PoolDef name=["+ this.name+"] total["+Integer.toString(this.nPoolSize)+ "used["+Integer.toString(this.vtUsedConnections.size())+"]");  
    }
      
    return conn;
        
  }
//  end of getConnection
  
  
  /**
   * Release a connection, after this we cannot access the connection
   * try not to change this conn in this method
   * 
   * 
   * @param conn
   */
  public void releaseConnection(MsgConnection conn){
    
    // Uses syncReleaseObject, while getConnection changes both vectors under syncGetObject; each
    // Vector call is synchronized on its own. Releasing a connection that is not in the used list
    // does nothing.
    synchronized(syncReleaseObject){
      int nIndex = this.vtUsedConnections.indexOf(conn);
      if(nIndex != -1){
        this.vtUsedConnections.removeElementAt(nIndex);
        this.vtFreeConnections.addElement(conn);
      }
    }
    
  }//end of releaseConnection

  
 
  
  /**
   * replace a stale connection for this pool
   * This function does not lock, but the caller should lock in free,used to
   * make it right
   * 
   * @param conn
   */
  protected void reconnect(MsgConnection conn) throws MQException{
    dropConnection(conn);
    
    //recreate a connection
    MsgConnection newConn = this.allocateConnection();
    
    vtFreeConnections.addElement(newConn);
  }//end of reconnect
  
  
  /**
   * Drop this connection from this pool.
   * The caller will been responsible to ensure connection coordination
   * @param conn
   */
  protected void dropConnection(MsgConnection conn){
    //kill this connection, and drop it from the vectors
  
    synchronized(syncGetObject){
      vtFreeConnections.removeElement(conn);
    }
    synchronized(syncReleaseObject){
      vtUsedConnections.removeElement(conn);
    }
    //disconnect the connection
    conn.disconnect();
      
  }//end of dropConnection
  
  /**
   * Clear all items in the Pool , should  only this used by the facility
   */
  protected void clearPool(){
    //quit from this manager
    destroying = true;
    
    synchronized(syncGetObject){
      while(vtFreeConnections.size() > 0){
        try{
          //drop the first one
          MsgConnection conn = (MsgConnection) vtFreeConnections.elementAt(0);
          vtFreeConnections.remove(0);
          conn.disconnect();
        }catch(Exception e){
          MsgLogger.error("Error when clear free connections PoolDef:[" + this.name + "]");
        }
      }//end of while
      
      while(vtUsedConnections.size() > 0){
        try{
          //drop the first one
          MsgConnection conn = (MsgConnection) vtUsedConnections.elementAt(0);
          vtUsedConnections.remove(0);
          conn.disconnect();
        }catch(Exception e){
          MsgLogger.error("Error when clear used connections PoolDef:[" + this.name + "]");
        }
      }//end of while
       
    }
  }//end of clearPool
  
  /**
   * Check the health status of the connections
   * Reset the connections filled by invalid connections
   * 
   */
  protected void checkHealth(){
    synchronized(syncGetObject){
      int nFreeSize = vtFreeConnections.size();
      int nUsedSize = vtUsedConnections.size();
      // Refills up to nPoolSize; failed allocations are logged and retried on the next check.
      if (nFreeSize+nUsedSize < nPoolSize){
        //create new connections
        for(int i = nFreeSize + nUsedSize ; i < nPoolSize; i++){
          try{
            MsgConnection conn = allocateConnection();
            vtFreeConnections.addElement(conn);
          }catch(Exception e){
            MsgLogger.error("Checking Health:-> allocate new connection error: " + e.getLocalizedMessage());  
          }
        }//end of for
      }//end of if
    }//end of sync block
    
    //release the connection if it is timeout
    synchronized(syncReleaseObject){
      // Stale connections are collected first because reconnect removes them from
      // vtUsedConnections, which would break the index loop.
      Vector vtStale = new Vector();
      
      for(int i = 0; i < vtUsedConnections.size(); i++){
        MsgConnection conn = (MsgConnection) vtUsedConnections.elementAt(i);
        if(conn.isStale(nOrphanTime))
          vtStale.addElement(conn);
      }
      
      //now re-hold the connection
      for(int j = 0; j < vtStale.size(); j++){
        MsgConnection conn = (MsgConnection) vtStale.elementAt(j);
        try{
          reconnect(conn);
        }catch(Exception e){
          MsgLogger.error("Checking Health:-> reconnect error: " + e.getLocalizedMessage());  
        }
      }        
    }//end of sync block
    
  }//end of check health
  
  
}//end of MsgPoolDef
