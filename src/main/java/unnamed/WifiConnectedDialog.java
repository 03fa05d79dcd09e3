/*
 * Shows a full-width action sheet pinned to the bottom of the screen for one Wi-Fi entry from a
 * list. It offers spy detection or connect, forget, disconnect or change password, speed, signal
 * and security tests, and cancel. bindData must run before the sheet is shown: it stores the
 * entry, swaps icons and labels depending on whether the item is connected, and copies that flag
 * into spyDetected, which the two-way click handlers read to pick their action and the statistics
 * flag they report. Every handler first asks one shared ClickGuard about its view id, then either
 * hands work to the list listener or starts SingleTest with a type extra, and dismisses. cleanup
 * releases the nested change-password dialog's watcher.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.function.rubnetwork.activity.RubNetWorkActivity;
import com.jb.networkspeed.homepage.WifiStateChecker;
import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.newwifidetect.SingleTest;

/**
 * The target entry and the mode are set only by bindData, so handlers that read wifiEntry, such as
 * forget, expect bindData to have run first.
 */
public class WifiConnectedDialog extends BaseDialog {

    private TextView ssidText;
    private View operateLayout;
    private TextView detectSpyText;
    private TextView forgetText;
    private TextView disconnectText;
    private TextView cancelText;
    private TextView speedTestText;
    private TextView signalText;
    private TextView safeCheckText;

    private WifiItem wifiEntry;
    /**
     * Written by bindData from the item's connected flag; it is public, so code outside the dialog
     * can also change which branch the detect and disconnect handlers take.
     */
    public boolean spyDetected = false;

    /**
     * One guard serves all seven handlers, each passing its own view id; a blocked id turns the
     * click into a no-op that neither acts nor dismisses.
     */
    private ClickGuard clickGuard = new ClickGuard();
    private WifiExpertContract.WifiListListener listener;
    /**
     * Created once with the same listener and kept across bindings: bindData hands it each item,
     * the disconnect handler may show it, and cleanup unbinds it.
     */
    private ChangePasswordDialog forgetDialog;

    public WifiConnectedDialog(Activity ctx, WifiExpertContract.WifiListListener l) {
        super(ctx, R.style.base_dialog_theme_no_interpolator, true);
        listener = l;
        forgetDialog = new ChangePasswordDialog(ctx, listener);
        // Views must be found before bindClickListeners attaches handlers to them, so these two
        // calls cannot swap.
        initViews();
        bindClickListeners();
    }

