package com.quavevel.common.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavevel.common.APITSConnection;

import org.junit.Test;

public class QueryBySPManagerTest {

	@Test
	public void invoiceBalanceOverApits() {
		APITSConnection con = new APITSConnection();
		con.open();
		con.login();
		SPReturn balance = QueryBySPManager.queryInvoiceRowBySP(con, "10000001", Integer.valueOf(2001), Integer.valueOf(0));
		assertEquals(12800, balance.getPayCurInvoiceAmount());
		assertEquals(3000, balance.getPayOtherInvoiceAmount());
		assertEquals(500, balance.getPayLateFeeAmount());
		assertEquals(3, balance.getPreviousRounding());
		assertEquals(2, balance.getNextRounding());
		assertEquals(2, balance.getCount());
		SPInvoiceRow voice = (SPInvoiceRow) balance.getInvoiceRows().get(0);
		SPInvoiceRow data = (SPInvoiceRow) balance.getInvoiceRows().get(1);
		assertEquals("Mobile voice", voice.getProductLineName());
		assertEquals(8800, voice.getChargeAmount());
		assertEquals(50001, voice.getSubscrNo());
		assertEquals("13800000001", voice.getExternalId());
		assertEquals(11, data.getProductLineId());
		assertEquals(3000, data.getPaymentAmount());
		con.close();
	}

	@Test
	public void summaryOnlyAndNoInvoice() {
		APITSConnection con = new APITSConnection();
		con.open();
		con.login();
		SPReturn summary = QueryBySPManager.queryInvoiceRowBySP(con, "10000002", Integer.valueOf(2002), Integer.valueOf(0));
		assertEquals(5000, summary.getPayOtherInvoiceAmount());
		assertEquals(0, summary.getCount());
		assertTrue(summary.getInvoiceRows().isEmpty());
		assertNull(QueryBySPManager.queryInvoiceRowBySP(con, "10000001", Integer.valueOf(9999), Integer.valueOf(0)));
		con.close();
	}
}
