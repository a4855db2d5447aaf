/*
 * Holds one response message: an error code and description, reply headers, a body kept as XML
 * text and as a nested table, and a correlation byte array. It is built from a MsgResponse
 * document by createFromXML, or by createFromCmdResult from a CmdResult's code, description and
 * business component XML. toXML writes it back. Like the request, its transient text is rebuilt
 * from the table when missing.
 */
package com.quavevel.integration.data;

import com.quavevel.integration.convert.GenericConverter;
import com.ibm.ebiz.base.BizComponent;
import com.ibm.ebiz.base.CmdResult;
import com.ibm.ebiz.util.XMLUtil;

import java.io.Serializable;
import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * 
 *  该类可以通过XML进行创建
 * <p>组合|聚合:无
 *
 */
public class MsgResponse implements Serializable
{
    public static final String MSGRESPONSE_COMMON_ERRKEY = "00000001";
    
    private String errCode ;
    private String errDesc;
    private String replyID;
    private String replyModule;
    private String replyCommand;
    private transient String dataBody;
    private Hashtable tblDataBody;
    private byte[] correlatedID;
    
    public MsgResponse()
    {
        // Unlike MsgRequest, the body table starts null, so a response with no body gets a new
        // empty table from getDataBodyInHashtable on each call.
        this.correlatedID = null;
    }

    /**
     * @return the dataBody
     */
    public String getDataBody()
    {
        return dataBody;
    }

    /**
     * @return the errCode
     */
    public String getErrCode()
    {
        return errCode;
    }

    /**
     * @return the errDesc
     */
    public String getErrDesc()
    {
        return errDesc;
    }

    /**
     * @return the replyID
     */
    public String getReplyID()
    {
        return replyID;
    }

    /**
     * @return the replyModule
     */
    public String getReplyModule()
    {
        return replyModule;
    }

    /**
     * @param sXML the dataBody to set
     */
    public void setDataBody(String sXML)
    {
        // Sets only the text; tblDataBody is left unchanged.
        dataBody = sXML;
    }

    /**
     * @param value the errCode to set
     */
    public void setErrCode(String value)
    {
        errCode = value;
    }

    /**
     * @param value the errDesc to set
     */
    public void setErrDesc(String value)
    {
        errDesc = value;
    }

    /**
     * @param value the replyID to set
     */
    public void setReplyID(String value)
    {
        replyID = value;
    }

    /**
     * @param value the replyModule to set
     */
    public void setReplyModule(String value)
    {
        replyModule = value;
    }
    
    public String toXML()
    {
        StringBuffer aBuffer = new StringBuffer(2048);

        aBuffer.append("<?xml version=\"1.0\" ?>");
        aBuffer.append("<MsgResponse>");
        aBuffer.append("<Head><ErrCode>");
        // ErrCode is appended without escaping, so null becomes "null" and markup characters pass
        // through unchanged. A null ReplyModule gives an empty element instead.
        aBuffer.append(errCode);
        aBuffer.append("</ErrCode><ErrDesc>");
        aBuffer.append(GenericConverter.escapeXml(errDesc));
        aBuffer.append("</ErrDesc><ReplyCommand>");
        aBuffer.append(GenericConverter.escapeXml(replyCommand));
        aBuffer.append("</ReplyCommand><ReplyID>");
        aBuffer.append(GenericConverter.escapeXml(replyID));
        aBuffer.append("</ReplyID><ReplyModule>");
        if(replyModule != null)
        {    
            aBuffer.append(GenericConverter.escapeXml(replyModule));
        }
        aBuffer.append("</ReplyModule></Head>");
        if(dataBody != null)
        {    
            aBuffer.append(dataBody);
        }
        else if (tblDataBody != null)
        {
            // Reached after deserialization, because the transient text is then null. The text is
            // rebuilt from the table.
            setDataBody(tblDataBody);
            aBuffer.append(dataBody);
        }
        else
        {
            aBuffer.append("<Body/>");
        }
        aBuffer.append("</MsgResponse>");

        return aBuffer.toString();
        
    }    
    
