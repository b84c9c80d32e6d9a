/*
 * Login screen that takes a mobile number, checks connectivity and that the number has 10
 * characters, and posts a "login" request to the backend through the shared queue. On success it
 * opens Otp with the number and the returned user id. On an error reply it clears the field and
 * shows the server message. The progressDialog field is created in the click handler and dismissed
 * by both listeners, so they rely on a request having been sent from that handler.
 */
package com.velnetia.Orangeit.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class login extends AppCompatActivity {
    ProgressDialog progressDialog;
    public EditText mobile;
    ImageView next;
    TextView new_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mobile = (EditText) findViewById(R.id.mobile);
        next = (ImageView) findViewById(R.id.next);

        new_user = (TextView) findViewById(R.id.userSignUp);
        new_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() removes this screen from the back stack, so Back from Registration does
                // not return here.
                startActivity(new Intent(getApplicationContext(), Registration.class));
                finish();
            }
        });


        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetConnection.checkConnection(getApplicationContext())) {
                    // The parameters are built before the length check but are only sent when the
                    // text has exactly 10 characters; characters are counted, not digits.
                    Map<String, String> jsonParams = new HashMap<String, String>();
                    jsonParams.put("method", "login");
                    jsonParams.put("mobile", mobile.getText().toString());
                    if (mobile.getText().toString().length()==10) {
                        // A new dialog is made for each send and replaces the field, which the
                        // listeners below dismiss.
                        progressDialog = new ProgressDialog(login.this);
                        progressDialog.setMessage("Please wait");
                        progressDialog.show();
                        // The success and error listeners come from the two factory methods below
                        // and run on the main thread.
                        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, Utils.mAPI, jsonParams,
                                createRequestSuccessListener(), createRequestErrorListener());
                        RequestQueue requestQueue = Utils.getRequestQueue(login.this);
                        requestQueue.add(jsObjRequest);
                    }else{
                        mobile.setError("Please enter Valid Mobile number");
                    }
                }else {
                    // Offline, both a toast and a snackbar are shown; the snackbar needs the
                    // coordinatorlayoutlogin view in this layout.
                    Toasty.warning(getApplicationContext(),"Please On Internet Connection",Toast.LENGTH_LONG).show();


                    Snackbar.make(findViewById(R.id.coordinatorlayoutlogin), "No Internet Connection", Snackbar.LENGTH_SHORT).show();
                }
            }
        });


    }

    public Response.Listener<JSONObject> createRequestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("ResponseSuccess", "===> Response received");
                progressDialog.dismiss();
                try {
                    // getString coerces a JSON boolean to text, so both true and "true" match; a
                    // missing "error" key throws and is handled in the catch below.
                    if (response.getString("error").equals("true")) {
                        // Clearing the field forces the user to type the number again before
                        // retrying.
                        mobile.setText("");
                        Toasty.error(getApplicationContext(),response.getString("message"),Toast.LENGTH_LONG).show();
                        Toasty.error(login.this, "Some Error ocuured while logining", Toast.LENGTH_SHORT).show();
                        Log.d("error", response.getString("message"));
                    } else {

                        // The number is read from the field when the reply arrives, not captured
                        // when the request was sent.
                        String mobileNo = mobile.getText().toString();
                        String userid = response.getString("userid");

                        Log.d("ResponseSuccessUserid", userid);
                        Log.d("ResponseSuccessMobile", mobileNo);

                        Intent intent = new Intent(getApplicationContext(), Otp.class);
                        // Otp receives the number and the server's user id as the extras "mobile"
                        // and "userId".
                        intent.putExtra("mobile", mobile.getText().toString());
                        intent.putExtra("userId", response.getString("userid"));
                        startActivity(intent);
                        progressDialog.dismiss();
                        finish();

                    }

                } catch (JSONException e) {
                    // Also reached when a success reply lacks "userid"; the dialog is already
                    // dismissed, so the user stays here and can retry.
                    e.printStackTrace();
                    Toasty.error(login.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }

            }
        };


    }



    private Response.ErrorListener  createRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed first so the dialog does not stay up after a network failure, timeout
                // or error status.
                progressDialog.dismiss();
                Log.d("ResponseError", "===> JsonObjectRequest error ");
                Log.d("ResponseError", error.toString());
                Toasty.error(login.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        };
    }
}
