/*
 * Creates and versions the SQLite schema for the four tables the DAOs use. SQLiteOpenHelper calls
 * onCreate when the database file is new and onUpgrade when the stored version is below VERSION.
 * Both build the same four tables, so the two copies of each create statement must be kept
 * identical.
 */
package com.teldetro.wwtpos.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes an existing database run onUpgrade on its next open, which drops
     * and rebuilds every table.
     */
    private static final int VERSION = 9;

    public DBHelper(Context context, String dbName) {
        super(context, dbName, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table tb_userinfo ( id integer primary key," +
                "name text, headImg text, account text,mobile text);");
        sqLiteDatabase.execSQL("create table tb_storeinfo ( storeNo integer primary key," +
                "name text);");
        sqLiteDatabase.execSQL("create table tb_orderinfo ( orderId text primary key," +
                "transactionId text, planAmount text, actualAmount text, " +
                "status integer,payMethod integer,ctime integer,orderType integer," +
                "cashier text, storeNo text, storeName text, notice text, qrCode text, remark text);");
        // execSQL runs only one statement, so the unique index gets its own call
        sqLiteDatabase.execSQL("create table tb_jpushnoticeinfotable ( cmd integer,code text);");
        // The unique (cmd, code) index is what lets JPushNoticeInfoDao's replace overwrite a
        // repeated pair instead of inserting a duplicate.
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX tb_jpushnoticeinfotable_01 on tb_jpushnoticeinfotable (cmd,code);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if(newVersion > oldVersion) {
            // Upgrading discards all stored users, stores, orders and notice keys instead of
            // migrating them. IF EXISTS lets the drop succeed even when a table is missing.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tb_userinfo");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tb_storeinfo");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tb_orderinfo");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tb_jpushnoticeinfotable");
            sqLiteDatabase.execSQL("create table tb_userinfo ( id integer primary key," +
                    "name text, headImg text, account text,mobile text);");
            sqLiteDatabase.execSQL("create table tb_storeinfo ( storeNo integer primary key," +
                    "name text);");
            sqLiteDatabase.execSQL("create table tb_orderinfo ( orderId text primary key," +
                    "transactionId text, planAmount text, actualAmount text, " +
                    "status integer,payMethod integer,ctime integer,orderType integer," +
                    "cashier text, storeNo text, storeName text, notice text, qrCode text, remark text);");
            sqLiteDatabase.execSQL("create table tb_jpushnoticeinfotable ( cmd integer,code text);");
            sqLiteDatabase.execSQL("CREATE UNIQUE INDEX tb_jpushnoticeinfotable_01 on tb_jpushnoticeinfotable (cmd,code);");
        }
    }
}
