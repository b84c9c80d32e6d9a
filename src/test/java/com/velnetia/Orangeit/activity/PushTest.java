package com.velnetia.Orangeit.activity;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class PushTest extends AppTest {

    private static Notification push(Map<String, String> data) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data, "body text"));
        NotificationManager manager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void messageBecomesNotificationOpeningSplash() {
        for (String action : new String[]{"MESSAGING_EVENT", "INSTANCE_ID_EVENT"}) {
            Intent event = new Intent("com.google.firebase." + action).setPackage(getApplication().getPackageName());
            assertEquals(1, getApplication().getPackageManager().queryIntentServices(event, 0).size());
        }
        // no image_url: the picture fails to load and the big text stays
        Notification n = push(Collections.emptyMap());
        assertEquals("body text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("body text", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildService(MyFirebaseInstanceidService.class).create().get().onTokenRefresh();
        assertEquals("Token refreshed", ShadowLog.getLogsForTag("REG_TOKEN").get(0).msg);
    }

    @Test
    public void loadedImageBecomesBigPicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/p.png", x -> {
            x.sendResponseHeaders(200, png.size());
            x.getResponseBody().write(png.toByteArray());
            x.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p.png";
            assertNotNull(push(Collections.singletonMap("image_url", url)).extras.get(Notification.EXTRA_PICTURE));
        } finally {
            server.stop(0);
        }
    }
}
