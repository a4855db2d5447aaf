package com.ibm.ebiz.exception;

/**
 * 用户存在异常
 */
public class UserExistException extends Exception {
	
	/**
	 * 构造函数1
	 */
	public UserExistException(){
		super();
	}
	
	/**
	 * 构造函数2
	 * @param desc 对异常的描述字符串
	 */
	public UserExistException(String desc){
		// Extends Exception directly, so it is checked yet not a PortalException.
		super(desc);
	}
}
