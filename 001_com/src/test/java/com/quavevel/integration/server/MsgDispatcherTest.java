package com.quavevel.integration.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.ebiz.util.XMLUtil;

import org.junit.Test;
import org.w3c.dom.Element;

public class MsgDispatcherTest {

	private static String identify(String type, String rule, Element msg) {
		MsgDispatcher.init(XMLUtil.string2Dom("<Messages identifyType=\"" + type + "\" identifyRule=\"" + rule + "\">"
				+ "<Message name=\"q\"><HttpTimeout>5000</HttpTimeout><RuleValue>queryTest</RuleValue>"
				+ "<NeedAcknowledge>TRUE</NeedAcknowledge></Message>"
				+ "<Message name=\"n\"><HttpTimeout>5000</HttpTimeout><RuleValue>notifyTest</RuleValue></Message>"
				+ "</Messages>").getDocumentElement());
		return new MsgDispatcher(null, 0).getMsgIdentify(msg);
	}

	@Test
	public void identifiesByRootNameCommandOrRule() {
		Element msg = XMLUtil.string2Dom("<MsgRequest><Head><Command>queryTest</Command><RequestModule>CRM</RequestModule>"
				+ "</Head><Body><id>2</id></Body></MsgRequest>").getDocumentElement();
		assertEquals("MsgRequest", identify("0", "", msg));
		assertEquals("queryTest", identify("1", "", msg));
		assertEquals("CRM", identify("2", "Head/RequestModule", msg));

		// the identify value finds its Message by RuleValue; NeedAcknowledge counts when it reads "true"
		assertTrue(((DispatchDef) MsgDispatcher.getCmdPath().get("queryTest")).needAcknowledge());
		assertFalse(((DispatchDef) MsgDispatcher.getCmdPath().get("notifyTest")).needAcknowledge());
	}
}
