/*
 * Hosts the group picker, a single-tab pager showing OtherGroup, and passes the groups chosen
 * there on. The "group" extra on the starting intent decides which action button appears. With the
 * extra, the send button opens ComposeSMS with the selection; without it, the other button returns
 * the selection to the caller as a result. Both read the static GroupAdapter.selectedData, so the
 * selection lives outside this activity, and select all and deselect all act on it through static
 * OtherGroup methods.
 */
package com.velnetia.Orangeit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class SelectGroup extends AppCompatActivity implements View.OnClickListener {
    TabLayout tabLayout;
    ViewPager viewPager;
    ImageView back,createGroup;
    TextView title,selectAll,deselectAll;
    public RelativeLayout actionButton;
    Button request_from_message,request_to_message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_group);
        // Hides the action bar; the back button and title come from the layout's own views.
        getSupportActionBar().hide();
        tabLayout=(TabLayout)findViewById(R.id.group_selection_tabLayout);
        viewPager=(ViewPager) findViewById(R.id.group_selection_viewPager);
        selectAll=(TextView)findViewById(R.id.selectAll);
        deselectAll=(TextView)findViewById(R.id.deselectAll);
        request_from_message=(Button)findViewById(R.id.send_message);
        request_to_message=(Button)findViewById(R.id.group_selector);
        createGroup=(ImageView)findViewById(R.id.create_group);
        back=(ImageView)findViewById(R.id.back);
        actionButton=(RelativeLayout)findViewById(R.id.actionButton);
        title=(TextView)findViewById(R.id.Title);

        tabLayout.setupWithViewPager(viewPager);
        selectAll.setOnClickListener(this);
        deselectAll.setOnClickListener(this);
        back.setOnClickListener(this);
        createGroup.setOnClickListener(this);
        // Only the visibility differs. Both buttons get listeners either way, and each routes to
        // its own method.
        if (getIntent().hasExtra("group")){
            request_from_message.setVisibility(View.VISIBLE);
        }
        else {
            request_to_message.setVisibility(View.VISIBLE);
        }
        request_from_message.setOnClickListener(this);
        request_to_message.setOnClickListener(this);
        // The adapter supplies one page, so the tab bar shows a single tab.
        viewPager.setAdapter(new ViewPageAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.send_message:
                requestFromMessage();
                break;

            case R.id.back:
                finish();
                break;
            case R.id.create_group:
                // Opened for a result under request code 0.
                startActivityForResult(new Intent(this,CreateOwnGroup.class),0);
                break;
            case R.id.selectAll:
                // The two labels swap so only the opposite action is offered next.
                selectAll.setVisibility(View.GONE);
                deselectAll.setVisibility(View.VISIBLE);
                OtherGroup.selectAll();
                break;
            case R.id.deselectAll:
                deselectAll.setVisibility(View.GONE);
                selectAll.setVisibility(View.VISIBLE);
                OtherGroup.deselectAll();
                break;
            case R.id.group_selector:
                requestToMessage();
                break;

        }
    }
    public void requestFromMessage(){
        // Sends the selection held in GroupAdapter.selectedData at the moment of the tap, as a
        // Serializable extra together with the sendMessage flag.
        ArrayList<Map<String ,String >> data= GroupAdapter.selectedData;
        Intent intent=new Intent(this,ComposeSMS.class);
        intent.putExtra("sendMessage",true);
        intent.putExtra("data",data);
        startActivity(intent);
    }
    public void requestToMessage(){
        // Returns the selection to the activity that started this one for a result, then closes.
        ArrayList<Map<String, String>> data= GroupAdapter.selectedData;
        Intent intent = new Intent();
        intent.putExtra("data",data);
        setResult(RESULT_OK,intent);
        finish();
    }
    class ViewPageAdapter extends FragmentPagerAdapter {
        /**
         * The page count comes from this array, so its length of one keeps getItem to position 0.
         */
        String[] title={"Other Group"};
        public ViewPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only position 0 has a page; getCount never allows a higher one.
            if (position==0) return new OtherGroup();
            else return null;
        }

        @Override
        public int getCount() {
            return title.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }
    }
}
