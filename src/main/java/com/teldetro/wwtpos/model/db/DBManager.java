/*
 * Builds one DBHelper for the given database name and hands that same helper to all four DAOs, so
 * they read and write one database file. The getters return those single instances, and close
 * shuts the helper's open connection for all of them.
 */
package com.teldetro.wwtpos.model.db;

import android.content.Context;

import com.teldetro.wwtpos.model.dao.JPushNoticeInfoDao;
import com.teldetro.wwtpos.model.dao.OrderInfoDao;
import com.teldetro.wwtpos.model.dao.StoreInfoDao;
import com.teldetro.wwtpos.model.dao.UserInfoDao;

public class DBManager {

    DBHelper mDBhelper;
    UserInfoDao userInfoDao;
    StoreInfoDao storeInfoDao;
    OrderInfoDao orderInfoDao;
    JPushNoticeInfoDao jPushNoticeInfoDao;

    public DBManager(Context context, String dbName) {
        mDBhelper = new DBHelper(context, dbName);
        userInfoDao = new UserInfoDao(mDBhelper);
        storeInfoDao = new StoreInfoDao(mDBhelper);
        orderInfoDao = new OrderInfoDao(mDBhelper);
        jPushNoticeInfoDao = new JPushNoticeInfoDao(mDBhelper);
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public StoreInfoDao getStoreInfoDao() {
        return storeInfoDao;
    }

    public OrderInfoDao getOrderInfoDao() {
        return orderInfoDao;
    }

    public JPushNoticeInfoDao getjPushNoticeInfoDao() { return jPushNoticeInfoDao; }

    /**
     * Affects every DAO obtained from this manager, since they all share mDBhelper.
     */
    public void close() {
        mDBhelper.close();
    }
}
