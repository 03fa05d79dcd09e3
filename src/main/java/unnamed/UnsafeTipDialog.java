/*
 * Warns about one Wifi item by showing its SSID and a signal line. Cancel closes the dialog;
 * connect passes the item's SSID to the listener's onConnectFailed and then closes. setWifiInfo
 * must be called with the item before connect is pressed.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jb.networkspeed.R;

/**
 * The dialog that warns about an unsafe Wifi before connecting.
 */

public class UnsafeTipDialog extends BaseDialog {
    private TextView ssidText;
    private TextView signalText;
    private TextView cancelButton;
    private TextView connectButton;
    private WifiItem wifi;
    private ClickGuard clickGuard;
    private WifiExpertContract.WifiListListener callback;

    public UnsafeTipDialog(Activity activity, WifiExpertContract.WifiListListener callback) {
        super(activity);
        this.callback = callback;
        initView();
        bindListeners();
    }

    private void initView() {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_unsafe_tip,
                null);
        ssidText = (TextView) ViewFinder.find(contentView, R.id.dialog_unsafe_tip_ssid);
        signalText = (TextView) ViewFinder.find(contentView, R.id.dialog_unsafe_tip_signal_strength);
        cancelButton = (TextView) ViewFinder.find(contentView, R.id.dialog_unsafe_tip_cancel);
        connectButton = (TextView) ViewFinder.find(contentView, R.id.dialog_unsafe_tip_connect);

        setContentView(contentView);

        clickGuard = new ClickGuard();
    }

    void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!clickGuard.allow(v.getId())) {
                    dismiss();
                }
            }
        });

        connectButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // This handler checks neither the callback nor wifi for null, so both must be
                // non-null when connect is pressed.
                if (!clickGuard.allow(view.getId())) {
                    callback.onConnectFailed(wifi.getSsid());
                    dismiss();
                }
            }
        });
    }

    public void setWifiInfo(WifiItem info) {
        this.wifi = info;

        if (wifi != null) {
            ssidText.setText(this.wifi.getSsid());
            // (priority + 1) * 25 turns priority 0 to 3 into 25 to 100, shown with the RSSI value.
            // A null item leaves both texts unchanged.
            signalText.setText(String.format(getString(R.string.wifiexpert_signal_strength_frequency_tip), (info.getPriority() + 1) * 25, info.getRssi()));
        }
    }
}
