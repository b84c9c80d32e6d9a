package com.velnetia.Orangeit.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import backend.SmsBackend;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the backend stand-in on a free loopback port for each test and points Utils.mAPI at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String MOBILE = "9876543210";
    SmsBackend backend;
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private final List<HttpServer> served = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        backend = SmsBackend.start(0);
        Utils.mAPI = "http://127.0.0.1:" + backend.port() + "/api/groupapp/group_app.php";
        Utils.setIsUnicodeEnabled(false);
    }

    @After
    public void stopBackend() {
        opened.forEach(ActivityController::close);
        backend.stop();
        served.forEach(server -> server.stop(0));
    }

    /** Answers every request with this body from a free loopback port; returns its URL. */
    String serve(byte[] body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        served.add(server);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Creates, starts and shows the screen; it is closed after the test. */
    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Posts form fields to the backend as the app does: "method", "login", "mobile", ... */
    static JSONObject post(String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(Utils.mAPI).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Posts one call with the stored userid and session, then the given fields. */
    static JSONObject call(String method, String... more) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> fields = new ArrayList<>(List.of("method", method,
                "userid", PreferenceUtil.getData("userId", app), "session", PreferenceUtil.getData("sessionID", app)));
        fields.addAll(List.of(more));
        return post(fields.toArray(new String[0]));
    }

    /** Signs the seeded user in through the backend and stores the session as Otp does. */
    void signIn() throws Exception {
        JSONObject login = post("method", "login", "mobile", MOBILE);
        JSONObject verify = post("method", "otp_verify", "userid", login.getString("userid"),
                "mobile", MOBILE, "otp", backend.otpSentTo(MOBILE));
        PreferenceUtil.saveData("userId", login.getString("userid"), RuntimeEnvironment.getApplication());
        PreferenceUtil.saveData("sessionID", verify.getString("session"), RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the next activity that this one starts. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
