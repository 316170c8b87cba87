/*
 * Mutable pair of an int command and a text code for one handled push message, with getters and
 * setters and no logic.
 */
package com.teldetro.wwtpos.model.bean;

/**
 * 已处理的推送消息（cmd + code）。
 */
public class JPushNoticeInfo {

    private int cmd;
    private String code;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
