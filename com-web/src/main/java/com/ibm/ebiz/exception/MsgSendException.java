/*
 * MsgException subtype; both constructors just forward to the matching parent constructor.
 */
package com.ibm.ebiz.exception;

public class MsgSendException extends MsgException{

	/**
	 * default constructor
	 */
	public MsgSendException(){
		super();
	}
	
	public MsgSendException( String sMsg ){
		super( sMsg );
	}
}
