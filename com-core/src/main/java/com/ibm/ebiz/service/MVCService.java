package com.ibm.ebiz.service;

import com.ibm.ebiz.exception.InvalidConfigException;

import org.w3c.dom.Node;

/*
 * A service created by ServiceManager from its configuration element
 */
public interface MVCService {
	/* initialization */
	public void init(Node aConfig) throws InvalidConfigException;
}
