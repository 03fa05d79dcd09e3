/*
 * Home screen activity that hosts a swipeable pager of tab pages, a side drawer and a radio-button
 * tab bar, and routes launch intents to pages or other screens. Setup runs in the overridden
 * registerLocaleReceiver: views are bound and SIM state is read into simReady. setupPager then
 * builds four pages (home, firewall, Wi-Fi expert, flow index) when the SIM is ready, or three
 * without the firewall page. The pager and the radio group keep each other in step through the
 * static currentPage, and page indexes shift down by one when there is no SIM. Many actions also
 * send a StatisticsBean through StatisticsReporter.
 */
package com.jb.networkspeed.homepage;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.PlaceholderFragment;
import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.function.flowmanagement.activity.FlowManyDaysActivity;
import com.jb.networkspeed.function.netspeedprotect.activity.NetProtectActivity;
import com.jb.networkspeed.function.networkoptimization.NewOptimizeDetailActivity;
import com.jb.networkspeed.function.privacy.PrivacyGuardActivity;
import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.manager.PreferenceManager;
import com.jb.networkspeed.newwifidetect.wifidetecttogether.WifiDetectActivity;
import com.jb.networkspeed.receiver.HomeWatcherReceiver;
import com.jb.networkspeed.splash.SplashActivity;
import com.evrotia.commerce.utils.q;

import java.util.ArrayList;
import java.util.List;

import unnamed.FirewallFragment;
import unnamed.FlowIndexFragment;
import unnamed.HomePageFragment;
import unnamed.HomeReadyEvent;
import unnamed.Logger;
import unnamed.NetworkUtil;
import unnamed.SettingsStore;
import unnamed.SmartLockDialog;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;
import unnamed.ViewFinder;
import unnamed.WifiExpertFragment;

public class MainActivity extends PrivacyGuardActivity {
    /**
     * Static, so the last selected page index outlives one activity instance; the pager and tab
     * listeners both read and write it to choose between animated and instant page switches.
     */
    private static int currentPage = 0;
    private ViewPager viewPager;
    private RadioButton wifiTabButton;
    private RadioButton wifiExpertButton;
    private RadioButton dataManagerButton;
    private RadioGroup mainTabGroup;
    private ImageButton homeButton;
    private ImageView wifiIcon;
    private TextView titleText;
    private RelativeLayout toolbarHolder;
    private TextView aboutText;
    private TextView feedbackText;
    private TextView settingText;
    private TextView appVersionText;
    private List<PlaceholderFragment> pages;
    /**
     * Filled by isSimReady; it decides the page count, whether the rb_main_2 tab is shown, and how
     * tab ids map to page indexes.
     */
    private boolean simReady;
    //双击退出相关变量
    private long lastBackPressTime;
    /**
     * Set from the launch intent action before setupPager runs, which reads them to pick the
     * initially checked tab.
     */
    private boolean openFirewallOnStart;
    private boolean openDataManagerOnStart;

    //drawer
    private DrawerHelper drawerHelper;
    /**
     * Created in onResume and released in onPause, so it is non-null only while the activity is
     * resumed.
     */
    private HomeWatcherReceiver homeWatcher;

    /*------------------------------------------life cycle]--------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        postHomeEvent();
    }

    /**
     * Posts a HomeReadyEvent on the application event bus each time the activity is created.
     */
    private void postHomeEvent() {
        TheApplication.getEventBus().post(new HomeReadyEvent());
    }

    /**
     * Stores the result in simReady as well as returning it. A missing TelephonyManager counts as
     * no SIM, and only SIM_STATE_READY counts as ready, so absent, locked or unknown states give
     * false; it must run before setupPager.
     */
    private boolean isSimReady() {
        simReady = false;
        TelephonyManager telephonyManager = AppManager.getInstance().getSystemServices().getTelephonyManager();
        if (telephonyManager != null) simReady = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        return simReady;
    }

