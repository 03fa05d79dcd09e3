package com.jb.networkspeed;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow of the support library's MultiDex: on the JVM every class is already on the class
 * path, and the real install fails there (it checks the VM version and reads the APK), so
 * install does nothing. Registered for all tests in robolectric.properties.
 */
@Implements(className = "android.support.multidex.MultiDex", isInAndroidSdk = false)
public class ShadowMultiDex {

    @Implementation
    protected static void install(Context context) {
    }
}
