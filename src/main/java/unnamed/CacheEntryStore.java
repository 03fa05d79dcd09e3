package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last measured speed per network, kept in preferences: the key is a BSSID, or a line number
 * or device id for mobile data. The speed test saves here and the home page reads from here.
 */
public class CacheEntryStore {

    private final SharedPreferences prefs;

    public CacheEntryStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("speed_cache", Context.MODE_PRIVATE);
    }

    /**
     * Null for a null key or one never saved.
     */
    public CacheEntry find(String key) {
        if (key == null) {
            return null;
        }
        String value = prefs.getString(key, null);
        if (value == null) {
            return null;
        }
        String[] parts = value.split("\\|");
        CacheEntry entry = new CacheEntry();
        entry.key = key;
        entry.createdTime = Long.parseLong(parts[0]);
        entry.expiresAt = Long.parseLong(parts[1]);
        return entry;
    }

    /**
     * Replaces what the entry's key held; an entry without a key is not kept.
     */
    public void save(CacheEntry entry) {
        if (entry == null || entry.key == null) {
            return;
        }
        prefs.edit().putString(entry.key, entry.createdTime + "|" + entry.expiresAt).apply();
    }
}
