package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.jb.networkspeed.TheApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Names the mobile operator of an MCC+MNC code for the speed notification's title: the operators
 * of the app's home market by code, else the SIM's own operator name when the code is the SIM's.
 */
public class OperatorNames {

    private static final OperatorNames INSTANCE = new OperatorNames();
    private final Map<String, String> names = new HashMap<>();

    private OperatorNames() {
        names.put("46000", "China Mobile");
        names.put("46002", "China Mobile");
        names.put("46007", "China Mobile");
        names.put("46001", "China Unicom");
        names.put("46006", "China Unicom");
        names.put("46003", "China Telecom");
        names.put("46005", "China Telecom");
        names.put("46011", "China Telecom");
    }

    public static OperatorNames getInstance() {
        return INSTANCE;
    }

    /**
     * Null when the code is unknown and is not the SIM's.
     */
    public String getOperatorName(String mccMnc) {
        String name = names.get(mccMnc);
        if (name == null) {
            TelephonyManager tm = (TelephonyManager) TheApplication.getAppContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && mccMnc != null && mccMnc.equals(tm.getSimOperator())) {
                name = tm.getSimOperatorName();
            }
        }
        return name;
    }
}
