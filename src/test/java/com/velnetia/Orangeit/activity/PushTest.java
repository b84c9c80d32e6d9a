/*
 * Feeds messages to MyFirebaseMessagingService and checks the notification it posts: its text and
 * big text, its tap starting MainActivity, and a big picture when the image URL loads. push builds
 * the service, hands it one RemoteMessage and returns the first notification held by the
 * notification manager.
 */
package com.velnetia.Orangeit.activity;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class PushTest extends AppTest {

    private static Notification push(Map<String, String> data, String body) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data, body));
        NotificationManager manager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void messageBecomesNotificationOpeningSplash() {
        for (String action : new String[]{"MESSAGING_EVENT", "INSTANCE_ID_EVENT"}) {
            Intent event = new Intent("com.google.firebase." + action).setPackage(getApplication().getPackageName());
            // Each Firebase event action must resolve to exactly one service in this app's
            // package.
            assertEquals(1, getApplication().getPackageManager().queryIntentServices(event, 0).size());
        }
        // no image_url: the picture fails to load and the big text stays
        Notification n = push(Collections.emptyMap(), "body text");
        assertEquals("body text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("body text", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The intent saved behind the pending intent must start MainActivity.
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildService(MyFirebaseInstanceidService.class).create().get().onTokenRefresh();
        // A token refresh only has to log "Token refreshed" under the REG_TOKEN tag.
        assertEquals("Token refreshed", ShadowLog.getLogsForTag("REG_TOKEN").get(0).msg);
        // With no body, the "message" data field supplies the text.
        n = push(Collections.singletonMap("message", "data only"), null);
        assertEquals("data only", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void loadedImageBecomesBigPicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG served on loopback loads, so it is attached as the big picture.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        String url = serve(png.toByteArray());
        assertNotNull(push(Collections.singletonMap("image_url", url), "body text").extras.get(Notification.EXTRA_PICTURE));
    }
}
