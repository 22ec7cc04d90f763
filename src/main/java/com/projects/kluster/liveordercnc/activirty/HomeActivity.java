package com.projects.kluster.liveordercnc.activirty;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.projects.kluster.liveordercnc.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

// The main menu: one entry for each top-level screen that nothing else opens.
public class HomeActivity extends AppCompatActivity {

    private static final Map<String, Class<?>> ENTRIES = new LinkedHashMap<>();

    static {
        ENTRIES.put("Download", SyncActivity.class);
        ENTRIES.put("Billing", BillingActivity.class);
        ENTRIES.put("Customer outstanding", CustomerOutstanding.class);
        ENTRIES.put("Customer master", CustomerMaster.class);
        ENTRIES.put("Product substitute", ProductSubstitute.class);
        ENTRIES.put("Saved bills", SavedBillListActivity.class);
        ENTRIES.put("Sales return", SalesReturnActivity.class);
        ENTRIES.put("Saved sales returns", SavedSalesReturnActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        final ArrayList<String> titles = new ArrayList<>(ENTRIES.keySet());
        ListView menuList = (ListView) findViewById(R.id.home_menu_list);
        menuList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(HomeActivity.this, ENTRIES.get(titles.get(position))));
            }
        });
    }
}
