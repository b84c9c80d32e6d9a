/*
 * Loads the message history of one ticket from the API's "ticket_log" method into a two-line list
 * of message and date. For an open ticket it also lets the user post a reply through
 * "ticket_reply". Both requests start from the parameters built by ticketParams: the method name,
 * the stored user id and session, and the ticket id from the intent. A successful reply clears the
 * field and reloads the whole log, so the new message appears from the server's copy rather than
 * being added locally.
 */
package com.velnetia.Orangeit.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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

/**
 * The messages of the ticket in the extras "id" and "status". Only an open ticket (status "0")
 * shows the reply field.
 */
public class TicketLog extends AppCompatActivity {
    ListView listView;
    LinearLayout replyLayout;
    EditText reply;
    Button send;
    /**
     * The ticket id comes from the "id" extra and is sent as "tikid" with every request; it is
     * null if the extra is missing.
     */
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_log);
        listView=(ListView)findViewById(R.id.log_list);
        replyLayout=(LinearLayout)findViewById(R.id.replyLayout);
        reply=(EditText)findViewById(R.id.reply);
        send=(Button)findViewById(R.id.send_reply);
        id=getIntent().getStringExtra("id");
        // Comparing as "0".equals means a missing status extra counts as not open instead of
        // throwing. In every other case the reply area keeps the visibility set in the layout.
        if ("0".equals(getIntent().getStringExtra("status"))){
            replyLayout.setVisibility(View.VISIBLE);
        }
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reply.getText().length()==0){
                    reply.setError("Enter message");
                }else {
                    sendReply();
                }
            }
        });
        // This runs on every onCreate, and the log is fetched whatever the ticket's status.
        loadLog();
    }

    private void loadLog() {
        RequestQueue queue = Utils.getRequestQueue(this);
        CustomRequest request = new CustomRequest(Request.Method.POST, Utils.mAPI, ticketParams("ticket_log"),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Each entry's "datetime" is stored under "date" to match the
                            // SimpleAdapter key below. A missing "log" or entry field throws
                            // JSONException and leaves the list as it was.
                            JSONArray array=response.getJSONArray("log");
                            ArrayList<HashMap<String,String>> data=new ArrayList<>();
                            for (int i=0;i<array.length();i++){
                                JSONObject object=array.getJSONObject(i);
                                HashMap<String,String> map=new HashMap<>();
                                map.put("message",object.getString("message"));
                                map.put("date",object.getString("datetime"));
                                data.add(map);
                            }
                            // A new SimpleAdapter replaces the old one on every load, with
                            // "message" going to text1 and "date" to text2.
                            listView.setAdapter(new SimpleAdapter(TicketLog.this, data, android.R.layout.simple_list_item_2,
                                    new String[]{"message","date"}, new int[]{android.R.id.text1, android.R.id.text2}));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TICKETLOG", error.toString());
            }
        });
        queue.add(request);
    }

    private void sendReply() {
        // Starts from the shared parameters and adds the typed text as "message".
        Map<String, String> jsonParams = ticketParams("ticket_reply");
        jsonParams.put("message", reply.getText().toString());
        RequestQueue queue = Utils.getRequestQueue(this);
        CustomRequest request = new CustomRequest(Request.Method.POST, Utils.mAPI, jsonParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The field is cleared only on success. On a refused reply the text
                            // stays so it can be sent again.
                            if (response.getString("error").equalsIgnoreCase("false")){
                                reply.setText("");
                                loadLog();
                            }else {
                                Toasty.error(TicketLog.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TICKETREPLY", error.toString());
                Toasty.error(TicketLog.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);
    }

    /**
     * A new map is built on each call, so sendReply can add "message" without touching the
     * parameters of a later log reload.
     */
    private Map<String, String> ticketParams(String method) {
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("method", method);
        jsonParams.put("userid", PreferenceUtil.getData("userId", this));
        jsonParams.put("session", PreferenceUtil.getData("sessionID", this));
        jsonParams.put("tikid", id);
        return jsonParams;
    }
}
