/*
 * Opens the local SQLite database for search history. The first time it is opened, it creates a
 * table with an auto-increment id and a title column. onUpgrade does nothing, so raising the
 * version leaves the schema unchanged.
 */
package com.ds.dingsheng.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistorySearchHelper extends SQLiteOpenHelper {
    public HistorySearchHelper(Context context,String name,SQLiteDatabase.CursorFactory factory,int i) {
        super(context, name, factory, i);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE history(id integer primary key autoincrement,title VARCHAR(50))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
