package com.jb.networkspeed.abtest;

import android.content.Context;
import android.text.TextUtils;

import com.jb.networkspeed.manager.PreferenceManager;

import java.util.Random;

import unnamed.Logger;

/**
 * Puts this user into an A/B test group once and keeps the group under key_ab_test_user. A new
 * group is drawn when none is stored yet or when the app was upgraded (mustUpdate).
 */
public class ABTest {
    private static final String[] GROUPS = {"a", "b"};
    private static ABTest instance;

    private final Context context;
    private String user = "";

    private ABTest(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Called once per process, from TheApplication.
     */
    public static void initSingleton(Context context) {
        instance = new ABTest(context);
    }

    public static ABTest getInstance() {
        return instance;
    }

    /**
     * Keeps the stored group, or draws and stores a new one when it is empty or mustUpdate is set.
     */
    public void init(String storedUser, boolean mustUpdate) {
        if (TextUtils.isEmpty(storedUser) || mustUpdate) {
            user = GROUPS[new Random().nextInt(GROUPS.length)];
            PreferenceManager.getInstance(context).putString("key_ab_test_user", user);
        } else {
            user = storedUser;
        }
        Logger.d("ABTest", "user group: " + user);
    }
}
