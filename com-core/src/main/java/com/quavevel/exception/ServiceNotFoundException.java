/*
 * Signals that a service record could not be found, keeping its number and optional type and
 * building the message from them; the shorter constructors pass a null cause.
 */
package com.quavevel.exception;

/**
 * 找不到设备信息
 */
public class ServiceNotFoundException extends RecordNotFoundException {

	/**
	 * 设备ID
	 */
	private String serviceNo;
	/**
	 * 设备类型
	 */
	private Integer serviceType;
	
	public ServiceNotFoundException(String serviceNo) {
		this(serviceNo,null);
	}
	
	public ServiceNotFoundException(Integer serviceType,String serviceNo) {
		this(serviceType,serviceNo,null);
	}

	public ServiceNotFoundException(String serviceNo,Throwable ex) {
		super("设备找不到，serviceNo="+serviceNo, ex);
		this.serviceNo = serviceNo;
	}

	public ServiceNotFoundException(Integer serviceType,String serviceNo,Throwable ex) {
		// The type appears under the label externalIdType; a null serviceType prints as null.
		super("设备找不到，serviceNo="+serviceNo+"，externalIdType="+serviceType, ex);
		this.serviceNo = serviceNo;
		this.serviceType = serviceType;
	}

	public String getServiceNo() {
		return serviceNo;
	}

	public Integer getServiceType() {
		return serviceType;
	}
	
}
