/*
 * Computes the CPU rate once in onCreate and rounds it to a whole percent. It stores that value,
 * sets it as the activity result and shows it. It then lists each running process from the
 * activity manager with its pid, plus a count. Nothing refreshes afterwards; reopening the screen
 * measures again.
 */
package com.jb.networkspeed.function.processinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;
import com.jb.networkspeed.manager.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.NetworkStateMonitor;
import unnamed.SystemNetworkProvider;

/**
 * Real-time process info: the CPU load now (in percent, at least 1) and the running processes.
 * The load is kept as key_last_cpu_scan_result and handed back as the result code, which the home
 * page shows.
 */
public class ProcessInfoActivity extends BaseActivity {

    static final String KEY_LAST_CPU = "key_last_cpu_scan_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_info);
        findViewById(R.id.process_info_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The rate is rounded up and floored at 1: 0.3 gives 1, 0 gives 1, and 12.2 gives 13.
        int cpu = Math.max(1, (int) Math.ceil(new NetworkStateMonitor(null, new SystemNetworkProvider()).calculateCpuRate()));
        PreferenceManager.getInstance(this).putInt(KEY_LAST_CPU, cpu);
        // The percentage itself becomes the result code, so the caller reads it from resultCode
        // rather than from an intent.
        setResult(cpu);
        ((TextView) findViewById(R.id.process_info_cpu)).setText(getString(R.string.process_info_cpu, cpu + "%"));
        List<String> names = new ArrayList<>();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null. The list then stays empty and the count shows 0.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                names.add(process.processName + "  (pid " + process.pid + ")");
            }
        }
        ((TextView) findViewById(R.id.process_info_count)).setText(getString(R.string.process_info_count, names.size()));
        ((ListView) findViewById(R.id.process_info_list)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
