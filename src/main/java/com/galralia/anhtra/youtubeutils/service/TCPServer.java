/*
 * Runs a blocking TCP server on port 4505 and hands each accepted connection to its own
 * CommunicationThread. A client line is stripped of its first and last character. A message
 * containing "getlist" is answered with a JSON list of queue entries, and any other message goes
 * to the registered listener. run keeps accepting until its thread is interrupted or the server
 * socket is gone, which stop causes by closing it.
 */
package com.galralia.anhtra.youtubeutils.service;

import android.content.Context;
import android.util.Log;

import com.galralia.anhtra.youtubeutils.app.AppController;
import com.galralia.anhtra.youtubeutils.db.QueueDataDAO;
import com.galralia.anhtra.youtubeutils.tcp.OnMessageReceive;
import com.galralia.anhtra.youtubeutils.to.QueueData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCPServer implements Runnable {
    private static final String TAG = TCPServer.class.getSimpleName();
    private Context context;
    private int mPort = 4505;
    private ServerSocket ss;
    private OnMessageReceive mMessageListener = null;


    public TCPServer(Context context) {
        this.context = context;
    }

    /**
     * Closing the socket makes a blocked accept in run throw; the next loop pass then finds ss
     * null or closed and interrupts its own thread to end run.
     */
    public void stop() {
        try {
            if (ss != null) {
                ss.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "stop: Error");
        }
        ss = null;
    }

    /**
     * If the server socket cannot be created, ss stays null and the first loop pass interrupts the
     * thread, so run returns at once.
     */
    public void run() {
        try {
            ss = new ServerSocket(mPort);
        } catch (IOException e) {
            Log.e(TAG, "can not create ss", e);
        }
        while (!Thread.currentThread().isInterrupted()) {

            try {
                if (ss != null && !ss.isClosed()) {
                    Socket socket = ss.accept();
                    if (socket != null) {
                        CommunicationThread commThread = new CommunicationThread(socket);
                        new Thread(commThread).start();
                    }
                } else {
                    Thread.currentThread().interrupt();
                }
            } catch (IOException e) {
                Log.e(TAG, "s Error");
            }
        }

    }

    /**
     * The listener is read by every connection thread; while it is null, messages other than
     * "getlist" are dropped.
     */
    public void setListener(OnMessageReceive listener) {
        mMessageListener = listener;
    }


    private class CommunicationThread implements Runnable {

        private Socket socket;
        BufferedReader in;
        PrintWriter out;

        /**
         * If a stream cannot be opened, in or out stays null.
         */
        public CommunicationThread(Socket clientSocket) {
            this.socket = clientSocket;


            try {
                this.in = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
                this.out = new PrintWriter(new BufferedWriter(
                        new OutputStreamWriter(this.socket.getOutputStream())), true);
            } catch (IOException e) {
                Log.e(TAG, "IOException");
            }
        }

        public void run() {

            while (!Thread.currentThread().isInterrupted()) {

                try {

                    // Blocks until a full line arrives or the client closes its side.
                    String read = in.readLine();
                    if (read == null) {
                        // The client has closed the connection
                        socket.close();
                        break;
                    }
                    // A line shorter than two characters holds no wrapped message
                    if (read.length() > 1) {
                        // Strip the first and last character around the message
                        String message = read.substring(1, read.length() - 1);
                        try {
                            // Matched with contains, so any message holding "getlist" gets the
                            // list; for example the line "#getlist#" becomes "getlist" and
                            // matches.
                            if (message.contains("getlist")) {
                                ArrayList<QueueData> queueDatas = new QueueDataDAO(AppController.getContext()).getQueueDatas();
                                JSONObject jsonObject = new JSONObject();
                                JSONArray itemList = new JSONArray();
                                for (QueueData queueData : queueDatas) {
                                    // Entries with priority 2 are left out of the reply.
                                    if (queueData.getPriority() == 2) {
                                        continue;
                                    }
                                    JSONObject item = new JSONObject();
                                    item.put("id", queueData.getId());
                                    // The JSON field videoId carries the entry's number value.
                                    item.put("videoId", queueData.getNumber());
                                    itemList.put(item);
                                }
                                jsonObject.put("items", itemList);
                                out.println(jsonObject.toString());
                            } else if (mMessageListener != null) {
                                mMessageListener.messageReceived(message);
                            }


                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException ");
                        } finally {
                            // Closing the PrintWriter also closes the socket's output stream, and
                            // with it the socket. The next readLine therefore throws, and the
                            // thread ends after its first message longer than one character.
                            out.flush();
                            out.close();
                        }
                    }

                } catch (IOException e) {
                    // Interrupting the thread ends the read loop, so one failed read ends this
                    // connection.
                    Thread.currentThread().interrupt();
                    Log.e(TAG, "CommunicationThread read Error");
                }
            }
        }

    }
}
