/*
 * Shows the user's passbook entries in a list. onCreateView binds the list and the empty-state
 * text, starts a new data list and calls fetchData. fetchData posts the acc_passbook method with
 * the stored user id and session to Utils.mAPI through the shared Volley queue. The response
 * callback turns each entry of the "All" array into a map of strings in data. It then binds a
 * PassbookAdapter over data, or hides the list and shows noData when there are no rows.
 */
package com.velnetia.Orangeit.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class All_Fragement extends Fragment {
    /**
     * Rows for PassbookAdapter. Each map holds id, type ("0" or "1"), amount, mode, date and
     * message, and type-1 rows also hold sender and group.
     */
    ArrayList<HashMap<String,String>>data;
    ListView allRecord;
    TextView noData;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all__fragement, container, false);
        allRecord=(ListView)view.findViewById(R.id.alltList);
        noData=(TextView)view.findViewById(R.id.noData);
        // A new list is made on each view creation, so a recreated view never shows rows from an
        // earlier fetch.
        data=new ArrayList<>();
        // This runs after the views are bound, because the response callback writes to allRecord
        // and noData.
        fetchData();
        return view;
    }

    public void fetchData() {
        final Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("method", "acc_passbook");
        jsonParams.put("userid", PreferenceUtil.getData("userId",getActivity()));
        jsonParams.put("session", PreferenceUtil.getData("sessionID",getActivity()));
        RequestQueue requestQueue = Utils.getRequestQueue(getActivity());
        CustomRequest objectRequest = new CustomRequest(Request.Method.POST, Utils.mAPI, jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // A missing "All" array throws here, which leaves data empty, so the callback
                    // ends by showing noData.
                    JSONArray jsonArray=response.getJSONArray("All");
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        int type=jsonObject.getInt("type");
                        // Only types 1 and 0 are read. An entry with any other type is skipped and
                        // adds no row.
                        if (type==1){
                            // the note holds "message::sender::group"
                            String id=jsonObject.getString("id");
                            String amount=jsonObject.getString("amount");
                            String mode=jsonObject.getString("mode");
                            String date=jsonObject.getString("datetime");
                            // For example, "Hi::ABC::Team" gives message "Hi", sender "ABC" and
                            // group "Team". Parts that are missing are left empty.
                            String[] note=Arrays.copyOf(jsonObject.getString("note").split("::", -1), 3);
                            HashMap<String,String> map=new HashMap<>();
                            map.put("id",id);
                            map.put("type",""+type);
                            map.put("amount",amount);
                            map.put("mode",mode);
                            map.put("date",date);
                            map.put("message",note[0]);
                            map.put("sender",note[1]);
                            map.put("group",note[2]);
                            data.add(map);
                        }
                        if (type==0){
                            String id=jsonObject.getString("id");
                            String amount=jsonObject.getString("amount");
                            String mode=jsonObject.getString("mode");
                            String date=jsonObject.getString("datetime");
                            // Type-0 entries keep the whole note as the message and add no sender
                            // or group keys.
                            String note=jsonObject.getString("note");
                            HashMap<String,String> map=new HashMap<>();
                            map.put("id",id);
                            map.put("type",""+type);
                            map.put("amount",amount);
                            map.put("mode",mode);
                            map.put("date",date);
                            map.put("message",note);
                            data.add(map);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If a JSONException stops parsing, the rows read so far are shown, or noData.
                if (data.size()>0){
                    PassbookAdapter passbookAdapter=new PassbookAdapter(getActivity(),data);
                    allRecord.setAdapter(passbookAdapter);
                }else {
                    allRecord.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        /* Add your Requests to the RequestQueue to execute */
        requestQueue.add(objectRequest);
    }
}
