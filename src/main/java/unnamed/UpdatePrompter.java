/*
 * Shows a delayed update prompt over an activity and turns the user's answer into stored
 * preferences. The constructor may run an update check at once. check() then replaces any earlier
 * dialog and posts a task that, one second later, builds the dialog from stored update settings
 * and shows it if the activity is still alive. The dialog callbacks write the later, cancel and
 * timestamp flags, open the store page or finish the activity, and clear the updating flag that
 * check() set.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

import java.lang.ref.WeakReference;

public class UpdatePrompter {

    /**
     * Held weakly; the callbacks check get() for null before finishing the activity.
     */
    private WeakReference<Activity> activityRef;
    private UpdateDialog dialog;
    private UpdateDialogTask updateTask;
    private final Handler handler = new Handler();

    /**
     * Set when a prompt is scheduled and cleared by any of the three dialog callbacks.
     */
    private boolean updating;

    public UpdatePrompter(Activity activity) {
        activityRef = new WeakReference<>(activity);
        checkUpdateOnStart();
    }

    private void checkUpdateOnStart() {
        if (UpdateChecker.shouldCheckOnStart()) {
            UpdateChecker updateChecker = new UpdateChecker();
            updateChecker.check();
        }
    }

    public void check() {

        if (!UpdateChecker.canShowDialog()) {
            return;
        }

        updating = true;

        // Only one prompt stays active: a visible dialog is dismissed, while a dialog not yet
        // shown has its pending task removed from the handler.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            } else {
                handler.removeCallbacks(updateTask);
            }
        }

        dialog = new UpdateDialog(activityRef.get(), false);

        updateTask = new UpdateDialogTask(dialog, activityRef.get());

        // Shows the dialog one second after the call, on the thread whose looper created the
        // handler.
        handler.postDelayed(updateTask, 1000);
    }

    class UpdateDialogTask implements Runnable {

        private UpdateDialog dialog;
        private Context context;
        private PreferenceManager settings;

        public UpdateDialogTask(UpdateDialog dialog, Context context) {
            this.dialog = dialog;
            this.context = context;
            this.settings = PreferenceManager.getInstance(context);
        }

        @Override
        public void run() {
            dialog.setTitleText(R.string.update_notice);

            // The negative button reads later until the user has deferred once, then cancel.
            boolean versionLater = settings.getBoolean("update_version_later", false);

            if (!versionLater) {
                dialog.setNegativeText(R.string.update_later);
            } else {
                dialog.setNegativeText(R.string.update_cancel);
            }

            // An update way of 1 removes the negative button so the user can only update; the
            // default is 2.
            int way = settings.getInt("update_way", 2);
            if (way == 1) {
                dialog.hideNegative();
            }
            dialog.setPositiveText(R.string.update_update);
            String message = settings.getString("update_version_detail", "");

            dialog.setMessage(message);
            dialog.setListener(new DialogCallbacks.Listener() {
                @Override
                public void onConfirm() {
                    PreferenceManager preferenceManager = PreferenceManager.getInstance(TheApplication.getAppContext());
                    int way = preferenceManager.getInt("update_way", 2);
                    // Outside way 1, confirming also records a deferral with its time, as if the
                    // user had chosen later.
                    if (way != 1) {
                        preferenceManager.putBoolean("update_version_later", true);
                        preferenceManager.putLong("update_version_later_time", System.currentTimeMillis());
                    }
                    String url = preferenceManager.getString("update_gp_url", "market://details?id=com.jb.networkspeed");
                    Uri uri = Uri.parse(url);
                    
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Restricted to the Play Store app; if it is missing, the
                    // ActivityNotFoundException branch finishes the activity instead.
                    intent.setPackage("com.android.vending");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try{
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e){

                        if(activityRef != null && activityRef.get() != null){
                            activityRef.get().finish();
                        }
                    }
                    updating = false;
                }

                @Override
                public void onLater() {
                    PreferenceManager preferenceManager = PreferenceManager.getInstance(TheApplication.getAppContext());
                    boolean versionLater = preferenceManager.getBoolean("update_version_later", false);
                    // A second deferral turns into a cancel: the first press stores the later flag
                    // and time, and the next stores the cancel flag.
                    if (versionLater) {
                        preferenceManager.putBoolean("update_version_cancel", true);
                    } else {
                        preferenceManager.putBoolean("update_version_later", true);
                        preferenceManager.putLong("update_version_later_time", System.currentTimeMillis());
                    }
                    updating =  false;
                }

                @Override
                public void onCancel() {
                    PreferenceManager preferenceManager = PreferenceManager.getInstance(TheApplication.getAppContext());
                    int way = preferenceManager.getInt("update_way", 2);
                    // Dismissing behaves like onLater unless way is 1, where there is no way to
                    // defer and the activity is closed.
                    if (way != 1) {
                        boolean versionLater = preferenceManager.getBoolean("update_version_later", false);
                        if (versionLater) {
                            preferenceManager.putBoolean("update_version_cancel", true);
                        } else {
                            preferenceManager.putBoolean("update_version_later", true);
                            preferenceManager.putLong("update_version_later_time", System.currentTimeMillis());
                        }
                    } else {
                        if (activityRef != null && activityRef.get() != null) {
                            activityRef.get().finish();
                        }
                    }
                    updating = false;
                }

            });
            // The task runs a second after scheduling, so the activity may have been collected or
            // be finishing by then.
            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                dialog.show();
            }
        }

    }
}
