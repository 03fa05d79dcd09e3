/*
 * Full-screen locker that shows above the keyguard and turns the screen on, holding a horizontal
 * pager of fragments. The smart locker page is always present, and a notification page is added on
 * KitKat and later. Selecting a page switches the left and right indicators and passes the index
 * to the smart locker fragment. start launches it from any context in a new task kept out of
 * recents; the back key does nothing and the home key finishes it.
 */
package com.jb.networkspeed.function.fullscreenlocker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;
import com.jb.networkspeed.function.fullscreenlocker.locker.SmartLockerFragment;
import com.jb.networkspeed.function.fullscreenlocker.notification.NotificationFragment;

import java.util.ArrayList;

import unnamed.Logger;

public class NewLockerActivity extends BaseActivity {
    private android.support.v4.view.ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private View leftIndicator,rightIndicator;
    private NotificationFragment notificationFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags are added before setContentView, so the first frame already shows over
        // the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_new_locker);
        // It only looks up the pager and indicator views, which initPages uses, so it must run
        // before initPages.
        registerLocaleReceiver();
        initPages();
        initUnused();
    }

    private void registerLocaleReceiver() {
        viewPager = (ViewPager) findViewById(R.id.vp_locker_container);
        leftIndicator = findViewById(R.id.ll_left_indicator);
        rightIndicator = findViewById(R.id.ll_right_indicator);
    }

    private void initPages() {
        final SmartLockerFragment smartLockerFragment = new SmartLockerFragment();
        fragments = new ArrayList<>();
        fragments.add(smartLockerFragment);
        // Below KitKat there is a single page, so the indicators are hidden and
        // notificationFragment stays null, which makes onResume skip its refresh.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            leftIndicator.setVisibility(View.GONE);
            rightIndicator.setVisibility(View.GONE);
        }else {
            notificationFragment = new NotificationFragment();
            fragments.add(notificationFragment);
        }
        // The adapter reads the fragments list each time it is asked, and page 0 is always the
        // smart locker.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        if(viewPager!=null){
            viewPager.setAdapter(adapter);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 shows the left indicator and any other page shows the right one.
                if(position==0){
                    leftIndicator.setVisibility(View.VISIBLE);
                    rightIndicator.setVisibility(View.INVISIBLE);
                }else {
                    leftIndicator.setVisibility(View.INVISIBLE);
                    rightIndicator.setVisibility(View.VISIBLE);
                }
                // The fragment captured here is the one placed at page 0.
                smartLockerFragment.setSlideCursor(position);
                Logger.log("addOnPageChangeListener","onPageSelected"+position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    public static void start(Context context) {
        Intent intent = new Intent(context, NewLockerActivity.class);
        // NEW_TASK is needed when context is not an Activity, such as the application object that
        // LockerManager passes.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    private void initUnused() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Home finishes the locker instead of getting the default handling.
        if(keyCode==KeyEvent.KEYCODE_HOME){
            finish();
            result = true;
        }else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * The empty body means the back key never closes the locker.
     */
    @Override
    public void onBackPressed() {
    }

    public void selectPage(int position){
        if(viewPager != null){
            // The valid range is 0 to count-1: with two pages, 2 or -1 throws
            // IllegalStateException. If the pager is missing, the call does nothing.
            if(position>=0 && position<viewPager.getAdapter().getCount()){
                viewPager.setCurrentItem(position);
            }else {
                throw new IllegalStateException("position is illegal");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the notification page each time the locker comes back to the front.
        if(notificationFragment != null){
            notificationFragment.refreshState();
        }
    }
}
