/*
 * Checks the integration message classes and helpers by round trips. XML text is parsed into
 * MsgRequest or MsgResponse and read back through getters. It is then written with toXML, in some
 * tests passed through Java serialization first, and parsed again so both sides must agree.
 * GenericConverter is checked the same way between XML and nested Hashtables, and the error-code
 * lookups are checked against fixed message texts.
 */
package com.quavevel.integration.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.ebiz.base.BizComponent;
import com.ibm.ebiz.base.CmdResult;
import com.ibm.ebiz.util.XMLUtil;
import com.quavevel.integration.base.CTSHIntegrationCode;
import com.quavevel.integration.base.ErrorRegExMatchUtil;
import com.quavevel.integration.base.IntegrationUtil;
import com.quavevel.integration.convert.GenericConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import org.junit.Test;

public class MessageDataTest {

	@Test
	public void requestToAndFromXml() throws Exception {
		// The body is read as dotted paths: acct.no addresses the no elements under acct,
		// getParameter gives the first of them ("7") and getParameterValues all of them in
		// document order, while the &amp; in RequestID must come back as a plain &.
		MsgRequest req = MsgRequest.createFromXML("<MsgRequest><Head><RequestID>r&amp;1</RequestID><Command>queryTest</Command>"
				+ "<RequestModule>CRM</RequestModule></Head><Body><id>2</id><acct><no>7</no><no>8</no></acct></Body></MsgRequest>");
		assertEquals("queryTest", req.getCommand());
		assertEquals("2", req.getParameter("id"));
		assertEquals("7", req.getParameter("acct.no"));
		assertArrayEquals(new String[] {"7", "8"}, req.getParameterValues("acct.no"));

		// serialized as MsgServer posts it to MsgHandlerServlet: the table survives, the XML is rebuilt
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(req);
		MsgRequest posted = (MsgRequest) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		MsgRequest back = MsgRequest.createFromXML(posted.toXML());
		// The plain & read at the start must be escaped again by toXML, or createFromXML would get
		// malformed XML or a different RequestID.
		assertEquals("r&1", back.getRequestID());
		assertEquals("CRM", back.getRequestModule());
		assertArrayEquals(new String[] {"7", "8"}, back.getParameterValues("acct.no"));

		// without a Head the root element names the command
		MsgRequest bare = MsgRequest.createFromXML("<Order><id>3</id></Order>");
		// The children of the root are then read as the body, so id still gives "3".
		assertEquals("Order", bare.getCommand());
		assertEquals("3", bare.getParameter("id"));
	}

	@Test
	public void responseToAndFromXml() {
		// ReplyID carries an escaped <, so back can only read "r<1" if toXML escapes it again.
		MsgResponse res = MsgResponse.createFromXML("<MsgResponse><Head><ErrCode>00000000</ErrCode><ErrDesc>ok</ErrDesc>"
				+ "<ReplyCommand>queryTest</ReplyCommand><ReplyID>r&lt;1</ReplyID><ReplyModule>CRM</ReplyModule></Head>"
				+ "<Body><x>1</x></Body></MsgResponse>");
		assertEquals("00000000", res.getErrCode());
		assertEquals("queryTest", res.getReplyCommand());
		// getDataBodyInHashtable turns the Body's child elements into name-to-text entries.
		assertEquals("1", res.getDataBodyInHashtable().get("x"));
		MsgResponse back = MsgResponse.createFromXML(res.toXML());
		assertEquals("r<1", back.getReplyID());
		// getDataBody returns the Body as XML text, so the check looks for the child element
		// inside it instead of comparing whole strings.
		assertTrue(back.getDataBody().contains("<x>1</x>"));

		// A command result becomes a response: the code given to CmdResult ("00000001") must come
		// out as ErrCode, and the field of the BizComponent record must appear as an element in
		// the body.
		CmdResult result = new CmdResult("00000001");
		BizComponent comp = new BizComponent("Data");
		comp.newRecord();
		comp.setFieldValue("ErrCode", "E1");
		result.setBizComp(comp);
		MsgResponse fromResult = MsgResponse.createFromXML(MsgResponse.createFromCmdResult(result).toXML());
		assertEquals("00000001", fromResult.getErrCode());
		assertTrue(fromResult.getDataBody().contains("<ErrCode>E1</ErrCode>"));
	}

