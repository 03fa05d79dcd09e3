/*
 * Offers one button that switches a detection feature on or off, acting as the view for
 * SpyDetectPresenter, which reports the state back through showEnabled and showDisabled. Showing
 * the dialog reports an event for the current state. Tapping the button closes the dialog, flips
 * the state through the presenter and reports an event for the new state.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jb.networkspeed.R;

public class SpyDetectDialog extends BaseDialog implements SpyDetectContract.View {

    private TextView toggleButton;
    private SpyDetectContract.Presenter presenter;
    private ClickGuard clickGuard;

    public SpyDetectDialog(Activity ctx) {
        super(ctx);
        initViews();
        bindListeners();
        // Created once the button exists: the presenter shows the switch's state on it.
        presenter = new SpyDetectPresenter(this);
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_spy_detect_enable, null);
        toggleButton = (TextView) ViewFinder.find(view, R.id.dialog_spy_detect_enable_btu);
        setContentView(view);
        clickGuard = new ClickGuard();
    }

    public void refresh() {
        presenter.refresh();
    }

    @Override
    public void show() {
        // The state is read before super.show, so the reported event matches what the presenter
        // held when the dialog opened.
        boolean enable = presenter.isEnabled();
        super.show();

        if (enable) {
            reportOperation("c000_cadge_prot_open");
        } else {
            reportOperation("c000_cadge_prot_close");
        }
    }

    private void bindListeners() {
        toggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click is ignored whenever clickGuard.check returns true for this button's id.
                if (clickGuard.check(v.getId())) return;

                dismiss();

                // toggle's return value is taken as the new state: true reports the open event and
                // false the close event.
                if (presenter.toggle()) {
                    reportOperation("a000_cadge_prot_open");
                } else {
                    reportOperation("a000_cadge_prot_close");
                }
            }
        });
    }

    @Override
    public void showEnabled() {
        toggleButton.setText(R.string.dialog_spy_enable_btu_enable_tip);
    }

    @Override
    public void showDisabled() {
        toggleButton.setText(R.string.dialog_spy_enable_btu_disable_tip);
    }

    private void reportOperation(String oprId) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = oprId;
        StatisticsReporter.report(bean);
        Logger.d("jdoe", "mOpeateId>>" + bean.operateId);
    }
}
