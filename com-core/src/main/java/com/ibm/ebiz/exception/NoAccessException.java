package com.ibm.ebiz.exception;

/**
 * 没有权限访问的异常
 */
public class NoAccessException extends PortalException {
	/**
	 * NoAccessException 构造函数1
	 */
	public NoAccessException(){
		super();
	}
	
	/**
	 * NoAccessException 构造函数2
	 * @param msg 异常描述字符串
	 */
	public NoAccessException(String msg){
		// msg is the getMessage() text; a PortalException handler also catches this.
		super(msg);
	}
}
