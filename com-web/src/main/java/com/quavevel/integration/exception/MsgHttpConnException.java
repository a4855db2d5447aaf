/*
 * Adds nothing to MsgException; the type alone marks this failure.
 */
package com.quavevel.integration.exception;

public class MsgHttpConnException extends MsgException {

	public MsgHttpConnException() {

	}

	public MsgHttpConnException(String sMsg) {
		super(sMsg);
	}
}
