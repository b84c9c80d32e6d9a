package com.velnetia.Orangeit.activity;

import android.content.Context;
import android.graphics.Bitmap;

public class Utils {

    public static String mAPI = "http://sms-backend.example/api/groupapp/group_app.php";
    public static final String appName = "smsGuruJi";
    Context context;
    public static final int ACTION_GALLERY = 102;

    public static int selectGroup = 101;
    public static Bitmap uploadBitmap=null;

    public static final int READ_EXTERNAL_STORAGE_PERMISSION = 103;

    public static boolean isUnicodeEnabled = false;

    public static int maxFirstMessageCharCount = isUnicodeEnabled ? 70 : 160;
    public static int maxMessageCharCount = isUnicodeEnabled ? 67 : 153;

    public static void setIsUnicodeEnabled(boolean isUnicodeEnabled) {
        Utils.isUnicodeEnabled = isUnicodeEnabled;
        maxFirstMessageCharCount = isUnicodeEnabled ? 70 : 160;
        maxMessageCharCount = isUnicodeEnabled ? 67 : 153;
    }

}
