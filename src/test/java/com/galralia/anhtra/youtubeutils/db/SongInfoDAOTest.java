/*
 * Runs SongInfoDAO against the app database: it saves two videos and reads them back with their
 * kind and favorite. It also filters by kind and favorite, and updates and deletes by id. The
 * saved ids feed the later update and delete calls.
 */
package com.galralia.anhtra.youtubeutils.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.galralia.anhtra.youtubeutils.TestSupport;
import com.galralia.anhtra.youtubeutils.to.Favorite;
import com.galralia.anhtra.youtubeutils.to.KindVideo;
import com.galralia.anhtra.youtubeutils.to.VideoInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SongInfoDAOTest extends TestSupport {

    /**
     * Only the id is set, which is all the filters and joins below use.
     */
    private static KindVideo kind(int id) {
        KindVideo kind = new KindVideo();
        kind.setId(id);
        return kind;
    }

    private static Favorite favorite(int id) {
        Favorite favorite = new Favorite();
        favorite.setId(id);
        return favorite;
    }

    private static List<String> numbers(ArrayList<VideoInfo> videos) {
        List<String> numbers = new ArrayList<>();
        for (VideoInfo video : videos) {
            numbers.add(video.getNumber());
        }
        return numbers;
    }

    /**
     * The id that save returns is put back on the video, since update and delete below find the
     * row by it.
     */
    private static VideoInfo save(SongInfoDAO dao, String number, int favoriteId) {
        VideoInfo video = new VideoInfo();
        video.setNumber(number);
        video.setName("Bài " + number);
        // Date 0 makes the read-back date comparison exact.
        video.setDate_add(new Date(0));
        video.setFavorite(favorite(favoriteId));
        video.setId((int) dao.save(video));
        return video;
    }

    @Test
    public void videoLibrarySavesListsFiltersUpdatesAndDeletes() {
        SongInfoDAO dao = new SongInfoDAO(app());
        // One row with id 2 goes into both tables, so favorite 2 reads back as "Nhạc trẻ" and kind
        // 2 exists for the update.
        ContentValues second = new ContentValues();
        second.put("id", 2);
        second.put("name", "Nhạc trẻ");
        dao.database.insert("KindVideo", null, second);
        dao.database.insert("Favorite", null, second);
        VideoInfo first = save(dao, "v1", 1);
        VideoInfo liked = save(dao, "v2", 2);

        ArrayList<VideoInfo> all = dao.getSongInfos();
        assertEquals(List.of("v1", "v2"), numbers(all));
        assertEquals("Nhạc trẻ", all.get(1).getFavorite().getName());
        // The video was saved with no kind, yet it reads back with kind 1.
        assertEquals(1, all.get(1).getKindVideo().getId());
        assertEquals(new Date(0), all.get(0).getDate_add());
        // Favorite 1 matches both videos while favorite 2 matches only v2, whose favorite is 2.
        assertEquals(List.of("v1", "v2"), numbers(dao.getFilterList(kind(1), favorite(1))));
        assertEquals(List.of("v2"), numbers(dao.getFilterList(kind(1), favorite(2))));
        // A null favorite is accepted; no video has kind 2 yet, so the list is empty.
        assertEquals(List.of(), numbers(dao.getFilterList(kind(2), null)));

        first.setKindVideo(kind(2));
        first.setName("Đổi tên");
        // update returns the changed row count, 1 here, and the changed kind moves v1 into the
        // kind 2 filter.
        assertEquals(1, dao.update(first));
        assertEquals(List.of("v1"), numbers(dao.getFilterList(kind(2), favorite(1))));
        assertEquals("Đổi tên", dao.getSongInfos().get(0).getName());

        assertEquals(1, dao.delete(liked));
        assertEquals(List.of("v1"), numbers(dao.getSongInfos()));
    }
}
