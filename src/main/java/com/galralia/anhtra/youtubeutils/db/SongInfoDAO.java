/*
 * Maps VideoInfo objects to and from rows of the ListVideoItem table through the inherited
 * database handle. save, update and delete write single rows from a VideoInfo. The two readers run
 * the same three-way join with KindVideo and Favorite and rebuild each VideoInfo, with its nested
 * KindVideo and Favorite, by column position. Because the join is an inner join, a song row with
 * no matching kind or favorite row is left out of every list. One static formatter is shared by
 * all methods for the yyyy-MM-dd date_add text.
 */
package com.galralia.anhtra.youtubeutils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.galralia.anhtra.youtubeutils.to.Favorite;
import com.galralia.anhtra.youtubeutils.to.KindVideo;
import com.galralia.anhtra.youtubeutils.to.VideoInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SongInfoDAO extends KokPlayerDBDAO {
    /**
     * Selection clause for update and delete, where the single bound argument is the row id as a
     * string.
     */
    private static final String WHERE_ID_EQUALS = "id =?";


    /**
     * Table-qualified column names for the join queries, using the aliases song, kind and fav;
     * qualification is needed because id and name appear in more than one joined table.
     */
    public static final String LISTSONG_ID_WITH_PREFIX = "song.id";
    public static final String LISTSONG_NAME_WITH_PREFIX = "song.name";
    public static final String KINDSONG_NAME_WITH_PREFIX = "kind.name";
    public static final String KINDSONG_DECRP_WITH_PREFIX = "kind.description";
    public static final String FAVORITE_NAME_WITH_PREFIX = "fav.name";
    public static final String FAVORITE_DECRP_WITH_PREFIX = "fav.description";

    /**
     * date_add is written and read as year-month-day text, so a row's date survives only if it was
     * stored in this exact pattern.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);


    public SongInfoDAO(Context context) {
        super(context);
    }

    /**
     * Inserts a new row and returns the value of SQLiteDatabase.insert, the new row id or -1 on
     * error. Unlike update it puts no kind_id value. The date and favorite must be non-null, since
     * both are dereferenced.
     */
    public long save(VideoInfo song) {
        ContentValues values = new ContentValues();
        values.put("number", song.getNumber());
        values.put("name", song.getName());
        values.put("path", song.getPath());
        values.put("date_add", formatter.format(song.getDate_add()));
        values.put("note", song.getNote());
        values.put("favorite_id", song.getFavorite().getId());

        return database.insert("ListVideoItem", null, values);
    }

    /**
     * Rewrites every column of the row whose id matches song.getId() and returns the number of
     * rows changed, 0 if no row has that id. The kind and favorite must be non-null.
     */
    public long update(VideoInfo song) {
        ContentValues values = new ContentValues();
        values.put("number", song.getNumber());
        values.put("name", song.getName());
        values.put("path", song.getPath());
        values.put("date_add", formatter.format(song.getDate_add()));
        values.put("note", song.getNote());
        values.put("kind_id", song.getKindVideo().getId());
        values.put("favorite_id", song.getFavorite().getId());

        long n = database.update("ListVideoItem", values, WHERE_ID_EQUALS, new String[]{String.valueOf(song.getId())});

        Log.d("Update Result:", "=" + n);
        return n;
    }


    /**
     * Returns the number of rows removed by SQLiteDatabase.delete.
     */
    public int delete(VideoInfo song) {
        return database.delete("ListVideoItem", WHERE_ID_EQUALS, new String[]{String.valueOf(song.getId()) + " "});
    }

    /**
     * Column positions 0 to 11 below follow the order of the SELECT list, so any change to that
     * list must be matched in the cursor indices.
     */
    public ArrayList<VideoInfo> getSongInfos() {
        ArrayList<VideoInfo> results = new ArrayList<VideoInfo>();
        String query = "SELECT " + LISTSONG_ID_WITH_PREFIX + " ,number ," + LISTSONG_NAME_WITH_PREFIX + " ,path ,date_add ,note ,kind_id" +
                " ," + KINDSONG_NAME_WITH_PREFIX + " ," + KINDSONG_DECRP_WITH_PREFIX +
                " ,favorite_id" +
                " ," + FAVORITE_NAME_WITH_PREFIX +
                " ," + FAVORITE_DECRP_WITH_PREFIX +
                " FROM ListVideoItem song, KindVideo kind, Favorite fav " +
                " WHERE ( song.kind_id = kind.id ) " +
                " AND ( song.favorite_id = fav.id ) ";
        Log.d("query", query);
        Cursor cursor = database.rawQuery(query, null);

        while (cursor.moveToNext()) {
            VideoInfo songInfo = new VideoInfo();
            songInfo.setId(cursor.getInt(0));
            songInfo.setNumber(cursor.getString(1));
            // A null number falls back to the id as text; for example id 7 gives number "7".
            if (songInfo.getNumber() == null) {
                songInfo.setNumber(String.valueOf(songInfo.getId()));
            }

            songInfo.setName(cursor.getString(2));
            songInfo.setPath(cursor.getString(3));

            try {
                // Text that does not parse in the formatter's pattern leaves date_add null rather
                // than failing the whole load.
                songInfo.setDate_add(formatter.parse(cursor.getString(4)));
            } catch (ParseException e) {
                songInfo.setDate_add(null);
            }

            songInfo.setNote(cursor.getString(5));

            KindVideo kindSong = new KindVideo();
            kindSong.setId(cursor.getInt(6));
            kindSong.setName(cursor.getString(7));
            kindSong.setDescription(cursor.getString(8));

            songInfo.setKindVideo(kindSong);

            Favorite favorite = new Favorite();
            favorite.setId(cursor.getInt(9));
            favorite.setName(cursor.getString(10));
            favorite.setDescription(cursor.getString(11));
            songInfo.setFavorite(favorite);

            results.add(songInfo);
        }
        // The cursor is closed only after all rows are copied out, because the returned objects
        // hold no reference to it.
        cursor.close();
        return results;
    }

    /**
     * Same join and row mapping as getSongInfos, narrowed by optional filters. A null argument, or
     * one whose id is 1, adds no condition. For example, kind id 3 with favorite id 1 appends only
     * song.kind_id = 3. The ids are ints, so the concatenated text holds only digits and a sign.
     */
    public ArrayList<VideoInfo> getFilterList(KindVideo kindsong, Favorite favorite) {
        ArrayList<VideoInfo> results = new ArrayList<VideoInfo>();
        String query = "SELECT " + LISTSONG_ID_WITH_PREFIX + " ,number ," + LISTSONG_NAME_WITH_PREFIX + " ,path ,date_add ,note ,kind_id" +
                " ," + KINDSONG_NAME_WITH_PREFIX + " ," + KINDSONG_DECRP_WITH_PREFIX +
                " ,favorite_id" +
                " ," + FAVORITE_NAME_WITH_PREFIX +
                " ," + FAVORITE_DECRP_WITH_PREFIX +
                " FROM ListVideoItem song, KindVideo kind, Favorite fav " +
                " WHERE ( song.kind_id = kind.id ) " +
                " AND ( song.favorite_id = fav.id ) ";

        if (kindsong != null && kindsong.getId() != 1) {
            query += " AND( song.kind_id = " + String.valueOf(kindsong.getId()) + " ) ";
        }
        if (favorite != null && favorite.getId() != 1) {
            query += " AND( song.favorite_id = " + String.valueOf(favorite.getId()) + " ) ";
        }

        Log.d("query", query);
        Cursor cursor = database.rawQuery(query, null);

        // Same column-to-field mapping as in getSongInfos, including the number fallback to the
        // id.
        while (cursor.moveToNext()) {
            VideoInfo songInfo = new VideoInfo();
            songInfo.setId(cursor.getInt(0));
            songInfo.setNumber(cursor.getString(1));
            if (songInfo.getNumber() == null) {
                songInfo.setNumber(String.valueOf(songInfo.getId()));
            }
            songInfo.setName(cursor.getString(2));
            songInfo.setPath(cursor.getString(3));
            try {
                songInfo.setDate_add(formatter.parse(cursor.getString(4)));
            } catch (ParseException e) {
                songInfo.setDate_add(null);
            }

            songInfo.setNote(cursor.getString(5));

            KindVideo kindSong = new KindVideo();
            kindSong.setId(cursor.getInt(6));
            kindSong.setName(cursor.getString(7));
            kindSong.setDescription(cursor.getString(8));

            songInfo.setKindVideo(kindSong);

            Favorite favoriteItem = new Favorite();
            favoriteItem.setId(cursor.getInt(9));
            favoriteItem.setName(cursor.getString(10));
            favoriteItem.setDescription(cursor.getString(11));
            songInfo.setFavorite(favoriteItem);

            results.add(songInfo);
        }
        cursor.close();
        return results;
    }


}
