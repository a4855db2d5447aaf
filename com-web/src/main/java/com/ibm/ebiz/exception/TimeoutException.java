/*
 * Extends MsgException, not java.util.concurrent.TimeoutException, so imports must pick this
 * package.
 */
package com.ibm.ebiz.exception;

public class TimeoutException extends MsgException{
	/**
	 * default constructor
	 */
	public TimeoutException(){
		super();
	}
	
	public TimeoutException( String sMsg ){
		super( sMsg );
	}

}
