/*
 * Implements the plugin contract as a no-op: init ignores its configuration node.
 */
package com.ibm.ebiz.plugin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Node;

public class IPFilter implements MVCPlugin{

	public int processFilter(HttpServletRequest req, HttpServletResponse res) {
		// Every request yields 0; it is never inspected.
		return 0;
	}

	public void init(Node cfgNode) throws Exception {
	}

}
