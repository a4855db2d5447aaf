/*
 * Looks up one invoice's balance by account external id, bill number and bill resets, and maps the
 * result into an SPReturn that holds totals and a list of SPInvoiceRow. The first overload sends a
 * map-based stored-procedure request through APITSConnection.call and reads result maps keyed by
 * column name. The JDBC overload reads an Oracle collection of structs, and queryInvoiceRowBySP2
 * reads a ref cursor. Both JDBC methods throw DBException on a nonzero return code and close what
 * they opened in finally. All methods are static and share no state, and each sends language code
 * 2 as its fourth input.
 */
package com.quavevel.common.invoice;

import com.quavevel.common.APITSConnection;
import com.quavevel.exception.DBException;
import com.ibm.ebiz.base.ObjectBase;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.sql.STRUCT;

/**
 * Three ways to ask the billing side for one invoice's balance. Each one returns an SPReturn. The
 * first fills the most fields.
 */
public class QueryBySPManager extends ObjectBase {
    /**
     * 通过api调用存储过程
     * @param apitscon
     * @param accountNo
     * @param billRefNo
     * @param billRefResets
     * @return SPReturn
     */
    public static SPReturn queryInvoiceRowBySP(APITSConnection apitscon, String accountNo, Integer billRefNo, Integer billRefResets) {
    	// Stays null when the result list is empty, so callers of this overload must handle a null
    	// return as well as a filled SPReturn.
    	SPReturn spretn = null;
    	
		// Describes the whole call: the procedure name, typed input descriptors, input values
		// keyed by name, and output descriptors. It is wrapped under the "StoredProcedureCall" key
		// before sending.
		HashMap queryInput = new HashMap();
		queryInput.put("StoredProcedureName", "pay_query_invoice_balance");

		// Each descriptor carries a Type and a Name, and STRING ones also carry a Length of 255.
		// The Name must match a key put into paramInput below, so renaming one side alone breaks
		// the call.
		HashMap[] paramInputList = new HashMap[4];
		paramInputList[0] = new HashMap();
		paramInputList[0].put("Type", "STRING");
		paramInputList[0].put("Length", new Integer(255));
		paramInputList[0].put("Name", "in_external_id");
		paramInputList[1] = new HashMap();
		paramInputList[1].put("Type", "INT32");
		paramInputList[1].put("Name", "in_bill_ref_no");
		paramInputList[2] = new HashMap();
		paramInputList[2].put("Type", "INT32");
		paramInputList[2].put("Name", "in_bill_ref_resets");
		paramInputList[3] = new HashMap();
		paramInputList[3].put("Type", "INT32");
		paramInputList[3].put("Name", "in_language_code");
		queryInput.put("InputParameterList", paramInputList);

		HashMap paramInput = new HashMap();
		paramInput.put("in_external_id", accountNo);
		paramInput.put("in_bill_ref_no", billRefNo);
		paramInput.put("in_bill_ref_resets", billRefResets);
		paramInput.put("in_language_code", new Integer(2));
		queryInput.put("InputParameters", paramInput);

		// These twelve names are the keys of every result map read below, and the same names are
		// the cursor columns read in queryInvoiceRowBySP2.
		HashMap[] paramOutputList = new HashMap[12];
		paramOutputList[0] = new HashMap();
		paramOutputList[0].put("Type", "INT32");
		paramOutputList[0].put("Name", "charge_amount");
		paramOutputList[1] = new HashMap();
		paramOutputList[1].put("Type", "INT32");
		paramOutputList[1].put("Name", "payment_amount");
		paramOutputList[2] = new HashMap();
		paramOutputList[2].put("Type", "INT32");
		paramOutputList[2].put("Name", "prepayment_amount");
		paramOutputList[3] = new HashMap();
		paramOutputList[3].put("Type", "INT32");
		paramOutputList[3].put("Name", "adjustment_amount");
		paramOutputList[4] = new HashMap();
		paramOutputList[4].put("Type", "INT32");
		paramOutputList[4].put("Name", "discount_amount");
		paramOutputList[5] = new HashMap();
		paramOutputList[5].put("Type", "INT32");
		paramOutputList[5].put("Name", "product_line_id");
		paramOutputList[6] = new HashMap();
		paramOutputList[6].put("Type", "STRING");
		paramOutputList[6].put("Length", new Integer(255));
		paramOutputList[6].put("Name", "product_line_name");
		paramOutputList[7] = new HashMap();
		paramOutputList[7].put("Type", "INT32");
		paramOutputList[7].put("Name", "subscr_no");
		paramOutputList[8] = new HashMap();
		paramOutputList[8].put("Type", "INT32");
		paramOutputList[8].put("Name", "subscr_no_resets");
		paramOutputList[9] = new HashMap();
		paramOutputList[9].put("Type", "STRING");
		paramOutputList[9].put("Length", new Integer(255));
		paramOutputList[9].put("Name", "external_id");
		paramOutputList[10] = new HashMap();
		paramOutputList[10].put("Type", "INT32");
		paramOutputList[10].put("Name", "external_id_type");
		paramOutputList[11] = new HashMap();
		paramOutputList[11].put("Type", "STRING");
		paramOutputList[11].put("Length", new Integer(255));
		paramOutputList[11].put("Name", "external_id_type_name");
		queryInput.put("OutputParameterList", paramOutputList);
		HashMap request = new HashMap();
		request.put("StoredProcedureCall", queryInput);
		HashMap callResponse = null;
		callResponse = apitscon.call("StoredProcedureCall", request);

		// The response must hold an Object[] of HashMaps under this key; any other shape fails the
		// cast here or at the element casts below.
		Object[] aList = (Object[]) callResponse
				.get("StoredProcedureResultList");
		HashMap map = null;
		// Entry 0 carries the totals, and its columns are reused under other meanings:
		// charge_amount is the current amount, payment_amount the other amount, prepayment_amount
		// the prepayment, adjustment_amount the late fee, discount_amount the previous rounding
		// and product_line_id the next rounding.
		if(aList.length>0){
			spretn = new SPReturn();
			
			map = (HashMap) aList[0];
			// Values are parsed from toString, so a missing key throws NullPointerException and
			// non-numeric text throws NumberFormatException; neither is caught here.
			spretn.setPayCurInvoiceAmount(Long.parseLong(map.get("charge_amount").toString()));
			spretn.setPayOtherInvoiceAmount(Long.parseLong(map.get("payment_amount").toString()));
			spretn.setPayPrepaymentAmount(Long.parseLong(map.get("prepayment_amount").toString()));
			spretn.setPayLateFeeAmount(Long.parseLong(map.get("adjustment_amount").toString()));
			spretn.setPreviousRounding(Long.parseLong(map.get("discount_amount").toString()));
			spretn.setNextRounding(Long.parseLong(map.get("product_line_id").toString()));
			
			SPInvoiceRow row = null;
			// Entries after the first are invoice rows. For example, 4 entries give count 3 and
			// rows built from aList[1] to aList[3]. With a single entry, count and invoiceRows
			// keep SPReturn's defaults of 0 and an empty list.
			if(aList.length>1){
				int count = aList.length-1;
				List rows = new ArrayList(count);
				spretn.setCount(count);
				for(int i = 1;i < aList.length;i++){
					row = new SPInvoiceRow();
					map = (HashMap) aList[i];
					
					// Int fields go through Integer.parseInt, so a value outside int range throws
					// even where the long fields would accept it.
					row.setSubscrNo(Integer.parseInt(map.get("subscr_no").toString()));
					row.setPrepaymentAmount(Long.parseLong(map.get("prepayment_amount").toString()));
					row.setProductLineName(map.get("product_line_name").toString());
					row.setProductLineId(Integer.parseInt(map.get("product_line_id").toString()));
					row.setPaymentAmount(Long.parseLong(map.get("payment_amount").toString()));
					row.setExternalId(map.get("external_id").toString());
					row.setDiscountAmount(Long.parseLong(map.get("discount_amount").toString()));
					row.setSubscrNoResets(Integer.parseInt(map.get("subscr_no_resets").toString()));
					row.setExternalIdTypeName(map.get("external_id_type_name").toString());
					row.setChargeAmount(Long.parseLong(map.get("charge_amount").toString()));
					row.setAdjustmentAmount(Long.parseLong(map.get("adjustment_amount").toString()));
					row.setExternalIdType(Integer.parseInt(map.get("external_id_type").toString()));
					
					rows.add(row);
				}
				spretn.setInvoiceRows(rows);
			}
		}
		// retnCode is never set on this path and stays 0.
		return spretn;
    }
    
