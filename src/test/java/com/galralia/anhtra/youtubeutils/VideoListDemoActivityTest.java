/*
 * Drives the player screen end to end. The service and the ESP are started as TestSupport does,
 * phone commands go over TCP, and each check reads the player's last call from the "YouTubePlayer"
 * log tag. The tests show the first added video opening the player and later commands reaching it.
 * They also cover the queue advancing when a video ends, a second player being destroyed without
 * breaking command delivery, and pairing through the token dialog.
 */
package com.galralia.anhtra.youtubeutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class VideoListDemoActivityTest extends TestSupport {

    /**
     * Reads the newest message under the "YouTubePlayer" tag; an empty log makes get(-1) throw, so
     * call it only after the player has acted.
     */
    private static String lastPlayerCall() {
        List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("YouTubePlayer");
        return calls.get(calls.size() - 1).msg;
    }

    private static String addVideo(String videoId) throws Exception {
        return phone("{\"command\":\"add_video\",\"value\":\"" + videoId + "\"}");
    }

    @Test
    public void phoneCommandsReachThePlayerOpenedForThem() throws Exception {
        // With no player open yet, the first add_video makes the app start the player activity,
        // which nextActivity then picks up.
        startService(MAC);
        addVideo("v1");
        VideoListDemoActivity player = openPlayer(nextActivity());
        assertEquals("loadVideo v1", lastPlayerCall());
        addVideo("v2");
        // await with a condition that is already true runs the main looper once, so work posted by
        // the command runs before the check.
        await(() -> true);
        assertTrue(phone("{\"command\":\"getlist\"}").contains("v2"));
        // delete_video takes the list id, not the video id: the list holds v1 with id 1, so
        // deleting 2 removes v2, leaving the list asserted next.
        phone("{\"command\":\"delete_video\",\"value\":\"2\"}");
        await(() -> true);
        assertEquals("{\"items\":[{\"id\":1,\"videoId\":\"v1\"}]}", phone("{\"command\":\"getlist\"}"));
        // Deleting a queued video leaves the playing one loaded.
        assertEquals("loadVideo v1", lastPlayerCall());
        phone("{\"command\":\"act_player\",\"value\":\"playpause\"}");
        await(() -> !player.player.isPlaying());
        phone("{\"command\":\"act_player\",\"value\":\"fullscreen\"}");
        await(() -> lastPlayerCall().equals("setFullscreen true"));
        phone("{\"command\":\"voice\",\"value\":\"xin chào\"}");
        // A voice command starts a search activity that carries the spoken text as its query
        // extra.
        assertEquals("xin chào", nextActivity().getStringExtra(SearchManager.QUERY));
        phone("{\"command\":\"act_player\",\"value\":\"stop\"}");
        await(player::isFinishing);
    }

    @Test
    public void aVideoThatEndsIsPlayedAndTheNextPlays() throws Exception {
        startService(MAC);
        // Opening the player with command first_video and value v1 plays v1 at once, before v2 and
        // v3 are queued.
        VideoListDemoActivity player = openPlayer(new Intent(app(), VideoListDemoActivity.class)
                .putExtra("command", "first_video").putExtra("value", "v1"));
        addVideo("v2");
        addVideo("v3");
        await(() -> true);
        assertEquals("loadVideo v1", lastPlayerCall());
        // Ending v1 loads the next queued video, and v1 is dropped from the list.
        player.onVideoEnded();
        assertEquals("loadVideo v2", lastPlayerCall());
        assertFalse(phone("{\"command\":\"getlist\"}").contains("v1"));
    }

    @Test
    public void aPlayerThatReplacesAnotherKeepsTheServiceBound() throws Exception {
        startService(MAC);
        // A second player is built from the first one's intent while the first stays open, so both
        // are bound to the same service.
        ActivityController<VideoListDemoActivity> first =
                Robolectric.buildActivity(VideoListDemoActivity.class, openPlayer(new Intent()).getIntent());
        first.setup();
        await(() -> true);
        // After the later player is destroyed, an added video must still load with no new activity
        // started, so the service keeps a bound player.
        first.pause().stop().destroy();
        addVideo("v1");
        await(() -> true);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("loadVideo v1", lastPlayerCall());
    }

    @Test
    public void pairingSavesTheEspWhoseTokenIsTyped() throws Exception {
        startEsp();
        openPlayer(new Intent(app(), VideoListDemoActivity.class));
        // The ESP answers only the first infoESP, so a second request shows that the search kept
        // going without an answer; the sleep lets the token dialog appear.
        await(() -> infoRequests >= 2);
        Thread.sleep(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        KeyCharacterMap keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        for (KeyEvent key : keys.getEvents(TOKEN.substring(0, 2).toCharArray())) {
            dialog.dispatchKeyEvent(key);
        }
        // the search tries again while the token is typed, and keeps what was typed
        await(() -> infoRequests >= 3);
        for (KeyEvent key : keys.getEvents(TOKEN.substring(2).toCharArray())) {
            dialog.dispatchKeyEvent(key);
        }
        // The found toast comes once the full token matches the ESP's reply; its MAC and IP are
        // then saved and the dialog closes.
        await(() -> app().getString(R.string.foundESP).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MAC, config().getData("espIdentifier"));
        assertEquals("10.77.0.1", config().getData("espIP"));
        assertTrue(!dialog.isShowing());
    }
}
