/*
 * Sets this activity as the click listener of six controls and opens a separate screen for each
 * one. onClick matches the clicked view's id against the six cases, so a view whose id has no case
 * does nothing. The passbook itself comes from the layout, not from this code.
 */
package com.velnetia.Orangeit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Home after sign-in: the passbook (All_Fragement, placed by the layout) and a control for each
 * screen.
 */
public class DashBoard extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);
        // Every id registered here needs a matching case in onClick, or its control reacts to
        // nothing.
        findViewById(R.id.sendToGroups).setOnClickListener(this);
        findViewById(R.id.composeSms).setOnClickListener(this);
        findViewById(R.id.createGroup).setOnClickListener(this);
        findViewById(R.id.requestPayment).setOnClickListener(this);
        findViewById(R.id.profile).setOnClickListener(this);
        findViewById(R.id.helps).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sendToGroups:
                // Only this screen is started with an extra: "group" set to true. The other five
                // get a bare intent.
                startActivity(new Intent(this,SelectGroup.class).putExtra("group",true));
                break;
            case R.id.composeSms:
                startActivity(new Intent(this,ComposeSMS.class));
                break;
            case R.id.createGroup:
                startActivity(new Intent(this,GroupForm.class));
                break;
            case R.id.requestPayment:
                startActivity(new Intent(this,RequestPayment.class));
                break;
            case R.id.profile:
                startActivity(new Intent(this,Profile.class));
                break;
            case R.id.helps:
                startActivity(new Intent(this,Helps.class));
                break;
        }
    }
}
