/*
 * Shows a dialog with one app's icon, name, version, size and install date, plus buttons to open
 * its system settings page, start an uninstall, toggle an ignore flag or close. The constructor
 * inflates and wires the views; callers then set the callbacks, call bindApp with a bean, and call
 * show. Every tap first passes through one ClickGuard, and the settings, uninstall and
 * add-to-ignore taps each send a statistics event. On dismiss, a listener holding weak references
 * passes the bean, including any ignore change made in the dialog, to a callback.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkspeed.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.NetCallbacks.ActionCallback;

public class AppInfoDialog extends BaseDialog {

    private ImageView iconView;

    private TextView versionView, sizeView, installDateView, nameView, stopView, uninstallView;
    private TextView ignoreView, cancelView;

    private RefreshPanel.RefreshCallback refreshCallback;
    private ActionCallback actionCallback;

    private AppNetworkBean appBean;
    /**
     * One guard is shared by all four buttons and keyed by view id, so a tap the guard reports as
     * rapid is dropped before any work runs.
     */
    private ClickGuard clickFilter = new ClickGuard();

    public AppInfoDialog(Activity activity) {
        super(activity);
        initViews();
        bindListeners();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_app_dital_info, null);
        iconView = (ImageView) ViewFinder.find(rootView, R.id.dialog_app_dital_info_appicon);
        nameView = (TextView) ViewFinder.find(rootView, R.id.dialog_app_dital_info_appname);
        versionView = (TextView) ViewFinder.find(rootView, R.id.dialog_app_dital_info_version);
        sizeView = (TextView) ViewFinder.find(rootView, R.id.dialog_app_dital_info_size);
        installDateView = (TextView) ViewFinder.find(rootView, R.id.dialog_app_dital_info_install_date);

        stopView = (TextView) ViewFinder.find(rootView, R.id.dialog_app_dital_info_stop);
        uninstallView = (TextView) ViewFinder.find(rootView, R.id.dialog_app_dital_info_uninstall);
        ignoreView = (TextView) ViewFinder.find(rootView, R.id.dialog_app_dital_info_addingnore);
        cancelView = (TextView) ViewFinder.find(rootView, R.id.dialog_app_dital_info_cancel);

        setContentView(rootView);
    }

    /**
     * Set this before bindApp, because the dismiss listener captures the callback when the app is
     * bound and does not see later changes.
     */
    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    /**
     * Like the action callback, this is captured only at bindApp time, and it is used only when no
     * action callback is set.
     */
    public void setRefreshCallback(RefreshPanel.RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    private void bindListeners() {
        stopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A repeat tap that the guard flags returns here without reporting, launching or
                // dismissing.
                if (clickFilter.isRapidClick(view.getId())) {
                    return;
                }

                // Entrance 1 marks the settings tap, 2 marks uninstall and 3 marks adding to the
                // ignore list.
                reportClick(1);
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // appBean is dereferenced here, so bindApp must have been given a non-null bean
                // before any button is tapped.
                Uri uri = Uri.fromParts("package", appBean.packageName, null);
                intent.setData(uri);
                context.startActivity(intent);
                // Dismissing fires the dismiss listener, so the callback still receives the bean
                // after the user is sent to the settings page.
                dismiss();
            }
        });
        uninstallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickFilter.isRapidClick(view.getId())) {
                    return;
                }

                reportClick(2);
                Intent intent = new Intent();
                Uri packageUri = Uri.fromParts("package", appBean.packageName, null);
                // ACTION_DELETE with a package: URI asks the system to uninstall the app, and the
                // dialog closes without waiting for the outcome.
                intent.setAction(Intent.ACTION_DELETE);
                intent.setData(packageUri);
                context.startActivity(intent);
                dismiss();
            }
        });

        ignoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickFilter.isRapidClick(view.getId())) {
                    return;
                }

                Drawable drawable;
                // Only the in-memory flag flips here, and the new state reaches the caller only
                // through the dismiss callback; only the add direction sends a statistics event.
                if (!appBean.ignored) {
                    reportClick(3);
                    drawable = DrawableUtils.getDrawable(context, R.drawable.remove_ingore_icon);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its intrinsic size first; with empty bounds the icon would not show.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ignoreView.setCompoundDrawables(drawable, null, null, null);
                    ignoreView.setText(R.string.netprotect_removefrom_ignorelist);
                    appBean.ignored = true;
                } else {
                    drawable = DrawableUtils.getDrawable(context, R.drawable.add_ignore_icon);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ignoreView.setCompoundDrawables(drawable, null, null, null);
                    ignoreView.setText(R.string.netprotect_addto_ignorelist);
                    appBean.ignored = false;
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickFilter.isRapidClick(view.getId())) {
                    return;
                }
                // Cancel only closes the dialog, but the dismiss listener still hands the bean to
                // the callback.
                dismiss();
            }
        });
    }

    public void bindApp(AppNetworkBean appBean) {

        this.appBean = appBean;

        // A null bean leaves every view and the existing dismiss listener untouched.
        if (this.appBean != null) {
            // The icon is held weakly; if it has been collected, iconView keeps whatever it showed
            // before.
            if (this.appBean.iconRef != null) {
                Drawable appIcon = this.appBean.iconRef.get();
                if (appIcon != null) {
                    iconView.setImageDrawable(appIcon);
                }
            }
            // A ProtectLogBean's strongly held icon is applied after the weak one, so it takes
            // precedence when both exist.
            if (this.appBean instanceof ProtectLogBean) {
                if (((ProtectLogBean) this.appBean).appIcon != null) {
                    iconView.setImageDrawable(((ProtectLogBean) this.appBean).appIcon);
                }
            }

            nameView.setText(this.appBean.appName);
            versionView.setText(this.appBean.version);
            // storageSize is treated as a byte count and rendered in the platform's short
            // human-readable size form.
            sizeView.setText(Formatter.formatShortFileSize(getContext(), this.appBean.storageSize));
            // Locale.US keeps the digits of the year/month/day text ASCII whatever the device
            // locale is.
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            installDateView.setText(DateUtils.format(this.appBean.installDate, format));

            // hideIgnore removes the ignore button from the layout entirely; otherwise its icon
            // and text reflect the current ignored flag.
            if (this.appBean.hideIgnore) {
                ignoreView.setVisibility(View.GONE);
            } else {
                ignoreView.setVisibility(View.VISIBLE);
                Drawable drawable;
                if (this.appBean.ignored) {
                    drawable = DrawableUtils.getDrawable(context, R.drawable.remove_ingore_icon);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ignoreView.setCompoundDrawables(drawable, null, null, null);
                    ignoreView.setText(R.string.netprotect_removefrom_ignorelist);
                } else {
                    drawable = DrawableUtils.getDrawable(context, R.drawable.add_ignore_icon);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ignoreView.setCompoundDrawables(drawable, null, null, null);
                    ignoreView.setText(R.string.netprotect_addto_ignorelist);
                }
            }

            // Each bind replaces the previous dismiss listener, and the weak references let the
            // bean and callbacks be collected even while the dialog still holds this listener.
            setOnDismissListener(new WeakDismissListener(
                    new WeakReference<>(this.appBean),
                    new WeakReference<>(refreshCallback),
                    new WeakReference<>(actionCallback)));
        }
    }

    /**
     * After this, dismissing the dialog notifies no callback until bindApp installs a new
     * listener.
     */
    public void clearDismissListener() {
        setOnDismissListener(null);
    }

    @Override
    public void show() {
        // The show event is reported only after super.show has run.
        super.show();
        reportShow();
    }

    // Hands the bean back on dismiss, preferring the action callback over the refresh callback.
    private static class WeakDismissListener implements DialogInterface.OnDismissListener {

        /**
         * Each reference is read again at dismiss time; if the bean has been collected, neither
         * callback is called.
         */
        private WeakReference<AppNetworkBean> beanRef;
        private WeakReference<RefreshPanel.RefreshCallback> refreshRef;
        private WeakReference<ActionCallback> actionRef;

        public WeakDismissListener(WeakReference<AppNetworkBean> beanRef,
                                   WeakReference<RefreshPanel.RefreshCallback> refreshRef,
                                   WeakReference<ActionCallback> actionRef) {
            this.beanRef = beanRef;
            this.refreshRef = refreshRef;
            this.actionRef = actionRef;
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if (beanRef.get() != null) {
                if (actionRef.get() != null) {
                    actionRef.get().onAppSelected(beanRef.get());
                } else {
                    if (refreshRef.get() != null) {
                        refreshRef.get().onAppSelected(beanRef.get());
                    }
                }
            }
        }
    }

    /**
     * entrance identifies the button tapped: 1 for settings, 2 for uninstall, 3 for add-to-ignore.
     */
    public void reportClick(int entrance) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_net_page";
        bean.entrance = String.valueOf(entrance);
        StatisticsReporter.report(bean);
        Logger.d("NetProtectActivity", "mOpeateId >> " + bean.operateId + " ,mEntrance >> " + bean.entrance);
    }

    /**
     * Called from show, so one event is sent for each call to show.
     */
    public void reportShow() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_net_win";
        StatisticsReporter.report(bean);
        Logger.d("NetProtectActivity", "mOpeateId >> " + bean.operateId);
    }
}