    /**
     * 通过jdbc调用存储过程
     * @param kenanBPcon
     * @param accountNo
     * @param billRefNo
     * @param billRefResets
     * @return SPReturn
     * @throws SQLException
     */
    public static SPReturn queryInvoiceRowBySP(Connection kenanBPcon, String accountNo, Integer billRefNo, Integer billRefResets) throws SQLException {
        // Declared outside the try so finally can close it after a SQLException or the DBException
        // below.
        CallableStatement cstmt = null;
        SPReturn spretn = null;
        try {
            // Placeholders 1-4 are inputs, 5 is the INVOICETAB collection, 6-9 are numbers (8 is
            // the row count, 9 the return code) and 10 is the message text.
            cstmt = kenanBPcon.prepareCall("{call CTSH_PAY_SP_QUERY_BALANCE.QUERY_ACCOUNT_BALANCE(?,?,?,?,?,?,?,?,?,?)}");
            cstmt.setString(1, accountNo);//外部id
            cstmt.setInt(2, billRefNo.intValue());//账单号
            cstmt.setInt(3, billRefResets.intValue());//计费周期号
            cstmt.setInt(4, 2);//语言代码
            // The type name must match the database collection type so that getArray returns
            // STRUCT elements.
            cstmt.registerOutParameter(5, Types.ARRAY, "INVOICETAB");
            cstmt.registerOutParameter(6, Types.NUMERIC);
            cstmt.registerOutParameter(7, Types.NUMERIC);
            cstmt.registerOutParameter(8, Types.NUMERIC);
            cstmt.registerOutParameter(9, Types.NUMERIC);
            cstmt.registerOutParameter(10, Types.VARCHAR);
            cstmt.execute();
            // Any nonzero code throws DBException carrying the code, the message from parameter 10
            // and the call text; the finally block still closes the statement.
            int retncode = cstmt.getInt(9);
            if (0 != retncode) {
            	throw new DBException(new StringBuffer("\u8c03\u7528\u5b58\u50a8\u8fc7\u7a0b\u5931\u8d25,SqlCode=").append(retncode)
            			.append(",msg=").append(cstmt.getString(10)).toString(),
            		"call CTSH_PAY_SP_QUERY_BALANCE.QUERY_ACCOUNT_BALANCE(?,?,?,?,?,?,?,?,?,?)");
            }

            // Read only after the return-code check, so a failed call never touches the array.
            Array invoiceTabArray = cstmt.getArray(5);
            spretn = new SPReturn();
            // Only these two totals are filled here. Prepayment, late fee and both roundings stay
            // 0, unlike in the APITSConnection overload.
            spretn.setPayCurInvoiceAmount(cstmt.getLong(6));//当期欠费金额
            spretn.setPayOtherInvoiceAmount(cstmt.getLong(7));//以前欠费金额
            // The loop trusts this count instead of invoices.length. A count above the array
            // length throws ArrayIndexOutOfBoundsException, and a smaller one leaves trailing
            // elements unread.
            spretn.setCount(cstmt.getInt(8));
            // Always 0 here, since any nonzero code threw above.
            spretn.setRetnCode(cstmt.getInt(9));
            int count = spretn.getCount();

            Object[] invoices = (Object[]) invoiceTabArray.getArray();

            List rows = new ArrayList(count);//list存放sp信息
            SPInvoiceRow row = null;
            STRUCT invoiceTab = null;//struct结构存放对象
            // INVOICETAB's attributes come in the order of the API variant's output list.
            for (int i = 0; i < count; i++) {
                invoiceTab = (STRUCT) invoices[i];
                row = new SPInvoiceRow();
                // Attribute values arrive in declared order, and numeric ones are cast to Number
                // and narrowed. A null numeric attribute throws NullPointerException.
                Object[] attributes = invoiceTab.getAttributes();
                row.setChargeAmount(((Number) attributes[0]).longValue());
                row.setPaymentAmount(((Number) attributes[1]).longValue());
                row.setPrepaymentAmount(((Number) attributes[2]).longValue());
                row.setAdjustmentAmount(((Number) attributes[3]).longValue());
                row.setDiscountAmount(((Number) attributes[4]).longValue());
                row.setProductLineId(((Number) attributes[5]).intValue());
                row.setProductLineName((String) attributes[6]);
                row.setSubscrNo(((Number) attributes[7]).intValue());
                row.setSubscrNoResets(((Number) attributes[8]).intValue());
                row.setExternalId((String) attributes[9]);
                row.setExternalIdType(((Number) attributes[10]).intValue());
                row.setExternalIdTypeName((String) attributes[11]);

                rows.add(row);
            }
            spretn.setInvoiceRows(rows);
        }
        finally {
            if (null != cstmt) {
                cstmt.close();
            }
        }
        return spretn;
    }

