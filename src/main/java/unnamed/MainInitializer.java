package unnamed;

import android.app.Application;

import com.tortetix.http.Config;

/**
 * Main-process set-up of the app's HTTP client: loads its keys from res/raw/config.json with the
 * application context, before any request (remote configuration, statistics) is made.
 */
public class MainInitializer {

    public static void init(Application application) {
        Config.init(application);
    }
}
