/*
 * Plays a queue of YouTube videos kept in the QueueData table and obeys command/value pairs, first
 * from its launch extras once the player is ready, then from "ToActivity" broadcasts. onCreate
 * starts the player view, registers the receiver and binds CommunicationService. handleMessage
 * routes each command to queue writes through QueueDataDAO, to the player, or to the bound
 * service. The field current is the row being played: play sets it, onVideoEnded marks it played
 * and asks getNext for the following row, and playNext clears it when none is left.
 */
package com.galralia.anhtra.youtubeutils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.galralia.anhtra.youtubeutils.ESPHelper.ESPHelper;
import com.galralia.anhtra.youtubeutils.JSONHelper.MessageParser;
import com.galralia.anhtra.youtubeutils.app.AppConfig;
import com.galralia.anhtra.youtubeutils.db.QueueDataDAO;
import com.galralia.anhtra.youtubeutils.developeKey.DeveloperKey;
import com.galralia.anhtra.youtubeutils.to.MyMessage;
import com.galralia.anhtra.youtubeutils.to.QueueData;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import org.json.JSONException;

/**
 * The player: plays the queue of videos sent from the phone, and takes the phone's commands,
 * from its launch extras or from the service's "ToActivity" broadcast while it is bound.
 */
public class VideoListDemoActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener {
    private static final String TAG = VideoListDemoActivity.class.getSimpleName();
    private static final String ACTION_STRING_ACTIVITY = "ToActivity";
    YouTubePlayer player;
    private QueueData current;
    private QueueDataDAO queueDataDAO;
    private CommunicationService service;
    // A player that the service opens replaces the one before it, which may go only after it is bound.
    private static int boundPlayers;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((CommunicationService.CommunicationBinder) binder).getService();
            boundPlayers++;
            service.onBound(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A JSONException is only logged, so a malformed message changes nothing.
                MyMessage message = MessageParser.getMessage(intent.getStringExtra("message"));
                handleMessage(message.getCommand(), message.getValue());
            } catch (JSONException e) {
                Log.e(TAG, "onReceive: Error");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_list_demo);
        queueDataDAO = new QueueDataDAO(this);
        ((YouTubePlayerView) findViewById(R.id.player)).initialize(DeveloperKey.DEVELOPER_KEY, this);
        registerReceiver(receiver, new IntentFilter(ACTION_STRING_ACTIVITY));
        bindService(CommunicationService.getIntent(this), connection, BIND_AUTO_CREATE);
        // getData returns an empty string for an unset key, so ESPHelper runs only while no
        // espIdentifier is stored.
        if (TextUtils.isEmpty(AppConfig.getInstance(this).getData("espIdentifier"))) {
            new ESPHelper(this).execute();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        // The count is lowered before the compare, so only the last bound player to go (1 becomes
        // 0) tells the service it is unbound.
        if (service != null && --boundPlayers == 0) {
            service.onBound(false);
        }
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        this.player = player;
        player.setPlayerStateChangeListener(this);
        // The launch extras wait for this point because play calls player.loadVideo. A launch
        // without a command extra does nothing, since handleMessage returns on null.
        handleMessage(getIntent().getStringExtra("command"), getIntent().getStringExtra("value"));
    }

    @Override
    public void onVideoEnded() {
        if (current != null) {
            // Priority 2 marks the row as played: it stays in the table, but getNext skips it.
            current.setPriority(2);
            queueDataDAO.update(current);
        }
        playNext();
    }

    private void handleMessage(String command, String value) {
        if (command == null) {
            return;
        }
        if (command.equalsIgnoreCase(MessageParser.CMD_FIRST_VIDEO)) {
            // The row is saved with priority 1 and loaded at once, cutting into the current video.
            // The interrupted row keeps its priority, so getNext offers it again later.
            play(queue(value, 1));
        } else if (command.equalsIgnoreCase(MessageParser.CMD_ADD_VIDEO)) {
            queue(value, 0);
            // Playback starts here only when the player is idle; otherwise the row waits behind
            // priority-1 rows until onVideoEnded.
            if (current == null) {
                playNext();
            }
        } else if (command.equalsIgnoreCase(MessageParser.CMD_DEL_VIDEO)) {
            // Deleting a row does not stop its playback. A non-numeric value throws
            // NumberFormatException, which the receiver's JSONException catch does not cover.
            queueDataDAO.delete(Integer.parseInt(value));
        } else if (command.equalsIgnoreCase(MessageParser.CMD_ACT_PLAYER)) {
            if (value.equalsIgnoreCase(MessageParser.CMD_ACT_PLAYPAUSE)) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.play();
                }
            } else if (value.equalsIgnoreCase(MessageParser.CMD_ACT_STOP)) {
                finish();
            } else if (value.equalsIgnoreCase(MessageParser.CMD_ACT_FULLSCREEN)) {
                player.setFullscreen(true);
            }
        } else if (command.equalsIgnoreCase(MessageParser.CMD_GG_SEARCH) || command.equalsIgnoreCase(MessageParser.CMD_VOICE)) {
            service.startSearchGG(value);
        } else if (command.equalsIgnoreCase(MessageParser.CMD_ZTV)) {
            service.startApp("com.galralia.EvApp");
        }
    }

    private QueueData queue(String videoId, int priority) {
        QueueData queueData = new QueueData();
        queueData.setNumber(videoId);
        queueData.setPriority(priority);
        // save returns the new row id, or -1 if the insert fails. Keeping the id lets onVideoEnded
        // update this exact row.
        queueData.setId((int) queueDataDAO.save(queueData));
        return queueData;
    }

    private void playNext() {
        QueueData next = queueDataDAO.getNext();
        if (next != null) {
            play(next);
        } else {
            // A null current means idle, so the next CMD_ADD_VIDEO starts playback itself.
            current = null;
        }
    }

    private void play(QueueData queueData) {
        current = queueData;
        player.loadVideo(queueData.getNumber());
    }
}
