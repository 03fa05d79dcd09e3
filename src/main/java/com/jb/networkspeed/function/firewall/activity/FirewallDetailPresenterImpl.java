/*
 * Drives the firewall detail screen from the stored app rules and the key_firewall_on preference.
 * handleIntent loads the apps from FirewallRuleStore, splits them by their checked flag into the
 * blocked and free lists handed to the view, and paints the on/off state, which onResume paints
 * again. Open needs at least one blocked app and the system VPN consent, asked for through an
 * activity result, before turnOn sets the flag and starts LocalVPNService; Close stops the service
 * and clears the flag. A tap flips one app's rule in the store and, while the firewall is on,
 * starts the service again so it rebuilds its tunnel.
 */
package com.jb.networkspeed.function.firewall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.view.View;
import android.widget.ExpandableListView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.function.firewall.service.LocalVPNService;
import com.jb.networkspeed.manager.PreferenceManager;

import java.util.ArrayList;

import unnamed.FirewallAppInfo;
import unnamed.GuideEvent;
import unnamed.Logger;

/**
 * The firewall detail logic: splits the apps into blocked and free, keeps each tap in the black
 * list, asks VPN consent on Open and then starts LocalVPNService (key_firewall_on set), stops it
 * on Close, and restarts it after a rule change so the tunnel is rebuilt.
 */
public class FirewallDetailPresenterImpl implements FirewallDetailContract.FirewallDetailPresenter {

    /**
     * Request code for the consent screen; onActivityResult turns on only for this code with
     * RESULT_OK, so a refused consent leaves the firewall off.
     */
    static final int REQUEST_VPN_PREPARE = 1;
    private static final String TAG = "FirewallDetailPresenter";

    private FirewallDetailContract.FirewallDetailView view;
    private final FirewallRuleStore store;
    private final Context context;
    private int entrance;
    /**
     * Both lists hold the objects from the store, and onChildClick flips their checked flags in
     * place, so an app stays in its first group until the next load.
     */
    private ArrayList<FirewallAppInfo> restrictedList = new ArrayList<>();
    private ArrayList<FirewallAppInfo> unrestrictedList = new ArrayList<>();

    public FirewallDetailPresenterImpl(FirewallDetailContract.FirewallDetailView view, FirewallRuleStore store) {
        this.view = view;
        this.store = store;
        this.context = TheApplication.getAppContext();
    }

    @Override
    public void handleIntent(Intent intent) {
        // A missing intent or extra gives entrance 0; the value is only logged here.
        entrance = intent == null ? 0 : intent.getIntExtra("param_entrance_key", 0);
        Logger.d(TAG, "entrance " + entrance);
        loadList();
        refreshState();
    }

    private void loadList() {
        restrictedList = new ArrayList<>();
        unrestrictedList = new ArrayList<>();
        for (FirewallAppInfo info : store.loadApps()) {
            if (info.checked) {
                restrictedList.add(info);
            } else {
                unrestrictedList.add(info);
            }
        }
        view.setListData(restrictedList, unrestrictedList);
    }

    private boolean isFirewallOn() {
        return PreferenceManager.getInstance(context).getBoolean("key_firewall_on", false);
    }

    /**
     * Every view setting follows the stored flag alone, so a repaint on resume also shows a
     * firewall that LocalVPNService turned off on revoke.
     */
    private void refreshState() {
        if (view == null) {
            return;
        }
        boolean on = isFirewallOn();
        view.setTitleText(on ? R.string.firewall_on_status : R.string.firewall_off_status);
        view.setDescText(on ? R.string.firewall_on_status_desc : R.string.firewall_off_status_desc);
        view.setOpenButtonVisibility(on ? View.GONE : View.VISIBLE);
        view.setCloseButtonVisibility(on ? View.VISIBLE : View.GONE);
        view.setRootBackground(on ? R.drawable.firewall_detail_bg_on : R.drawable.firewall_detail_bg_off);
        view.setUmbrellaOpened(on);
        view.updateUmbrellaPosition();
    }

    @Override
    public void onResume() {
        refreshState();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        view = null;
    }

    @Override
    public void onBack(boolean systemBack) {
        if (view != null) {
            view.performBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VPN_PREPARE && resultCode == Activity.RESULT_OK) {
            turnOn();
        }
    }

    @Override
    public void onOpenClick() {
        // LocalVPNService stops itself on an empty black list, so Open asks for at least one
        // blocked app first.
        if (countBlocked() == 0) {
            view.showAtLeastOneToast();
            return;
        }
        // A null intent means this app already holds the VPN consent.
        Intent consent = VpnService.prepare(context);
        if (consent == null) {
            turnOn();
        } else {
            view.launchActivityForResult(consent, REQUEST_VPN_PREPARE);
        }
    }

    /**
     * The flag is stored before refreshState reads it; the GuideEvent goes out on the app's event
     * bus for its listeners.
     */
    private void turnOn() {
        PreferenceManager.getInstance(context).putBoolean("key_firewall_on", true);
        context.startService(new Intent(context, LocalVPNService.class));
        refreshState();
        TheApplication.postEvent(new GuideEvent());
    }

    @Override
    public void onCloseClick() {
        // The service is stopped through the view, and the flag is cleared whatever
        // stopServiceByClass returns.
        view.stopServiceByClass(LocalVPNService.class);
        PreferenceManager.getInstance(context).putBoolean("key_firewall_on", false);
        refreshState();
        TheApplication.postEvent(new GuideEvent());
    }

    @Override
    public void onChildClick(ExpandableListView listView, View itemView, int groupPosition, int childPosition) {
        // Group 0 is the blocked list and any other group the free one; a child index outside the
        // list is ignored.
        ArrayList<FirewallAppInfo> list = groupPosition == 0 ? restrictedList : unrestrictedList;
        if (childPosition < 0 || childPosition >= list.size()) {
            return;
        }
        FirewallAppInfo item = list.get(childPosition);
        boolean block = !item.checked;
        // Example: firewall on and one blocked app, tapping it gives block false and count 1, so
        // the toast shows and the app stays blocked; with the firewall off the last one may be
        // cleared.
        boolean on = isFirewallOn();
        // A running firewall keeps at least one app blocked; Close turns it off.
        if (on && !block && countBlocked() == 1) {
            view.showAtLeastOneToast();
            return;
        }
        item.checked = block;
        // The store row is rewritten before the service restart below, so the rebuilt tunnel reads
        // the new rule.
        store.setBlocked(item, block);
        view.changeItemSelectedState(itemView);
        if (on) {
            // Started again, the service rebuilds its tunnel from the new rules.
            context.startService(new Intent(context, LocalVPNService.class));
        }
    }

    /**
     * Counts checked flags across both lists rather than the blocked list's size, because taps
     * change flags without moving items between lists.
     */
    private int countBlocked() {
        int count = 0;
        for (FirewallAppInfo info : restrictedList) {
            count += info.checked ? 1 : 0;
        }
        for (FirewallAppInfo info : unrestrictedList) {
            count += info.checked ? 1 : 0;
        }
        return count;
    }

    @Override
    public void onCloseSystemDialogs() {
        // Every choice is stored when it is made, so a Home press loses nothing.
        Logger.d(TAG, "system dialogs closed");
    }
}
