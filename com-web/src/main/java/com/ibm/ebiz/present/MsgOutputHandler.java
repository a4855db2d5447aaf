/*
 * Writes an XML MsgResponse for a message request. Its Head carries an error code and description
 * from the BizObject in the request attribute "businessobject", along with the command, ID and
 * module echoed from the MsgRequest. The BizObject's own XML follows the Head. The document is
 * built as one string and written as UTF-8 bytes with a text/xml content type. Any failure inside
 * the try is only printed to standard error.
 */
package com.ibm.ebiz.present;

import com.quavevel.integration.data.MsgRequest;
import com.ibm.ebiz.base.BizObject;
import com.ibm.ebiz.base.ConfigRepository;
import com.ibm.ebiz.base.RequestContext;
import com.ibm.ebiz.base.MsgRequestContext;

import java.io.BufferedOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MsgOutputHandler extends PresentHandler {

  @Override
  public void present(RequestContext context, ConfigRepository confRepository, HttpServletRequest req, HttpServletResponse res) {
    // The cast requires the context to be a MsgRequestContext; any other type throws
    // ClassCastException here, outside the try.
    MsgRequestContext msgContext = (MsgRequestContext) context;
    MsgRequest msgRequest = msgContext.getMsgRequest();

    BizObject bizObject = (BizObject) req.getAttribute("businessobject");
    String sOutput = null;
    try {
      StringBuffer buf = new StringBuffer(2048);
      buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
      buf.append("<MsgResponse>");
      if(bizObject != null){
        buf.append("<Head><ErrCode>");
        buf.append(bizObject.getCode());
        buf.append("</ErrCode><ErrDesc>");
        // The description is escaped like the echoed request fields; code and toXML output go in
        // as they are.
        buf.append(escapeXml(bizObject.getDescription()));
      }else{
        // Without a BizObject, a fixed error code and message fill the Head and no body follows
        // it.
        buf.append("<Head><ErrCode>00000001</ErrCode><ErrDesc>");
        buf.append("Can't find BizObject in the HttpServletRequest");
      }
      buf.append("</ErrDesc>");
      // The Reply elements are written only when the context carries a MsgRequest.
      if(msgRequest != null){
        buf.append("<ReplyCommand>");
        buf.append(escapeXml(msgRequest.getCommand()));
        buf.append("</ReplyCommand>");
        buf.append("<ReplyID>");
        buf.append(escapeXml(msgRequest.getRequestID()));
        buf.append("</ReplyID>");
        buf.append("<ReplyModule>");
        buf.append(escapeXml(msgRequest.getRequestModule()));
        buf.append("</ReplyModule>");
      }
      buf.append("</Head>");
      if(bizObject != null){
        buf.append(bizObject.toXML());
      }
      buf.append("</MsgResponse>");
      sOutput = buf.toString();
      res.setContentType("text/xml;charset=UTF-8");
      BufferedOutputStream bufStream = new BufferedOutputStream(res.getOutputStream());
      // Encoding as UTF-8 matches both the declared XML encoding and the content-type charset.
      bufStream.write(sOutput.getBytes("UTF-8"));
      bufStream.flush();
    } catch (Exception e) {
      System.err.println("Error in output xml err message:" + e.getLocalizedMessage());
    }

  }

  /**
   * Replaces the five XML special characters with entities and copies every other character as it
   * is; for example, a<b becomes a&lt;b. A null value becomes the text "null" through
   * String.valueOf.
   */
  private static String escapeXml(Object value) {
    String text = String.valueOf(value);
    StringBuffer out = new StringBuffer(text.length() + 16);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&apos;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }

}
