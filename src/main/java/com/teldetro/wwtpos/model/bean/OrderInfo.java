/*
 * Serializable holder for one order, with a getter and setter for every field and no checks, so
 * the whole order can travel as one Intent or Bundle extra. Money is held as text and times as
 * epoch seconds. The int flags and codes read 0 until set.
 */
package com.teldetro.wwtpos.model.bean;

import java.io.Serializable;

/**
 * 订单信息。ctime and srcTime are seconds since the epoch, as the server sends them.
 */
public class OrderInfo implements Serializable {

    /**
     * A numeric key kept apart from the text orderId below.
     */
    private int id;
    private String orderId;
    private String transactionId;
    /**
     * Both amounts are strings, so comparing them, summing them or turning them into capital words
     * with NumberToCN needs new BigDecimal(amount) first; a blank or non-numeric value would make
     * that constructor throw.
     */
    private String planAmount;
    private String actualAmount;
    /**
     * Status, payment method and order type are bare int codes; this class neither names nor
     * checks their values.
     */
    private int status;
    private int payMethod;
    /**
     * Seconds, so multiply by 1000 before TimeUtils.getTime, and compare it with
     * TimeUtils.getCurrentTimeInLong, which also returns seconds.
     */
    private long ctime;
    private int orderType;
    private String cashier;
    private String storeNo;
    private String storeName;
    private String notice;
    private String qrCode;
    private String remark;
    /**
     * invoiceStatus, isInvoice and isRefund are ints rather than booleans, so any nonzero value
     * has to be tested explicitly.
     */
    private int invoiceStatus;
    private int isInvoice;
    private int isRefund;
    /**
     * The src fields mirror orderId, an amount, payMethod and ctime for a second order, with the
     * same types: text id and amount, int method code and seconds for the time.
     */
    private String srcOrderId;
    private String srcAmount;
    private int srcPayMethod;
    private long srcTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getPlanAmount() {
        return planAmount;
    }

    public void setPlanAmount(String planAmount) {
        this.planAmount = planAmount;
    }

    public String getActualAmount() {
        return actualAmount;
    }

    public void setActualAmount(String actualAmount) {
        this.actualAmount = actualAmount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getCashier() {
        return cashier;
    }

    public void setCashier(String cashier) {
        this.cashier = cashier;
    }

    public String getStoreNo() {
        return storeNo;
    }

    public void setStoreNo(String storeNo) {
        this.storeNo = storeNo;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(int invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public int getIsInvoice() {
        return isInvoice;
    }

    public void setIsInvoice(int isInvoice) {
        this.isInvoice = isInvoice;
    }

    public int getIsRefund() {
        return isRefund;
    }

    public void setIsRefund(int isRefund) {
        this.isRefund = isRefund;
    }

    public String getSrcOrderId() {
        return srcOrderId;
    }

    public void setSrcOrderId(String srcOrderId) {
        this.srcOrderId = srcOrderId;
    }

    public String getSrcAmount() {
        return srcAmount;
    }

    public void setSrcAmount(String srcAmount) {
        this.srcAmount = srcAmount;
    }

    public int getSrcPayMethod() {
        return srcPayMethod;
    }

    public void setSrcPayMethod(int srcPayMethod) {
        this.srcPayMethod = srcPayMethod;
    }

    public long getSrcTime() {
        return srcTime;
    }

    public void setSrcTime(long srcTime) {
        this.srcTime = srcTime;
    }
}
