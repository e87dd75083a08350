/*
 * Reads and writes the QueueData table behind the player queue, mapping rows to QueueData objects.
 * save returns the row id, which callers set on the object so that update and delete can target
 * the row by id. getNext picks the single next unplayed row through the shared query helper.
 */
package com.galralia.anhtra.youtubeutils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galralia.anhtra.youtubeutils.to.QueueData;

import java.util.ArrayList;

public class QueueDataDAO extends KokPlayerDBDAO {
    private static final String WHERE_ID_EQUALS = "id =?";

    public QueueDataDAO(Context context) {
        super(context);
    }

    public long save(QueueData queueData) {
        ContentValues values = new ContentValues();
        values.put("number", queueData.getNumber());
        values.put("priority", queueData.getPriority());
        // The id column is not written, so SQLite assigns it. The result is the new id, or -1 if
        // the insert fails.
        return database.insert("QueueData", null, values);
    }

    public int update(QueueData queueData) {
        ContentValues values = new ContentValues();
        values.put("number", queueData.getNumber());
        values.put("priority", queueData.getPriority());
        // Matching is on id alone, so an object whose id was never set (0) updates nothing, as
        // AUTOINCREMENT ids start at 1. Returns the number of rows changed.
        return database.update("QueueData", values, WHERE_ID_EQUALS, new String[]{String.valueOf(queueData.getId())});
    }

    public int delete(int id) {
        return database.delete("QueueData", WHERE_ID_EQUALS, new String[]{String.valueOf(id)});
    }

    public ArrayList<QueueData> getQueueDatas() {
        return query(null, null, "id", null);
    }

    // The next video to play: "play first" (1) before queued (0), oldest first; null when none is left.
    public QueueData getNext() {
        // Example: rows (id 1, priority 0), (2, 1) and (3, 2) give row 2. Once row 2 is set to 2,
        // row 1 comes next.
        ArrayList<QueueData> next = query("priority <> ?", new String[]{"2"}, "priority DESC, id", "1");
        return next.isEmpty() ? null : next.get(0);
    }

    private ArrayList<QueueData> query(String selection, String[] args, String orderBy, String limit) {
        ArrayList<QueueData> results = new ArrayList<QueueData>();
        Cursor cursor = database.query("QueueData", new String[]{"id", "number", "priority"},
                selection, args, null, null, orderBy, limit);
        while (cursor.moveToNext()) {
            QueueData queueData = new QueueData();
            queueData.setId(cursor.getInt(0));
            queueData.setNumber(cursor.getString(1));
            queueData.setPriority(cursor.getInt(2));
            results.add(queueData);
        }
        cursor.close();
        return results;
    }
}
