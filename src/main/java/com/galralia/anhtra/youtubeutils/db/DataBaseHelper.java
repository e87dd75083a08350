/*
 * Creates the SQLite file kokplayer.db with four tables: the KindVideo and Favorite lookups,
 * ListVideoItem rows that refer to both, and QueueData for the player queue. getHelper hands out
 * one shared instance, and onCreate seeds row 1 of each lookup table.
 */
package com.galralia.anhtra.youtubeutils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "kokplayer.db";
    private static final int DATABASE_VERSION = 1;
    private static DataBaseHelper instance;
    private final Context context;

    private DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // One helper for the application, so that every DAO shares one connection.
    static synchronized DataBaseHelper getHelper(Context context) {
        Context application = context.getApplicationContext();
        // The helper is keyed on the application context, so calls from different activities reuse
        // it. A new one is made only when none exists or the application context differs.
        if (instance == null || instance.context != application) {
            instance = new DataBaseHelper(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE KindVideo (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, description TEXT)");
        db.execSQL("CREATE TABLE Favorite (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, description TEXT)");
        // A ListVideoItem inserted without kind_id or favorite_id gets 1, the row seeded below.
        db.execSQL("CREATE TABLE ListVideoItem (id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT,"
                + " path TEXT, date_add TEXT, note TEXT,"
                + " kind_id INTEGER DEFAULT 1 REFERENCES KindVideo(id),"
                + " favorite_id INTEGER DEFAULT 1 REFERENCES Favorite(id))");
        // A row saved without a priority gets 0, the plain queued state.
        db.execSQL("CREATE TABLE QueueData (id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, priority INTEGER DEFAULT 0)");
        // Row 1 of each stands for "all": the video list joins on both, and its filters skip id 1.
        ContentValues all = new ContentValues();
        all.put("id", 1);
        all.put("name", "Tất cả");
        db.insert("KindVideo", null, all);
        db.insert("Favorite", null, all);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
