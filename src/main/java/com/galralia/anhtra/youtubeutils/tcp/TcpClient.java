/*
 * Sends commands to the ESP at a given IP over TCP port 8888, using one short-lived connection per
 * command.
 */
package com.galralia.anhtra.youtubeutils.tcp;

import android.util.Log;

import com.galralia.anhtra.youtubeutils.ESPHelper.ESPHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class TcpClient {
    private static final String TAG = TcpClient.class.getSimpleName();
    private static final int ESP_PORT = 8888;
    private final String ip;

    public TcpClient(String ip) {
        this.ip = ip;
    }

    // Sends one command to the ESP, framed as the discovery frames are, off the caller's thread.
    public void sendOut(final String command) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the socket after each command, so every call opens a
                // new connection. Connect and write errors are only logged.
                try (Socket socket = new Socket(ip, ESP_PORT)) {
                    OutputStream out = socket.getOutputStream();
                    out.write(ESPHelper.START_FRAME);
                    // The command goes out as UTF-8 between ESPHelper's start and end frame bytes.
                    out.write(command.getBytes("UTF-8"));
                    out.write(ESPHelper.END_FRAME);
                    out.flush();
                } catch (IOException e) {
                    Log.e(TAG, "sendOut: Error", e);
                }
            }
        }).start();
    }
}
