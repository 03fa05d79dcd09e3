/*
 * Maintains a user-edited list of ignored app packages and shows it in one list view that switches
 * between an ignored-list mode and an add mode, using the adapter's add-mode flag. On creation the
 * scanner's apps are split into normal and system lists, the stored semicolon-joined package
 * string is read into ignoredPackages, and matching normal apps fill displayedApps. Row taps reach
 * removeAppWithAnimation through OnPositionListener; it flies the icon toward the top-right
 * button, drops the row when its text fade ends and edits ignoredPackages. onStop writes the list
 * back, and each exit path reports a statistics event chosen by the current mode.
 */
package com.jb.networkspeed.function.networkoptimization;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ContentFrameLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.manager.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.IgnoredAppsAdapter;
import unnamed.OptimizeScanner;
import unnamed.OptimizeItem;
import unnamed.StatisticsReporter;
import unnamed.StatisticsBean;
import unnamed.Logger;
import unnamed.ViewFinder;

public class IgnoredAppsActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView hintText;
    private ListView appList;
    private TextView titleText;
    private ImageButton rightButton;

    /**
     * Non-system apps from the scanner; the ignored view and the add view are both built from this
     * list.
     */
    private List<OptimizeItem> normalApps;
    /**
     * System apps; their count goes to the adapter constructor, and they replace the list contents
     * when the row after the last app is tapped.
     */
    private List<OptimizeItem> systemApps;
    /**
     * The same list instance the adapter shows, so every mode switch clears and refills it in
     * place and then calls notifyDataSetChanged.
     */
    private List<OptimizeItem> displayedApps;
    /**
     * Package names in the order they were added, persisted as one string joined with ';'.
     */
    private List<String> ignoredPackages;
    private IgnoredAppsAdapter appAdapter;

    private View titleLayout;
    private View appOperateLayout;
    /**
     * Each of these two flags makes its add or delete event report once; hasLoggedAdd is cleared
     * when exitPage leaves add mode, and hasLoggedDelete when the plus button is tapped.
     */
    private boolean hasLoggedAdd;
    private boolean hasLoggedDelete;
    /**
     * Set to null by exitPage and cancelAnimations, after which new animation sets are started but
     * no longer collected.
     */
    private List<AnimatorSet> runningAnimators; // 回收动画集合
    private String entrance;
    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while the page is in
     * the foreground.
     */
    private BroadcastReceiver homeKeyReceiver;

    private final String tag = "IgnoredAppsActivity";

    /**
     * Lets the adapter report the index of the tapped row back to the activity.
     */
    public interface OnPositionListener {
        void onPosition(int position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignored_apps);

        Logger.i("stats","--------");

        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when Home is pressed. appAdapter is assigned
        // later in onCreate, which works because the receiver is only registered in onResume.
        homeKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!appAdapter.isAddMode()){//处于白名单页面
                    Logger.i("stats","白名单页Home键退出：");
                    trackEvent("t000_white_list_quit","3",null);
                }else {//处于非白名单页面
                    Logger.i("stats","未忽略名单页退出：");
                    trackEvent("t000_app_quit",null,null);
                }
            }
        };

        // When the extra is absent, entrance stays null and trackEvent leaves the bean's entrance
        // as created.
        Intent intent = getIntent();
        if (intent != null) {
            entrance = intent.getStringExtra("entrance");
        }
        Logger.i("stats", "白名单页展示：入口：" + entrance);
        trackEvent("f000_white_list", entrance, null);

        // The lists must exist before loadApps fills them and before the listeners that refer to
        // them can run.
        ignoredPackages = new ArrayList<>();
        displayedApps = new ArrayList<>();
        normalApps = new ArrayList<>();
        systemApps = new ArrayList<>();
        runningAnimators = new ArrayList<>();

        initViews();
        // loadApps runs before the adapter is built because the constructor receives
        // systemApps.size(); built earlier, it would get 0.
        loadApps();

        appAdapter = new IgnoredAppsAdapter(getApplicationContext(),
                displayedApps, new OnPositionListener() {

            @Override
            public void onPosition(int position) {
                // The current list size is passed as beanSize, which removeAppWithAnimation only
                // writes to the log.
                removeAppWithAnimation(position, displayedApps.size());
            }
        }, systemApps.size());
        // The page opens in the ignored-list mode.
        appAdapter.setAddMode(false);
        appList.setAdapter(appAdapter);

        Logger.i("stats","--------");
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(homeKeyReceiver);
    }

    @Override
    public void onBackPressed() {
        // In add mode exitPage returns to the ignored list instead of finishing; the quit codes
        // "1", "2" and "3" tell apart the back button, the system back key and Home.
        if (!appAdapter.isAddMode()){//白名单页
            Logger.i("stats","白名单页系统键退出：");
            trackEvent("t000_white_list_quit","2",null);
        }else {//非白名单页
            Logger.i("stats","未忽略名单页退出：");
            trackEvent("t000_app_quit",null,null);
        }
        exitPage();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving on every stop keeps the edits even if the activity is never resumed.
        saveIgnoredApps();
    }

    /**
     * Example: ["a", "b"] builds "a;b;" and the substring up to the last ';' stores "a;b". An
     * empty list stores "" rather than removing the key.
     */
    private void saveIgnoredApps(){
        StringBuilder sb = new StringBuilder();
        if ( ignoredPackages != null && ignoredPackages.size() > 0) {

            for (String pkg : ignoredPackages) {
                sb.append(pkg + ";");
            }
            PreferenceManager manager = PreferenceManager.getInstance(getApplicationContext());
            manager.putString( "key_boost_ignore_app_packages",
                    sb.substring(0, sb.lastIndexOf(";")));
        } else {
            PreferenceManager.getInstance(getApplicationContext()).putString( "key_boost_ignore_app_packages", "");
        }
    }

    private void initViews(){
        hintText = (TextView) findViewById(R.id.tv_ignore_apps);
        appList = (ListView) findViewById(R.id.lv_app_container);
        // A position equal to displayedApps.size() is the row after the last app. Tapping it swaps
        // in the system apps, turns add mode on and hides the operate layout and the plus button.
        // The handler uses fields assigned later in initViews, which is fine because it only runs
        // on a tap.
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == displayedApps.size()){

                    displayedApps.clear();
                    displayedApps.addAll(systemApps);
                    appAdapter.setAddMode(true);
                    appAdapter.notifyDataSetChanged();
                    titleText.setText(R.string.app_type_sys);
                    appOperateLayout.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);
                }
            }
        });

        titleText = (TextView) findViewById(R.id.tv_title);
        ImageButton backButton = (ImageButton) findViewById(R.id.iv_back);
        rightButton = (ImageButton) findViewById(R.id.iv_right);
        titleLayout = findViewById(R.id.ll_title);
        appOperateLayout = findViewById(R.id.ll_app_operate);
        rightButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        titleText.setText(getResources().getString(R.string.ignore_app_title));
        hintText.setText(getResources().getString(R.string.ignore_app_text));
        rightButton.setImageResource(R.drawable.add_ignore_icon2);
    }

    /**
     * 加载列表数据
     */
    private void loadApps(){

        List<OptimizeItem> allApps = OptimizeScanner.getInstance().getAppList(true);
        // Null means nothing was ever saved, and then no app starts out ignored.
        String ignoredApps = PreferenceManager.getInstance(getApplicationContext()).getString( "key_boost_ignore_app_packages", null);

        /** 按是否系统应用分开为不同列表 */
        for (OptimizeItem boostInfoItem : allApps) {

            if (boostInfoItem.isSystemApp) {
                systemApps.add(boostInfoItem);
            }else {
                normalApps.add(boostInfoItem);
            }
        }

        // A stored "" splits into one empty entry, which matches no package name.
        if (ignoredApps != null) {
            String[] pkgList = ignoredApps.split(";");
            Collections.addAll(ignoredPackages, pkgList);
            applyIgnoredFlags();
        }
    }

    /**
     * 将白名单中的应用标记为 “已忽略” 状态
     * 并显示在布局中
     */
    private void applyIgnoredFlags() {

        // size() is read before the null check; ignoredPackages is always created in onCreate
        // before this runs.
        int size = ignoredPackages.size();
        if (ignoredPackages != null && size > 0) {
            for (int index = 0; index < size; index++) {

                // Only normal apps are matched. A stored system-app package stays in
                // ignoredPackages but is not shown here.
                for (OptimizeItem info : normalApps) {
                    if (info.packageName.equals(ignoredPackages.get(index))) {
                        info.isIgnored = true;
                        // Inserting at the head reverses the stored order, so ["a", "b"] shows b
                        // above a. displayedApps is not cleared here, so callers clear it first,
                        // as exitPage does.
                        displayedApps.add(0, info);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (!appAdapter.isAddMode()){//白名单页
                    Logger.i("stats","白名单页返回按钮退出：");
                    trackEvent("t000_white_list_quit","1",null);
                }else {
                    Logger.i("stats","未忽略名单页退出：");
                    trackEvent("t000_app_quit",null,null);
                }

                exitPage();

                break;

            case R.id.iv_right:
                Logger.i("stats","点击白名单页右上角加号：");
                hasLoggedDelete = false;
                trackEvent("c000_white_plus",null,null);

                showUnignoredApps();
                break;
        }
    }

    private void exitPage() {
        // In the ignored-list mode the page finishes; in add mode the ignored list is rebuilt and
        // the page stays open.
        if (!appAdapter.isAddMode()) {

            if (runningAnimators != null) {
                // cancel() here keeps the listeners, so each set's end callbacks still run: the
                // row removal and the removal of the flying icon.
                for (AnimatorSet as : runningAnimators) {
                    if (as != null)
                        as.cancel();
                }
                // Nulling the list stops further tracking and makes cancelAnimations in onDestroy
                // skip its loop.
                runningAnimators = null;
            }
            if (appAdapter != null){
                appAdapter.release();
            }
            finish();
        } else {
            // Clearing the flag makes the next add visit report its add event again.
            hasLoggedAdd = false;
            displayedApps.clear();
            hintText.setText(getResources().getString(R.string.ignore_app_text));
            titleText.setText(R.string.ignore_app_title);
            appOperateLayout.setVisibility(View.VISIBLE);
            applyIgnoredFlags();
            appAdapter.setAddMode(false);
            appAdapter.notifyDataSetChanged();
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 除已忽略应用外的其它应用即为未忽略应用
     * 从白名单页面切换到未忽略应用页面
     */
    private void showUnignoredApps(){
        Logger.i("stats","未忽略名单显示：");
        trackEvent("f000_app_noadd",null,null);

        rightButton.setVisibility(View.INVISIBLE);
        hintText.setText(getResources().getString(R.string.unignore_app_text));
        titleText.setText(R.string.unignore_app);
        appAdapter.setAddMode(true);
        displayedApps.clear();
        // With nothing ignored, every normal app is offered in its original order.
        if (ignoredPackages == null || ignoredPackages.size() == 0) {
            displayedApps.addAll(normalApps);
            appAdapter.notifyDataSetChanged();
            return;
        }

        for (OptimizeItem info : normalApps) {

            // The flag is set false on each mismatch until a match sets it true and breaks, so it
            // ends true only when some stored package matches.
            for (String pkg_name : ignoredPackages) {

                if (info.packageName.equals(pkg_name)) {
                    info.isIgnored = true;
                    break;
                } else {
                    info.isIgnored = false;
                }
            }

            if (!info.isIgnored) {
                // Unignored apps are inserted at the head, which reverses the order of normalApps.
                displayedApps.add(0, info);
            }
        }
        appAdapter.notifyDataSetChanged();
    }

    /**
     * A null argument leaves that field as StatisticsBean.create() set it.
     */
    private void trackEvent(String operateId, String entrance, String tab) {
        StatisticsBean gaStatsticsBean = StatisticsBean.create();
        if (operateId != null) {
            gaStatsticsBean.operateId = operateId;
        }
        if (entrance != null) {
            gaStatsticsBean.entrance = entrance;
        }
        if (tab != null) {
            gaStatsticsBean.tab = tab;
        }

        StatisticsReporter.report(gaStatsticsBean);
    }
    /**
     * 将应用图标从列表位置移动到右上角"+"位置，并更新已忽略应用名单
     */
    private void removeAppWithAnimation(int position,int beanSize) {
        Logger.d(tag,"position >> "+ position);
        final ContentFrameLayout rootLayout = (ContentFrameLayout) findViewById(android.R.id.content);
        final int firstVisiblePosition = appList.getFirstVisiblePosition();
        // ListView only has child views for visible rows, so the adapter position is made relative
        // to the first visible one: position 7 with first visible 5 gives child 2.
        View childView = appList.getChildAt(position - firstVisiblePosition);
        final ImageView appIcon = (ImageView) ViewFinder.find(childView, R.id.iv_app_icon);
        final TextView appName = (TextView) ViewFinder.find(childView, R.id.tv_app_name);
        final TextView appType = (TextView) ViewFinder.find(childView, R.id.tv_app_type);
        final ImageView addIcon = (ImageView) ViewFinder.find(childView, R.id.iv_add);
        addIcon.setVisibility(View.GONE);
        // The icon's top within its row is added to the row's top within the list and to the
        // heights of the title and operate layouts, giving the start y in the content frame.
        int listViewAppIconHeight = appIcon.getTop();
        int hintViewHeight = titleLayout.getHeight();
        int appOperateLayoutHeight = appOperateLayout.getHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) appIcon.getLayoutParams();
        int checkedIconWidth = params.width;
        int leftIconMargin = params.leftMargin;

        int fromLeftMargin = leftIconMargin;

        // 计算 appIcon 初始位置
        int fromTopMargin = listViewAppIconHeight
                + childView.getTop()
                + hintViewHeight
                + appOperateLayoutHeight;

        final Drawable appIconDrawable = appIcon.getDrawable();
        // The item is captured now because the fade callback may run after other rows were
        // removed, which shifts positions.
        final OptimizeItem tappedItem = displayedApps.get(position);

        /*
         * 如果获取到 drawable ,
         * 将ImageView 显示到屏幕上，并从初始位置移动到右上角按钮位置
         */
        if (null != appIconDrawable) {

            // A copy of the icon is placed in the content root so it can move outside the list's
            // bounds, and the row's own icon is blanked meanwhile.
            final ImageView appIconAnim = new ImageView(getApplicationContext());
            appIconAnim.setImageDrawable(appIconDrawable);
            // 设置并改变 appIconAnim 的位置
            appIconAnim.setTranslationY((float) (fromTopMargin));
            appIconAnim.setTranslationX((float) (fromLeftMargin));

            rootLayout.addView(appIconAnim);
            appIcon.setImageDrawable(null);

            // Adding to a FrameLayout gives the view FrameLayout params; they are set to a square
            // the width of the row icon.
            FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams) appIconAnim.getLayoutParams();
            ll.width = checkedIconWidth;
            ll.height = checkedIconWidth;

            appIconAnim.setLayoutParams(ll);


            int iconWidth = rightButton.getWidth();
            int iconHeight = rightButton.getHeight();

            int buttonLeft = rightButton.getLeft();
            int buttonTop = rightButton.getTop();


            // The target is the icon's top-left corner that puts its center on the button's
            // center. For example, with a button left of 600, a button width of 48 and an icon
            // width of 40, the center is 624 and toLeftMargin is 604. The y value also adds the
            // title height, because the button's top is measured within the title layout.
            int centerXEnd = (buttonLeft + iconWidth / 2);

            int centerYEnd = (buttonTop + hintViewHeight + iconHeight / 2);

            int toLeftMargin = centerXEnd - checkedIconWidth / 2;
            int toTopMargin = centerYEnd - checkedIconWidth / 2;

            ObjectAnimator xAnim = ObjectAnimator.ofFloat(appIconAnim, "translationX",
                    new float[]{appIconAnim.getTranslationX(), (float) (toLeftMargin)});
            ObjectAnimator yAnim = ObjectAnimator.ofFloat(appIconAnim, "translationY",
                    new float[]{appIconAnim.getTranslationY(), (float) (toTopMargin)});
            ObjectAnimator alphaAnimName = ObjectAnimator.ofFloat(appName, "alpha", 0f);
            ObjectAnimator alphaAnimType = ObjectAnimator.ofFloat(appType, "alpha", 0f);
            // The plus button swells to 1.5 times its size and settles back at 1.0, marking where
            // the icon lands.
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(rightButton, "ScaleX",
                    new float[]{rightButton.getScaleX(), 1.5f, 1.0f});
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(rightButton, "ScaleY",
                    new float[]{rightButton.getScaleY(), 1.5f, 1.0f});

            //添加动画结束监听
            final AnimatorSet animSet = new AnimatorSet();
            alphaAnimName.setDuration(150);
            alphaAnimType.setDuration(150);
            // The row views are recycled, so after removing the item this callback restores the
            // text alpha and the add icon for whatever row reuses the view.
            alphaAnimName.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {

                    // Other rows may have been removed while this fade ran, so the tapped app is
                    // looked up again in the current list.
                    int tempPosition = displayedApps.indexOf(tappedItem);

                    // The range check skips the removal when the tapped app is no longer in the
                    // current list.
                    if (tempPosition > -1 && displayedApps.size() > tempPosition)
                        displayedApps.remove(tempPosition);
                    Logger.d(tag,"tempPosition >> " +tempPosition +"beanSize >> " + beanSize);
                    appAdapter.notifyDataSetChanged();
                    appName.setAlpha(1.0f);
                    appType.setAlpha(1.0f);
                    addIcon.setVisibility(View.VISIBLE);
                }
            });
            animSet.play(xAnim).with(yAnim).with(alphaAnimName).with(alphaAnimType)
                    .with(scaleXAnim).with(scaleYAnim);
            // The set's duration is applied to every child animation, so the fades also run for
            // 300 ms.
            animSet.setDuration(300);
            if (runningAnimators != null) {
                runningAnimators.add(animSet);
            }
            animSet.start();

            // A listener added after start() still receives the end callback, which removes the
            // flying copy from the root.
            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    rootLayout.removeView(appIconAnim);
                }
            });
        }

        /** 更新已忽略应用名单 */
        if (!appAdapter.isAddMode()) {

            for (int index = 0; index < ignoredPackages.size(); index++) {
                if (displayedApps.get(position).packageName.equals(ignoredPackages.get(index))) {
                    ignoredPackages.remove(index);
                    // The delete event is reported once per visit, until the plus button clears
                    // hasLoggedDelete.
                    if (!hasLoggedDelete){
                        Logger.i("stats","点击白名单页删除");
                        hasLoggedDelete = true;
                        trackEvent("t000_white_list_del",null,null);
                    }
                    break;
                }
            }
        } else {
            if (!hasLoggedAdd){
                Logger.i("stats", "未忽略名单页点击添加");
                hasLoggedAdd = true;
                trackEvent("c000_app_add",null,null);
            }
            // Newly ignored packages are appended, so they appear at the top the next time
            // applyIgnoredFlags rebuilds the list.
            ignoredPackages.add(displayedApps.get(position).packageName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        cancelAnimations();
    }

    /**
     * 取消正在执行的动画
     */
    private void cancelAnimations() {
        // Listeners are removed before cancel() so the end callbacks do not run during
        // destruction, unlike in exitPage.
        if (runningAnimators != null && runningAnimators.size() > 0) {
            for (int index=0;index < runningAnimators.size(); index++){
                if (runningAnimators.get(index) != null) {
                    runningAnimators.get(index).removeAllListeners();
                    runningAnimators.get(index).cancel();
                }
            }

            runningAnimators = null;
        }
    }
}
