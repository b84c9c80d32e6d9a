/*
 * Loads the user's help entries from the server and lists them through HelpAdapter. onCreate binds
 * the views and starts the request. The response fills data with one map per entry and then shows
 * either the list or a no-data message, hiding the progress bar in both cases. The ticket icon
 * opens Ticket, and the back icon or the back key closes the screen. The list is fetched once, in
 * onCreate.
 */
package com.velnetia.Orangeit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Helps extends AppCompatActivity implements View.OnClickListener {
    ImageView ticket, back;
    ListView listView;
    ProgressBar progressBar;
    /**
     * Filled by the response listener and handed to the adapter as it is, so the adapter's status
     * toggles change these same maps.
     */
    ArrayList<HashMap<String,String>> data;
    HashMap<String,String> map;
    TextView nodata;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helps);
        ticket = findViewById(R.id.ticket);
        back = findViewById(R.id.back);
        listView = findViewById(R.id.help_list);
        progressBar = findViewById(R.id.progressBar);
        nodata=findViewById(R.id.noData);
        data=new ArrayList<>();
        getTicketData();
        back.setOnClickListener(this);
        ticket.setOnClickListener(this);
        getSupportActionBar().hide();
    }


    private void getTicketData() {
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("method", "get_tickets");
        jsonParams.put("session",PreferenceUtil.getData("sessionID",this));
        jsonParams.put("userid", PreferenceUtil.getData("userId", this));
        jsonParams.put("limit","0");
        RequestQueue queue = Utils.getRequestQueue(this);
        CustomRequest request = new CustomRequest(Request.Method.POST, Utils.mAPI, jsonParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("progressRESPONCE", response.toString());
                        try {
                            // A response without "ticket_list" throws here, leaving data empty, so
                            // the no-data branch below runs.
                            JSONArray array=response.getJSONArray("ticket_list");
                            for (int i=0;i<array.length();i++){
                                JSONObject object=array.getJSONObject(i);
                                HashMap<String,String> map=new HashMap<>();
                                // A missing key throws and ends the loop; the rows read so far
                                // are shown below.
                                map.put("id",object.getString("id"));
                                map.put("subject",object.getString("Subject"));
                                map.put("status",object.getString("status"));
                                map.put("date",object.getString("datetime"));
                                data.add(map);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Shows the list when at least one row was read, even if parsing stopped
                        // partway.
                        if (data.size()>0){
                            progressBar.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            // the adapter shows dialogs and starts activities, so it needs the activity context
                            listView.setAdapter(new HelpAdapter(Helps.this,data));
                        }else {
                              progressBar.setVisibility(View.GONE);
                              nodata.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("progressRESPONCERES", error.toString());
                progressBar.setVisibility(View.GONE);
                Toasty.error(Helps.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);
    }

    @Override
    public void onClick(View v) {
        // Only back and ticket register this listener; any other id falls through and does
        // nothing.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.ticket:
                startActivity(new Intent(this,Ticket.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same as the back icon: this screen closes.
        finish();
    }
}
