/*
 * Checks the mapping paths: result sets into BizComponent records and XML, paged reads, BizObject
 * output, lists of maps with sorting and escaping, request parameters into SPInvoiceRow entities
 * and a DataObject, and the number and HTML helpers. Each database test takes its own H2 database
 * from TestDb.fresh, so rows from one test cannot reach another.
 */
package com.ibm.ebiz.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.ebiz.exception.InvalidParameterException;
import com.ibm.ebiz.util.JspHandler;
import com.ibm.ebiz.util.SSEDataConverter;
import com.quavevel.common.BaseEntity;
import com.quavevel.common.invoice.SPInvoiceRow;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Mapping: rows and requests into BizComponents, BizObjects, entities and DataObjects, and on to XML. */
public class BizComponentTest {

	@Test
	public void mapsRowsToRecordsAndXml() throws Exception {
		Connection conn = TestDb.fresh();
		BizComponent rows = new BizComponent("rows");
		// The asserts below expect column names upper-cased (PI, N) and the decimal column read
		// back rounded to two places, so 3.14159 gives "3.14".
		rows.fromResultSet(conn.createStatement().executeQuery("select fieldA, 3.14159 as pi, 7 as n from testtable where fieldA = '1'"));
		assertEquals(1, rows.getValueSize());
		assertEquals("3.14 7", rows.getFieldValue("PI") + " " + rows.getFieldValue("N"));
		String xml = rows.toXML();
		// Each record is wrapped in a record element inside an element named after the component.
		assertTrue(xml, xml.startsWith("<rows><record>") && xml.contains("<FIELDA>1</FIELDA>") && xml.endsWith("</record></rows>"));

		BizComponent page = new BizComponent("page");
		page.fromResultSet(conn.createStatement().executeQuery("select fieldA from testtable order by fieldA"), 2, 2);
		// With the rows ordered by fieldA, the arguments 2, 2 are expected to make the first
		// record read "3".
		assertEquals("3", page.getFieldValue("FIELDA"));
		BizObject obj = new BizObject();
		obj.setBizComp(rows);
		obj.setBizComp(page);
		// The equal lengths show that a BizObject's XML is exactly its components' XML, with no
		// wrapper of its own.
		assertEquals(rows.toXML().length() + page.toXML().length(), obj.toXML().length());
		assertTrue(obj.toXML().contains(page.toXML()));
		conn.close();
	}

	@Test
	public void readsSortsAndWritesRecordsFromMaps() {
		List maps = new ArrayList();
		String[] names = { "x", "y", "z" };
		// The null in the middle row checks how a missing value sorts: ascending puts y (null)
		// first, then z (1).
		Integer[] numbers = { 2, null, 1 };
		for (int i = 0; i < names.length; i++) {
			Map map = new HashMap();
			map.put("name", names[i]);
			map.put("n", numbers[i]);
			maps.add(map);
		}
		((Map) maps.get(0)).put("note", "a<b & c");
		BizComponent records = new BizComponent("records");
		records.fromList(maps);
		records.moveFirst();
		assertEquals("2", records.getFieldValue("n"));
		assertTrue(records.toXML(), records.toXML().contains("<note>a&lt;b &amp; c</note>"));
		records.sort("n", BizComponent.SORT_ASC);
		records.moveFirst();
		assertEquals("y", records.getFieldValue("name"));
		records.moveNext();
		assertEquals("z", records.getFieldValue("name"));
	}

	@Test
	public void fillsEntitiesAndDataObjectsFromTheRequest() throws Exception {
		SPInvoiceRow row = new SPInvoiceRow();
		row.fromRequest(TestDb.context(null, "ExternalId", "555", "ExternalIdType", "3", "PageNo", "2"));
		assertEquals("555 3 2", row.getExternalId() + " " + row.getExternalIdType() + " " + row.getPageNo());

		// Repeated names produce one entity per value, in order, so the second entity takes the
		// second value of each name ("b", 20).
		List rows = BaseEntity.fromRequest(TestDb.context(null, "ExternalId", "a", "ExternalId", "b", "ChargeAmount", "10", "ChargeAmount", "20"),
				SPInvoiceRow.class.getName());
		assertEquals(2, rows.size());
		assertEquals("b 20", ((SPInvoiceRow) rows.get(1)).getExternalId() + " " + ((SPInvoiceRow) rows.get(1)).getChargeAmount());
		// A request with no fields is rejected. Text that is not a number, including an empty
		// PageNo, raises NumberFormatException instead of leaving the field unset.
		assertThrows(InvalidParameterException.class, () -> BaseEntity.fromRequest(TestDb.context(null), SPInvoiceRow.class.getName()));
		assertThrows(NumberFormatException.class, () -> BaseEntity.fromRequest(TestDb.context(null, "ChargeAmount", "ten"), SPInvoiceRow.class.getName()));
		assertThrows(NumberFormatException.class, () -> row.fromRequest(TestDb.context(null, "PageNo", "")));
		assertEquals("b", BaseEntity.fromList(rows, "rows").getFieldObject("ExternalId"));

		DataObject data = new DataObject("cmd");
		Hashtable params = new Hashtable();
		params.put("ExternalId", "555");
		// The assert shows that transferTo copies the Hashtable's entries into the DataObject's
		// items.
		data.transferTo(params);
		assertEquals("555", data.getDataItem("ExternalId"));
	}

	@Test
	public void convertsNumbersAndEscapesHtml() {
		// The float is rounded to three places: 12.345623 gives 12.346. Integer and String values
		// come back as their plain text, ignoring the digit count, and null stays null.
		assertEquals("12.346", SSEDataConverter.toString(12.345623f, 3));
		assertEquals("12", SSEDataConverter.toString((Object) Integer.valueOf(12), 2));
		assertEquals("abc", SSEDataConverter.toString((Object) "abc", 2));
		assertNull(SSEDataConverter.toString((Object) null, 2));
		assertEquals("&lt;a&gt;", JspHandler.charToHtmlString('<') + "a" + JspHandler.charToHtmlString('>'));
		assertEquals("&amp;", JspHandler.charToHtmlString('&'));
	}
}
