package com.ibm.ebiz.exception;

/**
 * 无效参数
 */
public class InvalidParameterException extends PortalException {
/**
 * 构造类
 */
public InvalidParameterException() {
	super();
}
/**
 * 构造类2
 * @param desc 异常描述字符串
 */
public InvalidParameterException(String desc) {
	// Shares its simple name with java.security.InvalidParameterException, so imports decide which
	// applies.
	super(desc);
}
}
