package com.ibm.ebiz.exception;

/**
 * pki相关的异常
 */
public class NeedPKIException extends Exception {
	/**
	 * 空的异常
	 */
	public NeedPKIException(){
		super();
	}
	
	/**
	 * 带描述字符串的构造函数
	 * @param desc 描述的字符串
	 */
	public NeedPKIException(String desc){
		// Extends Exception directly, so catch blocks for PortalException do not see it.
		super(desc);
	}
	
}
