package unnamed;

import android.content.Context;

import com.jb.networkspeed.TheApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * The app's event bus for components that register themselves whole: an object is registered
 * only if it has {@code @Subscribe} methods, so one with none (yet) is simply left out.
 */
public class EventBusManager {

    private static final EventBusManager INSTANCE = new EventBusManager();

    private EventBus bus;

    public static void init(Context context) {
        INSTANCE.bus = TheApplication.getEventBus();
    }

    public static EventBusManager getBus() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        if (hasSubscribeMethods(subscriber) && !bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    private static boolean hasSubscribeMethods(Object subscriber) {
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }
}