    private void initViews() {
        // Inflated without a parent; the window settings below come after setContentView so they
        // apply to the installed content.
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_connected_wifi_more, null);
        ssidText = (TextView) ViewFinder.find(root, R.id.dialog_connected_wifi_more_ssid);
        operateLayout = ViewFinder.find(root, R.id.dialog_connected_wifi_more_operatelayouttop);
        detectSpyText = (TextView) ViewFinder.find(root, R.id.dialog_connected_wifi_more_network_detect_spy);
        forgetText = (TextView) ViewFinder.find(root, R.id.dialog_connected_wifi_more_network_forgetpsd);
        disconnectText = (TextView) ViewFinder.find(root, R.id.dialog_connected_wifi_more_disconnect);
        speedTestText = (TextView) ViewFinder.find(root, R.id.dialog_connected_wifi_more_speed_test);
        signalText = (TextView) ViewFinder.find(root, R.id.dialog_connected_wifi_more_network_signal);
        safeCheckText = (TextView) ViewFinder.find(root, R.id.dialog_connected_wifi_more_network_safe_check);
        cancelText = (TextView) ViewFinder.find(root, R.id.dialog_connected_wifi_more_cancel);
        setContentView(root);
        Window win = getWindow();
        // Full width with content height, anchored to the bottom edge.
        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.BOTTOM);
    }

    private void bindClickListeners() {
        detectSpyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickGuard.isBlocked(v.getId())) return;
                // Connected mode opens RubNetWorkActivity and reports connect flag 4; otherwise it
                // passes the SSID to the listener, refreshes, and reports know flag 1.
                if (spyDetected) {
                    Intent i = new Intent(context, RubNetWorkActivity.class);
                    context.startActivity(i);
                    reportConnectClick(4);
                } else {
                    if (listener != null && wifiEntry != null) {
                        listener.onSsidSelected(wifiEntry.getSsid());
                        listener.onRefresh();
                    }
                    reportKnowClick(1);
                }
                dismiss();
            }
        });

        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickGuard.isBlocked(v.getId())) return;
                // bindData gives type 3 items a disabled forget icon; here the click is ignored
                // completely, so the dialog also stays open.
                if (wifiEntry.getType() == 3) return;
                if (listener != null) {
                    listener.onTipShown(wifiEntry.getSsid());
                    listener.onRefresh();
                }
                // Forget reports connect flag 5 in connected mode and know flag 2 otherwise.
                if (spyDetected) {
                    reportConnectClick(5);
                } else {
                    reportKnowClick(2);
                }
                dismiss();
            }
        });

        disconnectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickGuard.isBlocked(v.getId())) return;
                // Connected mode calls the listener's onScanFinished and then refreshes, reporting
                // flag 6; otherwise the change-password dialog opens only while the listener
                // reports a scan in progress, and flag 3 is reported either way.
                if (spyDetected) {
                    if (listener != null && wifiEntry != null) {
                        listener.onScanFinished();
                        listener.onRefresh();
                    }
                    reportConnectClick(6);
                } else {
                    if (listener.isScanning() && forgetDialog != null) {
                        forgetDialog.show();
                    }
                    reportKnowClick(3);
                }
                dismiss();
            }
        });

        speedTestText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickGuard.isBlocked(v.getId())) return;
                // The three test handlers share one shape: dismiss, build a SingleTest intent with
                // a type extra, report an animation event with flag 4, start it, then report a
                // connect click; only the type string and connect flag differ (speed 3, signal 1,
                // security 2).
                dismiss();
                Intent i = new Intent(context, SingleTest.class);
                i.putExtra("type", "speed");
                reportSpeedAnim(4);
                context.startActivity(i);
                reportConnectClick(3);
            }
        });

        signalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickGuard.isBlocked(v.getId())) return;
                dismiss();
                Intent i = new Intent(context, SingleTest.class);
                i.putExtra("type", "connected");
                reportConnectAnim(4);
                context.startActivity(i);
                reportConnectClick(1);
            }
        });

        safeCheckText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickGuard.isBlocked(v.getId())) return;
                dismiss();
                Intent i = new Intent(context, SingleTest.class);
                i.putExtra("type", "security");
                // Worked out before launch so SingleTest gets, as the boolean wifiState extra,
                // whether a recent secure record exists.
                boolean recentlyChecked = isRecentlyChecked();
                i.putExtra("wifiState", recentlyChecked);
                reportSafeAnim(4);
                context.startActivity(i);
                reportConnectClick(2);
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel also goes through the guard, so a blocked id leaves the sheet open.
                if (clickGuard.isBlocked(v.getId())) return;
                dismiss();
            }
        });
    }

    // True when the connected network has a secure record stamped within the last 12 hours.
    private boolean isRecentlyChecked() {
        // Stays false unless a record is found and passes both the age test and the security test.
        boolean result = false;
        WifiStateChecker wsc = new WifiStateChecker();
        boolean isConnected = wsc.isWifiConnected();
        WifiInfo wifiInfo = wsc.getConnectionInfo();
        WifiRecord r = null;
        if (isConnected) {
            // Looked up only while Wi-Fi is connected, keyed by the connection's BSSID; with no
            // connection r stays null and the method returns false.
            r = wsc.findRecord(wifiInfo.getBSSID());
            // both branches keep the record, whatever its timestamp
            if (r != null && r.expiresAt <= System.currentTimeMillis()) {
                r = r;
            } else if (r != null) {
                r = r;
            }
        }
        if(r != null){
            // 12 hours in milliseconds
            boolean isOutTime = ((System.currentTimeMillis() - r.expiresAt) > 43200000L);
            // r is non-null at this point, so isSecure skips its own fallback lookup.
            boolean isSafety = isSecure(r);
            // Example: an expiresAt 13 hours in the past gives a difference of 46800000 ms, which
            // is over the limit, so the result is false even for a secure type.
            result = !isOutTime && isSafety;
        }
        return result;
    }

    /**
     * Reports whether a record's securityType marks it secure. With null input it first looks in
     * the Wi-Fi store by the current BSSID, but only when Wi-Fi is enabled and the active network
     * is of Wi-Fi type.
     */
    public boolean isSecure(WifiRecord r) {
        boolean result = false;
        if(r == null) {
            WifiManager wifiManager = AppManager.hub().services().wifiManager();
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ConnectivityManager cm = AppManager.hub().services().connectivityManager();
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (wifiManager.isWifiEnabled() && activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                String macAddress = wifiInfo.getBSSID();
                r = AppManager.getInstance().getWifiStore().findWifiResult(macAddress);
            }
        }
        boolean safety = false;
        // No record from either source gives false after a log line.
        if (r == null) {
            Logger.log("notifyNewWiFiConnected", "未取到数据");
        } else {
            // 8 and 0 mean the network has not been checked as secure
            safety = (r.securityType != 8 && r.securityType != 0);
            if (!safety) {
                Logger.log("notifyNewWiFiConnected", "取到安全数据但是没有检查");
            }
        }
        result =  safety;
        return result;
    }

    /**
     * Call when the host no longer needs this dialog; the nested dialog is created only in the
     * constructor, so nothing rebinds its watcher afterwards.
     */
    public void cleanup() {
        if (forgetDialog != null) {
            forgetDialog.unbindWatcher();
        }
    }

    /**
     * Must run before the sheet is shown. It sets the target entry, passes it to the nested
     * dialog, and switches between connected mode (spy detection and disconnect, operate row
     * visible) and not-connected mode (connect and change password, operate row hidden).
     */
    public void bindData(final WifiItem item) {
        wifiEntry = item;
        if (forgetDialog != null) {
            forgetDialog.setWifiInfo(item);
        }
        ssidText.setText(item.getSsid());
        boolean connected = item.isConnected();
        if (connected) {
            operateLayout.setVisibility(View.VISIBLE);
            Drawable iconSpy = DrawableUtils.getDrawable(context,R.drawable.wifi_dectect_spy);
            // setCompoundDrawables draws nothing useful without explicit bounds, so each drawable
            // is sized to its intrinsic width and height first.
            iconSpy.setBounds(0, 0, iconSpy.getIntrinsicWidth(), iconSpy.getIntrinsicHeight());
            detectSpyText.setCompoundDrawables(null, iconSpy, null, null);
            detectSpyText.setText(R.string.wifiexpert_dialog_detect_spy_tip);
            Drawable iconDisconnect = DrawableUtils.getDrawable(context,R.drawable.wifi_disconnect);
            iconDisconnect.setBounds(0, 0, iconDisconnect.getIntrinsicWidth(), iconDisconnect.getIntrinsicHeight());
            disconnectText.setCompoundDrawables(null, iconDisconnect, null, null);
            disconnectText.setText(R.string.wifiexpert_dialog_disconnect_tip);
        } else {
            operateLayout.setVisibility(View.GONE);
            Drawable iconConnect = DrawableUtils.getDrawable(context,R.drawable.wifi_connect);
            iconConnect.setBounds(0, 0, iconConnect.getIntrinsicWidth(), iconConnect.getIntrinsicHeight());
            detectSpyText.setCompoundDrawables(null, iconConnect, null, null);
            detectSpyText.setText(R.string.wifiexpert_dialog_connect_tip);
            Drawable iconChangePsd = DrawableUtils.getDrawable(context,R.drawable.wifi_change_psd);
            iconChangePsd.setBounds(0, 0, iconChangePsd.getIntrinsicWidth(), iconChangePsd.getIntrinsicHeight());
            disconnectText.setCompoundDrawables(null, iconChangePsd, null, null);
            disconnectText.setText(R.string.wifiexpert_dialog_change_psd_tip);
        }
        // Set after the visual switch; the click handlers read this flag, not the item, to choose
        // their branch.
        spyDetected = connected;
        // Type 3 only changes the forget icon here; the forget handler is what refuses the click.
        if (item.getType() == 3) {
            Drawable iconForgetDisable = DrawableUtils.getDrawable(context,R.drawable.wifi_forget_disable);
            iconForgetDisable.setBounds(0, 0, iconForgetDisable.getIntrinsicWidth(), iconForgetDisable.getIntrinsicHeight());
            forgetText.setCompoundDrawables(null, iconForgetDisable, null, null);
        } else {
            Drawable iconForgotten = DrawableUtils.getDrawable(context,R.drawable.wifi_forgot);
            iconForgotten.setBounds(0, 0, iconForgotten.getIntrinsicWidth(), iconForgotten.getIntrinsicHeight());
            forgetText.setCompoundDrawables(null, iconForgotten, null, null);
        }
        // Only type 1 items report on binding: connect success when connected, wifi known
        // otherwise; other types send nothing.
        if (connected && item.getType() == 1) {
            reportConnectSuccess();
        }

        if (!connected && item.getType() == 1) {
            reportWifiKnown();
        }
    }

    /**
     * Event reports set only operateId, so the logged entrance is whatever StatisticsBean.create
     * left in the bean.
     */
    private void reportConnectSuccess() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_wifi_conn_succ";
        StatisticsReporter.report(bean);
        Logger.debug("wifistat","operateId>>" + bean.operateId+",entrance>>" +bean.entrance);
    }

    private void reportWifiKnown() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_wifi_know";
        StatisticsReporter.report(bean);
        Logger.debug("wifistat","operateId>>" + bean.operateId+",entrance>>" +bean.entrance);
    }

    /**
     * Click reporters store the flag in entrance as a decimal string, so flag 3 becomes "3".
     */
    private void reportKnowClick(int flag) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_wifi_know_opt";
        bean.entrance = String.valueOf(flag);
        StatisticsReporter.report(bean);
        Logger.debug("wifistat","operateId>>" + bean.operateId+",entrance>>" +bean.entrance);
    }

    private void reportConnectClick(int flag) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_wifi_conn_opt";
        bean.entrance = String.valueOf(flag);
        StatisticsReporter.report(bean);
        Logger.debug("wifistat","operateId>>" + bean.operateId+",entrance>>" +bean.entrance);
    }

    /**
     * Animation reporters send the same kind of bean but write no debug log; every caller in this
     * dialog passes 4.
     */
    private void reportConnectAnim(int flag) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_conn_ani";
        bean.entrance = String.valueOf(flag);
        StatisticsReporter.report(bean);
    }

    private void reportSafeAnim(int flag) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_safe_ani";
        bean.entrance = String.valueOf(flag);
        StatisticsReporter.report(bean);
    }

    private void reportSpeedAnim(int flag) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_speed_animat";
        bean.entrance = String.valueOf(flag);
        StatisticsReporter.report(bean);
    }
}
