/*
 * Callback that receives one message as a string.
 */
package com.galralia.anhtra.youtubeutils.tcp;

public interface OnMessageReceive {
    void messageReceived(String message);
}
