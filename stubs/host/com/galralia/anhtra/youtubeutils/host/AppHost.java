// Stand-in for the TV box that hosts the app: the app runs under Robolectric, and this host does
// the Android system's part and no more. It creates each activity and service that the app starts,
// binds the player to the service, installs the apps named in -Dhost.apps, prints each intent that
// leaves the app, each toast and the app's log lines, and takes from standard input what a device
// would give: "key N", "say TEXT", "type TEXT", "tap N", "end" (see README). It runs until standard
// input closes, or for -Dhost.seconds when that is given. Started by start.sh.
package com.galralia.anhtra.youtubeutils.host;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.galralia.anhtra.youtubeutils.CommunicationService;
import com.galralia.anhtra.youtubeutils.R;
import com.galralia.anhtra.youtubeutils.VideoListDemoActivity;
import com.galralia.anhtra.youtubeutils.launcher.AppModel;
import com.galralia.anhtra.youtubeutils.launcher.HomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private static final String END_OF_INPUT = "\u0000";
    // The box's storage (the app's settings and database), kept from one run to the next.
    private static final Path BOX = Paths.get("target/box");
    private final LinkedBlockingQueue<String> input = new LinkedBlockingQueue<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private Application app;
    private ShadowApplication shadowApp;
    private ServiceController<CommunicationService> service;
    private int toastsShown;
    private int gridShown;
    private Dialog dialogShown;
    private String overlayShown = "";
    private Intent listeningTo;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        installBoxApps();
        if (Files.isDirectory(BOX)) {
            copy(BOX, app.getDataDir().toPath());
        }
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.add(line.trim());
                }
            } catch (Exception e) {
                System.out.println("host: input: " + e);
            }
            input.add(END_OF_INPUT);
        });
        reader.setDaemon(true);
        reader.start();
        long seconds = Long.getLong("host.seconds", 0);
        long end = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : Long.MAX_VALUE;
        // The launcher opens the app's launcher activity.
        app.startActivity(new Intent(app, VideoListDemoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        System.out.println("host: started; commands: key N, say TEXT, type TEXT, tap N, end");
        while (System.currentTimeMillis() < end) {
            runSystem();
            String command = input.poll(50, TimeUnit.MILLISECONDS);
            if (END_OF_INPUT.equals(command)) {
                break;
            } else if (command != null && !command.isEmpty()) {
                try {
                    device(command);
                } catch (RuntimeException e) {
                    System.out.println("host: " + command + ": " + e);
                }
            }
        }
        runSystem();
        for (ActivityController<? extends Activity> activity : activities) {
            activity.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        Thread.sleep(500);
        copy(app.getDataDir().toPath(), BOX);
        System.out.println("host: stopped; the box's storage is kept in " + BOX);
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private void installBoxApps() {
        installSpeechRecognizer();
        for (String packageName : System.getProperty("host.apps", "").split(",")) {
            if (!packageName.isEmpty()) {
                installApp(packageName, packageName);
                System.out.println("host: installed " + packageName);
            }
        }
    }

    /** Installs the box's speech recognition service, which SpeechRecognizer looks for. */
    public static void installSpeechRecognizer() {
        ShadowPackageManager manager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName recognizer = new ComponentName("android.speech", "android.speech.Recognizer");
        manager.addServiceIfNotPresent(recognizer);
        manager.addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    /** Installs an app with a launcher activity on the box. */
    public static void installApp(String packageName, String label) {
        ShadowPackageManager manager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        manager.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        manager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        manager.addIntentFilterForActivity(main, filter);
    }

    // What Android does between two inputs: runs the main thread, starts what was asked, shows the screen.
    private void runSystem() {
        for (int round = 0; round < 5; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowApp.getNextStartedService()) != null) {
                if (service == null) {
                    service = Robolectric.buildService(CommunicationService.class, intent).create();
                    shadowApp.setComponentNameAndServiceForBindService(
                            new ComponentName(app, CommunicationService.class), service.get().onBind(intent));
                }
                service.withIntent(intent).startCommand(0, round);
            }
            while ((intent = shadowApp.getNextStartedActivity()) != null) {
                startActivity(intent);
            }
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).get().isFinishing()) {
                activities.remove(i).pause().stop().destroy();
                System.out.println("host: closed a screen");
            }
        }
        List<Toast> toasts = shadowApp.getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text");
            System.out.println("toast: " + text);
        }
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        StringBuilder overlays = new StringBuilder();
        for (View overlay : windows.getViews()) {
            View content = overlay.findViewById(R.id.rootView);
            if (content != null) {
                overlays.append(content.getVisibility() == View.VISIBLE ? "shown " : "hidden ");
            }
        }
        if (!overlays.toString().equals(overlayShown)) {
            overlayShown = overlays.toString();
            System.out.println("host: overlays " + overlayShown);
        }
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        if (recognizer != null && shadowOf(recognizer).getLastRecognizerIntent() != listeningTo) {
            listeningTo = shadowOf(recognizer).getLastRecognizerIntent();
            System.out.println("host: the speech recognizer listens: say TEXT");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != dialogShown && dialog != null && dialog.isShowing()) {
            dialogShown = dialog;
            System.out.println("host: a dialog shows (" + dialog.getClass().getSimpleName() + "): type goes to it");
        }
        Activity top = top();
        if (top instanceof HomeScreen) {
            ListAdapter apps = ((GridView) top.findViewById(R.id.grid)).getAdapter();
            if (apps != null && apps.getCount() != gridShown) {
                gridShown = apps.getCount();
                for (int i = 0; i < gridShown; i++) {
                    System.out.println("picker: " + (i + 1) + " " + ((AppModel) apps.getItem(i)).getLabel());
                }
            }
        }
    }

    private void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            StringBuilder out = new StringBuilder("intent out: " + intent.getAction() + " " + component);
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    out.append(" ").append(key).append("=").append(extras.get(key));
                }
            }
            System.out.println(out);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> activity : activities) {
                activity.get().finish();
            }
        }
        Class<? extends Activity> screen = component.getClassName().equals(HomeScreen.class.getName())
                ? HomeScreen.class : VideoListDemoActivity.class;
        System.out.println("host: opens " + screen.getSimpleName() + " " + intent.getExtras());
        gridShown = 0;
        activities.add(Robolectric.buildActivity(screen, intent).setup());
        // Robolectric records a bindService among the started services: this screen's are bindings.
        while (shadowApp.getNextStartedService() != null) {
            System.out.println("host: binds " + screen.getSimpleName() + " to the service");
        }
    }

    private Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    private void device(String command) {
        String[] parts = command.split("\\s+", 2);
        String argument = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "key":
                // The media button goes to the receiver that the service registered with AudioManager.
                for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(service.get().mComponentName)
                            .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, Integer.parseInt(argument))));
                }
                break;
            case "say":
                SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
                if (recognizer == null) {
                    System.out.println("host: nobody listens");
                    break;
                }
                Bundle results = new Bundle();
                results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(argument)));
                shadowOf(recognizer).triggerOnResults(results);
                break;
            case "type":
                Dialog dialog = ShadowDialog.getLatestDialog();
                System.out.println("host: types " + argument + (dialog != null && dialog.isShowing() ? " into the dialog" : ""));
                for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(argument.toCharArray())) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dispatchKeyEvent(key);
                    } else if (top() != null) {
                        top().dispatchKeyEvent(key);
                    }
                }
                break;
            case "tap":
                int position = Integer.parseInt(argument) - 1;
                ((GridView) top().findViewById(R.id.grid)).performItemClick(null, position, position);
                break;
            case "end":
                System.out.println("host: the video ends");
                ((VideoListDemoActivity) top()).onVideoEnded();
                break;
            default:
                System.out.println("host: unknown input " + command);
        }
    }
}
