package com.ibm.ebiz.exception;

/**
 * 没有pki的签名异常
 */
public class NoPKISignatureException extends Exception {
	/**
	 * 空的构造函数
	 */
	public NoPKISignatureException(){
		super();
	}
	/**
	 * 带描述字符串的构造函数
	 * @param desc 字符串描述
	 */
	public NoPKISignatureException(String desc){
		// Not a PortalException; it must be caught or declared on its own.
		super(desc);
	}
}
