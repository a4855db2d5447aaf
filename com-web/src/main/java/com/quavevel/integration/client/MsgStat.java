/*
 * Holds mutable per-module send and receive counters that MsgHandler updates directly and logs as
 * one line.
 */
package com.quavevel.integration.client;

/**
 * Message Statistics. Record the related data on this module
 * 
 */
public class MsgStat {
  
  public String moduleName = null;
  //send messsage statistics
  public long totalSendCount = 0 ;
  public long successSendCount = 0 ;
  public long failSendCount = 0 ;
  //receive message statistics
  public long totalReceiveCount = 0;
  public long successReceiveCount = 0;
  public long failedReceiveCount = 0;
  
  public MsgStat(String name){
    moduleName = name;
  }//end of constructor
  
  /**
   * Example: module A with 3 sends, 2 succeeded, 1 failed, and no receives gives "[A] 3, 2, 1, 0,
   * 0, 0".
   */
  public String toLogString(){
    StringBuffer buf = new StringBuffer(512);
    
    buf.append("[");
    buf.append(moduleName);
    buf.append("] ");
    
    buf.append(Long.toString(totalSendCount));
    buf.append(", ");
    buf.append(Long.toString(successSendCount));
    buf.append(", ");
    buf.append(Long.toString(failSendCount));
    buf.append(", ");
    buf.append(Long.toString(totalReceiveCount));
    buf.append(", ");
    buf.append(Long.toString(successReceiveCount));
    buf.append(", ");
    buf.append(Long.toString(failedReceiveCount));
    
    return buf.toString();
  }//end of toLogString
  
  
  
}