	@Test
	public void bodiesReadBackFromTheirOwnXml() {
		// a request without parameters, as <Body/> and as its toXML writes it (<Body></Body>)
		MsgRequest req = MsgRequest.createFromXML("<MsgRequest><Head><Command>ping</Command></Head><Body/></MsgRequest>");
		// An empty Body yields an empty table, not null, since isEmpty is called on it directly.
		assertTrue(req.getDataBodyInHashtable().isEmpty());
		assertTrue(req.toXML().contains("<Body></Body>"));
		assertTrue(MsgRequest.createFromXML(req.toXML()).getDataBodyInHashtable().isEmpty());

		// a response keeps one Body through its own XML, and an empty one (<Body/>) gives an empty table
		MsgResponse res = MsgResponse.createFromXML(MsgResponse.createFromXML(
				"<MsgResponse><Head><ErrCode>0</ErrCode></Head><Body><x>1</x></Body></MsgResponse>").toXML());
		// Parsing the response's own toXML must give exactly one Body element; a second Body
		// nested inside would fail this equality.
		assertEquals("<Body><x>1</x></Body>", res.getDataBody());
		// A new MsgResponse with no body set still writes XML that parses back into an empty
		// table.
		assertTrue(MsgResponse.createFromXML(new MsgResponse().toXML()).getDataBodyInHashtable().isEmpty());

		// a Head without a Body, and a body set from a DOM node
		assertTrue(MsgRequest.createFromXML("<MsgRequest><Head><Command>ping</Command></Head></MsgRequest>").getDataBodyInHashtable().isEmpty());
		// setDataBody takes a DOM Element and updates both the parameter table and the XML text,
		// as the next two asserts read each of them.
		req.setDataBody(XMLUtil.string2Dom("<Body><id>5</id></Body>").getDocumentElement());
		assertEquals("5", req.getParameter("id"));
		assertEquals("<Body><id>5</id></Body>", req.getDataBody());
		res.setDataBody(XMLUtil.string2Dom("<Body><x>2</x></Body>").getDocumentElement());
		assertEquals("<Body><x>2</x></Body>", res.getDataBody());
	}

	@Test
	public void responseKeepsBodyAndErrorTextThroughSerializationAndXml() throws Exception {
		MsgResponse res = MsgResponse.createFromXML("<MsgResponse><Head><ErrCode>1</ErrCode></Head><Body><x>1</x></Body></MsgResponse>");
		res.setErrDesc("a < b & c");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(res);
		MsgResponse back = MsgResponse.createFromXML(((MsgResponse) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject()).toXML());
		assertEquals("a < b & c", back.getErrDesc());
		assertEquals("1", back.getDataBodyInHashtable().get("x"));
	}

