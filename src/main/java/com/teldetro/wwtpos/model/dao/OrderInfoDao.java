/*
 * Persists OrderInfo beans in tb_orderinfo, one row per orderId. saveOrderInfo copies every bean
 * field into a column and upserts the row by the orderId primary key. getOrderInfoByOrderId maps
 * one row back to a bean field by field, and getOrderInfos lists all orders by reading each
 * orderId and delegating to that lookup. deleteAll clears the rows without touching the schema.
 */
package com.teldetro.wwtpos.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldetro.wwtpos.model.bean.OrderInfo;
import com.teldetro.wwtpos.model.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class OrderInfoDao {

    private DBHelper mDBHelper;

    public OrderInfoDao(DBHelper dbHelper) {
        mDBHelper = dbHelper;
    }

    public List<OrderInfo> getOrderInfos() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "select * from tb_orderinfo";
        Cursor cursor = db.rawQuery(sql, null);
        List<OrderInfo> orderInfos = new ArrayList<OrderInfo>();
        // Only orderId is read here, and each order is then loaded with a second query, so n rows
        // cost n+1 queries. An empty table yields an empty list, not null.
        while (cursor.moveToNext()) {
            String orderId = cursor.getString(cursor.getColumnIndex("orderId"));
            OrderInfo orderInfo = getOrderInfoByOrderId(orderId);
            orderInfos.add(orderInfo);
        }
        cursor.close();
        return orderInfos;
    }

    /**
     * Returns null when no row has this orderId. The column names read below must match those
     * created in DBHelper, because getColumnIndex returns -1 for an unknown name and reading index
     * -1 throws.
     */
    public OrderInfo getOrderInfoByOrderId(String orderId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "select * from tb_orderinfo where orderId=?";
        Cursor cursor = db.rawQuery(sql, new String[]{orderId});
        OrderInfo orderInfo = null;
        if (cursor.moveToNext()) {
            orderInfo = new OrderInfo();
            orderInfo.setOrderId(cursor.getString(cursor.getColumnIndex("orderId")));
            orderInfo.setTransactionId(cursor.getString(cursor.getColumnIndex("transactionId")));
            orderInfo.setPlanAmount(cursor.getString(cursor.getColumnIndex("planAmount")));
            orderInfo.setActualAmount(cursor.getString(cursor.getColumnIndex("actualAmount")));
            orderInfo.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            orderInfo.setPayMethod(cursor.getInt(cursor.getColumnIndex("payMethod")));
            orderInfo.setCtime(cursor.getInt(cursor.getColumnIndex("ctime")));
            orderInfo.setOrderType(cursor.getInt(cursor.getColumnIndex("orderType")));
            orderInfo.setCashier(cursor.getString(cursor.getColumnIndex("cashier")));
            orderInfo.setStoreNo(cursor.getString(cursor.getColumnIndex("storeNo")));
            orderInfo.setStoreName(cursor.getString(cursor.getColumnIndex("storeName")));
            orderInfo.setNotice(cursor.getString(cursor.getColumnIndex("notice")));
            orderInfo.setQrCode(cursor.getString(cursor.getColumnIndex("qrCode")));
            orderInfo.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
        }
        cursor.close();
        return orderInfo;
    }

    public void saveOrderInfo(OrderInfo orderInfo) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("orderId", orderInfo.getOrderId());
        values.put("transactionId", orderInfo.getTransactionId());
        values.put("planAmount", orderInfo.getPlanAmount());
        values.put("actualAmount", orderInfo.getActualAmount());
        values.put("status", orderInfo.getStatus());
        values.put("payMethod", orderInfo.getPayMethod());
        values.put("ctime", orderInfo.getCtime());
        values.put("orderType", orderInfo.getOrderType());
        values.put("cashier", orderInfo.getCashier());
        values.put("storeNo", orderInfo.getStoreNo());
        values.put("storeName", orderInfo.getStoreName());
        values.put("notice", orderInfo.getNotice());
        values.put("qrCode", orderInfo.getQrCode());
        values.put("remark", orderInfo.getRemark());
        // replace deletes any existing row with the same orderId and inserts this one. Every
        // column is therefore overwritten, including any whose getter now returns null.
        db.replace("tb_orderinfo", null, values);
    }

    public void deleteAll() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Removes every order row but keeps the table, so later saves need no re-creation.
        String sql = "delete from tb_orderinfo";
        db.execSQL(sql);
    }
}
