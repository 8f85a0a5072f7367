package com.jalmerio.kazan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalmerio.kazan.server.BackendServer;
import com.jalmerio.kazan.utils.Constants;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part that Robolectric leaves undone, for the start and the tests: the backend
 * stand-in (one per run, as Constants.BASE_URL is read once), a device id and a connected network,
 * and starting the activities that the app starts, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Phone {
    private static BackendServer server;
    private static int port;
    private static boolean down;
    private static HttpServer errorPage;
    private static Path settings;
    private static int devices;

    protected Application app;

    /** A phone with a network and a device of its own; the backend has the settings of stubs/backend.json. */
    @Before
    public void setUpPhone() throws IOException {
        if (server == null) {
            settings = Files.createTempFile("backend", ".json");
            settings.toFile().deleteOnExit();
            server = BackendServer.start(0, settings);
            port = URI.create(server.url()).getPort();
            System.setProperty("kazan.base_url", server.url());
        }
        if (down) {
            if (errorPage != null) {
                errorPage.stop(0);
                errorPage = null;
            }
            server = BackendServer.start(port, settings);
            down = false;
        }
        Files.copy(Paths.get("stubs/backend.json"), settings, StandardCopyOption.REPLACE_EXISTING);
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + ++devices);
        network(true);
        Constants.setSystem_open(1);
    }

    protected void network(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Takes the backend away until the next test: with status 0 its address refuses connections,
     * else every request is answered with that status and an empty body, as a failing server does.
     */
    protected static void backendDown(int status) throws IOException {
        server.stop();
        down = true;
        if (status > 0) {
            errorPage = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            errorPage.createContext("/", exchange -> {
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            });
            errorPage.start();
        }
    }

    /** Sets one of the backend operator's settings. */
    protected static void set(String key, Object value) throws IOException {
        JsonObject json = JsonParser.parseString(Files.readString(settings)).getAsJsonObject();
        json.add(key, new Gson().toJsonTree(value));
        Files.writeString(settings, json.toString());
    }

    /** Runs the main looper, as replies arrive, until the condition holds: five seconds at most. */
    public static boolean until(BooleanSupplier condition) {
        return until(condition, 5000);
    }

    /** Runs the main looper for half a second, for what is not to happen. */
    public static void settle() {
        until(() -> false, 500);
    }

    private static boolean until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            LockSupport.parkNanos(20_000_000);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /** Waits for the view to show the expected text, as replies arrive. */
    protected static void assertText(String expected, Activity activity, int id) {
        until(() -> expected.equals(text(activity, id)));
        assertEquals(expected, text(activity, id));
    }

    /** The banner refreshes: a second load keeps the one banner in its container. */
    protected static void assertBannerRefreshes(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.ad_container);
        until(() -> container.getChildCount() == 1);
        ((AdView) container.getChildAt(0)).loadAd(new AdRequest.Builder().build());
        settle();
        assertEquals(1, container.getChildCount());
    }

    protected static void assertToast(String expected) {
        until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    private static ShadowApplication started() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** The next intent that the app started, once it has. */
    protected static Intent nextIntent() {
        assertTrue("nothing was started", until(() -> started().peekNextStartedActivity() != null));
        return started().getNextStartedActivity();
    }

    /** Starts the activity that the app started next, which must be of the given type. */
    protected static <T extends Activity> T next(Class<T> type) {
        Intent intent = nextIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Starts the launcher activity that the manifest names, then, once it has its answer, each
     * activity that it started, and returns the one in front when the replies have arrived.
     */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Dialog shown = ShadowDialog.getLatestDialog();
        Activity front = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        until(() -> started().peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != shown);
        for (Intent intent; (intent = started().getNextStartedActivity()) != null; ) {
            front = start(intent);
        }
        settle();
        return front;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
