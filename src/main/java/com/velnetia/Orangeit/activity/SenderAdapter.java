/*
 * Adapts a Sender array so that each Sender's name appears in the TextView built by ArrayAdapter,
 * in place of the toString text ArrayAdapter would otherwise show.
 */
package com.velnetia.Orangeit.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Shows each Sender's name, in the spinner and in its drop-down.
 */
public class SenderAdapter extends ArrayAdapter<Sender> {

    public SenderAdapter(Context context, int resource, Sender[] objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs the layout passed as resource to be a bare TextView, as ArrayAdapter
        // requires when no field id is given.
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setText(getItem(position).getName());
        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView label = (TextView) super.getDropDownView(position, convertView, parent);
        label.setText(getItem(position).getName());
        return label;
    }
}
