/*
 * Collects typed name and number pairs into an in-memory list shown by ContactAdapter. On Save it
 * writes each pair as its own row through ContactDetailsDB.InsertContact, then closes. The
 * contacts exist only in that list until Save, so leaving the screen any other way drops them.
 */
package com.velnetia.Orangeit.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds a group from typed names and numbers and stores its contacts through ContactDetailsDB.
 */
public class EnterContactsManualy extends AppCompatActivity {
    EditText groupName,name,number;
    Button add,save;
    ListView listView;
    /**
     * The adapter shares this list, so adding to it and calling notifyDataSetChanged is enough to
     * refresh what is shown.
     */
    ArrayList<HashMap<String,String>> contacts;
    ContactAdapter contactAdapter;
    ContactDetailsDB contactDetailsDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_contacts_manualy);
        groupName=(EditText)findViewById(R.id.group_name);
        name=(EditText)findViewById(R.id.contact_name);
        number=(EditText)findViewById(R.id.contact_number);
        add=(Button)findViewById(R.id.add_contact);
        save=(Button)findViewById(R.id.save);
        listView=(ListView)findViewById(R.id.contact_list);
        contactDetailsDB=new ContactDetailsDB(getApplicationContext());
        contacts=new ArrayList<>();
        contactAdapter=new ContactAdapter(this,contacts);
        listView.setAdapter(contactAdapter);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked before the number, so with both empty only the name field
                // shows an error.
                if (name.getText().length()==0){
                    name.setError("Enter name");
                }else if (number.getText().length()==0){
                    number.setError("Enter number");
                }else {
                    HashMap<String,String> map=new HashMap<>();
                    map.put("name",name.getText().toString());
                    map.put("number",number.getText().toString());
                    contacts.add(map);
                    contactAdapter.notifyDataSetChanged();
                    // The fields are cleared only after a contact is added, ready for the next
                    // one.
                    name.setText("");
                    number.setText("");
                }
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupName.getText().length()==0){
                    groupName.setError("Enter Group Name");
                }else {
                    // This stays 0 unless some insert returns -1, and the loop still tries the
                    // remaining contacts. With three contacts where the second fails, the first
                    // and third are stored and the result is -1. An empty list stores nothing and
                    // reports success.
                    long result=0;
                    for (HashMap<String,String> contact:contacts){
                        if (contactDetailsDB.InsertContact(contact)==-1) result=-1;
                    }
                    finish();
                    if (result==-1){
                        // The toasts use the application context because the activity has already
                        // called finish.
                        Toasty.error(getApplicationContext(), "Insertion Failed", Toast.LENGTH_SHORT).show();
                    }else {
                        Toasty.success(getApplicationContext(), "Data Succesfull inserted", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
