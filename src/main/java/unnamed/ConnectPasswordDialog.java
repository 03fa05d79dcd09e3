/*
 * Collects a password for connecting to one Wifi item and shows its SSID, an encryption line, a
 * signal line and a signal icon. setWifiInfo fills these views, logs a statistics event and picks
 * a minimum length from the item's getBssid text. passwordWatcher then enables connect only when
 * the trimmed input is longer than that minimum. Pressing connect passes the SSID and password to
 * the WifiListListener, asks it to refresh, logs a second event and closes; show clears earlier
 * input before displaying.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkspeed.R;

/**
 * The dialog that input Wifi password.
 */

public class ConnectPasswordDialog extends BaseDialog {
    private ImageView typeImage;
    private TextView ssidText;
    private TextView encryptionText;
    private TextView signalText;
    private EditText passwordEdit;
    private CheckBox showPasswordBox;
    private TextView cancelButton;
    private TextView connectButton;
    private WifiItem wifi;
    private ClickGuard clickGuard;
    private WifiExpertContract.WifiListListener callback;
    /**
     * The trimmed password must be longer than this value: -1 switches the watcher off, 0 needs
     * one character and 7 needs eight. It stays 0 until setWifiInfo sets it.
     */
    private int minLength;

    /**
     * The passwordWatcher field initializer runs after super(activity) and before this body, so
     * the watcher exists when bindListeners registers it; initView must come first because the
     * listeners attach to its views.
     */
    public ConnectPasswordDialog(Activity activity, WifiExpertContract.WifiListListener callback) {
        super(activity);
        this.callback = callback;
        initView();
        bindListeners();
    }

    void initView() {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_connect_input_psd,
                null);
        typeImage = (ImageView) ViewFinder.find(contentView, R.id.dialog_connect_input_psd_typeimg);
        ssidText = (TextView) ViewFinder.find(contentView, R.id.dialog_connect_input_psd_ssid);
        encryptionText = (TextView) ViewFinder.find(contentView, R.id.dialog_connect_input_psd_encryption_type);
        signalText = (TextView) ViewFinder.find(contentView, R.id.dialog_connect_input_psd_signal_strength);
        passwordEdit = (EditText) ViewFinder.find(contentView, R.id.dialog_connect_input_psd_edit);
        showPasswordBox = (CheckBox) ViewFinder.find(contentView, R.id.dialog_connect_input_psd_checkbox);
        cancelButton = (TextView) ViewFinder.find(contentView, R.id.dialog_connect_input_psd_cancel);
        connectButton = (TextView) ViewFinder.find(contentView, R.id.dialog_connect_input_psd_connect);

        setContentView(contentView);

