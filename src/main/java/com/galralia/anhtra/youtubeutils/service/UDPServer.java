/*
 * Answers network discovery requests over UDP. run loops over sendAndListen while the restart flag
 * is set. Each pass opens a socket on port 6001 if needed, waits up to 500 ms for one datagram and
 * closes the socket before returning, so every pass starts with a fresh socket. A datagram
 * containing "findZtvService" gets a reply to the sender's address on port 12001. stopListen
 * clears the flag and closes the socket to end the loop.
 */
package com.galralia.anhtra.youtubeutils.service;

import android.content.Context;
import android.util.Log;

import com.galralia.anhtra.youtubeutils.ESPHelper.ESPHelper;
import com.galralia.anhtra.youtubeutils.app.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class UDPServer implements Runnable {
    private static final String TAG = UDPServer.class.getSimpleName();
    final int remotePort = 12001;
    final int broadCastPort = 6001;
    /**
     * Multiplied by 100 in setSoTimeout, giving a 500 ms receive timeout.
     */
    private final int TIME_OUT = 5;
    /**
     * Because matching uses contains, a request holding the longer text "findZtvServiceUtils" also
     * matches.
     */
    private static final String FIND_SERVICE = "findZtvService";
    private static final String FIND_ZTV_SERVICE = "findZtvServiceUtils";
    DatagramSocket udpSocket;
    private Context context;
    private AppConfig config;
    /**
     * Volatile because stopListen writes it from another thread while run reads it.
     */
    private volatile boolean shouldRestartSocketListen = true;

    public UDPServer(Context c) {
        context = c;
        config = AppConfig.getInstance(context);
    }


    @Override
    public void run() {
        try {
            InetAddress broadcastAddress = ESPHelper.getBroadcastAddress();
            // Each call handles at most one datagram, and the flag is checked again after each
            // one.
            while (shouldRestartSocketListen) {
                sendAndListen(broadcastAddress, broadCastPort);
            }
        } catch (Exception e) {
            Log.e(TAG, "no longer listening for UDP broadcasts cause of error ", e);

        }
    }

    private void sendAndListen(InetAddress broadcastAddress, int port) throws Exception {

        try {
            InetAddress sender;
            try {

                if (udpSocket == null || udpSocket.isClosed()) {
                    udpSocket = new DatagramSocket(port);
                    udpSocket.setBroadcast(true);
                    udpSocket.setSoTimeout(TIME_OUT * 100);
                }
                // Datagrams longer than 500 bytes are cut to the buffer size. trim strips the
                // unused zero bytes after a shorter message, since they count as whitespace to
                // String.trim.
                byte[] recvBuf = new byte[500];
                DatagramPacket receivePacket = new DatagramPacket(recvBuf, recvBuf.length);

                udpSocket.receive(receivePacket);
                sender = receivePacket.getAddress();
                String data = new String(receivePacket.getData()).trim();

                if (!data.contains(FIND_SERVICE)) {
                    udpSocket.close();
                    return;
                }
            } catch (SocketTimeoutException e) {
                // A timeout closes the socket and returns, so the loop rechecks the flag at least
                // every 500 ms.
                udpSocket.close();
                return;
            } catch (IOException e2) {
                if (udpSocket == null) {
                    // The port could not be opened: stop, and let a catch below log why
                    shouldRestartSocketListen = false;
                    throw e2;
                }
                udpSocket.close();
                return;
            }
            // stopListen may have closed the socket from another thread while this pass was
            // waiting.
            if (udpSocket.isClosed()) {
                return;
            }
            // Reply to the discovery request with "ztvService#<model>#<guid>"
            String vtdModel = config.getData("vtd_model");
            String guid = config.getData("guid");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write("ztvService#".getBytes());
            outputStream.write(vtdModel.getBytes());
            outputStream.write(("#" + guid).getBytes());
            // The reply goes to the sender's address but always to port 12001, not to the port the
            // request came from.
            DatagramPacket send = new DatagramPacket(outputStream.toByteArray(), outputStream.size(), sender, remotePort);
            udpSocket.send(send);
            udpSocket.close();
        } catch (SocketException e) {
            Log.e(TAG, "SocketException: ", e);
        }
    }

    /**
     * Closing the socket makes a blocked receive throw, which ends the current pass; the loop then
     * sees the cleared flag and run returns.
     */
    public void stopListen() {
        shouldRestartSocketListen = false;
        if (udpSocket != null) {
            udpSocket.close();
        }
    }
}
