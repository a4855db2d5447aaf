/*
 * Bare MsgException subtype; only its type and message set it apart.
 */
package com.quavevel.integration.exception;

public class MsgSerializeException extends MsgException {

	public MsgSerializeException() {

	}

	public MsgSerializeException(String sMsg) {
		super(sMsg);
	}
}
