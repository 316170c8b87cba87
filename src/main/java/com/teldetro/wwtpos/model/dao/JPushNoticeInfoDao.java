/*
 * Stores push-notice keys as (cmd, code) pairs in tb_jpushnoticeinfotable through the shared
 * DBHelper. saveJPushNoticeInfo writes a pair, getJPushNoticeInfoById checks whether a pair is
 * already stored, and deleteAll empties the table. The unique index on (cmd, code) makes a
 * repeated save replace the existing row rather than add a second one.
 */
package com.teldetro.wwtpos.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldetro.wwtpos.model.bean.JPushNoticeInfo;
import com.teldetro.wwtpos.model.db.DBHelper;

public class JPushNoticeInfoDao {
    private DBHelper mDBHelper;

    public JPushNoticeInfoDao(DBHelper dbHelper) {
        mDBHelper = dbHelper;
    }

    public JPushNoticeInfo getJPushNoticeInfoById(int cmd,String code) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "select * from tb_jpushnoticeinfotable where cmd=? " +
                " and code=?";
        // cmd is bound as text, so 7 becomes "7"; SQLite applies the integer column's affinity to
        // the bound value, so it still matches a stored 7.
        Cursor cursor = db.rawQuery(sql, new String[]{( ""+cmd ), code});
        JPushNoticeInfo jPushNoticeInfo = null;
        // Returns null when no row matches, and only the first row is read.
        if (cursor.moveToNext()) {
            jPushNoticeInfo = new JPushNoticeInfo();
            jPushNoticeInfo.setCmd(cursor.getInt(cursor.getColumnIndex("cmd")));
            jPushNoticeInfo.setCode(cursor.getString(cursor.getColumnIndex("code")));
        }
        cursor.close();
        return jPushNoticeInfo;
    }

    public void saveJPushNoticeInfo(JPushNoticeInfo jPushNoticeInfo) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("cmd", jPushNoticeInfo.getCmd());
        values.put("code", jPushNoticeInfo.getCode());
        db.replace("tb_jpushnoticeinfotable", null, values);
    }

    public void deleteAll() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "delete from tb_jpushnoticeinfotable";
        db.execSQL(sql);
    }
}
