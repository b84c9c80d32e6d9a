/*
 * Builds one passbook row view per position from a list of string maps. It fills date, amount,
 * mode and message, and uses "type" to decide whether the sender and group lines show. The list is
 * kept as passed in, so changes made to it by the owner appear once notifyDataSetChanged is
 * called.
 */
package com.velnetia.Orangeit.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Passbook rows keyed "type", "date", "amount", "mode" and "message". Type "1" rows (SMS sent) also
 * show "sender" and "group"; type "0" rows (payment requests) hide them.
 */
public class PassbookAdapter extends BaseAdapter {
    ArrayList<HashMap<String,String>> data;
    Context context;

    public PassbookAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is not reused, so the GONE set
        // below never carries over into another row.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_passbook, null);
        TextView date = view.findViewById(R.id.passbook_date);
        TextView amount = view.findViewById(R.id.passbook_amount);
        TextView mode = view.findViewById(R.id.passbook_mode);
        TextView message = view.findViewById(R.id.passbook_message);
        TextView sender = view.findViewById(R.id.passbook_sender);
        TextView group = view.findViewById(R.id.passbook_group);
        HashMap<String,String> row = data.get(position);
        date.setText(row.get("date"));
        amount.setText(row.get("amount"));
        mode.setText(row.get("mode"));
        message.setText(row.get("message"));
        // Every row needs a "type" key, because a null value here throws NullPointerException. Any
        // value other than "1" is handled like "0".
        if (row.get("type").equals("1")) {
            sender.setText(row.get("sender"));
            group.setText(row.get("group"));
        } else {
            sender.setVisibility(View.GONE);
            group.setVisibility(View.GONE);
        }
        return view;
    }
}
