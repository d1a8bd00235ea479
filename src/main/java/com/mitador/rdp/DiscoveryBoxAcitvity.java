/*
 * Lists discovered boxes passed in the "discoveryList" extra, each a map holding "box_ip" and
 * "box_id", and hands the tapped box's "box_ip" back to the caller as a RESULT_OK result before
 * finishing. Leaving by back sets no result here.
 */
package com.mitador.rdp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

public class DiscoveryBoxAcitvity extends AbstractActivity {
    private static final String TAG = "DiscoveryBoxAcitvity";
    private ListView boxListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        setContentView(R.layout.box_list);

        boxListView = (ListView) findViewById(R.id.boxList);

        boxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                // SimpleAdapter items are the maps from the extra, so this cast matches what the
                // caller supplied.
                HashMap<String,String> map = (HashMap<String,String>) listView.getItemAtPosition(position);

                Intent intent = new Intent();
                intent.putExtra("box_ip", map.get("box_ip"));

                setResult(RESULT_OK, intent);
                finish();
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            List list = (List) getIntent().getExtras().get("discoveryList");
            // Each map's box_ip and box_id values fill the row's two text views, in that order.
            SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), list, R.layout.box_list_item,
                    new String[] {"box_ip", "box_id"}, new int[] {R.id.box_ip, R.id.box_id});
            boxListView.setAdapter(adapter);
        }
    }
}
