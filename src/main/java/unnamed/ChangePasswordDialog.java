/*
 * Collects a password for one Wifi item and hands it, with that item's SSID, to a
 * WifiListListener. The constructor inflates the layout and wires the listeners. setWifiInfo then
 * fills in the SSID and a signal icon, and show clears earlier input before displaying.
 * passwordWatcher enables the confirm button only while the trimmed text is non-empty, and the
 * check box switches the field between masked and plain text.
 */
package unnamed;

import android.app.Activity;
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

public class ChangePasswordDialog extends BaseDialog {
    private ImageView typeImage;
    private TextView ssidText;
    private EditText passwordEdit;
    private CheckBox showPasswordBox;
    private TextView cancelButton;
    private TextView confirmButton;
    /**
     * Item last passed to setWifiInfo. The confirm handler reads its SSID, so it must hold a
     * non-null item before confirm is pressed.
     */
    private WifiItem wifi;
    private ClickGuard clickGuard;
    private WifiExpertContract.WifiListListener callback;

    /**
     * Java runs the passwordWatcher field initializer after super(activity) and before this body,
     * so the watcher already exists when bindListeners registers it. initView must run before
     * bindListeners because the listeners attach to the views it finds.
     */
    public ChangePasswordDialog(Activity activity, WifiExpertContract.WifiListListener callback) {
        super(activity);
        this.callback = callback;
        initView();
        bindListeners();
    }

    void initView() {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_change_psd,
                null);
        typeImage = (ImageView) ViewFinder.find(contentView, R.id.dialog_change_psd_typeimg);
        ssidText = (TextView) ViewFinder.find(contentView, R.id.dialog_change_psd_ssid);
        passwordEdit = (EditText) ViewFinder.find(contentView, R.id.dialog_change_psd_edit);
        showPasswordBox = (CheckBox) ViewFinder.find(contentView, R.id.dialog_change_psd_checkbox);
        cancelButton = (TextView) ViewFinder.find(contentView, R.id.dialog_change_psd_cancel);
        confirmButton = (TextView) ViewFinder.find(contentView, R.id.dialog_change_psd_confirm);

        setContentView(contentView);

        clickGuard = new ClickGuard();
    }

    @Override
    public void show() {
        // Clearing the text fires passwordWatcher, which disables confirm, so each showing starts
        // empty with the button off. Unchecking the box masks the text again if it was left
        // checked.
        passwordEdit.setText("");
        showPasswordBox.setChecked(false);
        super.show();
    }

    void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog closes only when clickGuard.allow returns false for this view's id.
                if (!clickGuard.allow(v.getId())) {
                    dismiss();
                }
            }
        });

        confirmButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!clickGuard.allow(view.getId())) {
                    // Surrounding spaces are dropped, so input made only of spaces counts as
                    // empty: nothing is sent, but the dialog still closes.
                    final String password = passwordEdit.getText().toString().trim();
                    if (password.length() > 0 && callback != null) {
                        callback.onSpeedUnitChanged (wifi.getSsid(), password);
                    }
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
                // the last character; with 8 characters the selection goes to index 8.
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });
    }

    /**
     * A null item is stored but leaves the views unchanged. Priority 0 to 3 picks the low, middle,
     * higher or highest icon. Type 1 uses the free set and any other type the lock set; for
     * example, priority 2 with type 1 shows wifi_free_intension_heiger. Any other priority keeps
     * the previous icon.
     */
    public void setWifiInfo(WifiItem info) {
        this.wifi = info;
        if (wifi != null) {
            ssidText.setText(this.wifi.getSsid());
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
        }
    }

    /**
     * After this call, edits no longer toggle the confirm button, including the clear done in
     * show.
     */
    public void unbindWatcher() {
        if (passwordEdit != null && passwordWatcher != null) {
            passwordEdit.removeTextChangedListener(passwordWatcher);
        }
    }

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming means text of spaces only keeps confirm disabled, while any visible
            // character enables it.
            final String password = s.toString().trim();
                if (password.length() > 0) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
    };
}
