/*
 * Shows the firewall's block records. onResume queries vpn_block_record through
 * LocalVPNService.RECORD_URI, newest end_time first, and folds each row's Wi-Fi and mobile columns
 * into one request count and one byte count. The adapter shows each record with the app's icon and
 * label, those counts and the end time. Reloading on every resume picks up rows the running
 * service wrote meanwhile; when there are none the empty text view stands in for the list.
 */
package com.jb.networkspeed.function.firewall.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;
import com.jb.networkspeed.function.firewall.service.LocalVPNService;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.SpeedFormatter;

/**
 * 防火墙拦截记录: lists what the firewall blocked, one row per app and tunnel session from
 * vpn_block_record, the latest first.
 */
public class FirewallRecordActivity extends BaseActivity implements View.OnClickListener {

    private RecordAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firewall_record);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.firewall_record_title);
        ListView listView = (ListView) findViewById(R.id.lv_firewall_record);
        emptyView = (TextView) findViewById(R.id.tv_firewall_record_empty);
        // The list shows this text view in its own place whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        adapter = new RecordAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query runs on each resume; a null cursor yields an empty list and so the empty view.
        adapter.setRecords(loadRecords());
    }

    private ArrayList<Record> loadRecords() {
        ArrayList<Record> records = new ArrayList<>();
        Cursor cursor = getContentResolver().query(LocalVPNService.RECORD_URI,
                new String[]{"package_name", "end_time", "request_wifi_times", "request_mobile_times",
                        "blocked_wifi_bytes", "blocked_mobile_bytes"}, null, null, "end_time DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Record record = new Record();
                    // Columns are read by their position in the projection above; reordering it
                    // means changing these indexes.
                    record.packageName = cursor.getString(0);
                    record.time = cursor.getLong(1);
                    // Rows from LocalVPNService fill only one network's columns and zero the
                    // other, so the sum is that network's figure; e.g. 3 Wi-Fi requests and 0
                    // mobile show as 3.
                    record.requests = cursor.getInt(2) + cursor.getInt(3);
                    record.bytes = cursor.getLong(4) + cursor.getLong(5);
                    records.add(record);
                }
            } finally {
                cursor.close();
            }
        }
        return records;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * One record row after its per-network columns are summed.
     */
    private static class Record {
        String packageName;
        long time;
        int requests;
        long bytes;
    }

    private static class RecordAdapter extends BaseAdapter {
        private final Context context;
        private ArrayList<Record> records = new ArrayList<>();

        RecordAdapter(Context context) {
            this.context = context;
        }

        /**
         * The list is replaced whole, not merged, so each resume shows exactly the latest query.
         */
        void setRecords(ArrayList<Record> records) {
            this.records = records;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids; the list is rebuilt on each resume, so an id names a row
            // only within one load.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; every field is set below, so a reused row keeps nothing of its
            // previous app.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_firewall_record, parent, false);
            }
            Record record = records.get(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.iv_firewall_record_icon);
            TextView name = (TextView) convertView.findViewById(R.id.tv_firewall_record_name);
            PackageManager packageManager = context.getPackageManager();
            try {
                icon.setImageDrawable(packageManager.getApplicationIcon(record.packageName));
                name.setText(packageManager.getApplicationInfo(record.packageName, 0).loadLabel(packageManager));
            } catch (PackageManager.NameNotFoundException e) {
                icon.setImageResource(R.drawable.common_default_app_icon);
                name.setText(record.packageName);
            }
            ((TextView) convertView.findViewById(R.id.tv_firewall_record_detail)).setText(context.getString(
                    R.string.firewall_record_item_detail, record.requests, SpeedFormatter.format(record.bytes)));
            ((TextView) convertView.findViewById(R.id.tv_firewall_record_time)).setText(
                    DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(record.time)));
            return convertView;
        }
    }
}
