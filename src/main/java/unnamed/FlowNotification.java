/*
 * Builds one auto-cancelling notification with a custom layout at construction, then shows it with
 * one of two text sets. Each show method fills the title and an HTML-rendered description,
 * attaches an intent that opens MainActivity with the flowNotification extra, and posts under id
 * 101, so a later call replaces the earlier notification.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.widget.RemoteViews;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.homepage.MainActivity;

public class FlowNotification {

	private NotificationManager notificationManager;
	private Notification notification;
	private RemoteViews remoteViews;
	private final Context context;


	public FlowNotification(Context context, boolean popFloatingWindow) {
		this.context = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		// Auto-cancel removes the notification once it is tapped.
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.mipmap.ic_launcher);
		notification = DrawableUtils.buildNotification(builder);
		// The timestamp is set only here, so every later posting of this object keeps the
		// construction time.
		notification.when = System.currentTimeMillis();
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.flow_notification);
	}

	public void showTenNotification() {
		remoteViews.setTextViewText(R.id.flow_noti_tv_title,TheApplication.getAppContext().getString(R.string.flow_noti_ten_title));
		Spanned des = Html.fromHtml(TheApplication.getAppContext().getString(R.string.flow_noti_ten_des));
		remoteViews.setTextViewText(R.id.flow_noti_tv_des,des);
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("flowNotification",true);
		// CLEAR_TOP clears activities above an existing MainActivity in its task, and NEW_TASK
		// allows starting from a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.contentView = remoteViews;
		// Both methods build an equal intent with request code 0 and flags 0, so they resolve to
		// the same PendingIntent.
		notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		if (notificationManager != null) {
			// Id 101 is shared by both methods, so showing one replaces the other.
			notificationManager.notify(101, notification);
		}
	}

	/**
	 * Same steps as showTenNotification, with the zero title and description strings.
	 */
	public void showZeroNotification() {
		remoteViews.setTextViewText(R.id.flow_noti_tv_title,TheApplication.getAppContext().getString(R.string.flow_noti_zero_title));
		Spanned des = Html.fromHtml(TheApplication.getAppContext().getString(R.string.flow_noti_zero_des));
		remoteViews.setTextViewText(R.id.flow_noti_tv_des,des);
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("flowNotification",true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.contentView = remoteViews;
		notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		if (notificationManager != null) {
			notificationManager.notify(101, notification);
		}
	}
}
