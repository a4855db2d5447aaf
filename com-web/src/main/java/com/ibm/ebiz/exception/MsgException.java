/*
 * Checked exception root extended by the retrieve, send and timeout exceptions.
 */
package com.ibm.ebiz.exception;

public class MsgException extends Exception{

	/**
	 * default constructor
	 */
	public MsgException(){
		super();
	}
	
	public MsgException( String sMsg ){
		super( sMsg );
	}
}
