/*
 * MsgException subtype, no extra fields; catch it by its class.
 */
package com.quavevel.integration.exception;

public class MsgMalformatException extends MsgException {

	public MsgMalformatException() {

	}

	public MsgMalformatException(String sMsg) {
		super(sMsg);
	}
}