	@Test
	public void genericConverter() {
		// Attributes and child elements both become keys of the root's table: repeated text
		// elements give a String[], repeated elements with children give a Hashtable[], and an
		// empty element gives an empty string.
		Hashtable root = (Hashtable) GenericConverter.xml2Hashtable(
				"<r a=\"1\"><v>x</v><v>y</v><t><k>1</k></t><t><k>2</k></t><e/></r>").get("r");
		assertEquals("1", root.get("a"));
		assertArrayEquals(new String[] {"x", "y"}, (String[]) root.get("v"));
		assertEquals("2", ((Hashtable[]) root.get("t"))[1].get("k"));
		assertEquals("", root.get("e"));
		// hashtable2XML with root name "r" must write what xml2Hashtable reads back into the same
		// arrays, with the order within a repeated name kept.
		Hashtable again = (Hashtable) GenericConverter.xml2Hashtable(GenericConverter.hashtable2XML(root, "r")).get("r");
		assertArrayEquals(new String[] {"x", "y"}, (String[]) again.get("v"));
		assertEquals("1", ((Hashtable[]) again.get("t"))[0].get("k"));

		// markup characters in a value are written back escaped
		Hashtable text = (Hashtable) GenericConverter.xml2Hashtable("<r><v>a &amp; &lt;b&gt;</v><v>x</v><w>&amp;</w></r>").get("r");
		Hashtable textAgain = (Hashtable) GenericConverter.xml2Hashtable(GenericConverter.hashtable2XML(text, "r")).get("r");
		assertArrayEquals(new String[] {"a & <b>", "x"}, (String[]) textAgain.get("v"));
		assertEquals("&", textAgain.get("w"));

		// an element with children after a same-named text element keeps its children
		Hashtable[] mixed = (Hashtable[]) ((Hashtable) GenericConverter.xml2Hashtable("<r><t>a</t><t><k>1</k></t></r>").get("r")).get("t");
		// The text element becomes a Hashtable keyed by its own name, so both entries fit one
		// Hashtable[].
		assertEquals("a", mixed[0].get("t"));
		assertEquals("1", mixed[1].get("k"));

		Hashtable params = GenericConverter.xmlParam2Hashtable(
				XMLUtil.string2Dom("<Context><param name=\"id\" value=\"2\"/><param name=\"x\"/></Context>").getDocumentElement());
		// The param without a value attribute is left out, so only id is counted.
		assertEquals(1, params.size());
		assertEquals("2", params.get("id"));
		// Each byte becomes two lowercase hex digits after a 0x prefix: 0 gives 00, 0xAB gives ab,
		// 16 gives 10.
		assertEquals("0x00ab10", GenericConverter.byteArray2Hex(new byte[] {0, (byte) 0xAB, 16}));
		// IntegrationUtil must give the same text for the same bytes.
		assertEquals("0x00ab10", IntegrationUtil.byteArray2String(new byte[] {0, (byte) 0xAB, 16}));
	}

	@Test
	public void errorCodes() {
		// An Oracle check-constraint error text maps to the constraint-violation code.
		assertEquals(CTSHIntegrationCode.INTEGRATION_KENAN_CONSTRAINT_VIOLATE,
				ErrorRegExMatchUtil.match("ORA-02290: check constraint (OMUSER.CKC) violated"));
		// the first pattern in table order wins
		assertEquals(CTSHIntegrationCode.INTEGRATION_APITS_TIMEOUT, ErrorRegExMatchUtil.match("TPESVCERR after TPETIME"));
		// Text that no pattern matches, and null, both give null rather than a default code.
		assertNull(ErrorRegExMatchUtil.match("all fine"));
		assertNull(ErrorRegExMatchUtil.match(null));

		// a code put twice keeps its last text; a code without text gives null
		assertEquals("迟到的定单", CTSHIntegrationCode.getMassage(CTSHIntegrationCode.INTEGRATION_LATE_GD));
		assertNull(CTSHIntegrationCode.getMassage(CTSHIntegrationCode.ERR_INT_RECOVERY));
		// a missing internal id and an existing device number are told apart
		assertEquals("不存的内部编号", CTSHIntegrationCode.getMassage(CTSHIntegrationCode.INTEGRATION_NO_INTERNAL_ID));
		assertEquals("该设备编号已经存在", CTSHIntegrationCode.getMassage(CTSHIntegrationCode.INTEGRATION_ALREADY_EXIST_SI));
		// getCommonMassage takes no code and returns one fixed text.
		assertEquals("后台程序执行出错!", CTSHIntegrationCode.getCommonMassage());
	}
}
