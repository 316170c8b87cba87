/*
 * Immutable pair of a menu label and a drawable resource id, set once in the constructor and only
 * read afterwards.
 */
package com.teldetro.wwtpos.model.bean;

/**
 * 首页菜单项：name and icon drawable id.
 */
public class HomePart2MenuInfo {

    private String name;
    private int icon;

    public HomePart2MenuInfo(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
