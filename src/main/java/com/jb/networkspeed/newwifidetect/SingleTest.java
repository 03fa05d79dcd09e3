package com.jb.networkspeed.newwifidetect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;
import com.jb.networkspeed.homepage.WifiStateChecker;
import com.jb.networkspeed.newwifidetect.result.WiFiScanResultActivity;

import unnamed.WifiSecurityFragment;
import unnamed.WifiSpeedTestFragment;

/**
 * Runs one Wi-Fi test on its own, chosen by the extra "type": "speed" hosts the speed test,
 * "security" the security test, and "connected" checks the connection at once and opens its
 * result page. The extra "from" = "mobile" marks a speed test on mobile data. The hosted test
 * hears the back key (OnFinishListener) and the loss of Wi-Fi (OnActivityEventListener).
 */
public class SingleTest extends BaseActivity {

    public static final String TYPE_SPEED = "speed";
    public static final String TYPE_SECURITY = "security";
    public static final String TYPE_CONNECTED = "connected";

    /**
     * The back key was pressed; the test ends itself.
     */
    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * Wi-Fi was lost during the test.
     */
    public interface OnActivityEventListener {
        void onActivityEvent();
    }

    private OnFinishListener finishListener;
    private OnActivityEventListener eventListener;
    private boolean receiverRegistered;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (eventListener != null && !isMobileNetwork() && !new WifiStateChecker().isWifiConnected()) {
                eventListener.onActivityEvent();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_test);
        String type = getIntent().getStringExtra("type");
        if (TYPE_CONNECTED.equals(type)) {
            showConnectionResult();
            return;
        }
        Fragment fragment = TYPE_SECURITY.equals(type) ? new WifiSecurityFragment() : new WifiSpeedTestFragment();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.single_test_container, fragment).commit();
        }
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        receiverRegistered = true;
    }

    /**
     * Connected to Wi-Fi: result type 1 (connection fine), else type 2 (disconnected).
     */
    private void showConnectionResult() {
        Bundle result = new Bundle();
        result.putInt("type", new WifiStateChecker().isWifiConnected() ? 1 : 2);
        Intent intent = new Intent(this, WiFiScanResultActivity.class);
        intent.putExtra("result", result);
        startActivity(intent);
        finish();
    }

    public boolean isMobileNetwork() {
        return "mobile".equals(getIntent().getStringExtra("from"));
    }

    public void setOnFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }

    public void setOnActivityEventListener(OnActivityEventListener listener) {
        eventListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (finishListener != null) {
            finishListener.onFinish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (receiverRegistered) {
            unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
        }
        finishListener = null;
        eventListener = null;
        super.onDestroy();
    }
}
