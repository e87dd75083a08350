/*
 * Runs a background UDP handshake with the device while a progress dialog collects a
 * four-character code typed by the user. doInBackground repeatedly broadcasts a framed "infoESP"
 * probe. Each reply yields the device IP, the MAC bytes after DELIMITER_FRAME, and espToken, which
 * is the text before the first tab. The typed token is compared with espToken both when a reply
 * arrives (processMsg, background thread) and when a key is typed (onKey, UI thread), so success
 * does not depend on which comes first. A match calls setLogged and then stopListen, which ends
 * the loop; onPostExecute reports the result with a toast.
 */
package com.galralia.anhtra.youtubeutils.ESPHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.galralia.anhtra.youtubeutils.R;
import com.galralia.anhtra.youtubeutils.app.AppConfig;
import com.galralia.anhtra.youtubeutils.app.AppController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class ESPHelper extends AsyncTask<Void, Void, Boolean>
        implements DialogInterface.OnKeyListener, IESPHelper {
    private final String TAG = ESPHelper.class.getSimpleName();

    /**
     * The request frame is START_FRAME, an ASCII command, then END_FRAME. In replies,
     * DELIMITER_FRAME (a tab) separates the token from the MAC bytes, and END_FRAME ends them.
     */
    public static final byte START_FRAME = 0x01;
    public static final byte END_FRAME = 0x04;
    public static final byte DELIMITER_FRAME = 0x09;
    /**
     * The loop stops once count exceeds this, giving up to six rounds of up to three seconds each.
     */
    private final int TIME_OUT = 5;

    private int localPort = 12001;
    private int remotePort = 8888;
    /**
     * These fields are volatile because UI-thread callbacks write them while doInBackground reads
     * them on its own thread.
     */
    private volatile boolean shouldRestartSocketListen = true;
    private Context context;
    private DatagramSocket socket;
    private ProgressDialog progressDialog;
    public volatile String token = "";
    public String espMAC = null;
    public volatile String espToken = "";
    public String msg = "";
    public String espIp = "";
    public volatile boolean isLoggedIn = false;
    private AppConfig config;
    private IESPHelper mESPHelperListener;
    /**
     * The context must be an Activity, because onKey casts it in order to finish it when back is
     * pressed.
     */
    public ESPHelper(Context context) {
        this.context = context;
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setOnKeyListener(this);
    }

    /**
     * Used by both the dialog's cancel listener and its negative button. It cancels the task and
     * also ends the listen loop.
     */
    void cancelDialog() {
        cancel(true);
        stopListen();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onKey(DialogInterface arg0, int keyCode,
                         KeyEvent event) {
        // Typed characters build a 4-character token that is matched against the device reply
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            token += (char) event.getUnicodeChar();
            // A match at this point covers the case where the reply arrived before the user
            // finished typing.
            if (token.length() == 4) {
                if (token.equals(espToken)) {
                    setLogged(true);
                    stopListen();
                }
            } else if (token.length() > 4) {
                token = "";
                token += (char) event.getUnicodeChar();
            }
        } else  {
            // For events other than key-down, releasing back finishes the Activity. Every key
            // event is consumed, because the method returns true.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                ((Activity) context).finish();
                arg0.dismiss();
                return true;
            }
        }
        return true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.setMessage("Đang kiểm tra,vui lòng đợi.....");
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelDialog();
                    }
                });

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Huỷ",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelDialog();
                    }
                });
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            isLoggedIn = false;
            InetAddress address = getBroadcastAddress();
            int count = 0;
            // The loop ends on login, on stopListen from either thread, or after TIME_OUT + 1
            // attempts. An exception stops listening and returns the current login flag.
            while (shouldRestartSocketListen && !isLoggedIn) {
                sendAndListen(address);
                count++;
                if (count > TIME_OUT) {
                    shouldRestartSocketListen = false;
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "doInBackground: ", e);
            stopListen();
        }

        return isLoggedIn;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Dismisses the dialog and closes the socket whether or not the loop has already done so.
        progressDialog.dismiss();
        stopListen();
        if (aBoolean) {
            Toast.makeText(context, R.string.foundESP, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.notFoundESP, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The login flag is saved even when it is false. The MAC and IP are saved only when logged in
     * and a MAC was parsed; ESPFinder later reads the MAC under "espIdentifier". The listener
     * hears onConnected before these values are saved.
     */
    private void setLogged(boolean logged) {
        isLoggedIn = logged;
        config = AppConfig.getInstance(AppController.getContext());
        config.setLogin(isLoggedIn);
        if (logged && espMAC != null) {
            if (mESPHelperListener != null) {
                mESPHelperListener.onConnected();
            }
            config.saveData("espIdentifier", espMAC);
            config.saveData("espIP", espIp);
        }
    }

    /**
     * Returns the first broadcast address on an interface whose name contains wlan0 or eth0.
     * Addresses with no broadcast, such as IPv6 ones, are skipped. Returns null if nothing is
     * found or listing interfaces fails.
     */
    public static InetAddress getBroadcastAddress() {
        InetAddress ret = null;
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface
                    .getNetworkInterfaces();
            while (ret == null && ifaces.hasMoreElements()) {
                NetworkInterface iface = ifaces.nextElement();

                String name = iface.getName();

                if (name.contains("wlan0") || name.contains("eth0")) {
                    Iterator<InterfaceAddress> it = iface.getInterfaceAddresses()
                            .iterator();
                    while (it.hasNext()) {
                        InterfaceAddress interfaceAddress = it.next();
                        ret = interfaceAddress.getBroadcast();
                        if (ret != null) {
                            break;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Formats wlan0's hardware address the same way the reply parser does: unpadded lowercase hex
     * joined by colons. Returns an empty string if wlan0 reports no address, and the fixed
     * fallback if there is no wlan0 or listing interfaces fails.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder stringBuilder = new StringBuilder();
                for (byte b : macBytes) {
                    stringBuilder.append(Integer.toHexString(b & 0xFF) + ":");
                }

                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                return stringBuilder.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    private void sendAndListen(InetAddress address) throws Exception {
        try {
            // The socket is closed after each round, so it is reopened here on the same local
            // port.
            if (socket == null || socket.isClosed()) {
                socket = new DatagramSocket(localPort);
                socket.setBroadcast(true);
            }

            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            byteOutput.write(START_FRAME);
            byteOutput.write("infoESP".getBytes());
            byteOutput.write(END_FRAME);
            byte[] messageIn = byteOutput.toByteArray();
            int msgLength = byteOutput.size();

            DatagramPacket packet = new DatagramPacket(messageIn, msgLength, address, remotePort);
            socket.send(packet);
            byteOutput.close();
            byte[] buf = new byte[100];
            DatagramPacket packetBuff = new DatagramPacket(buf, buf.length);

            try {
                // Each round reads only one reply and waits up to three seconds for it.
                socket.setSoTimeout(3000);
                socket.receive(packetBuff);
                espIp = packetBuff.getAddress().getHostAddress();
                /*Receive ESP MAC address*/
                StringBuilder stringBuilder = new StringBuilder();
                boolean startCatchingFrame = false;
                int count = 0;
                // Same MAC parsing as ESPFinder. A reply without a delimiter leaves the MAC from
                // an earlier reply in place.
                for (byte temp : packetBuff.getData()) {
                    if (temp == DELIMITER_FRAME) {
                        startCatchingFrame = true;
                        continue;
                    } else if (temp == END_FRAME){
                        break;
                    }
                    if (startCatchingFrame) {
                        stringBuilder.append(Integer.toHexString(temp & 0xFF) + ":");
                        count++;
                        if (count > 5) break;
                    }
                }
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    espMAC = stringBuilder.toString();
                }
                // The whole 100-byte buffer is decoded, and trim strips the leading START_FRAME
                // and the trailing END_FRAME and zero bytes, since all are below a space. For
                // example, 0x01 "1234" 0x09 followed by MAC bytes yields a string starting
                // "1234\t".
                processMsg(new String(packetBuff.getData()).trim());

                socket.close();
            } catch (SocketTimeoutException e) {
                Log.e(TAG, "SocketTimeoutException", e);
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException: ", e);
                socket.close();
            }
        } catch (SocketException e) {
            Log.e(TAG, "SocketException: ", e);
        }
    }

    public void processMsg(String msg) {
        this.msg = msg;
        // Requiring an index above zero means at least one character must come before the tab.
        // With "1234\t…", espToken becomes "1234".
        int indexAdmin = this.msg.indexOf('\t');
        if (indexAdmin > 0){
            espToken = this.msg.substring(0, indexAdmin);
            Log.e(TAG, "processMsg: " + espToken);
            // A match here covers the case where the user typed the code before this reply
            // arrived.
            if (token.length() == 4) {
                if (token.equals(espToken)) {
                    setLogged(true);
                    stopListen();
                }
            }
        }
    }
    /**
     * Called from both threads. Closing the socket makes a pending receive throw, and the
     * IOException handler then ends that round.
     */
    void stopListen() {
        shouldRestartSocketListen = false;
        if (socket != null) {
            socket.close();
        }
        progressDialog.dismiss();
    }

    @Override
    public void setEsptouchListener(IESPHelper listener) {
        this.mESPHelperListener = listener;
    }

    @Override
    public void onConnected() {

    }
}
