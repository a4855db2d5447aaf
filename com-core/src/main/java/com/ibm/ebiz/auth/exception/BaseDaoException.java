/*
 * Checked exception whose throwable constructor keeps only the message, not the cause.
 */
package com.ibm.ebiz.auth.exception;

public class BaseDaoException extends Exception {

	public BaseDaoException(String msg){
		super(msg);
	}
	
	public BaseDaoException(Throwable e){
		super(e.getMessage());
	}
}
