package com.quavevel.exception;

/**
 * 系统异常
 */
public class SystemException extends BaseException{

	/**
	 * Delegates with a null cause, so getCause returns null.
	 */
	public SystemException(String msg) {
		this(msg,null);
	}
	
	/**
	 * 
	 * @param msg
	 * @param ex
	 */
	public SystemException(String msg,Throwable ex) {
		super("System Exception: "+msg,ex);
	}

	/**
	 * These hide the BaseException fields and are not used by getReponseCode.
	 */
	protected String T = "0";
	
	protected String SS = "99";

}
