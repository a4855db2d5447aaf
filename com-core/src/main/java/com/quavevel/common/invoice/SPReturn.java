package com.quavevel.common.invoice;

import com.quavevel.common.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of one invoice balance query: the summary amounts, a return code and the detail rows.
 * Which fields get filled depends on which QueryBySPManager variant built it.
 */
public class SPReturn extends BaseEntity {

	/**
	 * Count is stored separately and is not derived from invoiceRows.size(), so the two can
	 * disagree.
	 */
	private int count;
	/**
	 * The field initialisers run in order, so count is still 0 here. The initial capacity is
	 * always 0 and does not follow setCount.
	 */
	List invoiceRows = new ArrayList(this.count);
	
	private long payCurInvoiceAmount;
	private long payOtherInvoiceAmount;
	private long payPrepaymentAmount;//预付款总额
	private long payLateFeeAmount;//滞纳金
	private long previousRounding;
	private long nextRounding;
	
	/**
	 * This is only set by the JDBC variants, and only to 0, because a non-zero code throws before
	 * it is stored.
	 */
	private int retnCode;
	
	/**
	 * @return Returns the count.
	 */
	public int getCount() {
		return this.count;
	}
	/**
	 * @return Returns the invoiceRows.
	 */
	public List getInvoiceRows() {
		return this.invoiceRows;
	}
	/**
	 * @return Returns the payCurInvoiceAmount.
	 */
	public long getPayCurInvoiceAmount() {
		return this.payCurInvoiceAmount;
	}
	/**
	 * @return Returns the payOtherInvoiceAmount.
	 */
	public long getPayOtherInvoiceAmount() {
		return this.payOtherInvoiceAmount;
	}
	/**
	 * @return Returns the retnCode.
	 */
	public int getRetnCode() {
		return this.retnCode;
	}
	/**
	 * @param count The count to set.
	 */
	public void setCount(int count) {
		this.count = count;
	}
	/**
	 * @param invoiceRows The invoiceRows to set.
	 */
	public void setInvoiceRows(List invoiceRows) {
		// The list is stored as passed, not copied. Later changes to it by the caller show up
		// here.
		this.invoiceRows = invoiceRows;
	}
	/**
	 * @param payCurInvoiceAmount The payCurInvoiceAmount to set.
	 */
	public void setPayCurInvoiceAmount(long payCurInvoiceAmount) {
		this.payCurInvoiceAmount = payCurInvoiceAmount;
	}
	/**
	 * @param payOtherInvoiceAmount The payOtherInvoiceAmount to set.
	 */
	public void setPayOtherInvoiceAmount(long payOtherInvoiceAmount) {
		this.payOtherInvoiceAmount = payOtherInvoiceAmount;
	}
	/**
	 * @param retnCode The retnCode to set.
	 */
	public void setRetnCode(int retnCode) {
		this.retnCode = retnCode;
	}
	/**
	 * @return Returns the nextRounding.
	 */
	public long getNextRounding() {
		return this.nextRounding;
	}
	/**
	 * @return Returns the previousRounding.
	 */
	public long getPreviousRounding() {
		return this.previousRounding;
	}
	/**
	 * @param nextRounding The nextRounding to set.
	 */
	public void setNextRounding(long nextRounding) {
		this.nextRounding = nextRounding;
	}
	/**
	 * @param previousRounding The previousRounding to set.
	 */
	public void setPreviousRounding(long previousRounding) {
		this.previousRounding = previousRounding;
	}
	/**
	 * @return Returns the payLateFeeAmount.
	 */
	public long getPayLateFeeAmount() {
		return this.payLateFeeAmount;
	}
	/**
	 * @return Returns the payPrepaymentAmount.
	 */
	public long getPayPrepaymentAmount() {
		return this.payPrepaymentAmount;
	}
	/**
	 * @param payLateFeeAmount The payLateFeeAmount to set.
	 */
	public void setPayLateFeeAmount(long payLateFeeAmount) {
		this.payLateFeeAmount = payLateFeeAmount;
	}
	/**
	 * @param payPrepaymentAmount The payPrepaymentAmount to set.
	 */
	public void setPayPrepaymentAmount(long payPrepaymentAmount) {
		this.payPrepaymentAmount = payPrepaymentAmount;
	}	
}
