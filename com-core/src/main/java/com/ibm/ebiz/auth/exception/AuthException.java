/*
 * Checked exception for auth failures; a wrapped throwable contributes only its message.
 */
package com.ibm.ebiz.auth.exception;

public class AuthException extends Exception {


	public AuthException(String msg){
		super(msg);
	}
	
	public AuthException(Throwable e){
		super(e.getMessage());
	}
	
}
