/*
 * Lets the user compose an SMS and send it to chosen groups under a chosen sender id. onCreate
 * binds the views and wires the sender spinner, the unicode switch, the live character counter and
 * the group picker. It then calls getSenderDetails, which fills the spinner from the server and
 * reveals the form. Groups come either from the launching intent or from the SelectGroup result,
 * and setData turns them into the displayed names and the comma-separated ids. Sending checks
 * sender, groups and text, asks for confirmation, then sendMessage posts everything with the
 * unicode setting as the type.
 */
package com.velnetia.Orangeit.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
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

public class ComposeSMS extends AppCompatActivity implements View.OnClickListener {
    EditText message;
    TextView groupId,message_count;
    Spinner senderId;
    ImageView send_message,back,group_icon;
    SwitchCompat unicode;
    /**
     * An empty string means no sender is chosen, and the send check relies on this.
     */
    String sender="";
    String msg;
    /**
     * Cancel in the unicode dialog clears this flag while it puts the switch back, so that its own
     * setChecked call does not open the dialog again, then sets it back to true.
     */
    boolean flag=true;
    ProgressBar bar;
    /**
     * Built only by setData, so it is null until groups have been picked.
     */
    StringBuilder selectedGroupId;
    /**
     * Each map needs "name" and "id" keys, as read by setData.
     */
    ArrayList<Map<String,String>> selectedData;
    LinearLayout linearLayout;
    /**
     * Index 0 holds a placeholder, so spinner positions match array indexes directly.
     */
    Sender[] senderdata;
    SenderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_sms);
        getSupportActionBar().hide();
        message=(EditText)findViewById(R.id.txt_message);
        group_icon=(ImageView)findViewById(R.id.group_icon);
        back=(ImageView)findViewById(R.id.backCompose);
        unicode=(SwitchCompat)findViewById(R.id.switcherCompose);
        senderId=(Spinner)findViewById(R.id.senderId);
        groupId=(TextView)findViewById(R.id.groupId);
        send_message=(ImageView)findViewById(R.id.send_message);
        message_count=(TextView)findViewById(R.id.txt_message_count);
        linearLayout=(LinearLayout)findViewById(R.id.dataCompose);
        bar=(ProgressBar)findViewById(R.id.progressBar);

        senderId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the first entry is only the "Select Sender Id" placeholder
                if (position == 0) {
                    sender = "";
                } else {
                    // For example, position 3 reads senderdata[3], the third server entry, because
                    // the placeholder shifts every entry up by one.
                    sender=senderdata[position].getName();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        unicode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,final boolean isChecked) {
                // The dialog is built on every change but shown only when flag is true and there
                // is text. With no text, the setting changes at once.
                AlertDialog.Builder builder=new AlertDialog.Builder(ComposeSMS.this);
                builder.setTitle("Warning");
                builder.setMessage(R.string.dialog_message);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Accepting applies the new state and clears the text, so no text typed
                        // under the other setting is kept.
                        Utils.setIsUnicodeEnabled(isChecked);
                        message.setText("");
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag must be cleared before setChecked, since that call fires this
                        // listener again. The switch goes back to the state the setting still has.
                        flag=false;
                        unicode.setChecked(!isChecked);
                        flag=true;
                        dialog.dismiss();
                    }
                });


                AlertDialog dialog=builder.create();
                if (flag ) {
                    if(message.getText().length()>0){
                        dialog.show();
                    } else {
                        // nothing typed yet, so there is no text to clear
                        Utils.setIsUnicodeEnabled(isChecked);
                    }
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The form stays hidden behind bar until this request succeeds.
        getSenderDetails();
        send_message.setOnClickListener(this);
        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With a first-part limit of 160 and a later-part limit of 153: 100 characters
                // give "1 | 60/160". 306 characters give "2 / 0/306". 300 characters give two
                // parts with 6 left, "2 / 6/306".
                int charcount = s.length();
                if (charcount <= Utils.maxFirstMessageCharCount) {
                    msg = "1 | " + (Utils.maxFirstMessageCharCount - charcount) + "/" + Utils.maxFirstMessageCharCount;
                } else {
                    // An exact multiple fills its last part, so the remainder shows 0 and no extra
                    // part is counted.
                    if (charcount % Utils.maxMessageCharCount == 0) {
                        int msgNo = charcount / Utils.maxMessageCharCount;
                        msg = msgNo + " / 0/" + msgNo * Utils.maxMessageCharCount;
                    } else {
                        int msgNo = charcount / Utils.maxMessageCharCount + 1;
                        int rem = (msgNo * Utils.maxMessageCharCount) - charcount;
                        msg = msgNo + " / " + rem + "/" + msgNo * Utils.maxMessageCharCount;
                    }
                }
                message_count.setText(msg);
            }
        });
        group_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ComposeSMS.this, SelectGroup.class), Utils.selectGroup);
        }
    });
        // A caller can preselect groups by passing "sendMessage" as true and a serialized list
        // under "data".
        if (getIntent().getBooleanExtra("sendMessage",false)){

            selectedData= (ArrayList<Map<String, String>>) getIntent().getSerializableExtra("data");
            setData();
        }
    }
    private void getSenderDetails() {
        final Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("method", "senderid");
        jsonParams.put("userid", PreferenceUtil.getData("userId",this));
        jsonParams.put("session", PreferenceUtil.getData("sessionID",this));
        RequestQueue requestQueue = Utils.getRequestQueue(this);
        CustomRequest objectRequest = new CustomRequest(Request.Method.POST, Utils.mAPI, jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("RESPONCE",response.toString());
                try {
                    JSONArray jsonArray = response.getJSONArray("public_id");
                    // One slot more than the server list, for the placeholder at index 0.
                    senderdata =new Sender[jsonArray.length()+1];
                    Sender placeholder=new Sender();
                    placeholder.setId(0);
                    placeholder.setName("Select Sender Id");
                    senderdata[0]=placeholder;
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject obj=jsonArray.getJSONObject(i);
                        Sender entry=new Sender();
                        entry.setId(obj.getInt("sid"));
                        entry.setName(obj.getString("Sender_name"));
                        senderdata[i+1]=entry;
                    }
                    // senderdata is filled before the adapter is set, so the selection listener
                    // can index it for any position it reports.
                    adapter=new SenderAdapter(ComposeSMS.this,android.R.layout.simple_expandable_list_item_1,senderdata);
                    senderId.setAdapter(adapter);

                    // The progress bar is hidden and the form shown only after the spinner has its
                    // adapter.
                    bar.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    // On a malformed response the progress bar goes away but the form stays
                    // hidden.
                    e.printStackTrace();
                    bar.setVisibility(View.GONE);
                    Toasty.error(ComposeSMS.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                bar.setVisibility(View.GONE);
                Toasty.error(ComposeSMS.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(objectRequest);
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.send_message:
                // Checks run in the order sender, group, text, and only the first one that fails
                // is reported.
                if (sender.equals("")){
                    Toast.makeText(this, "Please select sender", Toast.LENGTH_SHORT).show();
                }else {
                    // groupId gets text here only through setData, so a non-empty field also means
                    // selectedGroupId has been built for sendMessage.
                    if (groupId.getText().toString().equals("")) {
                        groupId.setError("Please select group");
                    } else {
                        if (message.getText().toString().equals("")){
                            message.setError("can't send empty message");
                        }else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ComposeSMS.this);
                            builder.setMessage("Do you want continue");
                            builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    sendMessage();
                                }
                            });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog=builder.create();
                            dialog.show();

                        }
                    }
                }
                break;
        }
    }

    private void sendMessage() {
        // The dialog cannot be cancelled, so it stays until one of the request callbacks dismisses
        // it.
        final ProgressDialog progressDialog=new ProgressDialog(ComposeSMS.this);
        progressDialog.setMessage("please wait");
        progressDialog.setCancelable(false);
        progressDialog.show();
        String type;
        // The type is "0" for plain text and "1" when the unicode setting, as last applied by the
        // switch, is on.
        if (!Utils.isUnicodeEnabled) {
            type = "0";
        }else{
            type="1";
        }
        final Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("method","submit_sms");
        jsonParams.put("type", type);
        jsonParams.put("groups", selectedGroupId.toString());
        jsonParams.put("text", message.getText().toString());
        // char_count is the number of UTF-16 chars in the field, the same count the live counter
        // uses.
        jsonParams.put("char_count", ""+message.getText().length());
        jsonParams.put("senderid", sender);
        jsonParams.put("userid", PreferenceUtil.getData("userId",this));
        jsonParams.put("session", PreferenceUtil.getData("sessionID",this));
        RequestQueue requestQueue = Utils.getRequestQueue(this);
        CustomRequest objectRequest = new CustomRequest(Request.Method.POST, Utils.mAPI, jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("RESPONCESU",response.toString());
                progressDialog.dismiss();
                try {
                    final AlertDialog.Builder builder=new AlertDialog.Builder(ComposeSMS.this);
                    // Both outcomes show the server's message text in a dialog.
                    if (response.getString("error").equalsIgnoreCase("false")){
                        builder.setMessage(response.getString("message"));
                    }else {
                        builder.setMessage(response.getString("message"));
                    }
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing the result dialog resets the form. groupId is cleared, so
                            // another send needs groups picked again, which rebuilds
                            // selectedGroupId.
                            senderId.setSelection(0);
                            groupId.setText("");
                            message.setText("");
                            dialog.dismiss();
                        }
                    });

                    final AlertDialog dialog=builder.create();
                    dialog.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toasty.error(ComposeSMS.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("RESPONCE",error.toString());
                progressDialog.dismiss();
                Toasty.error(ComposeSMS.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(objectRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other result codes or requests are ignored, and the current groups stay.
        if (resultCode == RESULT_OK) {
            if (requestCode == Utils.selectGroup) {
                selectedData= (ArrayList<Map<String, String>>) data.getSerializableExtra("data");
                setData();
            }
        }
    }

    public void setData() {
        // Both strings are rebuilt from scratch each time, so a new selection replaces the old
        // one.
        groupId.setText("");
        selectedGroupId=new StringBuilder();
        Log.d("SIZEOFTHEARRAY",""+selectedData.size());
        // For example, [{name A, id 3}, {name B, id 7}] shows "A, B" and sends "3,7". The
        // separator is skipped after the last entry. An empty list leaves both strings empty, so
        // the send check stops.
        for(int i=0;i<selectedData.size();i++){
            groupId.append(selectedData.get(i).get("name"));
            selectedGroupId.append(selectedData.get(i).get("id"));
            if(!(i==selectedData.size()-1)){
                groupId.append(", ");
                selectedGroupId.append(",");
            }
        }
    }
}
