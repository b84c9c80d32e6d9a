/*
 * Fills four fields with the profile values from the launching intent. On Update it posts them,
 * with the stored user id and session, to the API's "update_profile" method. A blank name stops
 * the request with a field error, and the other fields may be blank. If the reply's "error" is
 * "false", the server's message is shown and the screen closes. Any other value shows the message
 * and leaves the form open for another try.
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
 * Edits the profile that Profile passed in as the extras "name", "email", "city" and "state".
 */
public class EditProfile extends AppCompatActivity {
    EditText name,email,city,state;
    Button update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        name=(EditText)findViewById(R.id.name);
        email=(EditText)findViewById(R.id.email);
        city=(EditText)findViewById(R.id.city);
        state=(EditText)findViewById(R.id.state);
        update=(Button)findViewById(R.id.update);
        // A missing extra gives null, which setText shows as an empty field.
        name.setText(getIntent().getStringExtra("name"));
        email.setText(getIntent().getStringExtra("email"));
        city.setText(getIntent().getStringExtra("city"));
        state.setText(getIntent().getStringExtra("state"));
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is checked, and only for being empty, so a name made only of
                // spaces passes.
                if (name.getText().length()==0){
                    name.setError("Enter name");
                }else {
                    updateProfile();
                }
            }
        });
    }

    private void updateProfile() {
        // Both the success listener and the error listener dismiss the dialog, so it closes
        // however the request ends.
        final ProgressDialog progressDialog = new ProgressDialog(EditProfile.this);
        progressDialog.setMessage("Please wait");
        progressDialog.show();
        Map<String ,String> jsonParams=new HashMap<>();
        jsonParams.put("method","update_profile");
        // Both values come from preferences saved by Otp after verification. If nothing was saved,
        // they are sent as empty strings.
        jsonParams.put("userid", PreferenceUtil.getData("userId",this));
        jsonParams.put("session",PreferenceUtil.getData("sessionID",this));
        jsonParams.put("name",name.getText().toString());
        jsonParams.put("email",email.getText().toString());
        jsonParams.put("city",city.getText().toString());
        jsonParams.put("state",state.getText().toString());
        RequestQueue requestQueue = Utils.getRequestQueue(this);
        CustomRequest request=new CustomRequest(Request.Method.POST, Utils.mAPI, jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                try {
                    // The match ignores case, so "FALSE" also counts as success. A reply without
                    // "error" or "message" throws JSONException. That exception is only printed,
                    // after the dialog is already gone.
                    if (response.getString("error").equalsIgnoreCase("false")){
                        Toasty.success(EditProfile.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                        finish();
                    }else {
                        Toasty.error(EditProfile.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.d("RESPONCEE" , error.toString());
                Toasty.error(EditProfile.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(request);
    }
}
