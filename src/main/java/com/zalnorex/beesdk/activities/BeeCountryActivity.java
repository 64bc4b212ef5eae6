/*
 * Lists the country_code_list entries as "name +code" rows and, on tap, returns that entry's code
 * as the countryNumber extra with RESULT_OK, then finishes. Leaving with back sets no result, so
 * the caller sees RESULT_CANCELED.
 */
package com.zalnorex.beesdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalnorex.beesdk.utils.ResourceUtil;

/**
 * 国家区号选择页面，返回 countryNumber
 */
public class BeeCountryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "bee_country_activity"));
        // 每项为 "国家名,区号,ISO"
        final String[] countries = getResources().getStringArray(ResourceUtil.getArrayId(this, "country_code_list"));
        String[] labels = new String[countries.length];
        for (int i = 0; i < countries.length; i++) {
            String[] fields = countries[i].split(",");
            // Example: entry "A,12,XX" is shown as "A +12"; the third field is not displayed.
            labels[i] = fields[0] + " +" + fields[1];
        }
        ListView listView = (ListView) findViewById(ResourceUtil.getViewId(this, "country_listview"));
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The tapped entry is split again and only field 1 is returned, without the "+",
                // e.g. "12".
                data.putExtra("countryNumber", countries[position].split(",")[1]);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
