package unnamed;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Starts and stops the notification SDK's core service ({@link Core}), which keeps the SDK
 * running in the app's process.
 */
public class NotificationService {
    private static NotificationService instance;

    private final Context context;

    private NotificationService(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * One per application (a process has one).
     */
    public static synchronized NotificationService getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new NotificationService(context);
        }
        return instance;
    }

    /**
     * With {@code checkKey}, refuses when the SDK was initialised without a product. Returns
     * whether the core service could be started.
     */
    public boolean start(boolean checkKey) {
        if (checkKey && NotificationSdk.getSdkConfig().getProductId().isEmpty()) {
            NotificationLog.log(null, "Start refused: no product key.");
            return false;
        }
        return ServiceStarter.startServiceSafely(context, new Intent(context, Core.class));
    }

    /**
     * Stops the core service and the scheduled restarts.
     */
    public void stop() {
        NotificationScheduler.getInstance(context).cancel();
        context.stopService(new Intent(context, Core.class));
    }

    /**
     * The SDK's service: sticky, so the system brings it back after killing the process.
     */
    public static class Core extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            NotificationLog.log(null, "Core service running.");
            return START_STICKY;
        }

        @Override
        public void onDestroy() {
            NotificationLog.log(null, "Core service stopped.");
            super.onDestroy();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
