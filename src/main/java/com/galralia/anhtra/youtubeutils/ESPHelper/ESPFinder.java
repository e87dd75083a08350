/*
 * Broadcasts a framed "findESP" UDP probe and checks whether the device that answers is the one
 * saved earlier under "espIdentifier". findESP repeats sendAndListen until a reply's MAC matches
 * or the attempt limit is passed. Each attempt opens the socket if it is closed, sends the probe,
 * waits for one reply and closes the socket again. On a match the answering address is stored as
 * "espIP"; on a mismatch that key is removed. The result is left in isSuccessed, which findESP
 * returns.
 */
package com.galralia.anhtra.youtubeutils.ESPHelper;

import android.content.Context;
import android.util.Log;

import com.galralia.anhtra.youtubeutils.app.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class ESPFinder {
    private final String TAG = ESPFinder.class.getSimpleName();
    private int localPort = 12001;
    private int remotePort = 8888;
    private boolean shouldRestartSocketListen = true;
    private DatagramSocket socket;
    /**
     * The loop stops once count exceeds this, so there are up to 11 rounds, each waiting up to one
     * second for a reply.
     */
    public static final int TIME_OUT = 10;
    public String espIp = null;
    public String espMAC;
    private boolean isSuccessed = false;
    private Context context;
    private AppConfig config;
    /**
     * The expected MAC is read only once, here, so a value saved later by ESPHelper is seen only
     * by a new instance.
     */
    public ESPFinder(Context context) {
        this.context = context;
        config = AppConfig.getInstance(this.context);
        espMAC = config.getData("espIdentifier");
    }

    /**
     * Blocks for up to about 11 seconds of receive timeouts, so it must run off the main thread.
     * An exception from the broadcast lookup or a send ends the search and yields false.
     */
    public boolean findESP() {
        try {
            isSuccessed =  false;
            shouldRestartSocketListen = true;
            InetAddress address = ESPHelper.getBroadcastAddress();
            int count = 0;
            while (shouldRestartSocketListen && !isSuccessed) {
                sendAndListen(address);
                count++;
                if (count > TIME_OUT) {
                    shouldRestartSocketListen = false;
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "findESP: ");
            stopListen();
        }

        return isSuccessed;
    }

    private void sendAndListen(InetAddress address) throws Exception {
        try {
            // Every attempt closes the socket, so it is reopened on the same local port at the
            // start of the next attempt.
            if (socket == null || socket.isClosed()) {
                socket = new DatagramSocket(localPort);
                socket.setBroadcast(true);
            }

            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            byteOutput.write(ESPHelper.START_FRAME);
            byteOutput.write("findESP".getBytes());
            byteOutput.write(ESPHelper.END_FRAME);
            byte[] messageIn = byteOutput.toByteArray();
            int msgLength = byteOutput.size();

            DatagramPacket packet = new DatagramPacket(messageIn, msgLength, address, remotePort);
            socket.send(packet);
            byteOutput.close();
            // A reply longer than 100 bytes is cut off by the receive.
            byte[] buf = new byte[100];
            DatagramPacket packetBuff = new DatagramPacket(buf, buf.length);

            try {
                socket.setSoTimeout(1000);
                socket.receive(packetBuff);
                espIp = packetBuff.getAddress().getHostAddress();
                /*Receive ESP MAC address*/
                StringBuilder stringBuilder = new StringBuilder();
                StringBuilder mac  = new StringBuilder();
                boolean startCatchingFrame = false;
                int count = 0;
                // The MAC is built from up to six bytes after DELIMITER_FRAME, each written as
                // unpadded lowercase hex, and reading stops early at END_FRAME. For example,
                // delimiter, 0x0A, 0xFF, END_FRAME gives "a:ff" once the trailing colon is
                // removed.
                for (byte temp : packetBuff.getData()) {
                    if (temp == ESPHelper.DELIMITER_FRAME) {
                        startCatchingFrame = true;
                        continue;
                    } else if (temp == ESPHelper.END_FRAME){
                        break;
                    }
                    if (startCatchingFrame) {
                        stringBuilder.append(Integer.toHexString(temp & 0xFF) + ":");
                        count++;
                        if (count > 5) break;
                    }
                }
                // A reply without a delimiter leaves the builder empty, so neither the flag nor
                // the stored IP changes and findESP tries again.
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    mac.append(stringBuilder.toString());
                    isSuccessed = mac.length() > 0 && checkMAC(mac.toString());
                    if (isSuccessed) {
                        config.saveData("espIP", espIp);
                    } else {
                        config.removeData("espIP");
                    }
                }

                socket.close();
            } catch (SocketTimeoutException e) {
                socket.close();
            } catch (IOException e) {
                socket.close();
            }
        } catch (SocketException e) {
            Log.e("socket open: ", "Error");
        }
    }

    /**
     * The comparison ignores case; the stored value comes from ESPHelper's matching unpadded hex
     * formatting.
     */
    private boolean checkMAC(String mac) {
        return espMAC.equalsIgnoreCase(mac);
    }

    void stopListen() {
        shouldRestartSocketListen = false;
        socket.close();
    }
}
