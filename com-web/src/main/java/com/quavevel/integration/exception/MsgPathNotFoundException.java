/*
 * Carries only a message; its class distinguishes it from other MsgExceptions.
 */
package com.quavevel.integration.exception;

public class MsgPathNotFoundException extends MsgException {

	public MsgPathNotFoundException() {

	}

	public MsgPathNotFoundException(String sMsg) {
		super(sMsg);
	}
}
