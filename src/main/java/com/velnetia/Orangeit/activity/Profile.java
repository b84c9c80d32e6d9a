/*
 * Loads the signed-in user's profile from the API, shows it, and passes the shown values on to the
 * edit screen. onCreate binds the views and calls loadProfileData, which posts a "profile" request
 * with the user id and session stored in PreferenceUtil. The response listener fills the text
 * views and swaps the progress bar for the data layout. onClick reads back whatever the text views
 * hold at that moment, so the edit screen receives only what a response has already filled in.
 */
package com.velnetia.Orangeit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends AppCompatActivity implements View.OnClickListener {
    TextView title,edit_profile;
    ImageView back;
    TextView tv_name,tv_mobile,tv_email,tv_city,tv_state;
    LinearLayout linearLayout;
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        back=(ImageView)findViewById(R.id.back);
        title=(TextView)findViewById(R.id.Title);
        edit_profile=(TextView)findViewById(R.id.edit_profile);
        linearLayout=(LinearLayout)findViewById(R.id.data);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        // Both clickable views use this activity as their listener; onClick tells them apart by
        // view id.
        edit_profile.setOnClickListener(this);
        back.setOnClickListener(this);
        title.setText("Profile");

        tv_name=(TextView)findViewById(R.id.contact_name);
        tv_mobile=(TextView)findViewById(R.id.contact_number);
        tv_email=(TextView)findViewById(R.id.contact_email);
        tv_city=(TextView)findViewById(R.id.contact_city);
        tv_state=(TextView)findViewById(R.id.contact_state);


        // Runs last, so every text view the response listener writes to is already bound.
        loadProfileData();

    }

    private void loadProfileData() {

        // The API takes a single POST of named fields, with "method" choosing the action; each
        // request in these activities goes to the same Utils.mAPI address.
        Map<String ,String> jsonParams=new HashMap<>();
        jsonParams.put("method","profile");
        jsonParams.put("userid", PreferenceUtil.getData("userId",this));
        jsonParams.put("session",PreferenceUtil.getData("sessionID",this));

        final RequestQueue requestQueue = Utils.getRequestQueue(this);
        CustomRequest request=new  CustomRequest(Request.Method.POST, Utils.mAPI, jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responses) {
                Log.d("RESPONCES", responses.toString());
                try {
                    // A missing "profile" key, or a missing field in any entry, throws
                    // JSONException and lands in the catch below.
                    JSONArray profileData = responses.getJSONArray("profile");
                    // Each entry overwrites the same five views, so with several entries the last
                    // one shows. An empty array leaves the views as they were but still reveals
                    // the layout.
                    for (int i = 0; i < profileData.length(); i++) {
                        JSONObject json = profileData.getJSONObject(i);
                        String loadProfileName = json.getString("name");
                        String loadProfileMob = json.getString("mobile");
                        String loadProfileEmail = json.getString("email");
                        String loadCity = json.getString("city");
                        String loadState = json.getString("state");
                        tv_name.setText(loadProfileName);
                        tv_mobile.setText(loadProfileMob);
                        tv_city.setText(loadCity);
                        tv_email.setText(loadProfileEmail);
                        tv_state.setText(loadState);
                    }
                    // The data layout appears only after parsing succeeds. On a JSONException or a
                    // network error, the progress bar hides, the data stays hidden and a message
                    // shows.
                    linearLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    Toasty.error(Profile.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("RESPONCEE" , error.toString());
                progressBar.setVisibility(View.GONE);
                Toasty.error(Profile.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;

            case R.id.edit_profile:
                // Passes the texts now on screen, not fresh server data, and leaves out the mobile
                // number. If the load has not finished, these are the layout's initial texts.
                startActivity(new Intent(this,EditProfile.class)
                        .putExtra("name",tv_name.getText().toString())
                        .putExtra("email",tv_email.getText().toString())
                        .putExtra("city",tv_city.getText().toString())
                        .putExtra("state",tv_state.getText().toString()));
        }
    }

    @Override
    public void onBackPressed() {
        // Closes this screen directly instead of going through the default back handling.
        finish();
    }
}
