package com.jb.networkspeed;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Subscriber index for the app's default event bus. Most subscribers are anonymous classes
 * (new EventCallback&lt;X&gt;() { @Subscribe ... }), whose public methods the bus cannot invoke
 * by plain reflection because the class itself is not public. This index finds the same
 * {@code @Subscribe} methods the bus would find (bridge and synthetic copies skipped) and makes
 * them accessible, so every subscriber gets its events.
 */
public class ReflectiveSubscriberIndex implements SubscriberInfoIndex {

    /**
     * Installs the default bus with this index. It must run before the first
     * EventBus.getDefault(), which TheApplication's static setup guarantees.
     */
    public static EventBus installDefaultEventBus() {
        return EventBus.builder().addIndex(new ReflectiveSubscriberIndex()).installDefaultEventBus();
    }

    @Override
    public SubscriberInfo getSubscriberInfo(final Class<?> subscriberClass) {
        final List<SubscriberMethod> methods = new ArrayList<>();
        for (Method method : subscriberClass.getDeclaredMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe == null || method.isBridge() || method.isSynthetic()
                    || Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 1) {
                continue;
            }
            method.setAccessible(true);
            methods.add(new SubscriberMethod(method, method.getParameterTypes()[0], subscribe.threadMode(),
                    subscribe.priority(), subscribe.sticky()));
        }
        // No subscriber methods here: the bus looks at this class the usual way.
        if (methods.isEmpty()) {
            return null;
        }
        return new SubscriberInfo() {
            @Override
            public Class<?> getSubscriberClass() {
                return subscriberClass;
            }

            @Override
            public SubscriberMethod[] getSubscriberMethods() {
                return methods.toArray(new SubscriberMethod[methods.size()]);
            }

            @Override
            public SubscriberInfo getSuperSubscriberInfo() {
                return null;
            }

            @Override
            public boolean shouldCheckSuperclass() {
                return true;
            }
        };
    }
}
