/*
 * Keeps a list of stores (name and storeNo) in tb_storeinfo. saveStoreInfo upserts one store keyed
 * by storeNo, getStoreInfos reads back every row, and deleteAll clears them.
 */
package com.teldetro.wwtpos.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldetro.wwtpos.model.bean.StoreInfo;
import com.teldetro.wwtpos.model.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class StoreInfoDao {
    private DBHelper mDBHelper;

    public StoreInfoDao(DBHelper dbHelper) {
        mDBHelper = dbHelper;
    }

    public List<StoreInfo> getStoreInfos() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "select * from tb_storeinfo";
        Cursor cursor = db.rawQuery(sql, null);
        List<StoreInfo> StoreInfos = new ArrayList<StoreInfo>();
        // Each row becomes a new StoreInfo, and an empty table gives an empty list.
        while (cursor.moveToNext()) {
            StoreInfo storeInfo = new StoreInfo();
            storeInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            storeInfo.setStoreNo(cursor.getString(cursor.getColumnIndex("storeNo")));
            StoreInfos.add(storeInfo);
        }
        cursor.close();
        return StoreInfos;
    }

    public void saveStoreInfo(StoreInfo storeInfo) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", storeInfo.getName());
        values.put("storeNo", storeInfo.getStoreNo());
        // storeNo is the primary key, so saving a store number that is already present replaces
        // its name instead of adding a row.
        db.replace("tb_storeinfo", null, values);
    }

    public void deleteAll() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "delete from tb_storeinfo";
        db.execSQL(sql);
    }
}
