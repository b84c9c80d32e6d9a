/*
 * Collects a new user's name, email, mobile number and city and posts a "register" request to the
 * API. onCreate wires the city spinner and the submit button, then calls getLocationDetails. That
 * method fills locationData and the spinner from the server, with a placeholder in slot 0. The
 * spinner listener copies the chosen entry's name into city, and the submit handler checks the
 * fields in order before registration sends them. The server's answer shows a dialog that either
 * opens the login screen or restarts this screen.
 */
package com.velnetia.Orangeit.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

public class Registration extends AppCompatActivity {
    Spinner location;
    EditText name,email,mobile;
    Button submit;
    SenderAdapter adapter;
    /**
     * Backs the spinner one-to-one: slot 0 is the placeholder and the server cities follow, so a
     * spinner position is also an index here. It stays null until the location response is parsed.
     */
    Sender[] locationData;
    /**
     * Name of the last selected spinner entry; it is sent as the city field on submit.
     */
    String city;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        location=(Spinner)findViewById(R.id.location);
        name=(EditText)findViewById(R.id.name);
        email=(EditText)findViewById(R.id.email);
        mobile=(EditText)findViewById(R.id.mobile);
        submit=(Button)findViewById(R.id.registration);

        location.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This works because the adapter is built from locationData itself, so the
                // positions line up. city can hold the placeholder name, but the position check on
                // submit keeps that value from being sent.
                city=locationData[position].getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toasty.info(Registration.this,"Select city",Toast.LENGTH_SHORT).show();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network check comes first, so with no connection nothing is validated and
                // only the snackbar shows.
                if (InternetConnection.checkConnection(getApplicationContext()))
                {
                    if (name.getText().toString().length()==0)
                    {
                        name.setError("Enter name");
                    }
                    else if (!email.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+"))
                    {
                        email.setError("Enter valid email ID");
                    }
                    else if (mobile.getText().toString().length()<10||mobile.getText().toString().length()>13)
                    {
                        mobile.setError("Enter valid mobile no");
                    }
                    else if (location.getSelectedItemPosition() < 1)
                    {
                        // nothing chosen yet, or the "Select City" placeholder
                        Toasty.info(Registration.this,"Select city",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        registration();
                    }
                }else Snackbar.make(findViewById(R.id.registrationCoordinationlayout),"No Internet Connection",Snackbar.LENGTH_LONG).show();

            }
        });
        // Called after the listeners are set. Until its response arrives the spinner has no
        // adapter, so submit stops at the city check.
        getLocationDetails();
    }

    private void getLocationDetails() {
        Map<String , String> jsonParams=new HashMap<>();
        jsonParams.put("method", "location");
        RequestQueue requestQueue=Utils.getRequestQueue(this);
        CustomRequest customRequest=new CustomRequest(Request.Method.POST, Utils.mAPI, jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("RESPONCESUCESS" , response.toString());
                try {
                    JSONArray cities=response.getJSONArray("city");
                    // One extra slot holds the placeholder: 3 cities give an array of 4, and the
                    // city at JSON index 2 lands in slot 3.
                    locationData=new Sender[cities.length()+1];
                    // First spinner entry is a placeholder prompt
                    Sender zeroIndex=new Sender();
                    zeroIndex.setId(0);
                    zeroIndex.setName("Select City");
                    locationData[0]=zeroIndex;
                    for (int i=0;i<cities.length();i++)
                    {
                        JSONObject jsonObject=cities.getJSONObject(i);
                        Sender sender=new Sender();
                        // Any entry missing "id" or "location" throws, so the adapter is never set
                        // and the spinner stays empty.
                        sender.setId(jsonObject.getInt("id"));
                        sender.setName(jsonObject.getString("location"));
                        locationData[i+1]=sender;
                    }
                    // Built with locationData, so the adapter and onItemSelected read the same
                    // array.
                    adapter=new SenderAdapter(Registration.this, android.R.layout.simple_expandable_list_item_1,locationData);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    location.setAdapter(adapter);

                }
                catch (JSONException e) {
                    // A parse failure is only logged; unlike a network error, it shows no message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("RESPONCEERROE" , error.toString());
                Toasty.error(Registration.this,"Could not load the cities" , Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(customRequest);
    }

    /**
     * Shows a progress dialog, then posts the form; both listeners dismiss the dialog before
     * showing their result.
     */
    private void registration() {
        final ProgressDialog progressDialog = new ProgressDialog(Registration.this);
        progressDialog.setMessage("Please wait Connecting to server");
        progressDialog.show();
        Map<String,String> jsonParams=new HashMap<>();
        jsonParams.put("method","register");
        jsonParams.put("name",name.getText().toString());
        jsonParams.put("mobile",mobile.getText().toString());
        jsonParams.put("email",email.getText().toString());
        // Sends the city name taken from the spinner, not its id.
        jsonParams.put("city",city);
        RequestQueue requestQueue=Utils.getRequestQueue(this);
        CustomRequest customRequest=new CustomRequest(Request.Method.POST, Utils.mAPI, jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("RESPONCESUCESS" , response.toString());
                progressDialog.dismiss();
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Registration.this);
                    // "error" is compared case-insensitively with "false", and any other value
                    // leads to the retry branch. A missing key throws, so a toast shows instead.
                    if (response.getString("error").equalsIgnoreCase("false")) {

                        builder.setMessage(response.getString("message"));
                        builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The Login button opens the login screen and closes this one, so
                                // pressing back does not return to the form.
                                startActivity(new Intent(Registration.this, login.class));
                                finish();
                                dialog.dismiss();
                            }
                        });
                    }else {
                        builder.setMessage(response.getString("message"));
                        builder.setPositiveButton("retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry starts a fresh copy of this screen and closes the current
                                // one, so the form starts empty and the cities load again.
                                startActivity(new Intent(Registration.this, Registration.class));
                                finish();
                                dialog.dismiss();
                            }
                        });
                    }
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }catch (JSONException e)
                {
                    e.printStackTrace();
                    Toasty.error(Registration.this,"Registration Failed" , Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("RESPONCEERROE" , error.toString());
                progressDialog.dismiss();
                Toasty.error(Registration.this,"Registration Failed" , Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(customRequest);
    }
}
