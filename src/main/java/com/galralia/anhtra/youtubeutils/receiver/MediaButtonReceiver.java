/*
 * Passes the key code of each media-button press (ACTION_DOWN only) to one static MediaListener.
 * Release events, and any key that arrives before setListener, are dropped.
 */
package com.galralia.anhtra.youtubeutils.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {
    private static MediaListener listener;

    /**
     * A later call replaces the listener, and null stops delivery.
     */
    public static void setListener(MediaListener mediaListener) {
        listener = mediaListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && listener != null) {
            listener.onReceivedKeyEvent(event.getKeyCode());
        }
    }
}
