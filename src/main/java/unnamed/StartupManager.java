package unnamed;

import android.content.Context;
import android.content.Intent;

import com.jb.networkspeed.function.daemon.DaemonService;

/**
 * Start-up work of the main process: starts the main side of the daemon pair (DaemonService), the
 * keep-alive service that the daemon configuration in TheApplication pairs with the ":assistant"
 * process.
 */
public class StartupManager {

    public StartupManager(Context context) {
        context.startService(new Intent(context, DaemonService.class));
    }
}
