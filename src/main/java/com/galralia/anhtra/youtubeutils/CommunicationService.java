/*
 * Runs a long-lived background service that takes commands from the network and from a media
 * remote, turns voice or text into device actions, and shows a floating microphone overlay.
 * onStartCommand does the one-time setup: media-button routing, the UDP and TCP servers, a
 * background device search, a notification and the overlay window. Text from the TCP server
 * arrives in messageReceived; speech results arrive in onSpeechResult; both can reach
 * processVoice, which sends a device command over TCP, opens a configured app, broadcasts to a
 * bound activity or falls back to a web search. Whether anything is bound (isBoundService, set
 * through onBound) decides whether commands are broadcast to the activity or open activities
 * directly.
 */
package com.galralia.anhtra.youtubeutils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.galralia.anhtra.youtubeutils.ESPHelper.ESPFinder;
import com.galralia.anhtra.youtubeutils.JSONHelper.MessageParser;
import com.galralia.anhtra.youtubeutils.TiviHelper.JarvisHelper;
import com.galralia.anhtra.youtubeutils.app.AppConfig;
import com.galralia.anhtra.youtubeutils.app.AppController;
import com.galralia.anhtra.youtubeutils.launcher.HomeScreen;
import com.galralia.anhtra.youtubeutils.receiver.MediaButtonReceiver;
import com.galralia.anhtra.youtubeutils.receiver.MediaListener;
import com.galralia.anhtra.youtubeutils.service.TCPServer;
import com.galralia.anhtra.youtubeutils.service.UDPServer;
import com.galralia.anhtra.youtubeutils.tcp.OnMessageReceive;
import com.galralia.anhtra.youtubeutils.tcp.TcpClient;
import com.galralia.anhtra.youtubeutils.to.MyMessage;

import java.util.List;