    /**
     * 将XML创建成消息
     *
     * @param sXML
     * @return
     */
    public static MsgResponse createFromXML(String sXML)
    {
        // Requires a Head element; a missing Body gives an empty table.
        MsgResponse res = new MsgResponse();
        Node root = XMLUtil.string2Dom(sXML).getDocumentElement();
        
        Node head = XMLUtil.selectSingleNode2(root,"Head");
        res.setErrCode(XMLUtil.selectSingleValue2(head,"ErrCode"));
        res.setErrDesc(XMLUtil.selectSingleValue2(head,"ErrDesc"));
        res.setReplyCommand(XMLUtil.selectSingleValue2(head,"ReplyCommand"));
        res.setReplyID(XMLUtil.selectSingleValue2(head,"ReplyID"));
        res.setReplyModule(XMLUtil.selectSingleValue2(head,"ReplyModule"));
            
        Node body = XMLUtil.selectSingleNode2(root,"Body");
        // Unwrapped from "Body" as in MsgRequest.
        Object data = body == null ? null : GenericConverter.dom2Hashtable(body).get("Body");
        res.tblDataBody = data instanceof Hashtable ? (Hashtable)data : new Hashtable();
        // The text is regenerated from the table with a Body root, not copied from the input.
        res.setDataBody(GenericConverter.hashtable2XML(res.tblDataBody, "Body"));

        return res;
    }  
    
    public void setDataBody(Hashtable aHash)
    {
        tblDataBody = aHash;
        // Both forms are set together, and the text always gets a Body root.
        dataBody = GenericConverter.hashtable2XML(tblDataBody, "Body");
    }
    
    public void setDataBody(Node aNode)
    {
        // Unwrapped from the node's own name as in MsgRequest.
        Object data = GenericConverter.dom2Hashtable(aNode).get(aNode.getNodeName());
        tblDataBody = data instanceof Hashtable ? (Hashtable)data : new Hashtable();
        dataBody = GenericConverter.hashtable2XML(tblDataBody, "Body");
    }
    
    public byte[] getCorrelatedID()
    {
        return this.correlatedID;
    }    
    public void setCorrelatedID(byte[] arrID)
    {
        correlatedID = arrID;
    }  
    
    public Hashtable getDataBodyInHashtable()
    {
        // When the table is null and text exists, the text is parsed once and cached, keyed by its
        // root name; after createFromCmdResult that gives {Body={...}}.
        Hashtable aHash = tblDataBody;
        if(aHash == null)
        {
            if(dataBody != null)
            {
                aHash = GenericConverter.xml2Hashtable(dataBody);
                tblDataBody = aHash;
            }
            else
            {
                aHash = new Hashtable();
            }
        }
        return aHash;
    }
    
    public String getReplyCommand()
    {
        return replyCommand;
    }    
    public void setReplyCommand(String value)
    {
        replyCommand = value;
    }
    
    /**
     * 从CmdResult对象创建MsgResponse对象
     *
     * @param result CmdResult
     * @return MsgResponse
     */
    public static MsgResponse createFromCmdResult(CmdResult result)
    {
        MsgResponse msgResponse = new MsgResponse();
        
        // Only the code, description and body are filled. The reply fields stay null, so toXML
        // writes "null" for ReplyCommand and ReplyID and an empty ReplyModule.
        msgResponse.setErrCode(result.getCode());
        msgResponse.setErrDesc(result.getCodeDescription());
        
        BizComponent biz = result.getBizComp();
        // The component's XML is wrapped in Body as text only; the table stays null until
        // getDataBodyInHashtable parses it.
        msgResponse.setDataBody(new StringBuilder("<Body>").
                                append(biz.toXML()).
                                append("</Body>").toString());
        
        
        return msgResponse;
    }
}
