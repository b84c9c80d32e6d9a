/*
 * Checks that subject and message are both filled in, then posts them with the stored user id and
 * session to the API's "create_ticket" method, behind a progress dialog. If the reply's "error" is
 * "false", in any case, the server's message is shown and the form closes. Any other value shows
 * the message and keeps the typed text for another try. A network failure shows a generic message.
 */
package com.velnetia.Orangeit.activity;

import android.app.ProgressDialog;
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
 * The form for raising a help ticket: a subject and a message.
 */
public class Ticket extends AppCompatActivity {
    EditText subject,message;
    Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        subject=(EditText)findViewById(R.id.subject);
        message=(EditText)findViewById(R.id.message);
        submit=(Button)findViewById(R.id.submit_ticket);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subject is checked first, so with both empty only the subject field shows
                // its error. Text made only of spaces passes.
                if (subject.getText().length()==0){
                    subject.setError("Enter subject");
                }else if (message.getText().length()==0){
                    message.setError("Enter message");
                }else {
                    createTicket();
                }
            }
        });
    }

    private void createTicket() {
        // Declared final so both listeners can dismiss it, whichever way the request ends.
        final ProgressDialog progressDialog = new ProgressDialog(Ticket.this);
        progressDialog.setMessage("Please wait");
        progressDialog.show();
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("method", "create_ticket");
        // Read from preferences saved by Otp; empty strings are sent if nothing was saved.
        jsonParams.put("userid", PreferenceUtil.getData("userId", this));
        jsonParams.put("session", PreferenceUtil.getData("sessionID", this));
        jsonParams.put("subject", subject.getText().toString());
        jsonParams.put("message", message.getText().toString());
        RequestQueue queue = Utils.getRequestQueue(this);
        CustomRequest request = new CustomRequest(Request.Method.POST, Utils.mAPI, jsonParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        // A reply missing "error" or "message" throws JSONException, which is only
                        // printed. The dialog is already closed and the form stays open.
                        try {
                            if (response.getString("error").equalsIgnoreCase("false")){
                                Toasty.success(Ticket.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                finish();
                            }else {
                                Toasty.error(Ticket.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.d("progressRESPONCERES", error.toString());
                Toasty.error(Ticket.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);
    }
}