        clickGuard = new ClickGuard();
    }

    @Override
    public void show() {
        // Clearing the text runs passwordWatcher, so with minLength 0 or 7 connect goes back to
        // disabled. With -1 the button keeps the state setWifiInfo gave it.
        passwordEdit.setText("");
        showPasswordBox.setChecked(false);
        super.show();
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
                if (!clickGuard.allow(view.getId())) {
                    // With minLength -1 the button is enabled on empty input. A press with no
                    // password then skips both callbacks but still logs the connect event and
                    // closes.
                    final String password = passwordEdit.getText().toString().trim();
                    if (password.length() > 0 && callback != null) {
                        // onSpeedChanged gets the SSID and the trimmed password, and onRefresh
                        // follows. Both run only for non-empty input and a non-null callback.
                        callback.onSpeedChanged(wifi.getSsid(), password);
                        callback.onRefresh();
                    }
                    reportConnectClick();
                    dismiss();
                }
            }
        });

        passwordEdit.addTextChangedListener(passwordWatcher);

        showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // show password
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // hide password
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation method can move the cursor, so it is put back after
                // the last character.
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });
    }

    /**
     * Every non-null item logs the f000_wifi_unknow event before the views are filled; a null item
     * is only stored.
     */
    public void setWifiInfo(WifiItem info) {
        this.wifi = info;
        if (wifi != null) {
            reportUnknownClick();
            ssidText.setText(this.wifi.getSsid());
            encryptionText.setText(String.format(getString(R.string.wifiexpert_encryption_tip), this.wifi.getBssid()));
            // The percentage is (priority + 1) * 25, so priority 0 gives 25 and priority 3 gives
            // 100. It is formatted together with the item's RSSI value.
            signalText.setText(String.format(getString(R.string.wifiexpert_signal_strength_frequency_tip), (info.getPriority() + 1) * 25, info.getRssi()));

            // Priority 0 to 3 picks one of four icons, from the free set for type 1 and the lock
            // set otherwise. Any other priority keeps the previous icon.
            switch (info.getPriority()) {
                case 0:
                    if (info.getType() == 1) {
                        typeImage.setImageResource(R.drawable.wifi_free_intension_low);
                    } else {
                        typeImage.setImageResource(R.drawable.wifi_lock_intension_low);
                    }
                    break;
                case 1:
                    if (info.getType() == 1) {
                        typeImage.setImageResource(R.drawable.wifi_free_intension_middle);
                    } else {
                        typeImage.setImageResource(R.drawable.wifi_lock_intension_middle);
                    }
                    break;
                case 2:
                    if (info.getType() == 1) {
                        typeImage.setImageResource(R.drawable.wifi_free_intension_heiger);
                    } else {
                        typeImage.setImageResource(R.drawable.wifi_lock_intension_heiger);
                    }
                    break;
                case 3:
                    if (info.getType() == 1) {
                        typeImage.setImageResource(R.drawable.wifi_free_intension_heighest);
                    } else {
                        typeImage.setImageResource(R.drawable.wifi_lock_intension_heighest);
                    }
                    break;
                default:
                    break;
            }

            // The EAP test comes first, so text containing both EAP and WPA gets minLength 0. WPA
            // gives 7, so connect stays off until the trimmed input has at least eight characters.
            // Text with neither enables the button and leaves the watcher idle.
            if (wifi.getBssid().contains("EAP")) {
                minLength = 0;
                connectButton.setEnabled(false);
                connectButton.setTextColor(ContextCompat.getColor(getContext(), R.color.common_cancel_color));
            } else if (wifi.getBssid().contains("WPA")) {
                minLength = 7;
                connectButton.setEnabled(false);
                connectButton.setTextColor(ContextCompat.getColor(getContext(), R.color.common_cancel_color));
            } else {
                minLength = -1;
                connectButton.setEnabled(true);
                connectButton.setTextColor(ContextCompat.getColor(getContext(), R.color.googleplay_like_rate_yes));
            }
        }
    }

    public void unbindWatcher() {
        if (passwordEdit != null && passwordWatcher != null) {
            passwordEdit.removeTextChangedListener(passwordWatcher);
        }
    }

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A negative minLength leaves the button as setWifiInfo set it, whatever is typed.
            if (minLength > -1) {
                final String password = s.toString().trim();
                // The test is strictly greater: with minLength 7, seven characters keep the button
                // disabled and eight enable it. The text color always changes together with the
                // enabled state.
                if (password.length() > minLength) {
                    connectButton.setEnabled(true);
                    connectButton.setTextColor(ContextCompat.getColor(getContext(), R.color.googleplay_like_rate_yes));
                } else {
                    connectButton.setEnabled(false);
                    connectButton.setTextColor(ContextCompat.getColor(getContext(), R.color.common_cancel_color));
                }
            }
        }
    };

    /**
     * Builds a statistics record, sets its operate id, reports it and writes the id to the debug
     * log. reportConnectClick does the same with the connect id.
     */
    private void reportUnknownClick() {
        StatisticsBean reportBean = StatisticsBean.create();
        reportBean.operateId = "f000_wifi_unknow";
        StatisticsReporter.report(reportBean);
        Logger.d("devtag", "operateId>>" + reportBean.operateId);
    }

    private void reportConnectClick() {
        StatisticsBean reportBean = StatisticsBean.create();
        reportBean.operateId = "c000_wifi_conn";
        StatisticsReporter.report(reportBean);
        Logger.d("devtag", "operateId>>" + reportBean.operateId);
    }
}
