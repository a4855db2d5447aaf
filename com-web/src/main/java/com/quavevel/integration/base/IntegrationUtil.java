package com.quavevel.integration.base;

import com.quavevel.integration.convert.GenericConverter;

/**
 * Helpers shared by the gateway's classes.
 */
public class IntegrationUtil {

	/**
	 * Turns an MQ message id into printable text, for logs and the Message_ID column.
	 */
	public static String byteArray2String(byte[] arr) {
		// Gives "0x" plus two lowercase hex digits per byte.
		return GenericConverter.byteArray2Hex(arr);
	}
}
