/*
 * Opens the SQLite database file "care.db" at schema version 2 and creates three tables: star,
 * care and relationship. The public column-name constants are the keys other classes use for
 * queries and inserts. Every create statement uses "if not exists", so running it against an
 * existing table leaves that table and its columns unchanged.
 */
package com.nornedex.care.callback;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
    
    private static final String   DB_NAME     = "care.db";
    public static final String    USER_TABLE = "user";
    public static final String    USER_TABLE_STAR        = "star";
    public static final String    USER_TABLE_CARE        = "care";
    public static final String    USER_TABLE_RELATIONSHIP = "relationsip";
    public static final String    USER_TABLE_STAR_NEW    = "star_new";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an older database on
     * the device is opened.
     */
    private static final int      VERSION     = 2;
    public static final String    NAME        = "name";
    public static final String    BIRTHDAY    = "birthday";
    public static final String    NICKNAME    = "nickname";
    public static final String    RANK        = "rank";
    public static final String    _ID         = "_id";
    public static final String    ISSTAR        = "isStar";
    public static final String    ID          = "id";
    public static final String    RELATION_ID = "relation_id";
    public static final String    CARE_COUNT  = "care_count";
    public static final String    DAY_COUNT = "day_count";
    public static final String    CARE_START_TIME = "care_start_time";
    public static final String    MONTH = "month";
    public static final String    YEAR = "year";
    public static final String    DAY = "day";
    public static final String    ICON = "icon";
    public static final String    CARE_ID = "careId";
    /**
     * The null argument selects the default cursor factory; the file is created and onCreate is
     * run only when a readable or writable database is first requested.
     */
    public DBOpenHelper(Context context) {
            super(context, DB_NAME, null, VERSION);
    }
    
    /**
     * The name column is written as a literal that matches NAME. Birthday is declared long here
     * but text in the care and relationship tables, so code reading it must use the matching type
     * for each table.
     */
    private static final String CREATE_TABLE_STAR = "create table if not exists " 
                                                 + USER_TABLE_STAR + 
                                                 " ( _id Integer primary key autoincrement," 
                                                 + "name text"+","
                                                 + BIRTHDAY + " long" + ","
                                                 + RANK + " integer" + ","
                                                 + NICKNAME + " text" + " )";
    
    /**
     * Has both the autoincrement _id key and a separate integer id column; careId is stored as
     * text, and RELATION_ID, CARE_COUNT and DAY_COUNT hold integers.
     */
    private static final String CREATE_TABLE_CARE = "create table if not exists " 
                                                + USER_TABLE_CARE + 
                                                " ( _id Integer primary key autoincrement," 
                                                + ID + " integer" + ","
                                                + NAME + " text" + ","
                                                + CARE_ID + " text" + ","
                                                + BIRTHDAY + " text" + ","
                                                + ISSTAR + " integer" + ","
                                                + RANK + " integer" + ","
                                               + NICKNAME + " text" + ","
                                               + CARE_START_TIME + " text" + ","
                                               + RELATION_ID + " integer" + ","
                                               + CARE_COUNT + " integer" + ","
                                               + DAY_COUNT + " integer" + ","
                                               + ICON + " text" + 
                                               " )";
    
    /**
     * The count and isstar columns are written as literals rather than constants. SQLite column
     * names ignore case, so isstar matches the ISSTAR constant "isStar" in queries.
     */
    private static final String CREATE_TABLE_RELATIONSHIP = "create table if not exists " 
                                                + USER_TABLE_RELATIONSHIP + 
                                                " ( _id Integer primary key autoincrement," 
                                                + NAME + " text" + ","
                                                + BIRTHDAY + " text" + ","
                                                + " count integer" + ","
                                               + " isstar integer" + ","
                                               + ID + " integer" + ","
                                               + ICON + " text" + 
                                               " )";
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. The tables have no foreign keys, so
        // the order of these three statements does not matter.
        db.execSQL(CREATE_TABLE_STAR);
        db.execSQL(CREATE_TABLE_CARE);
        db.execSQL(CREATE_TABLE_RELATIONSHIP);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For a database older than VERSION, only missing care and relationship tables are added;
        // tables that already exist keep their old columns, and the star table is not touched
        // here.
        db.execSQL(CREATE_TABLE_CARE);
        db.execSQL(CREATE_TABLE_RELATIONSHIP);
    }
    
    
}