import net.gotev.speech.GoogleVoiceTypingDisabledException;
import net.gotev.speech.Speech;
import net.gotev.speech.SpeechDelegate;
import net.gotev.speech.SpeechRecognitionNotAvailable;
import net.gotev.speech.ui.SpeechProgressView;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationService extends Service implements SpeechDelegate, MediaListener, OnMessageReceive {
    private static final String TAG = "CommunicationService";
    private static final String ACTION_STRING_ACTIVITY = "ToActivity";
    /**
     * Set only through onBound and cleared in onDestroy; when true, unmatched commands are
     * broadcast with ACTION_STRING_ACTIVITY instead of opening screens.
     */
    private boolean isBoundService = false;
    /**
     * The view a caller last passed to startListening or stopListening; onSpeechResult hides it
     * along with the overlay.
     */
    private View myView;
    /**
     * Static so other classes can reach this service as the speech callback; assigned at the end
     * of the first onStartCommand, so it is null before then.
     */
    public static SpeechDelegate delegate;
    private View mFloatingView;
    public static SpeechProgressView speechProgressView;
    private View rootView;
    private WindowManager mWindowManager;
    public ComponentName mComponentName;
    public AudioManager mAudioManager;
    private Speech speech;
    private TCPServer tcpServer;
    private UDPServer udpServer;
    /**
     * Assigned in initConnection; onDestroy cancels the notification through it.
     */
    NotificationManager mNM;
    private AppConfig config;

    @Override
    public void onCreate() {
        super.onCreate();
        // Starting itself from onCreate keeps the service running as a started service even when a
        // client only binds, so setup in onStartCommand runs in both cases.
        startService(new Intent(getApplicationContext(), CommunicationService.class));
    }

    /**
     * Media button events are delivered to MediaButtonReceiver, which calls back into
     * onReceivedKeyEvent because onStartCommand registers this service as its listener.
     */
    public void registerMediaButtonReceiver(){
        mAudioManager.registerMediaButtonEventReceiver(mComponentName);
    }

    /**
     * Returned from onBind so callers in the same process can get this instance and call its
     * public methods directly.
     */
    class CommunicationBinder extends Binder {
        CommunicationService getService() {
            return CommunicationService.this;
        }
    }

    private CommunicationBinder mBinder = new CommunicationBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @NonNull
    public static Intent getIntent(Context context) {
        return new Intent(context, CommunicationService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started again (onCreate starts it too): the servers and the overlay are already up
        if (mFloatingView != null) {
            return START_STICKY;
        }

        config = AppConfig.getInstance(AppController.getContext());

        // Media buttons must be registered by component name, so this points the audio system at
        // MediaButtonReceiver inside this package.
        this.mComponentName = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
        this.mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        mAudioManager.setMicrophoneMute(false);
        registerMediaButtonReceiver();

        MediaButtonReceiver.setListener(this);

        initConnection();

        //Tạo view và add lên màn hình
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.floating_widget_layout, null);

        //Add the view to the window.
        int LAYOUT_FLAG;
        // API 26 and later allow only TYPE_APPLICATION_OVERLAY for overlays drawn over other apps;
        // older releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // FLAG_NOT_FOCUSABLE lets key and remote input keep going to the app underneath while the
        // overlay is shown.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        //Vị trí ban đầu của View
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        // With TOP|RIGHT gravity, x and y are offsets from the top-right corner, so the view sits
        // at the right edge 20 pixels down.
        params.x = 0;
        params.y = 20;
        //Add view vào Window
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mFloatingView, params);
        rootView = mFloatingView.findViewById(R.id.rootView);
        speechProgressView= mFloatingView.findViewById(R.id.speechProgress);
        // Five colours, one per bar of the speech progress animation.
        final int[] colors = {
                ContextCompat.getColor(this, android.R.color.holo_blue_bright),
                ContextCompat.getColor(this, android.R.color.holo_purple),
                ContextCompat.getColor(this, android.R.color.holo_green_dark),
                ContextCompat.getColor(this, android.R.color.holo_orange_dark),
                ContextCompat.getColor(this, android.R.color.holo_red_dark)
        };
        speechProgressView.setColors(colors);
        // Taken after the overlay exists, because listening shows rootView and feeds
        // speechProgressView.
        speech=Speech.getInstance();
        delegate = this;
        return START_STICKY;
    }

    /**
     * Called by a bound client to report whether it is attached; messageReceived and processVoice
     * branch on the value.
     */
    public void onBound(boolean status){
        isBoundService = status;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mAudioManager.unregisterMediaButtonEventReceiver(mComponentName);
        // Cancel the notification.
        mNM.cancel(R.string.remote_service_started);
        isBoundService = false;
        speech.shutdown();
        tcpServer.stop();
        udpServer.stopListen();
        myView = null;
        if (mFloatingView!= null) mWindowManager.removeView(mFloatingView);
    }

    /**
     * Runs for each text message the TCP server delivers. Commands are matched case-insensitively:
     * "key_remote" and "voice" are always handled here; every other command is broadcast raw when
     * a client is bound, and otherwise a few known commands open screens and the rest are dropped.
     */
    @Override
    public void messageReceived(String message) {

        try {
            MyMessage myMessage = MessageParser.getMessage(message);
            // Parsing can yield null rather than throw; such messages are ignored.
            if (myMessage==null){
                return;
            }

            if (myMessage.getCommand().equalsIgnoreCase("key_remote")){
                processRemoteIR(myMessage.getValue());
                return;
            }

            if (myMessage.getCommand().equalsIgnoreCase("voice")){
                processVoice(myMessage.getValue());
                return;
            }

            if (isBoundService) {
                sendBroadcast(message);
            }
            else {
                // Both video commands open the video list on a fresh task, passing command and
                // value as extras for that activity to act on.
                if (myMessage.getCommand().equalsIgnoreCase("add_video") || myMessage.getCommand().equalsIgnoreCase("first_video")) {
                    Intent intent = new Intent(getApplicationContext(), VideoListDemoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("command", myMessage.getCommand());
                    intent.putExtra("value", myMessage.getValue());
                    AppController.getContext().startActivity(intent);
                }
                else if(myMessage.getCommand().equalsIgnoreCase("google")){
                    startSearchGG(myMessage.getValue());
                }
                else if(myMessage.getCommand().equalsIgnoreCase("ztv")){
                    // Opens the external app only if it is installed and has a launcher activity;
                    // otherwise the command does nothing.
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.galralia.EvApp");
                    if (launchIntent != null) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(launchIntent);
                    }
                }
                else if(myMessage.getCommand().equalsIgnoreCase("act_player")){
                    // Only "playpause" is acted on while nothing is bound; it just brings up the
                    // video list with no extras.
                    if (myMessage.getValue().equalsIgnoreCase("playpause")){
                        Intent intent = new Intent(getApplicationContext(), VideoListDemoActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        AppController.getContext().startActivity(intent);
                    }
                }
                else if(myMessage.getCommand().equalsIgnoreCase("key_remote")){

                }

            }

        } catch (JSONException e) {
            Log.e(TAG, "messageReceived: Error");
        }
    }

    @Override
    public void onStartOfSpeech() {

    }

    @Override
    public void onSpeechRmsChanged(float value) {

    }

    @Override
    public void onSpeechPartialResults(List<String> results) {
    }

    /**
     * End of the speech path started by startListening: both overlay views are hidden first, then
     * a non-empty result is shown as a toast and handled like a network "voice" command.
     */
    @Override
    public void onSpeechResult(String results) {
        rootView.setVisibility(View.GONE);
        if (myView != null) {
            myView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(results)){
            Toast.makeText(AppController.getContext(), results, Toast.LENGTH_SHORT).show();
            try {
                processVoice(results);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Listens using a caller-supplied view and progress widget; a null view falls back to the
     * service's own overlay. Speech is refused with a toast unless the configured type is "box" or
     * a device IP is stored.
     */
    public void startListening(View view, SpeechProgressView progress) {
        if (view == null) {
            startListening();
            return;
        }
        myView = view;
        if (!config.getType().equalsIgnoreCase("box") && TextUtils.isEmpty(config.getData("espIP"))){
            Toast.makeText(this, "Thiết bị không hỗ trợ tính năng này, \n\r hoặc chưa kết nối !", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Starting again while already listening is skipped so a second press does not restart
            // recognition.
            if (!speech.isListening()) {
                myView.setVisibility(View.VISIBLE);


                speech.startListening(progress,this);

            }
        } catch (SpeechRecognitionNotAvailable exc) {
            Log.e(TAG, "SpeechRecognitionNotAvailable");
        } catch (GoogleVoiceTypingDisabledException exc) {
            Log.e(TAG, "GoogleVoiceTypingDisabledException");
        }
    }

    /**
     * Same check as the public version, but drives the floating overlay (rootView and
     * speechProgressView) instead of a caller view.
     */
    private void startListening() {
        if (!config.getType().equalsIgnoreCase("box") && TextUtils.isEmpty(config.getData("espIP"))){
            Toast.makeText(this, "Thiết bị không hỗ trợ tính năng này, \n\r hoặc chưa kết nối !", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            if (!speech.isListening()) {
                rootView.setVisibility(View.VISIBLE);
                speech.startListening(speechProgressView, CommunicationService.this);
            }
        } catch (SpeechRecognitionNotAvailable exc) {
            Log.e(TAG, "SpeechRecognitionNotAvailable");
        } catch (GoogleVoiceTypingDisabledException exc) {
            Log.e(TAG, "GoogleVoiceTypingDisabledException");
        }
    }

    private void stopListening() {
        rootView.setVisibility(View.GONE);
        // The 5000 ms inactivity limit is set here so the next session stops by itself after that
        // silence, overriding the 15000 ms a rewind press sets.
        speech.setStopListeningAfterInactivity(5000);
        if (speech.isListening()) {
            speech.stopListening();
        }
    }

    public void stopListening(View view) {
        if (view == null) {
            stopListening();
            return;
        }
        myView = view;
        myView.setVisibility(View.GONE);
        speech.setStopListeningAfterInactivity(5000);
        if (speech.isListening()) {
            speech.stopListening();
        }
    }


    /**
     * Rewind starts listening with a 15000 ms inactivity limit; fast forward stops it. Other key
     * codes are ignored.
     */
    @Override
    public void onReceivedKeyEvent(int key) {
        if (key == KeyEvent.KEYCODE_MEDIA_REWIND){
            speech.setStopListeningAfterInactivity(15000L);
            startListening();
        }
        else if(key == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD){
            stopListening();
        }

    }

    /**
     * Built when the service is constructed on the main thread, so toasts posted from the
     * background device-search thread are shown on the main looper. Returning false lets the
     * Handler's own handleMessage run after this callback.
     */
    Handler printToast = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String text = (String) msg.obj;
            Toast.makeText(AppController.getContext(), text, Toast.LENGTH_LONG).show();
            return false;
        }
    });

    /**
     * Posted under the id R.string.remote_service_started; tapping it opens the video list.
     */
    private void showNotification() {
        // Same text for the ticker and the expanded notification
        CharSequence text = getText(R.string.remote_service_started);

        // The PendingIntent to launch if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, VideoListDemoActivity.class), 0);

       Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getText(R.string.local_service_label))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .build();

        // Send the notification.
        mNM.notify(R.string.remote_service_started, notification);
    }

    /**
     * Each server runs on its own plain thread; the service holds the objects so onDestroy can
     * stop them.
     */
    private void initConnection(){

        udpServer = new UDPServer(this.getApplicationContext());
        Thread udpthread = new Thread(udpServer);
        udpthread.start();

        tcpServer = new TCPServer(this.getApplicationContext());
        tcpServer.setListener(this);
        Thread tcpthread = new Thread(tcpServer);
        tcpthread.start();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ESPFinder finder = new ESPFinder(AppController.getContext());
                // The assignment stores the search result in AppController.espConnected and also
                // decides whether to toast the address found.
                if (AppController.espConnected = finder.findESP()){
                    Message msg = new Message();
                    msg.obj = "Đã kết nối:" + finder.espIp;
                    printToast.sendMessage(msg);
                }
            }
        });
        thread.start();
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        showNotification();
    }

    /**
     * Remote input is first offered to JarvisHelper: a non-null result is sent to the device at
     * the stored espIP; anything it does not recognise is used as a web search query.
     */
    private void processRemoteIR(String message){
        String command;
        command = JarvisHelper.processDataIn(message);
        if (command != null) {
            TcpClient client = new TcpClient(config.getData("espIP"));
            client.sendOut(command);
        }
        else {
            startSearchGG(message);
        }
    }


    /**
     * Same command-first path as processRemoteIR, but text that yields no command is normalised
     * with formatData and matched against three fixed phrases before falling back. Example: with
     * no client bound and no phrase matched, the raw message becomes a web search; with a client
     * bound, it is wrapped as {"command":"voice","value":message} and broadcast.
     */
    private void processVoice(String message) throws JSONException {

        String command;
        command = JarvisHelper.processDataIn(message);
        if (command != null) {
            TcpClient client = new TcpClient(config.getData("espIP"));
            client.sendOut(command);
        }
        else {
            String voice = JarvisHelper.formatData(message);
            if (voice.equalsIgnoreCase("hát với nhau")){
                startZtvPlus();
            }
            else if(voice.equalsIgnoreCase("truyền hình online")){
                openTvOnline();
            }
            else if (voice.equalsIgnoreCase("dọn dẹp bộ nhớ")){
                openCleanApp();
            }
            else if (isBoundService) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command", "voice");
                jsonObject.put("value", message);
                sendBroadcast(jsonObject.toString());
            }
            else {
                startSearchGG(message);
            }
        }
    }

    /**
     * status means "not launched": it stays true if no package is configured or startApp fails. In
     * that case a toast is shown and HomeScreen opens with tagString "clearCache" so an app can be
     * chosen.
     */
    private void openCleanApp(){
        boolean status = true;
        String packageName = config.getData("clearCache");
        if (!TextUtils.isEmpty(packageName)){
            status = !startApp(packageName);
        }
        if (status){
            Message message = new Message();
            message.obj = "Chưa chọn app dọn dẹp bộ nhớ !";
            printToast.sendMessage(message);
            Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
            intent.putExtra("tagString", "clearCache");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            AppController.getContext().startActivity(intent);
        }
    }

    /**
     * Same pattern as openCleanApp, using the "tvOnline" config key and tag.
     */
    private void openTvOnline(){
        boolean status = true;
        String packageName = config.getData("tvOnline");
        if (!TextUtils.isEmpty(packageName)){
            status = !startApp(packageName);
        }
        if (status){
            Message msg = new Message();
            msg.obj = "Chưa chọn app tvOnline !";
            printToast.sendMessage(msg);
            Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
            intent.putExtra("tagString", "tvOnline");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            AppController.getContext().startActivity(intent);
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package is missing or has no launcher
     * activity; false then tells callers to ask the user to pick an app.
     */
    boolean startApp(String packageName){
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            return false;
        }
        else {
            AppController.getContext().startActivity(launchIntent);
            return true;
        }
    }

    /**
     * NEW_TASK is needed because the search activity is started from a service context rather than
     * an activity.
     */
    void startSearchGG(String searchString){
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, searchString);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    private void startZtvPlus(){
        Intent intent = new Intent(getApplicationContext(), VideoListDemoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        AppController.getContext().startActivity(intent);
    }

    /**
     * Bound activities must register a receiver for ACTION_STRING_ACTIVITY and read the "message"
     * extra, which holds JSON text.
     */
    private void sendBroadcast(String message){
        Intent intent = new Intent();
        intent.setAction(ACTION_STRING_ACTIVITY);
        intent.putExtra("message", message);
        sendBroadcast(intent);
    }

}
