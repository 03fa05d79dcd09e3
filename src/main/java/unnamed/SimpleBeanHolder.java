/*
 * Concrete holder whose loadBeans just returns the stored list, so it yields null after expiry.
 */
package unnamed;

import java.util.ArrayList;

public class SimpleBeanHolder extends ExpiringBeanHolder {

    public SimpleBeanHolder(boolean enabled, long maxAgeMillis) {
        super(enabled, maxAgeMillis);
    }

    @Override
    public ArrayList<AdItem> loadBeans() {
        return getBeans();
    }

}
