/*
 * Stores saved pages in a SQLite table named pages (caption, html, url) and hands out one database
 * handle per mode, kept in static fields that every helper instance shares. getAllData reads
 * captions in alphabetical pages of ListItemAdapter.LoadCount rows for the list screen.
 */
package com.elvonia.lurkreader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DBHelper extends SQLiteOpenHelper
{
    SQLiteDatabase db;
    public static SQLiteDatabase readBase=null,writeBase=null;

    public Cursor getAllData(int page)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // LIMIT in offset,count form: page 2 with LoadCount 30 gives "60,30", which is rows 61 to
        // 90 in caption order.
        String pageItem=(page*ListItemAdapter.LoadCount)+","+ListItemAdapter.LoadCount;

        Log.d("pageItem ",pageItem);
        Cursor cursor=null;
        if (db!=null)
            cursor=db.query("pages", null, null, null, null, null, "caption ASC",pageItem);
        return cursor;
    }

    @Override
    public SQLiteDatabase getReadableDatabase()
    {
        if (readBase==null)
            readBase=super.getReadableDatabase();
        return readBase;
    }

    @Override
    public SQLiteDatabase getWritableDatabase()
    {
        if (writeBase==null)
            writeBase=super.getWritableDatabase();
        return writeBase;
    }

    public DBHelper(Context context)
    {
        super(context, "PageDB", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE pages ("
                + "id integer primary key autoincrement,"
                + "caption text,"
                + "html text,"
                + "url text"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any version change drops the table and recreates it empty, so saved pages do not survive
        // an upgrade.
        db.execSQL("DROP TABLE IF EXISTS pages");
        onCreate(db);
    }
}
