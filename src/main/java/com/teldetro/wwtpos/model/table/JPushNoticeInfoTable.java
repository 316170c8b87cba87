/*
 * Holds the SQL names and statements for the pushed-message record table, which keeps cmd and code
 * pairs; the create string appends a unique index statement over those two columns.
 */
package com.teldetro.wwtpos.model.table;

public class JPushNoticeInfoTable {

    // 表名称
    public static final String TB_NAME = "tb_jpushnoticeinfotable";

    // 列信息
    public static final String COL_CMD = "cmd";
    public static final String COL_CODE = "code";


    // 建表语句
    public static final String CREATE_TABLE = "create table " + TB_NAME + " ( "
            + COL_CMD + " integer,"
            + COL_CODE + " text);"
            + " CREATE UNIQUE INDEX " + TB_NAME + "_01" + " on " + TB_NAME + " (" + COL_CMD + "," + COL_CODE + ");";


    // 删除表语句
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TB_NAME;
}
