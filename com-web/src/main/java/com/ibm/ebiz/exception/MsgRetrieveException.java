/*
 * Checked MsgException subtype, so handlers catching MsgException also catch this one.
 */
package com.ibm.ebiz.exception;

public class MsgRetrieveException extends MsgException{

	/**
	 * default constructor
	 */
	public MsgRetrieveException(){
		super();
	}
	
	public MsgRetrieveException( String sMsg ){
		super( sMsg );
	}
}
