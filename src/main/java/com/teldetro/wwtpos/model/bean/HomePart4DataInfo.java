/*
 * Mutable holder for one home menu entry, with a getter and setter for each of its four text
 * fields and no logic; every field stays null until set.
 */
package com.teldetro.wwtpos.model.bean;

/**
 * 首页服务端菜单：title, description, icon url and the page it opens.
 */
public class HomePart4DataInfo {

    private String title;
    private String desc;
    private String icon;
    /**
     * The address is stored as given; nothing here checks its form.
     */
    private String vurl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getVurl() {
        return vurl;
    }

    public void setVurl(String vurl) {
        this.vurl = vurl;
    }
}
