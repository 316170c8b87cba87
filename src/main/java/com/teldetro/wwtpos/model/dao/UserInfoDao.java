/*
 * Stores user profiles in tb_userinfo through the shared DBHelper. saveUserInfo upserts one user
 * by its integer id, getUserInfos turns every stored row back into a UserInfo, and deleteAll
 * removes all users.
 */
package com.teldetro.wwtpos.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldetro.wwtpos.model.bean.UserInfo;
import com.teldetro.wwtpos.model.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDao {
    private DBHelper mDBHelper;

    public UserInfoDao(DBHelper dbHelper) {
        mDBHelper = dbHelper;
    }

    public List<UserInfo> getUserInfos() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "select * from tb_userinfo";
        Cursor cursor = db.rawQuery(sql, null);
        List<UserInfo> userInfos = new ArrayList<UserInfo>();
        while (cursor.moveToNext()) {
            UserInfo userInfo = new UserInfo();
            userInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
            userInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            // The column is named headImg while the bean's accessors are setHeadimg and
            // getHeadimg; the string here must follow the column name used in DBHelper.
            userInfo.setHeadimg(cursor.getString(cursor.getColumnIndex("headImg")));
            userInfo.setAccount(cursor.getString(cursor.getColumnIndex("account")));
            userInfo.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
            userInfos.add(userInfo);
        }
        cursor.close();
        return userInfos;
    }

    public void saveUserInfo(UserInfo userInfo) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", userInfo.getId());
        values.put("name", userInfo.getName());
        values.put("headImg", userInfo.getHeadimg());
        values.put("account", userInfo.getAccount());
        values.put("mobile", userInfo.getMobile());
        // id is an integer primary key, so a second save with the same id overwrites the earlier
        // profile instead of adding a row.
        db.replace("tb_userinfo", null, values);
    }

    public void deleteAll() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "delete from tb_userinfo";
        // Clears all profiles, and the table stays in place for later saves.
        db.execSQL(sql);
    }
}
