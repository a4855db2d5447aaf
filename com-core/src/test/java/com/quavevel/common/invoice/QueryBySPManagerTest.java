/*
 * Checks QueryBySPManager's invoice balance query in two ways: through an API_TS connection
 * against fixture invoices, and through JDBC, where proxied Connection, CallableStatement,
 * ResultSet and Array objects play back the two rows in ROWS. In the JDBC case both query variants
 * run on the same proxies and must turn each row into an SPInvoiceRow whose getters match it
 * column for column.
 */
package com.quavevel.common.invoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavevel.common.APITSConnection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import oracle.jdbc.internal.OracleConnection;
import oracle.jdbc.oracore.OracleTypeADT;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import org.junit.Test;

public class QueryBySPManagerTest {

	/**
	 * Column names in the order of each ROWS entry; the proxied cursor maps a requested column
	 * name to its position here.
	 */
	private static final List<String> NAMES = Arrays.asList("charge_amount", "payment_amount", "prepayment_amount", "adjustment_amount",
			"discount_amount", "product_line_id", "product_line_name", "subscr_no", "subscr_no_resets", "external_id", "external_id_type",
			"external_id_type_name");
	/**
	 * Amounts are Long while ids, counts and types are Integer, so the assertArrayEquals below
	 * also pins the getters' return types: an amount getter returning int would box to Integer and
	 * fail.
	 */
	private static final Object[][] ROWS = {
			{8800L, 1000L, 200L, 30L, 4L, 10, "Mobile voice", 50001, 0, "13800000001", 1, "MSISDN"},
			{4000L, 3000L, 0L, 5L, 6L, 11, "Mobile data", 50002, 1, "13800000002", 2, "IMSI"}};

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
		// Invoice 2002 has a summary but no rows, so the count is 0 and the row list is empty
		// rather than null.
		SPReturn summary = QueryBySPManager.queryInvoiceRowBySP(con, "10000002", Integer.valueOf(2002), Integer.valueOf(0));
		assertEquals(5000, summary.getPayOtherInvoiceAmount());
		assertEquals(0, summary.getCount());
		assertTrue(summary.getInvoiceRows().isEmpty());
		// An unknown invoice gives null rather than an empty result.
		assertNull(QueryBySPManager.queryInvoiceRowBySP(con, "10000001", Integer.valueOf(9999), Integer.valueOf(0)));
		con.close();
	}

	@Test
	public void invoiceRowsOverJdbc() throws Exception {
		// STRUCT's constructor asks its connection only for the physical connection and whether the descriptor is sharable.
		OracleConnection oracle = fake(OracleConnection.class, (p, m, a) -> m.getReturnType() == boolean.class ? (Object) true : p);
		// Any method called on this Array answers the two rows as Invoice structs.
		Array tab = fake(Array.class, (p, m, a) -> new Object[] {new Invoice(oracle, ROWS[0]), new Invoice(oracle, ROWS[1])});
		int[] at = {-1};
		// next advances at and is true for rows 0 and 1; any other call reads ROWS by the column
		// name in its first argument, so columns must be requested by name. at is never reset, so
		// the cursor yields its rows only once across both calls.
		ResultSet cursor = fake(ResultSet.class, (p, m, a) -> m.getName().equals("next") ? (Object) (++at[0] < 2)
				: m.getName().equals("close") ? null : ROWS[at[0]][NAMES.indexOf(a[0])]);
		CallableStatement call = fake(CallableStatement.class, (p, m, a) -> switch (m.getName()) {
			case "execute" -> true;
			case "getInt" -> a[0].equals(8) ? 2 : 0; // output 8 is the first variant's row count; return codes are 0
			case "getLong" -> 0L;
			case "getArray" -> tab;
			case "getObject" -> cursor;
			default -> null;
		});
		// Any Connection method, prepareCall among them, returns the same statement proxy.
		Connection con = fake(Connection.class, (p, m, a) -> call);
		for (SPReturn balance : new SPReturn[] {QueryBySPManager.queryInvoiceRowBySP(con, "10000001", Integer.valueOf(2001), Integer.valueOf(0)),
				QueryBySPManager.queryInvoiceRowBySP2(con, "10000001", Integer.valueOf(2001), Integer.valueOf(0))}) {
			assertEquals(2, balance.getCount());
			for (int i = 0; i < 2; i++) {
				SPInvoiceRow row = (SPInvoiceRow) balance.getInvoiceRows().get(i);
				assertArrayEquals(ROWS[i], new Object[] {row.getChargeAmount(), row.getPaymentAmount(), row.getPrepaymentAmount(),
						row.getAdjustmentAmount(), row.getDiscountAmount(), row.getProductLineId(), row.getProductLineName(), row.getSubscrNo(),
						row.getSubscrNoResets(), row.getExternalId(), row.getExternalIdType(), row.getExternalIdTypeName()});
			}
		}
	}

	/**
	 * Proxy that implements the one given interface, with every call answered by the handler.
	 */
	private static <T> T fake(Class<T> type, InvocationHandler answer) {
		return type.cast(Proxy.newProxyInstance(QueryBySPManagerTest.class.getClassLoader(), new Class<?>[] {type}, answer));
	}

	/** An INVOICETAB element with its attributes at hand; its descriptor looks nothing up in a database. */
	private static class Invoice extends STRUCT {
		private final Object[] attributes;

		Invoice(OracleConnection con, Object[] attributes) throws SQLException {
			super(new StructDescriptor(new OracleTypeADT() {
				public byte[] getTOID() {
					return null;
				}

				public void setConnection(OracleConnection c) {
				}
			}, con), (byte[]) null, con);
			this.attributes = attributes;
		}

		/**
		 * Returns the row exactly as given, so the query reads the values in ROWS unchanged.
		 */
		public Object[] getAttributes() {
			return attributes;
		}
	}
}
