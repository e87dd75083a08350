/*
 * Base DAO: the constructor opens the shared helper's writable database once, and subclasses query
 * it through database.
 */
package com.galralia.anhtra.youtubeutils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class KokPlayerDBDAO {
    protected SQLiteDatabase database;

    public KokPlayerDBDAO(Context context) {
        database = DataBaseHelper.getHelper(context).getWritableDatabase();
    }
}
