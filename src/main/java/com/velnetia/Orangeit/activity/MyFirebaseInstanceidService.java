/*
 * Runs when the Firebase registration token changes; it reads the new token and logs only whether
 * one exists, and stores or sends nothing.
 */
package com.velnetia.Orangeit.activity;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceidService extends FirebaseInstanceIdService {
    private static final String Reg_token="REG_TOKEN";
    @Override
    public void onTokenRefresh() {
        String newtoken=FirebaseInstanceId.getInstance().getToken();
        Log.d(Reg_token,newtoken != null ? "Token refreshed" : "No token");
    }
}
