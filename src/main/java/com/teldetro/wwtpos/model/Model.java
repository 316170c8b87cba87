package com.teldetro.wwtpos.model;

import android.content.Context;

import com.teldetro.wwtpos.model.db.DBManager;

/**
 * Holds the app's one DBManager. App.onCreate calls init before any screen runs.
 */
public class Model {

    private static final String DB_NAME = "wwtpos.db";

    private static Model instance = new Model();

    private DBManager dbManager;

    public static Model getInstance() {
        return instance;
    }

    private Model() {
    }

    public void init(Context context) {
        dbManager = new DBManager(context.getApplicationContext(), DB_NAME);
    }

    public DBManager getDBManager() {
        return dbManager;
    }
}
