package com.galralia.anhtra.youtubeutils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;

import com.galralia.anhtra.youtubeutils.ESPHelper.ESPFinder;
import com.galralia.anhtra.youtubeutils.db.QueueDataDAO;
import com.galralia.anhtra.youtubeutils.host.AppHost;
import com.galralia.anhtra.youtubeutils.launcher.HomeScreen;
import com.galralia.anhtra.youtubeutils.service.UDPServer;
import com.galralia.anhtra.youtubeutils.to.QueueData;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommunicationServiceTest extends TestSupport {
    private static final String FRAMED_VOLUME_UP = "\u0001key\t22\u0004";

    private void espFound() throws InterruptedException {
        await(() -> "Đã kết nối:10.77.0.1".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10.77.0.1", config().getData("espIP"));
    }

    private static List<View> overlays() {
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    private static View overlay() {
        return overlays().get(0).findViewById(R.id.rootView);
    }

    // As the system delivers a media key: to the receiver that the service registered with AudioManager.
    private static void mediaKey(CommunicationService service, int keyCode) throws InterruptedException {
        app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(service.mComponentName)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        await(() -> true);
    }

    @Test
    public void startShowsOverlayAndNotificationFindsTheEspAndAnswersDiscovery() throws Exception {
        CommunicationService service = startService(MAC);
        service.onStartCommand(null, 0, 2); // started again: nothing more is set up
        assertEquals(1, overlays().size());
        assertEquals(VideoListDemoActivity.class.getName(), app().getPackageManager()
                .getLaunchIntentForPackage(app().getPackageName()).getComponent().getClassName());
        assertEquals(View.GONE, overlay().getVisibility());
        Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(VideoListDemoActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        espFound();
        try (DatagramSocket phone = new DatagramSocket(12001)) {
            phone.setSoTimeout(300);
            byte[] find = "findZtvService".getBytes();
            DatagramPacket answer = new DatagramPacket(new byte[200], 200);
            for (int i = 0; answer.getLength() == 200; i++) {
                assertTrue(i < 30);
                phone.send(new DatagramPacket(find, find.length, InetAddress.getLoopbackAddress(), 6001));
                try {
                    phone.receive(answer);
                } catch (SocketTimeoutException notYet) {
                    // the server reopens its socket every half second
                }
            }
            assertEquals("ztvService#" + android.os.Build.MODEL + "#" + config().getData("guid"),
                    new String(answer.getData(), 0, answer.getLength()));
        }
        assertFalse(ShadowLog.getLogsForTag("TCPServer").stream().anyMatch(log -> log.msg.equals("can not create ss")));
    }

    @Test
    public void discoveryEndsWhenAnotherProgramHoldsItsPort() throws Exception {
        try (DatagramSocket other = new DatagramSocket(6001)) {
            UDPServer server = new UDPServer(app());
            Thread listener = new Thread(server);
            listener.start();
            listener.join(2000);
            boolean stillTrying = listener.isAlive();
            server.stopListen();
            assertFalse(stillTrying);
        }
    }

    @Test
    public void getlistLeavesOutPlayedVideos() throws Exception {
        startService(MAC);
        QueueDataDAO queue = new QueueDataDAO(app());
        for (int priority = 0; priority < 3; priority++) {
            QueueData item = new QueueData();
            item.setNumber("video" + priority);
            item.setPriority(priority);
            queue.save(item);
        }
        assertEquals("{\"items\":[{\"id\":1,\"videoId\":\"video0\"},{\"id\":2,\"videoId\":\"video1\"}]}",
                phone("{\"command\":\"getlist\"}"));
        try (Socket socket = new Socket("127.0.0.1", 4505)) {
            socket.setSoTimeout(5000);
            socket.getOutputStream().write("x\n#{\"command\":\"getlist\"}#\n".getBytes(UTF_8));
            assertTrue(new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8)).readLine().startsWith("{\"items\""));
        }
        try (Socket socket = new Socket("127.0.0.1", 4505)) {
            socket.setSoTimeout(5000);
            socket.shutdownOutput(); // the phone goes without a line: the box lets go of the connection
            assertEquals(-1, socket.getInputStream().read());
        }
    }

    @Test
    public void keyRemoteSendsTheTvCodeToTheEspElseSearchesTheWeb() throws Exception {
        startService(MAC);
        espFound();
        assertNull(phone("{\"command\":\"key_remote\",\"value\":\"tivi tăng âm lượng\"}"));
        await(() -> !espCommands.isEmpty());
        assertEquals(FRAMED_VOLUME_UP, espCommands.get(0));
        phone("{\"command\":\"key_remote\",\"value\":\"xin chào\"}");
        Intent search = nextActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("xin chào", search.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void googleSearchesAndZtvOpensItsAppWhenInstalled() throws Exception {
        startService(MAC);
        phone("{\"command\":\"ztv\",\"value\":\"\"}");
        phone("{\"command\":\"google\",\"value\":\"thời tiết\"}");
        assertEquals("thời tiết", nextActivity().getStringExtra(SearchManager.QUERY));
        AppHost.installApp("com.galralia.EvApp", "EvApp");
        phone("{\"command\":\"ztv\",\"value\":\"\"}");
        assertEquals("com.galralia.EvApp", nextActivity().getComponent().getPackageName());
    }

    @Test
    public void voiceOpensThePickerForUnchosenAppsAndThePlayer() throws Exception {
        startService(MAC);
        phone("{\"command\":\"voice\",\"value\":\"truyền hình online\"}");
        Intent picker = nextActivity();
        assertEquals(HomeScreen.class.getName(), picker.getComponent().getClassName());
        assertEquals("tvOnline", picker.getStringExtra("tagString"));
        phone("{\"command\":\"voice\",\"value\":\"dọn  dẹp bộ nhớ\"}");
        assertEquals("clearCache", nextActivity().getStringExtra("tagString"));
        assertEquals("Chưa chọn app dọn dẹp bộ nhớ !", ShadowToast.getTextOfLatestToast());
        phone("{\"command\":\"voice\",\"value\":\"hát với nhau\"}");
        assertEquals(VideoListDemoActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void mediaKeysListenOnlyWithAnEspAndTheResultGoesToIt() throws Exception {
        CommunicationService service = startService(MAC);
        espFound();
        AppHost.installSpeechRecognizer();
        mediaKey(service, 89);
        assertEquals(View.VISIBLE, overlay().getVisibility());
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotNull(shadowOf(recognizer).getLastRecognizerIntent());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("tivi tăng âm lượng")));
        shadowOf(recognizer).triggerOnResults(results);
        await(() -> !espCommands.isEmpty());
        assertEquals(FRAMED_VOLUME_UP, espCommands.get(0));
        assertEquals(View.GONE, overlay().getVisibility());
        mediaKey(service, 89);
        mediaKey(service, 90);
        assertEquals(View.GONE, overlay().getVisibility());
        config().removeData("espIP");
        mediaKey(service, 89);
        assertEquals(View.GONE, overlay().getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thiết bị không hỗ trợ"));
    }

    @Test
    public void anEspWithAnotherMacIsForgotten() throws Exception {
        config().saveData("espIP", "10.77.0.9");
        startService("0:0:0:0:0:1");
        await(() -> config().getData("espIP").isEmpty());
        // the search goes on to its last try, and holds its port until then
        await(() -> findRequests > ESPFinder.TIME_OUT);
        assertFalse(ShadowToast.showedCustomToast("Đã kết nối:10.77.0.1", 0));
    }
}
