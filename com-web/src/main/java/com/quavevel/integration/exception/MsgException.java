/*
 * Plain checked exception whose constructors set only an optional message.
 */
package com.quavevel.integration.exception;

public class MsgException extends Exception {

	public MsgException() {

	}

	public MsgException(String sMsg) {
		super(sMsg);
	}
}
