/*
 * Holds success and failure message counts and byte totals for one message type; the counters are
 * public fields with no update methods, and toXML renders them as one Interface element.
 */
package com.quavevel.integration.server;

import com.quavevel.integration.convert.GenericConverter;

/**
 * 负责统计的信息
 *
 */
public class Statistic {

    private String msgType;
    
    public int successCount = 0;
    public int failedCount = 0;
    public long successAmount = 0;
    public long failedAmount = 0;
    
    public Statistic(String sType){
        msgType = sType;
    }
    
    /**
     * Renders one Interface element, e.g. 3 successes of 1200 bytes give SuccessMsgCount 3 and
     * SuccessMsgSize 1200.
     */
    public String toXML()
    {
		StringBuffer buf = new StringBuffer(1024);
		buf.append("<Interface name=\"");
		// Only the type name is escaped, since it sits inside an attribute; the numbers need no
		// escaping.
		buf.append(GenericConverter.escapeXml(msgType));
		buf.append("\">");
		
		buf.append("<SuccessMsgCount>");
		buf.append(Integer.toString(successCount));
		buf.append("</SuccessMsgCount>");
		buf.append("<SuccessMsgSize>");
		buf.append(Long.toString(successAmount));
		buf.append("</SuccessMsgSize>");
		buf.append("<FailedMsgCount>");
		buf.append(Integer.toString(failedCount));
		buf.append("</FailedMsgCount>");
		buf.append("<FailedMsgSize>");
		buf.append(Long.toString(failedAmount));
		buf.append("</FailedMsgSize>");
		
		buf.append("</Interface>");		
		return buf.toString();
    }
}
