/*
 * Defines the store table's name, its two columns and the create and drop SQL, with the store
 * number as an integer primary key.
 */
package com.teldetro.wwtpos.model.table;

public class StoreInfoTable {

    // 表名称
    public static final String TB_NAME = "tb_storeinfo";

    // 列信息
    public static final String COL_STORENO = "storeNo";
    public static final String COL_NAME = "name";


    // 建表语句
    public static final String CREATE_TABLE = "create table " + TB_NAME + " ( "
            + COL_STORENO + " integer primary key,"
            + COL_NAME + " text);";

    // 删除表语句
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TB_NAME;
}
