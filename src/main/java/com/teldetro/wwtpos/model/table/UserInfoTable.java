/*
 * Defines the user table's name, columns and create and drop statements; the integer id is the
 * primary key, and the name, head image, account and mobile fields are stored as text.
 */
package com.teldetro.wwtpos.model.table;

public class UserInfoTable {

    // 表名称
    public static final String TB_NAME = "tb_userinfo";

    // 列信息
    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_HEADIMG = "headImg";
    public static final String COL_ACCOUNT = "account";
    public static final String COL_MOBILE = "mobile";


    // 建表语句
    public static final String CREATE_TABLE = "create table " + TB_NAME + " ( "
            + COL_ID + " integer primary key,"
            + COL_NAME + " text, "
            + COL_HEADIMG + " text, "
            + COL_ACCOUNT + " text,"
            + COL_MOBILE + " text);";

    // 删除表语句
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TB_NAME;
}
