/*
 * Contract for registering a listener and signalling a successful device connection.
 */
package com.galralia.anhtra.youtubeutils.ESPHelper;

public interface IESPHelper {
    void setEsptouchListener(IESPHelper listener);
    void onConnected();
}
