package com.jb.networkspeed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as a phone opens it: Robolectric creates the manifest's Application
 * (TheApplication, main-process branch), then the launcher activity is started with
 * ACTION_MAIN/CATEGORY_LAUNCHER. A privacy gate is agreed to, the splash the launcher opens is
 * shown and the looper idled past its delay. Then the texts visible on screen are printed and the
 * screen is written to target/screens/NAME.png.
 *
 * <pre>
 * mvn -B -q test -Dtest=Launch                                   # MainActivity
 * mvn -B -q test -Dtest=Launch -Dactivity=splash.SplashActivity  # another activity
 * mvn -B -q test -Dtest=Launch -Dactivity=homepage.MainActivity -Daction=action_wifi_expert \
 *     -Dextras=home_from=i:2,flowNotification=b:true
 * </pre>
 * activity: class name, relative to com.jb.networkspeed or full; action: intent action (default
 * MAIN for the launcher, none otherwise); extras: key=value pairs, value prefixed i: (int),
 * l: (long), b: (boolean) or plain text; agree=false stops at the privacy gate; screens: the
 * folder for the PNGs (default target/screens).
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    private static final String LAUNCHER = "com.jb.networkspeed.homepage.MainActivity";

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        String name = System.getProperty("activity", LAUNCHER);
        if (!name.startsWith("com.")) {
            name = "com.jb.networkspeed." + name;
        }
        Intent intent = new Intent();
        intent.setClassName(app, name);
        String action = System.getProperty("action", name.equals(LAUNCHER) ? Intent.ACTION_MAIN : "");
        if (!action.isEmpty()) {
            intent.setAction(action);
        }
        if (Intent.ACTION_MAIN.equals(action)) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        putExtras(intent, System.getProperty("extras", ""));

        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        Activity activity = controller.get();
        idle(0);

        View agree = activity.findViewById(R.id.btn_privacy_agree);
        if (agree != null && agree.isShown()) {
            show(activity, "privacy");
            if (!"false".equals(System.getProperty("agree"))) {
                System.out.println("-- tapping Agree");
                agree.performClick();
                idle(0);
            }
        }

        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null) {
            String target = next.getComponent() != null ? next.getComponent().getClassName() : "(implicit)";
            System.out.println("started: " + target + (next.getAction() != null ? " action=" + next.getAction() : ""));
            if (target.endsWith(".SplashActivity")) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> splashClass =
                        (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                ActivityController<? extends Activity> splash = Robolectric.buildActivity(splashClass, next).setup();
                show(splash.get(), "splash");
                idle(3000);
                System.out.println("splash finished: " + splash.get().isFinishing());
                if (splash.get().isFinishing()) {
                    splash.pause().stop().destroy();
                }
            }
            next = shadowOf(activity).getNextStartedActivity();
        }
        idle(500);
        show(activity, cls.getSimpleName());
    }

    private static void idle(long millis) {
        if (millis > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void putExtras(Intent intent, String extras) {
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (value.startsWith("i:")) {
                intent.putExtra(key, Integer.parseInt(value.substring(2)));
            } else if (value.startsWith("l:")) {
                intent.putExtra(key, Long.parseLong(value.substring(2)));
            } else if (value.startsWith("b:")) {
                intent.putExtra(key, Boolean.parseBoolean(value.substring(2)));
            } else {
                intent.putExtra(key, value);
            }
        }
    }

    /**
     * Prints the texts on screen and writes the screen to target/screens/NAME.png.
     */
    private static void show(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getName() + ")");
        printTexts(decor);
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        Rect rect = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(rect)) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
