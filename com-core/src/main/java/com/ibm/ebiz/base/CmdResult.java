package com.ibm.ebiz.base;

import com.ibm.ebiz.security.WebPrincipal;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * CmdResult is a command result object, which is returned from command object 
 * execution. and also can be stored back into the request context
 */

public class CmdResult extends ObjectBase {

	private String code = "*";
    private String desc = "";
    private BizComponent bizComp = null;
	public static final String RESULT_KEY = "businessobject";
	/**
	 * Same value as Command.RESULT_SUCCESS.
	 */
	public static final String SUCCESS_CODE = "00000000";

	/**
	 * Constructor for CmdResult.
	 */
	public CmdResult(String aCode) {
		super();
		code = aCode;
        desc ="Success";
	}

	/**
	 * Returns the code description.
	 * @return String
	 */
	public String getCodeDescription() {
		return desc;
	}
	/**
	 * Sets the code description
	 * @param aValue The description to set
	 */
	public void setCodeDescription(String aValue) {
		desc = aValue;
	} 

	public BizComponent getBizComp() {
		return bizComp;
	}

	public String getCode() {
		return code;
	}

	public void setBizComp(BizComponent newBizComp) {
		bizComp = newBizComp;
	}

	public void setCode(String strcode) {
		code = strcode;
	}

	/**
	 * @param ex
	 */
	public void fromException(Exception ex) {
		// Matches Command.RESULT_FAILED; desc receives the full stack trace while the error
		// component gets only the message.
		setCode(Command.RESULT_FAILED);
		CharArrayWriter cw = new CharArrayWriter();
		ex.printStackTrace(new PrintWriter(cw));

		desc = cw.toString();
		bizComp = new BizComponent("errMsg");
		bizComp.fromException(ex);
	}
	public static WebPrincipal getWebPrincipal(HttpServletRequest req) {
			// false keeps this lookup from creating a session; without one the user is null.
			HttpSession aSession = req.getSession(false);
			if (aSession != null) {
				return (WebPrincipal) aSession.getAttribute("_webUser");
			} else {
				return null;
			}
	}
	public String getDesc() {
		return desc;
	}

	public void setDesc(String value) {
		desc = value;
	}

}
