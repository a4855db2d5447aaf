/*
 * Adapts a MsgRequest to the RequestContext interface. Single parameter and value lookups go
 * straight to the wrapped message, while parameter names and the full table come from the body
 * hashtable fetched once in the constructor.
 */
package com.ibm.ebiz.base;

import com.quavevel.integration.data.MsgRequest;
import com.ibm.ebiz.exception.InvalidParameterException;

import java.util.Enumeration;
import java.util.Hashtable;

public class MsgRequestContext extends RequestContext{

    private MsgRequest msgRequest;
    private Hashtable table = null;
    
    public MsgRequestContext(MsgRequest req){
        super(null, null);
        msgRequest = req;
        table = req.getDataBodyInHashtable();
    }

	public Object getParameter(String paramName)
        throws InvalidParameterException {
        // If the message lookup throws, leave is not reached, because there is no finally block.
        enter("getParameter(String)");
        
        Object obj = msgRequest.getParameter(paramName);
        
        leave("getParameter(String)");
        
        return obj;
	}
    
    public byte[] getMsgID(){
        // The message ID is the message's MQ sequence ID.
        return msgRequest.getMqSequenceID();
    } 
    
    public MsgRequest getMsgRequest(){

        return msgRequest;
    }

    public Enumeration getParameterNames() {
        
        // Names come from the hashtable fetched in the constructor, not from msgRequest.
        return table.keys();
	}
    
	public Object[] getParameterValues(String paramName)
        throws Exception{
        
		return msgRequest.getParameterValues(paramName);
	}
    
    public Hashtable getParamemterTable(){
        return table;
    }

}
