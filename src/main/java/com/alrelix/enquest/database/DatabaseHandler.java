/*
 * Keeps one server URL and one printer UUID in a local SQLite file, each in its own two-column
 * table. Both tables are created together on first open, and a version change drops and rebuilds
 * both. The add methods insert rows. The update and delete methods touch only the row whose id is
 * 1. The get methods scan every row and return the last one's value. A value added once to an
 * empty table therefore becomes row 1, which the update methods then change in place.
 */
package com.alrelix.enquest.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alrelix.enquest.BaseApplication;

import java.io.File;

public class DatabaseHandler extends SQLiteOpenHelper {
 
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    private static final String DATABASE_NAME = "enquest";

    //Table Name
    private static final String TABLE_ENQUEST = "enquest_table";

    private static final String TABLE_ENQUEST_PRINTER = "enquest_table_printer";

    // Id columns
    private static final String KEY_ID = "id";
    /**
     * This has the same name as KEY_ID, but it is used only with the printer table, so the two
     * never clash.
     */
    private static final String KEY_PRINTER_ID = "id";

    //Url and Uuid Columns
    private static final String KEY_SERVER_URL = "server_url";
    private static final String KEY_PRINTER_UUID = "uuid";
    /**
     * BaseApplication.filesDirPath is read here once to build the file path, so it must already be
     * set when this constructor runs.
     */
    public DatabaseHandler(Context context) {
        // The database name is joined to BaseApplication.filesDirPath, so the file lives under
        // that path rather than being a bare name.
        super(context, BaseApplication.filesDirPath+File.separator+DATABASE_NAME, null, DATABASE_VERSION);

    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes id the SQLite rowid, so the first row inserted into an empty
        // table gets id 1, which the update and delete methods target.
        String CREATE_TABLE_ENQUEST = "CREATE TABLE " + TABLE_ENQUEST + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_SERVER_URL + " TEXT"+")";
        db.execSQL(CREATE_TABLE_ENQUEST);

        String CREATE_PRINTER_TABLE="CREATE TABLE " + TABLE_ENQUEST_PRINTER + "("
                + KEY_PRINTER_ID + " INTEGER PRIMARY KEY," + KEY_PRINTER_UUID + " TEXT"+")";

        db.execSQL(CREATE_PRINTER_TABLE);

    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ENQUEST);
        // Any stored URL and UUID are lost on a version change, because both tables are dropped
        // before onCreate rebuilds them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ENQUEST_PRINTER);
        // Create tables again
        onCreate(db);
    }
 
    // Adding new Url
    public void addUrl(String url) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_SERVER_URL, url);
        // Calling this again adds another row rather than replacing row 1, and getUrl then returns
        // the newer value.
        db.insert(TABLE_ENQUEST, null, values);
        db.close();
    }

    // Adding new Uuid
    public void addUuid(String uuid) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_PRINTER_UUID, uuid);
        db.insert(TABLE_ENQUEST_PRINTER, null, values);
        db.close();
    }

        // Updating the Url of row 1
        public int updateUrl(String SERVER_URL) {
            // Returns the number of rows changed. This is 0 when no row with id 1 exists, for
            // example before addUrl has run or after deleteServerUrl.
            SQLiteDatabase db = this.getWritableDatabase();
     
            ContentValues values = new ContentValues();
            values.put(KEY_SERVER_URL, SERVER_URL);
     
            // updating row
            return db.update(TABLE_ENQUEST, values, KEY_ID + " = ?",
                    new String[] { String.valueOf(1) });
        }


        // Updating the Uuid of row 1
        public int updateUuid(String uuid) {
            // Mirrors updateUrl for the printer table: it returns 1 when row 1 exists and 0 when
            // it does not.
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_PRINTER_UUID, uuid);
            // updating row
            return db.update(TABLE_ENQUEST_PRINTER, values, KEY_PRINTER_ID + " = ?",
                    new String[] { String.valueOf(1) });
        }

        // Deleting the Url of row 1
        public void deleteServerUrl() {
            SQLiteDatabase db = this.getWritableDatabase();
            // Only row 1 is removed, so rows from later addUrl calls remain and getUrl can still
            // return one of them.
            db.delete(TABLE_ENQUEST, KEY_ID + " = ?",
                    new String[] { String.valueOf(1) });
            db.close();
        }

        // Get Server Url (last row wins)

        public String getUrl(){

            String Url="";

        // Select All Query
            String selectQuery = "SELECT  * FROM " + TABLE_ENQUEST;

            SQLiteDatabase db = this.getWritableDatabase();

            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {

                     // Index 1 is server_url because SELECT * yields the columns in creation
                     // order. Each pass overwrites Url, so with rows 1 and 2 present, row 2's
                     // value is returned.
                     Url= cursor.getString(1);
                } while (cursor.moveToNext());
            }
            cursor.close();

            return Url;
        }

        public String getUuid(){

            // Stays empty when the printer table has no rows; otherwise it ends as column 1 of the
            // last row visited.
            String ID="";

            // Select All Query
            String selectQuery = "SELECT  * FROM " + TABLE_ENQUEST_PRINTER;

            SQLiteDatabase db = this.getWritableDatabase();

            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {

                    ID= cursor.getString(1);
                } while (cursor.moveToNext());
            }
            cursor.close();

            return ID;
        }
}
