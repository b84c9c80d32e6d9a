/*
 * Shows help rows with a subject, a date and an open or closed label, and lets the user toggle a
 * row's status on the server. Tapping the status text opens a confirmation through createDialog;
 * confirming calls updateStatus, which changes the row's map at once, posts the new value and
 * restores the old one if the request fails. Tapping anywhere else on the row opens TicketLog.
 * Each map must hold "id", "subject", "date" and "status", and status must parse as an integer.
 */
package com.velnetia.Orangeit.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import org.json.JSONObject;

public class HelpAdapter extends BaseAdapter {
    ArrayList<HashMap<String,String>> data;
    Context context;
    int type=0;
    public HelpAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        this.context=context;
        this.data=data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

// status = 0 open
// status = 1 close
    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View helpView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_hepl, null);
        TextView textView_subject = helpView.findViewById(R.id.subject);
        TextView textView_date = helpView.findViewById(R.id.date);
        TextView status_msg=helpView.findViewById(R.id.status_update);
        TextView tv_status=helpView.findViewById(R.id.status);
        textView_subject.setText(data.get(position).get("subject"));
        textView_date.setText(data.get(position).get("date"));
        // Only "0" counts as open; any other value, such as "1", is shown as closed with a Reopen
        // action.
        if (data.get(position).get("status").equalsIgnoreCase("0")){
            status_msg.setText("Close");
            type=0;
            tv_status.setText("Application open");
            tv_status.setTextColor(context.getResources().getColor(R.color.green));
        }else {
            status_msg.setText("Reopen");
            type=1;
            tv_status.setText("Application close");
               tv_status.setTextColor(context.getResources().getColor(R.color.red));
        }
        status_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // status is read again at click time, so after a toggle the dialog offers the
                // opposite action; Integer.parseInt throws on a status that is not a number.
                createDialog(data.get(position).get("id"),position, Integer.parseInt(data.get(position).get("status")));
            }
        });
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row's current id and status strings, so a toggled row opens with its
                // new status.
                context.startActivity(new Intent(context,TicketLog.class).putExtra("id",data.get(position).get("id")).putExtra("status",data.get(position).get("status")));
            }
        });
        return helpView;
    }

    /**
     * type is the row's status as an integer: 0 asks whether to close, and any other value offers
     * to reopen. Only OK sends the update; Cancel just dismisses.
     */
    public void createDialog(final String id, final int pos, final int type){
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle("Warning");
        if (type==0){
            builder.setMessage("Application is in open stage\nDo you want close ?");
        }else{
            builder.setMessage("Application Resolve \nYou can reopen application ");
        }
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateStatus(id,pos,type);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog=builder.create();
        dialog.show();
    }

/**
 * The progress dialog can't be dismissed by the user, so the screen is held until the request
 * returns. Example: a row with status "0" becomes "1" and "1" is posted; if the request fails, the
 * row goes back to "0".
 */
public void updateStatus(String id,final int pos,final int type){
    final ProgressDialog progressBarDialog = new ProgressDialog(context);
    progressBarDialog.setCanceledOnTouchOutside(false);
    progressBarDialog.setCancelable(false);
    progressBarDialog.setMax(100);
    progressBarDialog.show();
    Map<String, String> jsonParams = new HashMap<>();
    jsonParams.put("method", "ticket_status_update");
    // The saved user id and session go with the request, as in the other server calls.
    jsonParams.put("userid", PreferenceUtil.getData("userId", context));
    jsonParams.put("session", PreferenceUtil.getData("sessionID", context));
    jsonParams.put("tikid", id);
    // Toggles the status: 0 becomes "1", anything else becomes "0". The local row changes together
    // with the request value, and changes back if the request fails.
    if (type==0){
        jsonParams.put("status", "1");
        data.get(pos).put("status","1");
    }else {
        data.get(pos).put("status","0");
        jsonParams.put("status", "0");
    }
    RequestQueue queue = Utils.getRequestQueue(context);
    CustomRequest request = new CustomRequest(Request.Method.POST, Utils.mAPI, jsonParams,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("RESPONCESU", response.toString());
                    progressBarDialog.dismiss();
                }
            }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("RESPONCE", error.toString());
            progressBarDialog.dismiss();
            // type 0 means the row was "0" before the toggle, so it goes back to "0"; for any
            // other type it is set to "1".
            data.get(pos).put("status", type==0 ? "0" : "1");
            notifyDataSetChanged();
            Toasty.error(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    });
    queue.add(request);
    // Redraws right away, so the row shows its new status while the request is still pending.
    notifyDataSetChanged();
}
}
