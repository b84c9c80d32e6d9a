/*
 * Shows two buttons: one opens EnterContactsManualy and the other opens CreateOwnGroup. Both start
 * from the application context with no extras and leave this screen open, so going back returns
 * here.
 */
package com.velnetia.Orangeit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class GroupForm extends AppCompatActivity {
    Button btnmanual;
    Button btnContactlist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_form);
        btnmanual=findViewById(R.id.byManually);
        btnContactlist=findViewById(R.id.bycontactslist);
        btnmanual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),EnterContactsManualy.class));
            }
        });

        btnContactlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),CreateOwnGroup.class));
            }
        });
    }
}
