/*
 * Lists contacts as name-and-number rows, each with a minus icon that removes that contact. It
 * works directly on the list given to the constructor, so removals change the caller's list too.
 * getCreateGroupContactSelected returns that same list.
 */
package com.velnetia.Orangeit.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactAdapter extends BaseAdapter {
    ArrayList<HashMap<String,String>> data;
    ArrayList<HashMap<String, String>> CreateGroupContactSelected;
    Context context;

    public ContactAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        this.context = context;
        this.data = data;
        CreateGroupContactSelected = data;
    }

    public ContactAdapter(Context context) {
        this.context=context;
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
        // The position is used as the id, so ids shift after a removal.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row rather than reusing convertView. A null number shows as the
        // text "null".
        View view=inflater.inflate(R.layout.row_contact,null);
        TextView name=(TextView)view.findViewById(R.id.contact_name);
        ImageView minus=(ImageView)view.findViewById(R.id.minus);
        name.setText(data.get(position).get("name")+"\n"+data.get(position).get("number"));
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the row is built. notifyDataSetChanged then rebuilds
                // the rows, so later entries move down by one.
                data.remove(position);
                notifyDataSetChanged();
            }
        });
        // This points to the same list as data.
        CreateGroupContactSelected=data;

        return view;
    }
    public  ArrayList<HashMap<String, String>> getCreateGroupContactSelected(){
        return CreateGroupContactSelected;
    }
}
