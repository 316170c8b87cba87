/*
 * Immutable pair of an invoice type code and its display name, both fixed in the constructor and
 * read through getters.
 */
package com.teldetro.wwtpos.model.bean;

/**
 * 发票类型：code ("01", "04", "10") and its name.
 */
public class InvoiceTypeInfo {

    private String id;
    private String name;

    public InvoiceTypeInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
