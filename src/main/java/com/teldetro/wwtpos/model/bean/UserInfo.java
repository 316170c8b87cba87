/*
 * Mutable holder for a user profile with a getter and setter per field and no logic; id reads 0
 * and every text field reads null until set.
 */
package com.teldetro.wwtpos.model.bean;

/**
 * 登录用户信息。
 */
public class UserInfo {

    private int id;
    private String name;
    /**
     * Kept as the text given; nothing here loads or validates it.
     */
    private String headimg;
    private String account;
    private String mobile;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
