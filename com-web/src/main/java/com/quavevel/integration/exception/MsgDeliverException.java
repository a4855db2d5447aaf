/*
 * MsgException subtype with no added state; callers tell it apart by type.
 */
package com.quavevel.integration.exception;

public class MsgDeliverException extends MsgException {

	public MsgDeliverException() {

	}

	public MsgDeliverException(String sMsg) {
		super(sMsg);
	}
}
