/*
 * Keeps two local SQLite tables, Assets and Symbol, behind one shared instance created on first
 * use. Every public method opens the writable database from the helper, runs its queries and
 * closes the database before it returns. Asset rows are matched by name and hold a status and a
 * money amount. Symbol rows are matched by name (or by key in one lookup) and hold a market, a
 * key, a status, a dept list saved as JSON text, and two precisions. The insert paths only add
 * names that are not stored yet, while the update paths change status; the readers rebuild bean
 * objects from the rows.
 */
package com.selvolio.chainup.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.selvolio.chainup.app.ChainUpApp;
import com.selvolio.chainup.bean.AssetsData;
import com.selvolio.chainup.bean.SymbolData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SQLManager {
    /**
     * Stays null until the first INSTANCE call; after that, every caller gets the same object.
     */
    private static SQLManager instance;
    /**
     * Each method gets a writable database from this helper and closes it itself, so no connection
     * stays open between calls.
     */
    private MyDatabaseHelper dbHelper;
    /**
     * Serializes the dept list into text when writing; the read methods parse that text back with
     * org.json's JSONArray instead.
     */
    private Gson mGson;

    private SQLManager() {
        // The helper is built on the application context from ChainUpApp, so it does not hold on
        // to a short-lived screen context; the database is "ChainUp.db" at version 1.
        dbHelper = new MyDatabaseHelper(ChainUpApp.appContext, "ChainUp.db", null, 1);
        mGson = new Gson();
    }

    /**
     * The null check runs both outside and inside the lock, so only the first calls pay for
     * synchronization; the inner branch assigns and returns the new instance in one step.
     */
    public static SQLManager INSTANCE() {
        if (instance == null) {
            synchronized (SQLManager.class) {
                if (instance == null) {
                    return instance = new SQLManager();
                }
            }
        }
        return instance;
    }

    /**
     * name、status、money
     *
     * @param assetsDataList
     */
    public void saveAssetsData(List<AssetsData.Assets> assetsDataList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // For each asset, a name lookup decides between inserting and skipping; an existing row
        // keeps its old status and money. For example, with [A, B] where A is already stored, only
        // B is inserted.
        for (int i = 0; i < assetsDataList.size(); i++) {
            Cursor cursor =
                    db.query("Assets", null, "name = ?", new String[]{assetsDataList.get(i).getCoin()}, null, null, null,
                            null);
            if (!cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("name", assetsDataList.get(i).getCoin());
                // New assets always start with status 1, whatever the caller holds.
                values.put("status", 1);
                // Stores the amount as plain decimal text with no exponent, and searchAssets reads
                // it back as a string.
                values.put("money", assetsDataList.get(i).getTotalMoney().toPlainString());
                db.insert("Assets", null, values);
            }
            cursor.close();
        }
        db.close();
    }

    /**
     * Changes only the status column, matched by name; money is left as is. Names with no row
     * match zero rows and are silently ignored.
     */
    public void updateAssetsData(List<AssetsData.AssetsStatus> assetsDataList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (int i = 0; i < assetsDataList.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("status", assetsDataList.get(i).getStatus());
            db.update("Assets", values, "name = ?", new String[]{assetsDataList.get(i).getName()});
        }
        db.close();
    }

    /**
     * Synchronized so lookups on the shared instance run one at a time. It reads the first
     * matching row and returns null when the name is not stored.
     */
    public synchronized AssetsData.AssetsStatus searchAssets(String name) {
        AssetsData.AssetsStatus assetsData = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("Assets", null, "name = ?", new String[]{name}, null, null, null, null);
        if (cursor.moveToFirst()) {
            String money = cursor.getString(cursor.getColumnIndex("money"));
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            assetsData = new AssetsData.AssetsStatus(name, status, money);
        }
        cursor.close();
        db.close();
        return assetsData;
    }

    /**
     * Only updates an existing row and never inserts; it returns false when no row has the given
     * name.
     */
    public boolean updateAssetsStatus(AssetsData.AssetsStatus assetsData) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The name is written back with the same value the WHERE clause matches, so in effect only
        // status changes.
        values.put("name", assetsData.getName());
        values.put("status", assetsData.getStatus());
        int update = db.update("Assets", values, "name = ?", new String[]{assetsData.getName()});

        db.close();
        // update returns the number of rows changed, so zero means the name was not found.
        return update > 0;
    }

    public ArrayList<AssetsData.AssetsStatus> getAssetsStatuses() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ArrayList<AssetsData.AssetsStatus> assetsDataList = new ArrayList<>();
        // No order is given, so the list follows whatever order SQLite returns; an empty table
        // gives an empty list.
        Cursor cursor = db.query("Assets", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                String money = cursor.getString(cursor.getColumnIndex("money"));
                assetsDataList.add(new AssetsData.AssetsStatus(name, status, money));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return assetsDataList;
    }

    /**
     * market、name、key、status、dept、priceUnit、volUnit
     *
     * @param symbolDataJsonList
     * @param market
     */
    public void updateSymbolDataFromJson(ArrayList<SymbolData.Symbol> symbolDataJsonList, String market) {
        // A null or empty list returns before the database is opened at all.
        if (null == symbolDataJsonList || symbolDataJsonList.isEmpty()) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (int i = 0; i < symbolDataJsonList.size(); i++) {
            Cursor cursor =
                    db.query("Symbol", null, "name = ?", new String[]{symbolDataJsonList.get(i).getName()}, null, null,
                            null, null);
            if (!cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("market", market);
                values.put("name", symbolDataJsonList.get(i).getName());
                // The dept list is saved as a JSON array string; every search method parses it
                // back into an ArrayList of strings.
                values.put("dept", mGson.toJson(symbolDataJsonList.get(i).getDept()));
                // New symbols start with status 1; later calls to updateSymbolData change it.
                values.put("status", 1);
                values.put("key", symbolDataJsonList.get(i).getKey());
                values.put("priceUnit", symbolDataJsonList.get(i).getPricePrecision());
                values.put("volUnit", symbolDataJsonList.get(i).getVolumePrecision());
                db.insert("Symbol", null, values);
            }
            cursor.close();
        }
        db.close();
    }

    /**
     * For each symbol, the query only checks whether its name exists. Existing rows get their
     * status replaced by isShow(), and unknown names are skipped with no insert.
     */
    public void updateSymbolData(ArrayList<SymbolData.Symbol> symbolDataJsonList) {
        if (null == symbolDataJsonList || symbolDataJsonList.isEmpty()) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (int i = 0; i < symbolDataJsonList.size(); i++) {
            Cursor cursor =
                    db.query("Symbol", null, "name = ?", new String[]{symbolDataJsonList.get(i).getName()}, null, null,
                            null, null);
            ContentValues values = new ContentValues();
            // isShow() is what goes into the status column; symbolIsShow later compares that
            // stored value with 1.
            values.put("status", symbolDataJsonList.get(i).isShow());
            if (cursor.moveToFirst()) {
                db.update("Symbol", values, "name = ?", new String[]{symbolDataJsonList.get(i).getName()});
            }
            cursor.close();
        }
        db.close();
    }

    /**
     * Unlike the list version, this one writes even when the name is missing, by inserting a new
     * row instead of skipping it.
     */
    public void updateSymbolData(SymbolData.Symbol symbolDataJson) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor =
                db.query("Symbol", null, "name = ?", new String[]{symbolDataJson.getName()}, null, null, null, null);
        ContentValues values = new ContentValues();
        values.put("status", symbolDataJson.isShow());
        // When no row exists, the inserted row carries the symbol's name, key, dept and
        // precisions as updateSymbolDataFromJson stores them; only its market stays unset.
        if (cursor.moveToFirst()) {
            db.update("Symbol", values, "name = ?", new String[]{symbolDataJson.getName()});
        } else {
            values.put("name", symbolDataJson.getName());
            values.put("dept", mGson.toJson(symbolDataJson.getDept()));
            values.put("key", symbolDataJson.getKey());
            values.put("priceUnit", symbolDataJson.getPricePrecision());
            values.put("volUnit", symbolDataJson.getVolumePrecision());
            db.insert("Symbol", null, values);
        }
        cursor.close();
        db.close();
    }

    /**
     * Synchronized like the other single-row lookups. It returns null when no row has this name,
     * otherwise the first matching row.
     */
    public synchronized SymbolData.Symbol searchSymbol(String symbol) {
        SymbolData.Symbol symbolData = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("Symbol", null, "name = ?", new String[]{symbol}, null, null, null, null);
        if (cursor.moveToFirst()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String key = cursor.getString(cursor.getColumnIndex("key"));
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            String dept = cursor.getString(cursor.getColumnIndex("dept"));
            int priceUnit = cursor.getInt(cursor.getColumnIndex("priceUnit"));
            int volUnit = cursor.getInt(cursor.getColumnIndex("volUnit"));
            ArrayList<String> deptList = new ArrayList<>();
            try {
                // If the dept text fails to parse, the stack trace is printed and the symbol is
                // still returned, with a dept list holding only the entries read before the
                // failure.
                JSONArray deptArray = new JSONArray(dept);
                for (int i = 0; i < deptArray.length(); i++) {
                    deptList.add(deptArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The constructor takes status last, after the two precisions, in the same order the
            // other readers use.
            symbolData = new SymbolData.Symbol(name, key, deptList, priceUnit, volUnit, status);
        }
        cursor.close();
        db.close();
        return symbolData;
    }

    /**
     * Same row mapping as searchSymbol, but matched on the key column; the returned key is the
     * argument itself, not read from the row.
     */
    public synchronized SymbolData.Symbol searchSymbolByKey(String key) {
        SymbolData.Symbol symbolData = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("Symbol", null, "key = ?", new String[]{key}, null, null, null, null);
        if (cursor.moveToFirst()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            String dept = cursor.getString(cursor.getColumnIndex("dept"));
            int priceUnit = cursor.getInt(cursor.getColumnIndex("priceUnit"));
            int volUnit = cursor.getInt(cursor.getColumnIndex("volUnit"));
            ArrayList<String> deptList = new ArrayList<>();
            try {
                JSONArray deptArray = new JSONArray(dept);
                for (int i = 0; i < deptArray.length(); i++) {
                    deptList.add(deptArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            symbolData = new SymbolData.Symbol(name, key, deptList, priceUnit, volUnit, status);
        }
        cursor.close();
        db.close();
        return symbolData;
    }

    /**
     * Returns every row whose market column equals the argument exactly, or an empty list when
     * none do.
     */
    public ArrayList<SymbolData.Symbol> searchSymbolsByMarket(String market) {
        ArrayList<SymbolData.Symbol> symbolList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("Symbol", null, "market = ?", new String[]{market}, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String key = cursor.getString(cursor.getColumnIndex("key"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                String dept = cursor.getString(cursor.getColumnIndex("dept"));
                int priceUnit = cursor.getInt(cursor.getColumnIndex("priceUnit"));
                int volUnit = cursor.getInt(cursor.getColumnIndex("volUnit"));
                ArrayList<String> deptList = new ArrayList<>();
                try {
                    JSONArray deptArray = new JSONArray(dept);
                    for (int i = 0; i < deptArray.length(); i++) {
                        deptList.add(deptArray.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                symbolList.add(new SymbolData.Symbol(name, key, deptList, priceUnit, volUnit, status));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return symbolList;
    }

    /**
     * Reads the whole Symbol table with the same dept parsing as the single lookups, in no set
     * order.
     */
    public ArrayList<SymbolData.Symbol> getSymbols() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ArrayList<SymbolData.Symbol> symbolList = new ArrayList<>();
        Cursor cursor = db.query("Symbol", null, null, null, null, null, null);
        // A null cursor returns the empty list straight away, with no rows to read.
        if (cursor == null) {
            return symbolList;
        }
        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String key = cursor.getString(cursor.getColumnIndex("key"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                String dept = cursor.getString(cursor.getColumnIndex("dept"));
                int priceUnit = cursor.getInt(cursor.getColumnIndex("priceUnit"));
                int volUnit = cursor.getInt(cursor.getColumnIndex("volUnit"));
                ArrayList<String> deptList = new ArrayList<>();
                try {
                    JSONArray deptArray = new JSONArray(dept);
                    for (int i = 0; i < deptArray.length(); i++) {
                        deptList.add(deptArray.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                symbolList.add(new SymbolData.Symbol(name, key, deptList, priceUnit, volUnit, status));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return symbolList;
    }

    /**
     * Returns false both when the symbol is not stored and when its status is anything other than
     * 1; for example, a stored status of 0 gives false.
     */
    public boolean symbolIsShow(String symbol) {
        SymbolData.Symbol symbolData = searchSymbol(symbol);
        if (null != symbolData) {
            return symbolData.isShow() == 1;
        }
        return false;
    }
}
