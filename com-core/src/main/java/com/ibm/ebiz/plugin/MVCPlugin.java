/*
 * Plugin contract: init receives an XML DOM configuration node; processFilter receives a servlet
 * request and response and returns an int.
 */
package com.ibm.ebiz.plugin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Node;

public interface MVCPlugin {
	public int processFilter(HttpServletRequest req, HttpServletResponse res);
	public void init(Node cfgNode) throws Exception;
}
