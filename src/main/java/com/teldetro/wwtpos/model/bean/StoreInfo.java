/*
 * Mutable holder for a store's number and name, both kept as text, with plain getters and setters
 * and no checks.
 */
package com.teldetro.wwtpos.model.bean;

/**
 * 门店信息。
 */
public class StoreInfo {

    private String storeNo;
    private String name;

    public String getStoreNo() {
        return storeNo;
    }

    public void setStoreNo(String storeNo) {
        this.storeNo = storeNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