    private void initTextPaints() {
        titleText.getPaint().setAntiAlias(true);
        aboutText.getPaint().setAntiAlias(true);
        feedbackText.getPaint().setAntiAlias(true);
        settingText.getPaint().setAntiAlias(true);
        showAppVersion();
    }

    /**
     * Falls back to "1.0.0" if the package manager cannot find this app's own package, then fills
     * the version into the about_app_version format string.
     */
    private void showAppVersion() {
        String packName = getPackageName();
        String appVersion;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(packName, 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersion = "1.0.0";
        }

        appVersionText.setText(String.format(getString(R.string.about_app_version), appVersion));
    }

    /**
     * Creates the DrawerHelper once for the given activity and reuses it on later calls; the home
     * button's click handler does nothing until this has run.
     */
    private void showDrawer(BaseActivity activity) {
        if (drawerHelper == null) {
            drawerHelper = new DrawerHelper(activity);

        }
        drawerHelper.show();
    }

    private void bindClickListeners() {
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != drawerHelper) {
                    // Opens drawer page 1 and unlocks the drawer so it can also be swiped open,
                    // then records the drawer statistic.
                    drawerHelper.showPage(1);
                    drawerHelper.setMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    reportDrawerSlide();
                }
            }
        });

        TextView textView = (TextView) findViewById(R.id.tv_home_title);
        if (null != textView) {
            textView.getPaint().setAntiAlias(true);
        }
    }

    /**
     * Page order is fixed by insertion: home first, firewall only with a ready SIM, then Wi-Fi
     * expert, then flow index. The flow page is therefore always last and the Wi-Fi expert page
     * always second to last, which the methods that index from pages.size() or the adapter count
     * rely on.
     */
    private void setupPager() {
        pages = new ArrayList<>();
        HomePageFragment homePageFragment = new HomePageFragment();
        pages.add(homePageFragment);
        if (simReady) {
            FirewallFragment firewallFragment = new FirewallFragment();
            pages.add(firewallFragment);
            // The rb_main_2 tab is made visible only when the firewall page exists.
            wifiExpertButton.setVisibility(View.VISIBLE);
        }
        pages.add(new WifiExpertFragment());
        pages.add(new FlowIndexFragment());
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(fm) {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Each position maps directly into pages, so positions follow the insertion order
                // above.
                return (Fragment) pages.get(position);
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                toolbarHolder.setBackgroundColor(Color.TRANSPARENT);
                currentPage = position;

                if (simReady) {
                    switch (position) {
                        case 0:
                            mainTabGroup.check(R.id.rb_main_1);
                            reportHomeTab();
                            break;
                        case 1:
                            mainTabGroup.check(R.id.rb_main_2);
                            reportFirewallTab();
                            break;
                        case 2:
                            mainTabGroup.check(R.id.rb_main_3);
                            reportWifiTab();
                            reportWifiConnect();
                            break;
                        case 3:
                            mainTabGroup.check(R.id.rb_main_4);
                            reportPackageTab();
                            break;
                        default:
                            break;
                    }
                } else {
                    // Keeps rb_main_2 hidden whenever there is no SIM.
                    wifiExpertButton.setVisibility(View.GONE);
                    switch (position) {
                        case 0:
                            mainTabGroup.check(R.id.rb_main_1);
                            reportHomeTab();
                            break;
                        case 1:
                            mainTabGroup.check(R.id.rb_main_3);
                            reportWifiTab();
                            reportWifiConnect();
                            break;
                        case 2:
                            mainTabGroup.check(R.id.rb_main_4);
                            reportPackageTab();
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state != ViewPager.SCROLL_STATE_IDLE) {
                    toolbarHolder.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });
        // Sets the initial tab before the checked-change listener is attached below, so this only
        // marks the button and does not move the pager; any page change for a locker action comes
        // later from handleIntent.
        if (openFirewallOnStart && simReady) {
            wifiExpertButton.setChecked(true);
        } else if (openDataManagerOnStart) {
            dataManagerButton.setChecked(true);
        } else {
            wifiTabButton.setChecked(true);
        }


        mainTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Tracks whether the flow entrance statistic was already sent since the flow tab was
            // last entered; choosing certain other tabs clears it, so repeated checks of the flow
            // tab without leaving it report only once.
            private boolean checkedOnce = false;

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checking a tab moves the pager, animating only when the target is next to
                // currentPage and jumping with smoothScroll false otherwise. For example, with a
                // SIM, going from page 2 to rb_main_4 (page 3) animates, while going from page 0
                // to page 3 jumps.
                if (simReady) {
                    switch (checkedId) {
                        case R.id.rb_main_1:
                            checkedOnce = false;
                            if (currentPage == 1) viewPager.setCurrentItem(0);
                            else viewPager.setCurrentItem(0, false);
                            currentPage = 0;
                            break;
                        case R.id.rb_main_2:
                            if (currentPage == 2 || currentPage == 0)
                                viewPager.setCurrentItem(1);
                            else viewPager.setCurrentItem(1, false);
                            currentPage = 1;
                            checkedOnce = false;
                            break;
                        case R.id.rb_main_3:

                            if (currentPage == 1 || currentPage == 3)
                                viewPager.setCurrentItem(2);
                            else viewPager.setCurrentItem(2, false);
                            currentPage = 2;
                            checkedOnce = false;
                            break;
                        case R.id.rb_main_4:
                            if (currentPage == 2)
                                viewPager.setCurrentItem(3);
                            else viewPager.setCurrentItem(3, false);
                            currentPage = 3;
                            if (!checkedOnce) {
                                reportFlowEntrance();
                                checkedOnce = true;
                            }

                            break;
                        default:
                            break;
                    }
                } else {
                    // Without a SIM there is no rb_main_2 case, and the targets drop by one:
                    // rb_main_3 goes to page 1 and rb_main_4 to page 2.
                    switch (checkedId) {
                        case R.id.rb_main_1:
                            checkedOnce = false;
                            if (currentPage == 1) viewPager.setCurrentItem(0);
                            else viewPager.setCurrentItem(0, false);
                            currentPage = 0;
                            break;
                        case R.id.rb_main_3:
                            checkedOnce = false;
                            if (currentPage == 2 || currentPage == 0)
                                viewPager.setCurrentItem(1);
                            else viewPager.setCurrentItem(1, false);
                            currentPage = 1;
                            break;
                        case R.id.rb_main_4:
                            if (currentPage == 1)
                                viewPager.setCurrentItem(2);
                            else viewPager.setCurrentItem(2, false);
                            currentPage = 2;
                            if (!checkedOnce) {
                                reportFlowEntrance();
                                checkedOnce = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh HomeWatcherReceiver is built on each resume because onPause releases it. Its
        // listener reports a drawer close with entrance 3 when the home key is detected while the
        // drawer is showing.
        if (homeWatcher == null) {
            homeWatcher = new HomeWatcherReceiver();
            homeWatcher.setListener(new HomeWatcherReceiver.HomeKeyListener() {
                @Override
                public void onHomeKey() {

                    if (drawerHelper != null && drawerHelper.isShowing() ) {
                        reportDrawerClose(3);
                    }
                }
            });
        }
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeWatcher, homeFilter);


        // TheApplication.launchState picks a page once: 3 opens the last page (flow index) and 2
        // the second to last (Wi-Fi expert). It is then reset to -1 so later resumes do not jump
        // again.
        if (TheApplication.launchState != -1) {
            if (TheApplication.launchState == 3) {
                viewPager.setCurrentItem(pages.size() - 1);
            }
            if (TheApplication.launchState == 2) {
                viewPager.setCurrentItem(pages.size() - 2);
            }
            TheApplication.launchState = -1;
        }
        Intent intent = getIntent();
        boolean flowNotificationClick = intent.getBooleanExtra("flowNotification", false);
        if (flowNotificationClick) {
            viewPager.setCurrentItem(pages.size() - 1);
            // The extra is removed so a later resume with the same intent does not jump to the
            // flow page again.
            intent.removeExtra("flowNotification");
        }

        //显示智能启锁弹窗--start
        PreferenceManager preferenceManager = PreferenceManager.getInstance(this);
        boolean isNeedShowSmartLockDialog = preferenceManager.getBoolean("key_is_need_show_smart_lock_dialog", false);
        // The preference is cleared right after showing, so the dialog appears once per time the
        // flag is set, whatever the user chooses. Confirming stores two flags in SettingsStore and
        // then calls q.a with this activity and a confirm string.
        if (isNeedShowSmartLockDialog) {
            SmartLockDialog dialog = new SmartLockDialog(this, true);
            dialog.setListener(new SmartLockDialog.ActionListener() {
                @Override
                public void onConfirm() {
                    SettingsStore settingsStore = SettingsStore.getInstance();
                    settingsStore.putBoolean("key_firewall_lock_user_has_change", true);
                    settingsStore.putBoolean("key_is_locker_open", true);
                    q.a(MainActivity.this,
                            MainActivity.this.getString(R.string.facebook_checker_dialog_action_confirm), true);
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
            preferenceManager.putBoolean("key_is_need_show_smart_lock_dialog",false);
        }
        //--end
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; nulling the field makes the next onResume build
        // and register a new receiver.
        if (homeWatcher != null) {
            unregisterReceiver(homeWatcher);
            homeWatcher = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the flowNotification check in onResume,
        // see this new intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        long backPressTime = System.currentTimeMillis();
        // A second press within 2000 ms of the stored time exits; otherwise the time is stored and
        // a tip is shown. For example, presses at 10000 and 11500 ms exit, while presses at 10000
        // and 12500 ms show the tip twice.
        if (backPressTime - lastBackPressTime > 2000) {
            lastBackPressTime = backPressTime;
            Toast.makeText(getApplicationContext(), R.string.home_double_click_exit_app_tips, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void registerLocaleReceiver() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_MAIN)) {
            gotoSplash();
        }

        setContentView(R.layout.activity_main);
        bindViews();
        // A limit of 3 on each side keeps all pages alive at once, since there are at most four,
        // so tab switches do not recreate fragments.
        viewPager.setOffscreenPageLimit(3);
        showDrawer(MainActivity.this);
        isSimReady();
        bindClickListeners();
        String actionPages = intent.getAction();
        // Only the two locker actions set start flags, and at most one is set; handleIntent also
        // acts on these same actions once the pager exists.
        if (!TextUtils.isEmpty(actionPages) && actionPages.equals("action_locker_firewall")) {
            openFirewallOnStart = true;
        } else if (!TextUtils.isEmpty(actionPages) && actionPages.equals("action_locker_data_manager")) {
            openDataManagerOnStart = true;
        }
        reportHomeShow();
        setupPager();
        initTextPaints();
        handleIntent(getIntent());
    }

    private void bindViews() {
        viewPager = (ViewPager) ViewFinder.find(this, R.id.vp_main);
        wifiTabButton = (RadioButton) ViewFinder.find(this, R.id.rb_main_1);
        wifiExpertButton = (RadioButton) ViewFinder.find(this, R.id.rb_main_2);
        dataManagerButton = (RadioButton) ViewFinder.find(this, R.id.rb_main_4);
        mainTabGroup = (RadioGroup) ViewFinder.find(this, R.id.rg_main);
        homeButton = (ImageButton) ViewFinder.find(this, R.id.ib_home);
        wifiIcon = (ImageView) ViewFinder.find(this, R.id.iv_home_wifi);
        titleText = (TextView) ViewFinder.find(this, R.id.tv_home_title);
        toolbarHolder = (RelativeLayout) ViewFinder.find(this, R.id.toolbar_holder);
        aboutText = (TextView) ViewFinder.find(this, R.id.tv_drawer_about);
        feedbackText = (TextView) ViewFinder.find(this, R.id.tv_drawer_feedback);
        settingText = (TextView) ViewFinder.find(this, R.id.tv_drawer_setting);
        appVersionText = (TextView) ViewFinder.find(this, R.id.tv_drawer_app_version);
    }

    /**
     * home_from defaults to 1, and only the value 2 sends the Wi-Fi expert entrance statistic.
     * action_agree_privacy and any unknown action do nothing.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            int fromType = intent.getIntExtra("home_from", 1);
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case "action_wifi_boost":
                        gotoWifiBoost();
                        break;
                    case "action_wifi_expert":
                        if (fromType == 2) {
                            reportWifiExpertEntrance();
                        }

                        // Despite its name this holds the page count; count minus 2 is the Wi-Fi
                        // expert page, which is 4 - 2 = 2 with a SIM and 3 - 2 = 1 without.
                        int currentItem = viewPager.getAdapter().getCount();
                        if (currentItem >= 2) {
                            viewPager.setCurrentItem(currentItem - 2);
                        }
                        break;
                    case "action_wifi_detect":
                        gotoWifiDetect();
                        break;
                    case "action_network_protect":
                        gotoNetProtect();
                        break;
                    case "action_locker_firewall":
                        gotoFirewall();
                        break;
                    case "action_locker_data_manager":
                        gotoDataManager();
                        break;
                    case "action_locker_many_days":
                        gotoFlowManyDays();
                        break;
                    case "action_agree_privacy":
                        break;
                }
            }
        }
    }

    private void gotoDataManager() {
        // Count minus 1 is the flow index page: index 3 with a SIM and 2 without.
        int currentItem = viewPager.getAdapter().getCount();
        if (currentItem >= 2) {
            viewPager.setCurrentItem(currentItem - 1);
        }
    }

    private void gotoFirewall() {
        Logger.i("MainActivity:gotoFirewall", "[]:" + simReady);
        // With a SIM, page 1 is the firewall page; without one there is no firewall page, so it
        // falls back to home at 0.
        if (simReady) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    private void gotoFlowManyDays() {
        startActivity(new Intent(this, FlowManyDaysActivity.class));
    }

    private void gotoNetProtect() {
        startActivity(new Intent(this, NetProtectActivity.class));
    }

    private void gotoWifiDetect() {
        Intent intent = new Intent(this, WifiDetectActivity.class);
        startActivity(intent);
    }

    public void gotoWifiBoost() {
        Intent intent = new Intent(this, NewOptimizeDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Called by the home page when its Wi-Fi ball is tapped with no network.
     */
    public void showNoNetworkTip() {
        Toast.makeText(getApplicationContext(), R.string.home_no_network_tip, Toast.LENGTH_SHORT).show();
    }

    private void gotoSplash() {
        startActivity(new Intent(MainActivity.this, SplashActivity.class));
    }

    private void reportFlowEntrance() {
        // Reads the SIM state again instead of using simReady. It reports entrance 1 when the SIM
        // is not ready, 2 when it is ready but the flow_set_up preference is false or unset, and 3
        // when that preference is true.
        TelephonyManager phoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        boolean isSimReady = false;
        if (phoneManager != null) {
            isSimReady = phoneManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        }

        if (!isSimReady) {
            //sim卡状态异常
            reportFlowIndex(1);
        } else {
            //是否开启流量监控
            boolean isFlowSetUp = PreferenceManager.getInstance(getApplicationContext()).getBoolean
                    ("flow_set_up",
                            false);
            if (!isFlowSetUp) {
                //监控功能未开启
                reportFlowIndex(2);
            } else {
                reportFlowIndex(3);
            }

        }
    }

    /**
     * The int becomes the entrance string; reportFlowEntrance supplies codes 1 to 3.
     */
    private void reportFlowIndex(int param) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_flow";
        bean.entrance = String.valueOf(param);
        StatisticsReporter.report(bean);
        Logger.e("alice", "FLOW_INDEX_SHOW : entrance>>" + param);
    }

    public void gotoWifiExpert() {
        // Page 2 with a SIM and 1 without; both are the Wi-Fi expert page.
        if (simReady) viewPager.setCurrentItem(2);
        else viewPager.setCurrentItem(1);
    }


    //统计相关
    private void reportHomeShow() {
        // Sent during setup, with the entrance set to the current network type code.
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_home";
        bean.entrance = String.valueOf(getEntranceType());
        StatisticsReporter.report(bean);
        Logger.i("MainActivity:statistics", "[a]:首页出现 OperateId" + bean.operateId + " entrance1");
    }

    /**
     * Entrance codes: 1 for Wi-Fi connected, 2 for connected mobile data as the active network,
     * and 3 for anything else, including no network. Wi-Fi is tested first, so it wins if both
     * checks would pass.
     */
    private int getEntranceType() {
        int type = 0;
        boolean isWifiOpen = NetworkUtil.isWifiConnected();
        NetworkInfo activeInfo = NetworkUtil.getActiveNetworkInfo();
        if (isWifiOpen) {
            type = 1;
        } else if (activeInfo != null && activeInfo.isConnected() && activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            type = 2;
        } else {
            type = 3;
        }
        return type;
    }

    private void reportDrawerSlide() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_drawer";
        Logger.i("statisticsSlideShow", bean.operateId);
        StatisticsReporter.report(bean);
    }

    private void reportHomeTab() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_home_tab";
        Logger.i("statisticsClickHome", bean.operateId);
        StatisticsReporter.report(bean);
    }

    private void reportFirewallTab() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_firewall_tab";
        Logger.i("statisticsClickFireWall", bean.operateId);
        StatisticsReporter.report(bean);
    }

    private void reportWifiTab() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_wifi_tab";
        Logger.i("statisticsClickWiFiExpert", bean.operateId);
        StatisticsReporter.report(bean);
    }

    private void reportPackageTab() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_package_tab";
        Logger.i("statisticsClickDataManager", bean.operateId);
        StatisticsReporter.report(bean);
    }

    public void reportWifiConnect() {
        // Entrance is fixed at 1, and tab is 1 when NetworkUtil.isWifiEnabled returns true and 2
        // otherwise.
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_wifi_conn";
        bean.entrance = String.valueOf(1);
        if (NetworkUtil.isWifiEnabled(getApplicationContext())) {
            bean.tab = String.valueOf(1);
        } else {
            bean.tab = String.valueOf(2);
        }
        StatisticsReporter.report(bean);
        Logger.d("bob", "mOpeateId>>" + bean.operateId + " ,entrance>> " + bean.entrance + " ,tab>> " + bean.tab);
    }

    private void reportDrawerClose(int entrance) {
        // The home-key path passes entrance 3.
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "t000_drawer_close";
        bean.entrance = String.valueOf(entrance);
        StatisticsReporter.report(bean);
        Logger.d("bob", "mOpeateId" + bean.operateId + ",entrance>>" + entrance);
    }

    private void reportWifiExpertEntrance() {
        // Shares operateId f000_wifi_conn with reportWifiConnect but uses entrance 3 and a fixed
        // tab of 2; it is sent for an action_wifi_expert intent whose home_from is 2.
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_wifi_conn";
        bean.entrance = String.valueOf(3);
        bean.tab = String.valueOf(2);
        StatisticsReporter.report(bean);
        Logger.d("bob", "mOpeateId>>" + bean.operateId + " ,entrance>> " + bean.entrance + " ,tab>> " + bean.tab);
    }
}
