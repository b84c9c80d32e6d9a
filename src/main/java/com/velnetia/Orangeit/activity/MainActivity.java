/*
 * Splash screen that chooses where the app starts. After three seconds it checks for a network. If
 * there is one and a "userId" is saved in the app's preferences, sessionInfo asks the server
 * whether the saved session is still valid and opens DashBoard or login; with no saved user it
 * goes straight to login. With no network, or when the session check fails, the error layout
 * appears and its retry button repeats the same decision. Every path that leaves finishes this
 * screen, so back does not return here.
 */
package com.velnetia.Orangeit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    LinearLayout linearLayout;
    Button retry;
    TextView textView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        linearLayout = findViewById(R.id.SplashscreenEroor);
        retry = findViewById(R.id.mainretry);
        textView = findViewById(R.id.splashscrrentextview);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetConnection.checkConnection(getApplicationContext())) {
                    // Only the key's presence is checked; its value is sent later by sessionInfo.
                    boolean user =getSharedPreferences(Utils.appName, MODE_PRIVATE).contains("userId");
                    if (user){
                        sessionInfo();
                    }
                    else {
                       startActivity(new Intent(getApplicationContext(),login.class));
                         finish();
                    }
                } else
                    Toasty.warning(getApplicationContext(), "Please On Internet Connection", Toast.LENGTH_LONG).show();
            }
        });

        // The Handler is created on the main thread, so run executes there and can change views.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if (InternetConnection.checkConnection(getApplicationContext())) {
                    boolean user =getSharedPreferences(Utils.appName, MODE_PRIVATE).contains("userId");
                    if (user){
                        sessionInfo();
                    }
                    else{
                        startActivity(new Intent(getApplicationContext(),login.class));
                        finish();
                    }
                }
                else {
                    Toasty.warning(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                    // Showing the error layout makes the retry button reachable.
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }

        }, 3000);

    }


    /**
     * Sends the saved user id and session with method "session". An "error" of "false", in any
     * letter case, counts as a valid session; any other value sends the user to login.
     */
    private void sessionInfo() {
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("method", "session");
        jsonParams.put("userid",PreferenceUtil.getData("userId",this));
        jsonParams.put("session", PreferenceUtil.getData("sessionID", this));
        RequestQueue queue = Utils.getRequestQueue(this);
        CustomRequest request = new CustomRequest(Request.Method.POST, Utils.mAPI, jsonParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("RESPONCESU", response.toString());
                        try {
                            if (response.getString("error").equalsIgnoreCase("false")){
                                startActivity(new Intent(MainActivity.this,DashBoard.class));
                                finish();
                            }else {
                                startActivity(new Intent(MainActivity.this,login.class));
                                finish();
                            }
                        } catch (JSONException e) {
                            // A response with no "error" key keeps the user here and shows the
                            // error layout.
                            e.printStackTrace();
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            // A failed check shows the error layout, whose retry button checks again.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("RESPONCE", error.toString());
                linearLayout.setVisibility(View.VISIBLE);
            }
        });
        queue.add(request);
    }
}
