/*
 * Serializable holder for one invoice record with plain getters and setters and no checks, so the
 * whole record can be put into an Intent or Bundle as one extra.
 */
package com.teldetro.wwtpos.model.bean;

import java.io.Serializable;

/**
 * 发票信息。type is "01" 专票, "04" 普票, "10" 全电; ctime is seconds since the epoch.
 */
public class InvoiceInfo implements Serializable {

    /**
     * The int fields read 0 until set.
     */
    private int id;
    private String buyerName;
    private String invoiceCode;
    private String invoiceNo;
    private String type;
    /**
     * Amount is kept as text, so no rounding or parsing happens here; arithmetic, or the
     * capital-words form from NumberToCN, needs it parsed into a BigDecimal first.
     */
    private String amount;
    /**
     * Seconds, so multiply by 1000 before passing it to TimeUtils.getTime, which expects
     * milliseconds.
     */
    private long ctime;
    /**
     * A numeric field separate from the text type code above.
     */
    private int invoiceType;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setInvoiceType(int invoiceType) {
        this.invoiceType = invoiceType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
