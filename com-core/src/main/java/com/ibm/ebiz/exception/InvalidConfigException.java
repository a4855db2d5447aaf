package com.ibm.ebiz.exception;

/**
 * invalid configration exception
 */
public class InvalidConfigException extends PortalException {
/**
 * constructor 1
 */
public InvalidConfigException() {
	super();
}
/**
 * constructor 2
 * @param desc java.lang.String
 */
public InvalidConfigException(String desc) {
	// Message comes back through getMessage(); checked, so callers must declare or catch it.
	super(desc);
}
}
