/*
 * Shows one machine's details in a dialog and lets the user edit a note, acting as the view half
 * of a presenter pair. bindMachine, bindDevice, reset and release are handed to
 * MachineDetailPresenter, which pushes text back through the setter methods and reads the note
 * with getNote. A cancel or save click records a result code and dismisses the dialog; save then
 * asks the presenter to save and reports a statistics event only if the note text changed. Callers
 * read the outcome with getResult, and reset clears both the result and the change flag.
 */
package unnamed;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;

public class MachineDetailDialog extends BaseDialog implements MachineDetailContract.View {

    private TextView deviceText;
    private TextView brandText;
    private TextView ipText;
    private TextView macText;
    private TextView firstScanText;
    private TextView lastScanText;

    private TextView cancelButton;
    private TextView saveButton;

    private ClickGuard clickGuard;
    private EditText noteEdit;

    /**
     * Set by noteWatcher on any text change and cleared by reset; it decides whether saving sends
     * the statistics event.
     */
    private boolean noteChanged;
    private MachineDetailContract.Presenter presenter;
    /**
     * Stays -1 until a button is clicked, then becomes 1 for cancel or 2 for save; reset puts it
     * back to -1.
     */
    private int result;

    public MachineDetailDialog(Activity activity) {
        super(activity);
        clickGuard = new ClickGuard();
        noteChanged = false;
        result = -1;
        // Views must exist before listeners are bound, and the presenter is created last so any
        // setter it calls on this view finds the views ready.
        initViews();
        bindListeners();
        presenter = new MachineDetailPresenter(this);
    }

    public void bindMachine(MachineInfo machine) {
        if (presenter != null) {
            presenter.bindMachine(machine);
        }
    }

    public void bindDevice(DeviceInfo device) {
        if (presenter != null) {
            presenter.bindDevice(device);
        }
    }

    public void release() {
        if (presenter != null) {
            presenter.release();
        }

        // Unregisters the watcher added in bindListeners, so the edit field no longer sets
        // noteChanged.
        if (noteEdit != null && noteWatcher != null) {
            noteEdit.removeTextChangedListener(noteWatcher);
        }
    }

    public void reset() {
        if (presenter != null) {
            presenter.reset();
        }
        result = -1;
        noteChanged = false;
    }

    private void initViews() {

        View view = LayoutInflater.from(TheApplication.getAppContext()).inflate(R.layout.dialog_machine_dital, null);

        deviceText = (TextView) ViewFinder.find(view, R.id.dialog_machine_dital_device);
        brandText = (TextView) ViewFinder.find(view, R.id.dialog_machine_dital_brand);
        ipText = (TextView) ViewFinder.find(view, R.id.dialog_machine_dital_ip);
        macText = (TextView) ViewFinder.find(view, R.id.dialog_machine_dital_mac);
        firstScanText = (TextView) ViewFinder.find(view, R.id.dialog_machine_dital_scan_firsttime);
        lastScanText = (TextView) ViewFinder.find(view, R.id.dialog_machine_dital_scan_lasttime);

        cancelButton = (TextView) ViewFinder.find(view, R.id.dialog_machine_dital_cancel);
        saveButton = (TextView) ViewFinder.find(view, R.id.dialog_machine_dital_save);
        noteEdit = (EditText) ViewFinder.find(view, R.id.dialog_machine_dital_notename);

        setContentView(view);
    }

    private void bindListeners() {

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click is dropped whenever clickGuard.check returns true for this button's id.
                if (clickGuard.check(v.getId())) return;
                result = 1;
                dismiss();
            }
        });

        // noteWatcher is already assigned here because field initializers run before the
        // constructor body that calls bindListeners.
        noteEdit.addTextChangedListener(noteWatcher);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickGuard.check(v.getId())) return;
                // The result is set before dismiss so it can be read through getResult as soon as
                // the dialog closes; saving runs after the dialog is closed.
                result = 2;
                dismiss();
                onSave();
            }
        });
    }

    private TextWatcher noteWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Runs for every change to the text, whether it was typed or set through setNote.
        @Override
        public void afterTextChanged(Editable s) {
            noteChanged = true;
        }
    };

    private void onSave() {

        presenter.save();

        // The presenter saves on every save click, but the event is reported only when the note
        // text changed since construction or the last reset.
        if (noteChanged) {
            reportOperation();
        }
    }

    @Override
    public void onMachineChanged(MachineInfo.Listener listener) {

    }

    @Override
    public void setDeviceText(String text) {
        if (deviceText != null) {
            deviceText.setText(text);
        }
    }

    @Override
    public void setBrandText(String text) {
        if (brandText != null) {
            brandText.setText(text);
        }
    }

    @Override
    public void setIpText(String text) {
        if (ipText != null) {
            ipText.setText(text);
        }
    }

    @Override
    public void setMacText(String text) {
        if (macText != null) {
            macText.setText(text);
        }
    }

    @Override
    public void setFirstScanText(String text) {

        if (firstScanText != null) {
            firstScanText.setText(text);
        }
    }

    @Override
    public void setLastScanText(String text) {

        if (lastScanText != null) {
            lastScanText.setText(text);
        }
    }

    @Override
    public void setNote(String note) {
        if (noteEdit != null) {
            noteEdit.setText(note);
        }
    }

    @Override
    public String getNote() {
        // Returns an empty string when the edit field is missing, never null.
        return noteEdit != null ? noteEdit.getText().toString() : "";
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showEmpty() {

    }

    private void reportOperation() {

        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_cadge_opt";
        StatisticsReporter.report(bean);
        Logger.d("jdoe", "mOpeateId>>" + bean.operateId);
    }

    public int getResult() {
        return result;
    }

}
