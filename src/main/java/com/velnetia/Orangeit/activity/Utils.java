/*
 * Holds app-wide static settings: the backend endpoint, activity request codes, a bitmap slot and
 * one shared Volley request queue. It also holds the SMS length limits, which depend on whether
 * Unicode is on.
 */
package com.velnetia.Orangeit.activity;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class Utils {

    public static String mAPI = "https://sms-backend.example/api/groupapp/group_app.php";
    public static final String appName = "smsGuruJi";
    Context context;
    public static final int ACTION_GALLERY = 102;

    public static int selectGroup = 101;
    private static RequestQueue requestQueue;
    public static Bitmap uploadBitmap=null;

    public static final int READ_EXTERNAL_STORAGE_PERMISSION = 103;

    public static boolean isUnicodeEnabled = false;

    /**
     * Computed once at class load while Unicode is off, giving 160 and 153; assigning
     * isUnicodeEnabled directly leaves them unchanged, so switch modes through
     * setIsUnicodeEnabled.
     */
    public static int maxFirstMessageCharCount = isUnicodeEnabled ? 70 : 160;
    public static int maxMessageCharCount = isUnicodeEnabled ? 67 : 153;

    public static void setIsUnicodeEnabled(boolean isUnicodeEnabled) {
        Utils.isUnicodeEnabled = isUnicodeEnabled;
        // For example, setIsUnicodeEnabled(true) sets the limits to 70 and 67, and false sets them
        // back to 160 and 153.
        maxFirstMessageCharCount = isUnicodeEnabled ? 70 : 160;
        maxMessageCharCount = isUnicodeEnabled ? 67 : 153;
    }

    /**
     * One queue for the whole app, so its dispatcher threads are started once and not per request.
     */
    public static RequestQueue getRequestQueue(Context context) {
        // Built from the application context, so the queue does not hold on to the activity that
        // first asked for it.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

}
