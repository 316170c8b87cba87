/*
 * Mutable holder for one line of a print layout, read by ToolsUtil.printLatticeCommon. All four
 * fields are plain strings, so any value is accepted here.
 */
package com.teldetro.wwtpos.model.bean;

/**
 * 一行打印数据：position "left"/"center", type "txt"/"qrcode", size as text ("2", "3").
 */
public class PrintDataInfo {

    /**
     * Values other than the listed ones fall to ToolsUtil's defaults: left alignment, text and
     * medium size.
     */
    private String position;
    private String type;
    /**
     * A null content makes the printer skip the whole line.
     */
    private String content;
    private String size;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
