// Stand-in for the statistics SDK's StatisticsManager (com.gau.go.gostaticsdk). The upload server
// is outside: each upload is kept as one line (logged, and held in a list that runs and tests can
// read with getRecords), nothing is sent. getGOID is this install's id, made once and kept.
package com.gau.go.gostaticsdk;

import android.content.Context;
import android.util.Log;

import com.gau.go.gostaticsdk.beans.OptionBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class StatisticsManager {

    private static final String TAG = "StatisticsManager";

    private static StatisticsManager instance;
    private static String[] basicInfo;

    private final List<String> records = new ArrayList<String>();

    /** Keeps the product description (package, product id, owner id, provider authority). */
    public static void initBasicInfo(String packageName, String productId, String ownerProductId,
            String providerAuthority) {
        basicInfo = new String[]{packageName, productId, ownerProductId, providerAuthority};
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    /** This install's id: a random UUID made on first use and kept in the SDK's preferences. */
    public static synchronized String getGOID(Context context) {
        android.content.SharedPreferences prefs =
                context.getSharedPreferences("gostaticsdk", Context.MODE_PRIVATE);
        String id = prefs.getString("goid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("goid", id).apply();
        }
        return id;
    }

    public void upLoadStaticData(String data) {
        keep("data " + data);
    }

    public void upLoadStaticData(int logId, int funId, String data) {
        keep(logId + " " + funId + " " + data);
    }

    /** The fourth argument is an upload listener in the SDK; callers pass null. */
    public void uploadStaticDataForOptions(int logId, int funId, String data, Object listener,
            OptionBean... options) {
        keep(logId + " " + funId + " " + data + " " + Arrays.toString(options));
    }

    /** The lines kept so far, oldest first. */
    public synchronized List<String> getRecords() {
        return new ArrayList<String>(records);
    }

    private synchronized void keep(String line) {
        records.add(line);
        Log.i(TAG, line);
    }
}
