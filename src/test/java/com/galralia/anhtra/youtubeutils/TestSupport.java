package com.galralia.anhtra.youtubeutils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.galralia.anhtra.youtubeutils.ESPHelper.ESPHelper;
import com.galralia.anhtra.youtubeutils.app.AppConfig;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the service started as the app starts it, an ESP answering on UDP and TCP
 * port 8888 inside the test namespace, the phone's TCP command, and waiting for other threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    public static final String MAC = "a1:b2:c3:d4:e5:f6";
    public static final String TOKEN = "1234";
    public final List<String> espCommands = Collections.synchronizedList(new ArrayList<String>());
    public volatile int infoRequests;
    public volatile int findRequests;
    private DatagramSocket espUdp;
    private ServerSocket espTcp;
    private ServiceController<CommunicationService> controller;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static AppConfig config() {
        return AppConfig.getInstance(app());
    }

    /** The ESP answers with its token and MAC: findESP each time, infoESP only the first time. */
    public void startEsp() throws IOException {
        assertEquals("/10.77.0.255", String.valueOf(ESPHelper.getBroadcastAddress()));
        espUdp = new DatagramSocket(8888);
        espTcp = new ServerSocket(8888);
        new Thread(() -> {
            byte[] buf = new byte[100];
            try {
                while (true) {
                    DatagramPacket request = new DatagramPacket(buf, buf.length);
                    espUdp.receive(request);
                    String text = new String(buf, 0, request.getLength(), UTF_8);
                    findRequests += text.contains("findESP") ? 1 : 0;
                    if (text.contains("infoESP") && infoRequests++ > 0) {
                        continue;
                    }
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    reply.write((TOKEN + "\t").getBytes(UTF_8));
                    for (String part : MAC.split(":")) {
                        reply.write(Integer.parseInt(part, 16));
                    }
                    reply.write(ESPHelper.END_FRAME);
                    espUdp.send(new DatagramPacket(reply.toByteArray(), reply.size(), request.getSocketAddress()));
                }
            } catch (IOException closed) {
                // the test is over
            }
        }).start();
        new Thread(() -> {
            try {
                while (true) {
                    try (Socket socket = espTcp.accept()) {
                        espCommands.add(new String(socket.getInputStream().readAllBytes(), UTF_8));
                    }
                }
            } catch (IOException closed) {
                // the test is over
            }
        }).start();
    }

    /** Starts the ESP, then the service that AppController started, with the ESP paired as given. */
    public CommunicationService startService(String espIdentifier) throws IOException {
        config().saveData("espIdentifier", espIdentifier);
        startEsp();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(CommunicationService.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildService(CommunicationService.class, started).create().startCommand(0, 1);
        return controller.get();
    }

    /** Opens the player with this intent, bound to the started service (or to a new one) as Android binds it. */
    public VideoListDemoActivity openPlayer(Intent intent) throws InterruptedException {
        CommunicationService service = controller != null ? controller.get()
                : Robolectric.buildService(CommunicationService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), CommunicationService.class), service.onBind(intent));
        VideoListDemoActivity player = Robolectric.buildActivity(VideoListDemoActivity.class, intent).setup().get();
        await(() -> true);
        return player;
    }

    /** The next intent that the app started an activity with. */
    public static Intent nextActivity() throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Sends one command as the phone does and gives the line answered, null for none. */
    public static String phone(String json) throws Exception {
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", 4505)) {
                socket.getOutputStream().write(("#" + json + "#\n").getBytes(UTF_8));
                return new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8)).readLine();
            } catch (ConnectException notYet) {
                assertTrue(i < 100);
                Thread.sleep(50);
            }
        }
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @After
    public void stopAll() throws IOException {
        if (controller != null) {
            controller.destroy();
        }
        if (espUdp != null) {
            espUdp.close();
            espTcp.close();
        }
    }
}
