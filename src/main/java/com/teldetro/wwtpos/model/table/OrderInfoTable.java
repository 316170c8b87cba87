/*
 * Defines the order table's name, column names and create and drop SQL, so that code writing
 * orders can refer to columns through these constants. The create string lists the columns in the
 * same order as the constants, with orderId as the text primary key.
 */
package com.teldetro.wwtpos.model.table;

public class OrderInfoTable {

    // 表名称
    public static final String TB_NAME = "tb_orderinfo";

    // 列信息
    public static final String COL_ORDERID = "orderId";
    public static final String COL_TRANSACTIONID = "transactionId";
    /**
     * Both amount columns are declared as text, and the push receiver reads them from the JSON as
     * strings.
     */
    public static final String COL_PLANAMOUNT = "planAmount";
    public static final String COL_ACTUALAMOUNT = "actualAmount";
    public static final String COL_STATUS = "status";
    public static final String COL_PAYMETHOD = "payMethod";
    /**
     * ctime is an integer column; the receiver fills it from optInt, which yields 0 when the field
     * is absent.
     */
    public static final String COL_CTIME = "ctime";
    public static final String COL_ORDERTYPE = "orderType";
    public static final String COL_CASHIER = "cashier";
    public static final String COL_STORENO = "storeNo";
    public static final String COL_STORENAME = "storeName";
    public static final String COL_NOTICE = "notice";
    public static final String COL_QRCODE = "qrCode";
    public static final String COL_REMARK = "remark";


    // 建表语句
    public static final String CREATE_TABLE = "create table " + TB_NAME + " ( "
            + COL_ORDERID + " text primary key,"
            + COL_TRANSACTIONID + " text, "
            + COL_PLANAMOUNT + " text, "
            + COL_ACTUALAMOUNT + " text, "
            + COL_STATUS + " integer,"
            + COL_PAYMETHOD + " integer,"
            + COL_CTIME + " integer,"
            + COL_ORDERTYPE + " integer,"
            + COL_CASHIER + " text, "
            + COL_STORENO + " text, "
            + COL_STORENAME + " text, "
            + COL_NOTICE + " text, "
            + COL_QRCODE + " text, "
            + COL_REMARK + " text);";

    // 删除表语句
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TB_NAME;
}
