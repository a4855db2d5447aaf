package com.ibm.ebiz.exception;

/**
 * 读取上传文件时的异常
 */
public class UploadReaderException extends Exception {
	
	/**
	 * UpLoadReaderException构造函数1
	 */
	public UploadReaderException(){
		super();
	}
	
	/**
	 * UpLoadReaderException构造函数2
	 * @param msg 异常描述字符串
	 */
	public UploadReaderException(String msg){
		// Outside the PortalException tree; handlers for that base do not catch it.
		super(msg);
	}
}
