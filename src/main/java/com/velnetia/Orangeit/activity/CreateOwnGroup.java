/*
 * Builds a group from the device contacts and stores it locally. The add-contact button loads
 * every contact into contactData, asking for READ_CONTACTS first if needed, and a ContactAdapter
 * shows them and lets the user remove rows. DataTobeSaved refers to that same list. Save therefore
 * passes the remaining contacts one by one to ContactDetailsDB.InsertContact, after checking that
 * the group name is not empty. It then closes the screen and reports the outcome.
 */
package com.velnetia.Orangeit.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

public class CreateOwnGroup extends AppCompatActivity {

    ListView listView;
    Button addContact, cancelbtn, savebtn;
    ArrayList<HashMap<String, String>> contactData;
    ProgressBar progressBar;
    /**
     * Used both as the permission request code and in onActivityResult.
     */
    private static final int REQUEST_CODE = 1;
    ProgressDialog progressDialog;
    String phoneNumber;
    String GroupName;
    EditText editText;
    Context context;
    ContactDetailsDB contactDetailsDB;
    ArrayList<HashMap<String, String>> DataTobeSaved;
    /**
     * Stays 0 unless an insert returns -1 or the save loop throws, and is set to -1 then.
     */
    long result;

    public String getGroupName() {
        return GroupName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_own_group);

        addContact = (Button) findViewById(R.id.add_contact);
        listView = (ListView) findViewById(R.id.contact_list);
        cancelbtn = (Button) findViewById(R.id.cancelButtoninCOG);
        savebtn = (Button) findViewById(R.id.savebuttoninCOG);
        editText = (EditText) findViewById(R.id.group_nameCOG);
        progressBar = (ProgressBar) findViewById(R.id.progreebar10);
        contactDetailsDB = new ContactDetailsDB(getApplicationContext());
        // The name is read again at save time, and that later value is the one checked.
        GroupName = editText.getText().toString();


        contactData = new ArrayList<>();
        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Android M without the permission, nothing happens. From M on, the user's
                // answer arrives in onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(CreateOwnGroup.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    contactDetails();

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE);

                }
            }
        });

        savebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is only checked for being empty here. Each insert receives the contact
                // map alone.
                GroupName = editText.getText().toString();
                if (GroupName.isEmpty()) {
                    editText.setError("Enter Group Name");
                } else {

                    try {

                        // Every entry of DataTobeSaved is passed to InsertContact; any failure gives -1.
                        for (HashMap<String, String> contact : DataTobeSaved) {
                            // If every row was removed, the loop inserts nothing and result stays
                            // 0, so success is reported.
                            if (contactDetailsDB.InsertContact(contact) == -1) result = -1;
                        }
                    } catch (Exception e) {
                        // e.g. no contacts loaded yet: nothing was stored
                        result = -1;
                    }


                    editText.setText("");
                    // The toasts use the application context, so they still appear after finish
                    // has closed the activity.
                    finish();
                    if (result == -1) {
                        Toasty.error(getApplicationContext(), "Insertion Failed", Toast.LENGTH_SHORT).show();
                    } else {

                        Toasty.success(getApplicationContext(), "Data Succesfull inserted", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setTitle("Create group");
    }

    /**
     * Adds every device contact, sorted by display name, to contactData. Each call appends the
     * whole set again. For a contact with several numbers, only the last one read is kept. A
     * contact with no number gets a null number.
     */
    public void contactDetails() {
        progressBar.setVisibility(View.VISIBLE);
        ContentResolver cr = getContentResolver();
        // The results are sorted by display name, so rows appear in alphabetical order.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        while (cur.moveToNext()) {
            String id = null, name = null;
            String hasPhoneNumber;
            // a contact without numbers must not keep the previous contact's number
            phoneNumber = null;

            id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
            hasPhoneNumber = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            // HAS_PHONE_NUMBER may come as "1" or as "true", and both are accepted.
            if ("1".equals(hasPhoneNumber) || Boolean.parseBoolean(hasPhoneNumber)) {
                // You know it has a number so now query it like this
                Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);

                while (phones.moveToNext()) {
                    phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }

                phones.close();
            }
            HashMap<String,String> hashMap=new HashMap<>();
            hashMap.put("name",name);
            hashMap.put("number",phoneNumber);

            contactData.add(hashMap);

            // A new adapter is set after each contact, over the same growing contactData, so
            // DataTobeSaved ends up as contactData itself.
            ContactAdapter contactAdapter = new ContactAdapter(CreateOwnGroup.this, contactData);
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            listView.setAdapter(contactAdapter);
            DataTobeSaved=contactAdapter.getCreateGroupContactSelected();
        }
        cur.close();
        // This also hides the progress bar when there are no contacts and the loop never runs.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Reads the first row of the returned uri and adds an entry that holds only the name.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            Uri uri = data.getData();

            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

            Cursor cursor = getContentResolver().query(uri, projection,
                    null, null, null);
            cursor.moveToFirst();

            int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
            String number = cursor.getString(numberColumn);
            int nameColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

            String name = cursor.getString(nameColumn);
            HashMap<String,String> hashMap=new HashMap<>();
            hashMap.put("name",name);

            contactData.add(hashMap);
            listView.setAdapter(new ContactAdapter(CreateOwnGroup.this, contactData));

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CODE:
                // Contacts are loaded only when the first result is a grant. A denial or an empty
                // result shows the error toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

                        contactDetails();
                    }

                } else {
                    Toasty.error(CreateOwnGroup.this, "This application media access permission else Application not work proper", Toast.LENGTH_LONG).show();

                }

        }
    }

}
