/*
 * Checked exception with an error code and message; when the code is null or the default
 * "50000001", ErrorRegExMatchUtil may supply one from the message. Both fields are read at call
 * time, so the setters change later messages and results.
 */
package com.quavevel.integration.exception;

import com.quavevel.integration.base.ErrorRegExMatchUtil;
import com.ibm.ebiz.base.BizComponent;
import com.ibm.ebiz.base.CmdResult;

public class IntegrationException extends Exception {

	public String errCode = null;

	public String errMsg = null;

	public IntegrationException() {
		this("");
	}

	public IntegrationException(String sMsg) {
		this("50000001", sMsg);
	}

	public IntegrationException(String errCode, String sMsg) {
		super(sMsg);

		this.errCode = errCode;
		// unknown error code: try to derive a specific one from the message text
		if (errCode == null || errCode.equals("50000001")) {
			String code = ErrorRegExMatchUtil.match(sMsg);
			if (code != null) {
				this.errCode = code;
			}
		}

		errMsg = sMsg;
	}

	/**
	 * Builds a CmdResult from the error code, uses the formatted text below as its description and
	 * attaches a "Data" business component.
	 */
	public CmdResult createCmdResult() {
		CmdResult result = new CmdResult(errCode);
		result.setDesc(getLocalizedMessage());
		BizComponent biz = new BizComponent("Data");
		result.setBizComp(biz);
		return result;
	}

	public String getErrCode() {
		return errCode;
	}

	/**
	 * Code "50000001" with text "timeout" gives "Code: [50000001] Desc: [timeout]".
	 */
	public String getLocalizedMessage() {
		StringBuilder sTemp = new StringBuilder("Code: [").append(errCode).append("] Desc: [").append(errMsg)
				.append("]");
		return sTemp.toString();
	}

	public String getMessage() {
		return getLocalizedMessage();
	}

	public String getErrMsg() {
		return errMsg;
	}
	
	
	public void setErrCode(String code) {
		errCode = code;	
	}
	
	public void setErrMsg(String msg) {
		errMsg = msg;
	}

}
