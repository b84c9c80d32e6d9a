/*
 * Turns each incoming Firebase message into a system notification that opens MainActivity. The
 * text comes from the notification body, or from the data "message" when there is no notification
 * part. If the data has an "image_url", the picture is downloaded in this call and a big-picture
 * style replaces the big-text one. Any failure in the download leaves the text-only notification.
 */
package com.velnetia.Orangeit.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /*Notification response data components*/
    String msg,ImageUrl;
    /**
     * These fields are overwritten on every message and hold only the latest message's values.
     */
    Bitmap image;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        /*Receiving message response from firebase*/
        ImageUrl= remoteMessage.getData().get("image_url");
        msg=remoteMessage.getData().get("message");
        // A message with only a data payload has no notification part; its "message" is the text.
        String body=remoteMessage.getNotification()!=null ? remoteMessage.getNotification().getBody() : msg;

        /// making Local Notification

        NotificationCompat.Builder builder=new NotificationCompat.Builder(this);
        builder.setAutoCancel(true);
        builder.setContentTitle("OrangeSMS Notifications");
        builder.setContentText(body);
        builder.setSmallIcon(R.mipmap.logo_app);
        builder.setColor(Color.GREEN);
        builder.setTicker("New message arrived! from OrangeSMS");

        NotificationCompat.BigTextStyle bigTextStyle=new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle("OrangeSMS Notifications").bigText(body);
        builder.setStyle(bigTextStyle);

      try {
          // A missing "image_url" makes new URL throw, and the catch absorbs it, so text-only
          // messages need no special case.
          URL url=new URL(ImageUrl);
          HttpURLConnection connection= (HttpURLConnection) url.openConnection();
          connection.setDoInput(true);
          connection.connect();
          InputStream inputStream=connection.getInputStream();
          image = BitmapFactory.decodeStream(inputStream);
          inputStream.close();
          connection.disconnect();
          NotificationCompat.BigPictureStyle bigPictureStyle=new NotificationCompat.BigPictureStyle();
          // The expanded picture is titled with the data "message", which is null when the data
          // payload has no "message" key.
          bigPictureStyle.setBigContentTitle(msg);
          bigPictureStyle.bigPicture(image);
          builder.setStyle(bigPictureStyle);
      }catch (Exception e){
          e.printStackTrace();
      }

        Intent intent =new Intent(this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is shared by every notification, and FLAG_ONE_SHOT lets the pending
        // intent fire only once.
        PendingIntent pendingIntent=PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is fixed, so each new notification replaces the previous one.
        notificationManager.notify(0,builder.build());
    }
}
