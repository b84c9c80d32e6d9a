/*
 * Shows groups from a list of string maps as rows with a name, an amount and a checkbox, lets the
 * user filter them by name, and tracks which ones are checked. Each map's "checked" value is the
 * row's state: getView draws the checkbox from it and brings selectedData in line, while a click
 * flips it and adds or removes the map. filters rebuilds the shown list from the copy taken at
 * construction, so rows hidden by a filter keep their maps and flags.
 */
package com.velnetia.Orangeit.activity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class GroupAdapter extends BaseAdapter {
    /**
     * data is the caller's list and is what the rows show; actualData is a copy made once in the
     * constructor that holds the same map objects, so filtering never loses a row.
     */
    ArrayList<Map<String,String>> data,actualData;
    Context context;
    /**
     * Static, so all adapters share it, and each new adapter starts it empty by replacing it.
     */
    public static ArrayList<Map<String,String>> selectedData;
    public GroupAdapter(Context context, ArrayList<Map<String,String>> data) {
       this.context=context;
       this.data=data;
       actualData=new ArrayList<>();
       actualData.addAll(data);
       selectedData=new ArrayList<>();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View viewLayout= ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_group,null);
        TextView name=viewLayout.findViewById(R.id.group_name);
        TextView amount=viewLayout.findViewById(R.id.group_amount);
        CheckBox groupId=viewLayout.findViewById(R.id.groupId);
        name.setText(data.get(position).get("name"));
        amount.setText(data.get(position).get("amount"));
        // Every map needs a "checked" key; drawing a row also adds it to or removes it from
        // selectedData, so the selection follows the flags of rows that have been drawn.
        if (data.get(position).get("checked").equals("true")){
            Map<String,String> map=data.get(position);
              groupId.setChecked(true);
              if (!selectedData.contains(map)) selectedData.add(map);
        }else {
            Map<String,String> map=data.get(position);
            groupId.setChecked(false);
            selectedData.remove(map);
        }
        groupId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,String> map=data.get(position);
                // contains and remove compare maps by content, so two rows with equal entries
                // count as one selection.
                // The row keeps its state in "checked", so a redraw shows and selects it the same way.
                if (selectedData.contains(map)){
                    map.put("checked","false");
                    selectedData.remove(map);
                }else {
                    map.put("checked","true");
                    selectedData.add(map);
                }
            }
        });
    return viewLayout;
    }

    /**
     * Matches case-insensitively in the default locale, as a substring of "name": for "ab",
     * "Cabin" stays and "Delta" goes. An empty string brings back every row. data is the caller's
     * list, cleared and refilled in place.
     */
    public void filters(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        Log.d("CHECKININFORMATOM","METHOD call "+charText);
        data.clear();
        if (charText.length() == 0) {
            data.addAll(actualData);
        } else {
            for (Map<String,String> c : actualData) {
                if (c.get("name").toLowerCase(Locale.getDefault()).contains(charText)) {
                    Log.d("CHECKININFORMATOMISERTE",c.get("name"));
                    data.add(c);
                }
            }
        }
        notifyDataSetChanged();
    }
}
