package com.jb.networkspeed.homepage;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;
import com.jb.networkspeed.function.menu.MenuFeedbackActivity;
import com.jb.networkspeed.function.setting.SettingActivity;

import unnamed.ViewFinder;

/**
 * The home screen's menu drawer (dl_main in activity_main): opens and closes it, sets its lock
 * mode, and binds its entries (Settings, Feedback, About). A closed drawer is locked again, so
 * only the menu button opens it.
 */
public class DrawerHelper {
    /**
     * showPage argument: 0 shows the content (drawer closed), 1 the menu (drawer open).
     */
    public static final int PAGE_CONTENT = 0;
    public static final int PAGE_MENU = 1;

    private final BaseActivity activity;
    private DrawerLayout drawerLayout;

    public DrawerHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Binds the drawer of the current content view; the drawer starts closed and locked.
     */
    public void show() {
        drawerLayout = (DrawerLayout) ViewFinder.find(activity, R.id.dl_main);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                setMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        });
        bindEntry(R.id.tv_drawer_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, SettingActivity.class));
            }
        });
        bindEntry(R.id.tv_drawer_feedback, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, MenuFeedbackActivity.class));
            }
        });
        bindEntry(R.id.tv_drawer_about, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView version = (TextView) ViewFinder.find(activity, R.id.tv_drawer_app_version);
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.app_name)
                        .setMessage(activity.getString(R.string.drawer_about_text) + "\n" + version.getText())
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    public void showPage(int page) {
        if (page == PAGE_MENU) {
            drawerLayout.openDrawer(GravityCompat.START);
        } else {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public void setMode(int lockMode) {
        drawerLayout.setDrawerLockMode(lockMode);
    }

    public boolean isShowing() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    private void bindEntry(int id, final View.OnClickListener action) {
        ViewFinder.find(activity, id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry leaves the drawer closed behind the page it opens.
                showPage(PAGE_CONTENT);
                action.onClick(v);
            }
        });
    }
}