    /**
     * 通过jdbc调用存储过程,发票明细以游标返回
     * @param con
     * @param accountNo
     * @param billRefNo
     * @param billRefResets
     * @return SPReturn
     * @throws SQLException
     */
    public static SPReturn queryInvoiceRowBySP2(Connection con, String accountNo, Integer billRefNo, Integer billRefResets) throws SQLException {
        // All three are declared before the try so finally can release whatever was opened.
        SPReturn spretn = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;
        try {
            // This procedure has eleven placeholders. The return code is in 10 and the message in
            // 11; 5 is the cursor and 6-9 are numeric outputs.
            cstmt = con.prepareCall("{call CTSH_PAYMENT.query_invoice_balance(?,?,?,?,?,?,?,?,?,?,?)}");
            cstmt.setString(1, accountNo);
            cstmt.setInt(2, billRefNo.intValue());
            cstmt.setInt(3, billRefResets.intValue());
            cstmt.setInt(4, 2);
            // Registering CURSOR makes getObject(5) return a ResultSet, which must be closed along
            // with the statement.
            cstmt.registerOutParameter(5, oracle.jdbc.OracleTypes.CURSOR);
            cstmt.registerOutParameter(6, Types.NUMERIC);
            cstmt.registerOutParameter(7, Types.NUMERIC);
            cstmt.registerOutParameter(8, Types.NUMERIC);
            cstmt.registerOutParameter(9, Types.NUMERIC);
            cstmt.registerOutParameter(10, Types.NUMERIC);
            cstmt.registerOutParameter(11, Types.VARCHAR);
            cstmt.execute();
            // The return code is read from parameter 10, not 9 as in the other JDBC method; any
            // nonzero value throws before the cursor is opened.
            int retncode = cstmt.getInt(10);
            if (0 != retncode) {
                throw new DBException(new StringBuffer("\u8c03\u7528\u5b58\u50a8\u8fc7\u7a0b\u5931\u8d25,SqlCode=").append(retncode)
                            .append(",msg=").append(cstmt.getString(11)).toString(),
                          "call CTSH_PAYMENT.query_invoice_balance(?,?,?,?,?,?,?,?,?,?,?)");
            }

            spretn = new SPReturn();
            spretn.setPayCurInvoiceAmount(cstmt.getLong(6));
            spretn.setPayOtherInvoiceAmount(cstmt.getLong(7));
            // Always 0 at this point, because any nonzero code threw above.
            spretn.setRetnCode(retncode);
            // The list size follows the cursor's row count, and count is set to it.
            List rows = new ArrayList();
            SPInvoiceRow row = null;

            // Read only after the return-code check, so on failure rs stays null and finally
            // closes just the statement.
            rs = (ResultSet) cstmt.getObject(5);

            // Each cursor row fills one SPInvoiceRow from its columns, named as the API's outputs.
            while (rs.next()) {
                row = new SPInvoiceRow();
                // getLong and getInt return 0 for SQL NULL, so null columns become zero amounts
                // instead of throwing as in the other two methods.
                row.setChargeAmount(rs.getLong("charge_amount"));
                row.setPaymentAmount(rs.getLong("payment_amount"));
                row.setPrepaymentAmount(rs.getLong("prepayment_amount"));
                row.setAdjustmentAmount(rs.getLong("adjustment_amount"));
                row.setDiscountAmount(rs.getLong("discount_amount"));
                row.setProductLineId(rs.getInt("product_line_id"));
                row.setProductLineName(rs.getString("product_line_name"));
                row.setSubscrNo(rs.getInt("subscr_no"));
                row.setSubscrNoResets(rs.getInt("subscr_no_resets"));
                row.setExternalId(rs.getString("external_id"));
                row.setExternalIdType(rs.getInt("external_id_type"));
                row.setExternalIdTypeName(rs.getString("external_id_type_name"));
                rows.add(row);
            }
            // For example, 3 cursor rows give count 3; an empty cursor gives count 0 and an empty
            // list, never a null SPReturn.
            spretn.setCount(rows.size());
            spretn.setInvoiceRows(rows);
        }
        finally {
            // The cursor is closed before its statement.
            if (null != rs) {
                rs.close();
            }
            if (null != cstmt) {
                cstmt.close();
            }
        }
        return spretn;
    }

}
