package com.quavevel.common.invoice;

import com.quavevel.common.BaseEntity;

/**
 * One subscriber or product-line detail line under an invoice. Amounts are long values and the IDs
 * are int values, matching the parsing in QueryBySPManager.
 */
public class SPInvoiceRow extends BaseEntity { 
    
    private int subscrNo;
    private long prepaymentAmount;
    private String productLineName;
    private int productLineId;
    private long paymentAmount;
    private String externalId;
    private long discountAmount;
    private int subscrNoResets;
    private String externalIdTypeName;
    private long chargeAmount;
    private long adjustmentAmount;
    private int externalIdType;
    /**
     * @return Returns the adjustmentAmount.
     */
    public long getAdjustmentAmount() {
        return this.adjustmentAmount;
    }
    /**
     * @param adjustmentAmount The adjustmentAmount to set.
     */
    public void setAdjustmentAmount(long adjustmentAmount) {
        this.adjustmentAmount = adjustmentAmount;
    }
    /**
     * @return Returns the chargeAmount.
     */
    public long getChargeAmount() {
        return this.chargeAmount;
    }
    /**
     * @param chargeAmount The chargeAmount to set.
     */
    public void setChargeAmount(long chargeAmount) {
        this.chargeAmount = chargeAmount;
    }
    /**
     * @return Returns the discountAmount.
     */
    public long getDiscountAmount() {
        return this.discountAmount;
    }
    /**
     * @param discountAmount The discountAmount to set.
     */
    public void setDiscountAmount(long discountAmount) {
        this.discountAmount = discountAmount;
    }
    /**
     * @return Returns the externalId.
     */
    public String getExternalId() {
        return this.externalId;
    }
    /**
     * @param externalId The externalId to set.
     */
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }
    /**
     * @return Returns the externalIdType.
     */
    public int getExternalIdType() {
        return this.externalIdType;
    }
    /**
     * @param externalIdType The externalIdType to set.
     */
    public void setExternalIdType(int externalIdType) {
        this.externalIdType = externalIdType;
    }
    /**
     * @return Returns the externalIdTypeName.
     */
    public String getExternalIdTypeName() {
        return this.externalIdTypeName;
    }
    /**
     * @param externalIdTypeName The externalIdTypeName to set.
     */
    public void setExternalIdTypeName(String externalIdTypeName) {
        this.externalIdTypeName = externalIdTypeName;
    }
    /**
     * @return Returns the absolute value of the paymentAmount.
     */
    public long getPaymentAmount() {
        return Math.abs(this.paymentAmount);
    }
    /**
     * @param paymentAmount The paymentAmount to set.
     */
    public void setPaymentAmount(long paymentAmount) {
        this.paymentAmount = paymentAmount;
    }
    /**
     * @return Returns the prepaymentAmount.
     */
    public long getPrepaymentAmount() {
        return this.prepaymentAmount;
    }
    /**
     * @param prepaymentAmount The prepaymentAmount to set.
     */
    public void setPrepaymentAmount(long prepaymentAmount) {
        this.prepaymentAmount = prepaymentAmount;
    }
    /**
     * @return Returns the productLineId.
     */
    public int getProductLineId() {
        return this.productLineId;
    }
    /**
     * @param productLineId The productLineId to set.
     */
    public void setProductLineId(int productLineId) {
        this.productLineId = productLineId;
    }
    /**
     * @return Returns the productLineName.
     */
    public String getProductLineName() {
        return this.productLineName;
    }
    /**
     * @param productLineName The productLineName to set.
     */
    public void setProductLineName(String productLineName) {
        this.productLineName = productLineName;
    }
    /**
     * @return Returns the subscrNo.
     */
    public int getSubscrNo() {
        return this.subscrNo;
    }
    /**
     * @param subscrNo The subscrNo to set.
     */
    public void setSubscrNo(int subscrNo) {
        this.subscrNo = subscrNo;
    }
    /**
     * @return Returns the subscrNoResets.
     */
    public int getSubscrNoResets() {
        return this.subscrNoResets;
    }
    /**
     * @param subscrNoResets The subscrNoResets to set.
     */
    public void setSubscrNoResets(int subscrNoResets) {
        this.subscrNoResets = subscrNoResets;
    }
}
