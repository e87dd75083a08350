/*
 * Callback interface whose single method receives an int key value.
 */
package com.galralia.anhtra.youtubeutils.receiver;

public interface MediaListener {
    void onReceivedKeyEvent(int key);
}
