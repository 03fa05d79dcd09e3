package unnamed;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The vendor of a device from the first three octets of its MAC (its OUI), read from res/raw/oui.txt
 * ("A45E60&lt;tab&gt;Vendor" lines, which the build writes from IEEE's table). Null when the table
 * can't be read.
 */
public class OuiDb {
    private static OuiDb instance;
    private final Map<String, String> vendors = new HashMap<>();

    public static synchronized OuiDb getInstance() {
        if (instance == null) {
            OuiDb db = new OuiDb();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    TheApplication.getAppContext().getResources().openRawResource(R.raw.oui), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.split("\t", 2);
                    if (parts.length == 2) {
                        db.vendors.put(parts[0].trim().toUpperCase(), parts[1].trim());
                    }
                }
                instance = db;
            } catch (IOException e) {
                Logger.e("OuiDb", "read oui table: " + e);
            }
        }
        return instance;
    }

    /** The vendor of the OUI (six upper-case hex digits), or null. */
    public String lookup(String oui) {
        return vendors.get(oui);
    }
}
