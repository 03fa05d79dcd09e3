/*
 * Shows the locker's notification page: either a guide asking for notification access, or a list
 * of captured notifications with one native ad row mixed in. onCreateView binds the views,
 * registers the ad-click listener and creates NotificationPresenter. Its attachView calls back at
 * once into showList and showNotifications, or showGuide, so the views must be bound before
 * initPresenter. The fragment keeps its own copy of the notification list with the ad row inserted
 * at a remotely configured position. When rows are dismissed it maps adapter positions back to
 * model indices. A click on the current ad reports it, releases it and finishes the activity.
 */
package com.jb.networkspeed.function.fullscreenlocker.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkspeed.PlaceholderFragment;
import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.function.fullscreenlocker.NewLockerActivity;
import com.jb.networkspeed.function.permission.view.PermissionDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdClickEvent;
import unnamed.AdData;
import unnamed.AdUtils;
import unnamed.EventCallback;
import unnamed.Logger;
import unnamed.NotificationAdapter;
import unnamed.NotificationItem;
import unnamed.RemoteConfigManager;
import unnamed.ClickFilter;

public class NotificationFragment extends PlaceholderFragment implements View.OnClickListener, NotificationContract.View2 {

    private ImageView backView;
    private TextView titleView;
    private ImageView filterView;
    private RelativeLayout openItemLayout;
    private ImageView handsView;
    private TextView openTipView;
    private RecyclerView notificationList;
    private NotificationContract.Presenter presenter;
    private ArrayList<NotificationItem> notifications;
    private NotificationAdapter adapter;
    private ImageView clearView;
    private PermissionDialog permissionDialog;
    private BlockedAppDialog filterDialog;
    /**
     * Last ad passed to showAd. showNotifications re-inserts it after every list refresh, and the
     * click listener compares its id with the clicked ad's id.
     */
    private AdData currentAd;
    /**
     * True while showList is in effect and false after showGuide; onClick uses it to choose
     * between the blocked-app dialog and the short tip popup.
     */
    private boolean showingEmpty;
    /**
     * Makes the fragment request an ad only once per created instance, on the first delivery of a
     * non-empty list.
     */
    private boolean firstLoad = true;
    private TextView popupContent;
    /**
     * Row index for the ad row, taken from remote config and clamped to at least 0. A list shorter
     * than insertPosition + 1 gets the ad appended instead.
     */
    private int insertPosition;
    private Handler hideTipHandler;
    /**
     * True once an ad row has been inserted into notifications; onClearClick then shifts positions
     * past that row by one before dismissing in the model.
     */
    private boolean hasInsertedItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_locker_notification, null);

        notifications = new ArrayList<>();

        bindViews(view);
        registerEventBus();
        initPresenter();
        setClickListeners();

        insertPosition = RemoteConfigManager.getInstance().getNotificationPageConfig().getPosition();
        // Clamps a negative configured position to 0, which makes the ad the first row; List.add
        // with a negative index would throw.
        insertPosition = Math.max(insertPosition, 0);

        filterDialog = new BlockedAppDialog(getActivity(), true);
        return view;
    }

    public void bindViews(View view) {
        backView = (ImageView) view.findViewById(R.id.iv_back);
        titleView = (TextView) view.findViewById(R.id.tv_notification_manager_title);
        filterView = (ImageView) view.findViewById(R.id.iv_filter);
        clearView = (ImageView) view.findViewById(R.id.iv_clear);
        notificationList = (RecyclerView) view.findViewById(R.id.rv_notification);

        openItemLayout = (RelativeLayout) view.findViewById(R.id.rl_open_item);
        handsView = (ImageView) view.findViewById(R.id.iv_hands);
        openTipView = (TextView) view.findViewById(R.id.tv_open_tip_1);
        popupContent = (TextView) view.findViewById(R.id.tv_pop_content);
    }

    public void setClickListeners() {
        titleView.setOnClickListener(this);
        backView.setOnClickListener(this);
        filterView.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }

    public void initPresenter() {
        presenter = new NotificationPresenter();
        presenter.attachView(this, new NotificationModel());
    }

    /**
     * The guard avoids registering the same listener twice when the view is recreated, since
     * EventBus throws for a subscriber that is already registered.
     */
    public void registerEventBus() {
        EventBus bus = TheApplication.getEventBus();
        if (!bus.isRegistered(eventListener)) {
            bus.register(eventListener);
        }
    }

    public void unregisterEventBus() {
        EventBus bus = TheApplication.getEventBus();
        if (bus.isRegistered(eventListener)) {
            bus.unregister(eventListener);
        }
    }

    /**
     * 关闭界面
     */
    public void finishActivity() {
        getActivity().finish();
    }

    /**
     * Copies the model's list into the local list the adapter wraps, then re-adds the current ad
     * row, because the model list never contains it. A null list leaves the display untouched, and
     * an empty list hides the clear button. Example: the first delivery of 3 items while firstLoad
     * is true starts one ad request, and later deliveries do not. The adapter, layout manager and
     * row listener are created on the first non-null delivery only.
     */
    @Override
    public void showNotifications(List<NotificationItem> notifications1) {
        if (notifications != null){
            if (notifications1 != null && notifications1.size() > 0 && firstLoad){
                firstLoad = false;
                NotificationAdHelper.getInstance().showAd();
            }

            if (notifications1 != null){
                notifications.clear();
                notifications.addAll(notifications1);
            }else {
                return;
            }

            // Re-inserts the ad row into the fresh copy. currentAd is passed as itself, so showAd
            // sees it as not fresh and records no new show time.
            showAd(currentAd);

            if (notifications1.size() == 0) {
                clearView.setVisibility(View.GONE);
            } else {
                clearView.setVisibility(View.VISIBLE);
            }

            // The adapter holds the same notifications list object, so later clear and addAll
            // calls only need a notify.
            if (adapter == null) {
                adapter = new NotificationAdapter(notifications);
                notificationList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                notificationList.setAdapter(adapter);
                adapter.setOnItemClickListener(new NotificationAdapter.OnItemClickListener() {
                    @Override
                    public void onClearClick(View view, int position) {
                        // The ad row sits at insertPosition, or last when the list was shorter.
                        int adRow = -1;
                        // Takes the first row whose type is not 0 as the ad row, and leaves adRow
                        // at -1 when there is none. This scan must run before the removal below,
                        // which shifts later indices.
                        for (int i = 0; i < notifications.size() && adRow < 0; i++) {
                            if (notifications.get(i).type != 0) adRow = i;
                        }
                        notifications.remove(position);
                        adapter.notifyDataSetChanged();
                        if (presenter != null) {
                            if (hasInsertedItem){
                                // Example: with the ad on row 3, a tap on row 5 dismisses
                                // model index 4, and a tap on row 3 (the ad) dismisses
                                // nothing but the ad row itself.
                                if (position < adRow){
                                    presenter.removeNotification(position);
                                }else if (position == adRow){
                                    // the ad item has no system notification behind it
                                    hasInsertedItem = false;
                                }else {
                                    presenter.removeNotification(position - 1);
                                }
                            }else {
                                presenter.removeNotification(position);

                                if (notifications.size() == 0){
                                    clearView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onOpenClick(View view, final int position) {
                        // Read before onClearClick removes the row, because the removal shifts
                        // later positions.
                        final String packageName = notifications.get(position).packageName;

                        onClearClick(view, position);
                        openApp(getActivity(), packageName);
                    }
                });
            } else {
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Shown when the feature is not enabled: it hides the list and clear button and makes the
     * open-item row clickable, which leads to presenter.onEnableClicked.
     */
    @Override
    public void showGuide() {
        showingEmpty = false;
        clearView.setVisibility(View.GONE);
        openItemLayout.setVisibility(View.VISIBLE);
        handsView.setVisibility(View.VISIBLE);
        openTipView.setVisibility(View.VISIBLE);
        openItemLayout.setOnClickListener(this);
        notificationList.setVisibility(View.GONE);
    }

    @Override
    public void showList() {
        showingEmpty = true;
        clearView.setVisibility(View.VISIBLE);
        openItemLayout.setVisibility(View.INVISIBLE);
        handsView.setVisibility(View.INVISIBLE);
        openTipView.setVisibility(View.INVISIBLE);
        openItemLayout.setOnClickListener(null);
        notificationList.setVisibility(View.VISIBLE);
    }

    @Override
    public void openNotificationSettings() {
        // Opens the system notification-access screen with request code 100; onActivityResult
        // matches that code.
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        startActivityForResult(intent, 100);

        // Kept in a field so that onActivityResult and refreshState can mark it closed when the
        // user comes back.
        permissionDialog = new PermissionDialog(getContext());
        permissionDialog.setTracking(true);
    }

    /**
     * Does nothing until the adapter exists, and in that case does not store the ad either. The
     * ad's type selects which row type is inserted.
     */
    @Override
    public void showAd(AdData ad) {
        if (adapter != null){
            // fresh separates a newly loaded ad from the same object re-shown by
            // showNotifications, so the show time is recorded once per ad. Example: the presenter
            // delivers ad A, so fresh is true and the time is stored; a later list refresh calls
            // showAd(A), so fresh is false and only the row is added again.
            boolean fresh = ad != currentAd;
            currentAd = ad;
            if (ad != null) {
                if (ad.isTypeOne()){
                    addTypeOneItem(ad);
                    if (fresh) NotificationAdHelper.recordAdShown();
                }else if (ad.isTypeTwo()){
                    addTypeTwoItem(ad);
                    if (fresh) NotificationAdHelper.recordAdShown();
                }else if (ad.isTypeThree()){
                    addTypeThreeItem(ad);
                    if (fresh) NotificationAdHelper.recordAdShown();
                }else if (ad.isTypeFour()){
                    addTypeFourItem(ad);
                    if (fresh) NotificationAdHelper.recordAdShown();
                }else if (ad.isFilterStatus()){
                    onFilterStatus(ad);
                    if (fresh) NotificationAdHelper.recordAdShown();
                }else if (ad.isGuideStatus()){
                    onGuideStatus(ad);
                    if (fresh) NotificationAdHelper.recordAdShown();
                }

            }
        }
    }

    private void onGuideStatus(AdData ad) {
        // TODO: 通知管理怎么会有引导样式的广告
    }

    private void onFilterStatus(AdData ad) {
        // TODO: 通知管理怎么会有过滤样式的广告
    }

    /**
     * Each add method builds an empty item whose non-zero type marks it as the ad row;
     * onClearClick relies on that mark to find it. The four methods differ only in the type value.
     */
    private void addTypeFourItem(AdData ad) {
        NotificationItem item = new NotificationItem();
        item.type = 4;

        // Example: with insertPosition 3 and 2 notifications, the ad is appended at index 2; with
        // 5 notifications it goes to index 3 and the old rows 3 and 4 move down.
        if (notifications.size() < insertPosition + 1) {
            notifications.add(item);
        } else {
            notifications.add(insertPosition, item);
        }
        hasInsertedItem = true;
        // The adapter gets the ad object itself, while the list item only reserves its row.
        adapter.setAdData(ad);
        adapter.notifyDataSetChanged();
    }

    private void addTypeThreeItem(AdData ad) {
        NotificationItem item = new NotificationItem();
        item.type = 3;

        if (notifications.size() < insertPosition + 1) {
            notifications.add(item);
        } else {
            notifications.add(insertPosition, item);
        }
        hasInsertedItem = true;
        adapter.setAdData(ad);
        adapter.notifyDataSetChanged();
    }

    private void addTypeTwoItem(AdData ad) {
        NotificationItem item = new NotificationItem();
        item.type = 2;

        if (notifications.size() < insertPosition + 1) {
            notifications.add(item);
        } else {
            notifications.add(insertPosition, item);
        }
        hasInsertedItem = true;
        adapter.setAdData(ad);
        adapter.notifyDataSetChanged();
    }

    private void addTypeOneItem(AdData ad) {
        NotificationItem item = new NotificationItem();
        item.type = 1;

        if (notifications.size() < insertPosition + 1) {
            notifications.add(item);
        } else {
            notifications.add(insertPosition, item);
        }
        hasInsertedItem = true;
        adapter.setAdData(ad);
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancels a pending tip-hide so its runnable cannot touch popupContent after the view is gone.
     * It then detaches the presenter, which unregisters the presenter's own listeners, and
     * unregisters the fragment's click listener.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (hideTipHandler != null){
            hideTipHandler.removeCallbacksAndMessages(null);
            hideTipHandler = null;
        }
        if (presenter != null) {
            presenter.detachView();
        }

        unregisterEventBus();
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeated clicks on the same view id.
        if (ClickFilter.isFastClick(v.getId())) return;

        switch (v.getId()) {
            case R.id.tv_notification_manager_title:
            case R.id.iv_back:
                ((NewLockerActivity) getActivity()).selectPage(0);
                break;
            case R.id.iv_clear:
                // Empties the displayed list, ad row included, before asking the model to clear
                // the monitor's notifications.
                if (notifications != null && adapter != null){
                    notifications.clear();
                    adapter.notifyDataSetChanged();
                    presenter.clearAll();
                    clearView.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_filter:
                // While the list is shown, this loads installed apps into the blocked-app dialog
                // and opens it; otherwise it shows a tip that hides itself after 1500 ms.
                if (showingEmpty){
                    filterDialog.loadInstalledApps();
                    filterDialog.show();
                }else {
                    popupContent.setVisibility(View.VISIBLE);
                    hideTipHandler = new Handler();
                    hideTipHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupContent.setVisibility(View.GONE);
                        }
                    }, 1500);
                }

                break;
            case R.id.rl_open_item:
                presenter.onEnableClicked();
                break;
            default:
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 is the access screen opened by openNotificationSettings, which also created
        // permissionDialog. The view is refreshed for any request code, so it reflects any change
        // in access.
        if (requestCode == 100) {
            permissionDialog.setOpen(false);
        }
        presenter.refreshView();
    }

    /**
     * Re-queries access and content through the presenter, and closes the permission dialog if it
     * is still marked open; without a presenter it does nothing.
     */
    public void refreshState() {
        if (presenter != null) {
            presenter.refreshView();

            if (permissionDialog != null && permissionDialog.isOpen()) {
                permissionDialog.setOpen(false);
            }
        }
    }

    /**
     * Handles ad clicks on the main thread. Only a click whose id matches the ad shown here
     * counts: it is reported, the presenter's ad is destroyed and the activity closes.
     */
    private final EventCallback<AdClickEvent> eventListener = new EventCallback<AdClickEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent event) {
            if (currentAd != null && currentAd.getId() == event.getId()) {
                AdUtils.reportClick(TheApplication.getAppContext(), currentAd);

                Logger.debug("SmartLockerFragment:onEventMainThread", "[event]:统计广告点击1次");
                if (presenter != null){
                    presenter.releaseAd();
                }
                finishActivity();
            }

        }
    };


    /**
     * Launches the notification's app from its launcher intent and then closes the locker
     * activity. When no launch intent exists nothing happens, and the row that onClearClick
     * removed stays removed.
     */
    public void openApp(Context context, String packageName) {
        Intent intent = getLaunchIntent(context, packageName);
        if (intent != null) {
            context.startActivity(intent);
            finishActivity();
        }
    }

    public static Intent getLaunchIntent(Context context, String packageName) {
        // Returns null for a null or empty package name before PackageManager is asked.
        return TextUtils.isEmpty(packageName) ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
