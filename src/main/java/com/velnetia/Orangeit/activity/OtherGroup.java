/*
 * Loads the user's groups from the API's "groups" method into row maps that carry a "checked"
 * flag, lists them through GroupAdapter and filters them as the search text changes. The list and
 * the adapter are static, so the static selectAll and deselectAll act on whichever instance
 * created them last. Each onCreateView resets both and starts a fresh fetch. Until that fetch
 * succeeds the adapter is null, and select all, deselect all and search do nothing.
 */
package com.velnetia.Orangeit.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Other Group" tab of SelectGroup: the server's groups, with a search field. Static so that
 * SelectGroup's select all and deselect all reach the list of the newest tab.
 */
public class OtherGroup extends Fragment {
    /**
     * Each row holds "id", "name", "amount" and "checked", all as strings, with "checked" being
     * "true" or "false".
     */
    static ArrayList<Map<String,String>> data;
    static GroupAdapter adapter;
    ListView listView;
    EditText search;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_group, container, false);
        listView = (ListView) view.findViewById(R.id.group_list);
        search = (EditText) view.findViewById(R.id.search_group);
        data = new ArrayList<>();
        // Set to null so that setChecked returns early until the new fetch has built a fresh
        // adapter.
        adapter = null;
        fetchGroups();
        return view;
    }

    private void fetchGroups() {
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("method", "groups");
        jsonParams.put("userid", PreferenceUtil.getData("userId", getActivity()));
        jsonParams.put("session", PreferenceUtil.getData("sessionID", getActivity()));
        RequestQueue queue = Utils.getRequestQueue(getActivity());
        CustomRequest request = new CustomRequest(Request.Method.POST, Utils.mAPI, jsonParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply without "groups", or a group missing any of the three
                            // fields, throws JSONException. The groups read before the bad one
                            // stay in data, but no adapter is set.
                            JSONArray array = response.getJSONArray("groups");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                Map<String,String> map = new HashMap<>();
                                map.put("id", object.getString("id"));
                                map.put("name", object.getString("name"));
                                map.put("amount", object.getString("amount"));
                                // Every group starts unselected.
                                map.put("checked", "false");
                                data.add(map);
                            }
                            // GroupAdapter keeps the rows it is given for filtering, so it is made
                            // once they are all here.
                            adapter = new GroupAdapter(getActivity(), data);
                            listView.setAdapter(adapter);
                            // The watcher is added only here, so typing before the groups arrive
                            // filters nothing. Each change passes the whole current text to
                            // adapter.filters.
                            search.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    adapter.filters(s.toString());
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged: the list stays empty and the adapter stays
                // null.
                Log.d("GROUPERROR", error.toString());
            }
        });
        queue.add(request);
    }

    public static void selectAll() {
        setChecked("true");
    }

    public static void deselectAll() {
        setChecked("false");
    }

    /**
     * Marks every listed row; GroupAdapter adds or drops the rows from its selection as it redraws
     * them. Does nothing before the groups have arrived.
     */
    private static void setChecked(String checked) {
        // After a failed fetch the adapter is null, so data is left untouched.
        if (adapter == null) return;
        for (Map<String,String> map : data) {
            map.put("checked", checked);
        }
        adapter.notifyDataSetChanged();
    }
}
