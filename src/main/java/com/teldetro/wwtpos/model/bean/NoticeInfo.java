/*
 * Mutable holder for a notice's title and page address; the title can be set but has no getter
 * here, so only vurl can be read back.
 */
package com.teldetro.wwtpos.model.bean;

/**
 * 首页公告：title and the page it opens.
 */
public class NoticeInfo {

    private String title;
    private String vurl;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVurl() {
        return vurl;
    }

    public void setVurl(String vurl) {
        this.vurl = vurl;
    }
}
