/*
 * Posts the typed code to the API's "otp_verify" method, with the user id and mobile number from
 * the launching intent. On success it saves the user id and the returned session in preferences,
 * where the other screens read them for their requests. It then opens DashBoard and closes itself,
 * so Back does not return here. The code is sent as typed, even when empty, and a network failure
 * shows a generic toast.
 */
package com.velnetia.Orangeit.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Sends the typed code to the server, which checks it against the one it sent by SMS, and stores
 * the session before opening the dashboard. A code the server refuses sets an error on the field.
 */
public class Otp extends AppCompatActivity {
    /**
     * This is reassigned on each tap, and the listeners dismiss whichever dialog the field holds
     * when the reply arrives.
     */
    ProgressDialog progressDialog;
    EditText otp;
    Button verify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        otp = (EditText) findViewById(R.id.otp);
        verify = (Button) findViewById(R.id.verify);
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyOtp();
            }
        });
    }

    private void verifyOtp() {
        progressDialog = new ProgressDialog(Otp.this);
        progressDialog.setMessage("Please wait");
        progressDialog.show();
        // Declared final so the success listener can save it; the value comes from the intent, not
        // from the reply.
        final String userId = getIntent().getStringExtra("userId");
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("method", "otp_verify");
        jsonParams.put("userid", userId);
        jsonParams.put("mobile", getIntent().getStringExtra("mobile"));
        jsonParams.put("otp", otp.getText().toString());
        RequestQueue queue = Utils.getRequestQueue(this);
        CustomRequest request = new CustomRequest(Request.Method.POST, Utils.mAPI, jsonParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            if (response.getString("error").equalsIgnoreCase("false")) {
                                PreferenceUtil.saveData("userId", userId, Otp.this);
                                // A reply missing "session" throws here, before DashBoard opens.
                                // By then the user id has already been saved.
                                PreferenceUtil.saveData("sessionID", response.getString("session"), Otp.this);
                                startActivity(new Intent(Otp.this, DashBoard.class));
                                finish();
                            } else {
                                // The server's message appears as the field's error, and the
                                // screen stays open for another code.
                                otp.setError(response.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.d("ResponseError", error.toString());
                Toasty.error(Otp.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);
    }
}
