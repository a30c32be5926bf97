package com.selvolio.chainup.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local database SQLManager uses and creates its two tables: Assets (a coin's shown
 * status and value) and Symbol (pairs per market with their depth steps as a JSON array).
 */
public class MyDatabaseHelper extends SQLiteOpenHelper {
    private static final String CREATE_ASSETS = "create table Assets (name text, status integer, money text)";
    private static final String CREATE_SYMBOL = "create table Symbol (market text, name text, key text, status integer, "
            + "dept text, priceUnit integer, volUnit integer)";

    public MyDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ASSETS);
        db.execSQL(CREATE_SYMBOL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
