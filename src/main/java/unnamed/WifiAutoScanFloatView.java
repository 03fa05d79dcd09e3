/*
 * Shows a full-width overlay window at the top of the screen that reports a Wi-Fi check driven by
 * an AutoScanContract.AutoScanListener, and hosts one ad slot. setListener must run first: it
 * stores the listener and builds the view tree once, caching it in rootView. onDeviceReady
 * attaches that cached tree through WindowManager and asks the listener to init and start
 * scanning. The listener then calls back the show and onDevice methods to update text, icons and
 * animations, and onDeviceBusyCheck detaches the same tree. Four ValueAnimators share the view
 * fields: a sliding scan bar, a spinning check icon, and vertical-scale reveals of the operate
 * area and the settings area.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.homepage.MainActivity;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;

public class WifiAutoScanFloatView implements AutoScanContract.AutoScanView
{
	/**
	 * Log tag used when adding the overlay window fails.
	 */
	private final String tag = "AutoScanFloatView";

	// Views
	private View operateLayout;
	private RelativeLayout parentLayout;
	private ImageView settingSwitch;
	private View topLayout;
	private View subLayout;
	private View settingLayout;
	private View rootView;
	/**
	 * Holds the ad view; prepareAdView clears it, and the stop, show and expand logic hide or
	 * reveal it.
	 */
	private FrameLayout adLayout;
	private ImageView closeButton;
	private ImageView scanImage;
	private TextView tipText;
	/**
	 * Its text and click action change with the result: close in the success state, or open the
	 * Wi-Fi screen and then close in the failure state.
	 */
	private TextView operateButton;
	private TextView scanStateText;
	private ImageView stateImage;
	private View splitView;
	private ImageView settingsButton;
	private TextView settingTip;

	// Ad view
	private ImageView adHead;
	private TextView adTitle;
	private TextView adDetail;
	private ImageView adIcon;
	private TextView adAction;
	/**
	 * Queried for state (isAdLoaded, canShowScan, isResultShown) and told about user actions; most
	 * uses here have no null check, so it must be set through setListener before the overlay
	 * shows.
	 */
	private AutoScanContract.AutoScanListener listener;
	/**
	 * Created lazily by their start or expand methods and set back to null by cancelAnimations;
	 * collapseAnimator is the one that expandSettings runs.
	 */
	private ValueAnimator expandAnimator;
	private ValueAnimator collapseAnimator;
	private ValueAnimator rotateAnimator;
	private float rotation;

	/**
	 * Root of the clickable ad area, passed to AdUtils.registerViews; the banner branch of
	 * showDefaultAd leaves it as an earlier call set it.
	 */
	private View adContainer;

	/**
	 * Bar that sweeps across the overlay during a scan; inflateView sizes it to the combined
	 * height of the top and sub layouts.
	 */
	private View scanLayout;
	private int scanWidth;
	/**
	 * Screen width plus bar width, so one pass moves the bar from just off the left edge to just
	 * off the right edge.
	 */
	private int slideDistance;
	/**
	 * Equals -scanWidth, the position where the bar's right edge touches the screen's left edge.
	 */
	private int startX;
	/**
	 * Direction of the current pass; flipped on each repeat and reset to true by
	 * startScanAnimation.
	 */
	private boolean scanRight = true;
	private ValueAnimator scanAnimator;

	@Override
	public void onDeviceStart(String name) {
		if (tipText != null)
			tipText.setText(name);
	}

	@Override
	public void showScanSuccess() {
		if (scanImage != null) {
			scanImage.setVisibility(View.GONE);
		}
		// tipText and operateButton are assigned in the same inflateView pass as the two views
		// checked here.
		if (stateImage != null && scanStateText != null) {
			stateImage.setImageResource(R.mipmap.ic_launcher);
			tipText.setText(R.string.float_view_wifi_check_succuss_toptip);
			scanStateText.setText(R.string.float_view_wifi_check_succuss_subtip);
			operateButton.setText(R.string.hotspot_btu_tip_close);
			operateButton.setAllCaps(true);
			// In the success state the button closes the overlay through onDeviceBusyCheck.
			operateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDeviceBusyCheck();
				}
			});
		}
	}

	@Override
	public void onDeviceAdded2() {
		if (stateImage != null)
			stateImage.setImageResource(R.drawable.float_view_unknow);
	}

	@Override
	public void onDeviceCancel() {
		if (scanImage != null)
			scanImage.setVisibility(View.GONE);
		// Failure state: warning icon, failure tip, and a button that opens the Wi-Fi screen in
		// MainActivity and then closes the overlay.
		if (stateImage != null) {
			stateImage.setImageResource(R.drawable.float_view_warn);
			tipText.setText(R.string.float_view_wifi_check_fail_toptip);
			operateButton.setText(R.string.float_view_wifi_choose_other_wifi);
			operateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openWifiExpert();
					onDeviceBusyCheck();
				}
			});
			// Unlike the success state, the button keeps the case of its text.
			operateButton.setAllCaps(false);
		}
	}

	private void openWifiExpert() {
		// The context is the application context the overlay was inflated with, not an Activity,
		// so FLAG_ACTIVITY_NEW_TASK is required; CLEAR_TASK with it clears the existing task
		// before MainActivity starts.
		Intent intent = new Intent(operateButton.getContext(), MainActivity.class);
		intent.setAction("action_wifi_expert");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("home_from", 3);
		operateButton.getContext().startActivity(intent);
	}

	/**
	 * showFirstCheck through showSeventhCheck each put one step's label string into scanStateText;
	 * that text is the only state they change.
	 */
	@Override
	public void showFirstCheck() {
		if (scanStateText != null)
			scanStateText.setText(R.string.wifi_detect_connective);
	}

	@Override
	public void showSecondCheck() {
		if (scanStateText != null)
			scanStateText.setText(R.string.wifi_detect_portal);
	}

	@Override
	public void showThirdCheck() {
		if (scanStateText != null)
			scanStateText.setText(R.string.wifi_detect_internet);
	}

	@Override
	public void showFourthCheck() {
		if (scanStateText != null)
			scanStateText.setText(R.string.wifi_detect_dns);
	}

	@Override
	public void showFifthCheck() {
		if (scanStateText != null)
			scanStateText.setText(R.string.wifi_detect_arp);
	}

	@Override
	public void showSixthCheck() {
		if (scanStateText != null)
			scanStateText.setText(R.string.wifi_detect_ssl);
	}

	@Override
	public void showSeventhCheck() {
		if (scanStateText != null)
			scanStateText.setText(R.string.wifi_detect_security);
	}

	@Override
	public void setCheckResult(boolean enabled) {
		// Stops the spinner. A passing result swaps in the ok icon at rotation 0, while a failing
		// one leaves the checking icon at whatever angle the spin stopped.
		if (scanImage != null) {
			stopRotateAnimation();
			if (enabled) {
				setScanIcon(false);
			}
		}
	}

	@Override
	public void startCheckProgress() {
		// Shows the icon, resets it to the checking image at angle 0, then spins it one full turn
		// every 600 ms.
		if (scanImage != null) {
			scanImage.setVisibility(View.VISIBLE);
		}
		if (scanImage != null) {
			setScanIcon(true);
			startRotateAnimation();
		}
	}

	@Override
	public void onDeviceStop() {
		// Ends both scan animations. With no ad loaded, the ad slot is removed from layout and the
		// button stays invisible until expandOperateLayout reveals it on its last frame. With an
		// ad loaded, the operate area is not expanded here.
		stopRotateAnimation();
		stopScanAnimation();
		if (!listener.isAdLoaded()) {
			adLayout.setVisibility(View.GONE);
			operateButton.setVisibility(View.INVISIBLE);
			expandOperateLayout();
		}
		// Reported on every stop, whether or not an ad was loaded.
		reportResultEvent();
	}

	@Override
	public void onDeviceDismiss() {
		// Returns to the scanning look: hides the settings and close buttons, folds the operate
		// area to zero scale and restarts the sweeping bar from the left.
		settingsButton.setVisibility(View.INVISIBLE);
		closeButton.setVisibility(View.INVISIBLE);
		resetOperateLayout();
		startScanAnimation();
	}

	@Override
	public void onDeviceRenamed(String ssid) {
		// Hides the spinner and shows the disconnect error message.
		scanImage.setVisibility(View.GONE);
		if (scanStateText != null)
			scanStateText.setText(TheApplication.getAppContext().getResources().getString(R.string.wifi_result_error_disconnect));
	}

	@Override
	public void onDeviceSelected(String ssid) {
		// Hides the spinner and puts the given SSID in front of the SSL error text, separated by
		// one space.
		scanImage.setVisibility(View.GONE);
		if (scanStateText != null)
			scanStateText.setText(ssid + " " + TheApplication.getAppContext().getResources().getString(R.string.wifi_result_error_ssl));
	}

	@Override
	public void showScanFailed(String ssid) {
		// Same pattern as onDeviceSelected, using the connect error text.
		scanImage.setVisibility(View.GONE);
		if (scanStateText != null)
			scanStateText.setText(ssid + " " + TheApplication.getAppContext().getResources().getString(R.string.wifi_result_error_connect));
	}

	@Override
	public void showScanStart() {
		settingsButton.setVisibility(View.GONE);
	}

	@Override
	public boolean onDeviceReady()
	{
		WindowManager wm = (WindowManager) TheApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		// The window takes the full screen width and the height of its content, and is pinned at
		// the top-left corner (x=0, y=0). FLAG_NOT_TOUCH_MODAL lets touches outside the overlay
		// reach the windows beneath, and FLAG_NOT_FOCUSABLE keeps key input away from it.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, // 设置全屏宽度
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_TOAST,
				(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED),
				PixelFormat.TRANSLUCENT);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

		params.alpha = 1;
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 0;

		// inflateView returns the cached tree, so this adds the same instance that
		// onDeviceBusyCheck later removes. A failure, such as a refused window or a view that is
		// already attached, is logged and returned as false, and no scan is started.
		try {
		    wm.addView(inflateView(), params);
		} catch (Exception e) {
			Logger.d(tag, e.getMessage());
			return false;
		}

		// Each shown session starts with the settings area folded and its children gone. The
		// listener then begins the scan, which drives the callbacks above.
		collapseSettings();
		if (listener != null) {
			listener.init();
			listener.startScan();
		}
		// Static flag on the presenter, raised while the overlay is attached and lowered in
		// onDeviceBusyCheck.
		AutoScanPresenter.sDebugMode = true;

		return true;
	}

	@Override
	public boolean onDeviceBusyCheck()
	{
		WindowManager wm = (WindowManager) TheApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		// removeView throws when the view is not attached, so removed stays false on a second
		// close and the listener is not notified again.
		boolean removed = false;
		try {
		    wm.removeView(inflateView());
		    removed = true;
		} catch (Exception e) {
		}
		if (removed && listener != null) {
			listener.unregisterEvents();
			cancelAnimations();
			listener.onScanViewClosed();
		}

		// The close event and the flag reset run even when nothing was removed, and the method
		// returns true in every case.
		reportCloseEvent();

		AutoScanPresenter.sDebugMode = false;
		return true;
	}

	@Override
	public void setDeviceVisible(boolean mobile)
	{
		// Mirrors the given flag in the switch image's selected state; the switch stays hidden
		// until expandSettings reveals it.
		if (settingSwitch != null)
			settingSwitch.setSelected(mobile);
	}

	/**
	 * Stops all four animators, drops their listeners and sets them to null, so the next start or
	 * expand call rebuilds each one with fresh listeners. Only a successful removal in
	 * onDeviceBusyCheck calls this.
	 */
	private void cancelAnimations() {
		if (collapseAnimator != null) {
			collapseAnimator.cancel();
			collapseAnimator.removeAllListeners();
			collapseAnimator = null;
		}
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
			rotateAnimator.removeAllListeners();
			rotateAnimator = null;
		}
		if (expandAnimator != null) {
			expandAnimator.cancel();
			expandAnimator.removeAllListeners();
			expandAnimator = null;
		}
		if (scanAnimator != null) {
			scanAnimator.cancel();
			scanAnimator.removeAllListeners();
			scanAnimator = null;
		}
	}

	/**
	 * Builds the overlay once and caches it in rootView. onDeviceBusyCheck removes the same cached
	 * instance that onDeviceReady added. listener must already be set because loadAutoScanState is
	 * called without a null check; setListener assigns it before calling this.
	 */
	private View inflateView()
	{
		if (rootView == null) {
			LayoutInflater fac = (LayoutInflater) TheApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootView = fac.inflate(R.layout.float_view_wifi_autoscan_layout, null);

			parentLayout = (RelativeLayout) ViewFinder.find(rootView, R.id.float_view_wifi_autoscan_layout_parent);
			topLayout = ViewFinder.find(rootView, R.id.float_view_wifi_autoscan_layout_top_layout);
			subLayout = ViewFinder.find(rootView, R.id.float_view_wifi_autoscan_layout_sub_layout);

			closeButton = (ImageView) ViewFinder.find(rootView, R.id.float_view_wifi_autoscan_layout_close);
			stateImage = (ImageView) ViewFinder.find(rootView, R.id.float_view_wifi_autoscan_layout_state);
			operateButton = (TextView) ViewFinder.find(rootView, R.id.float_view_wifi_autoscan_layout_operate);

			tipText = (TextView) ViewFinder.find(rootView, R.id.float_view_wifi_autoscan_layout_tip);

			scanStateText = (TextView) ViewFinder.find(rootView, R.id.float_view_wifi_autoscan_layout_scan_state);
			scanImage = (ImageView) ViewFinder.find(rootView, R.id.float_view_wifi_autoscan_layout_scan_img);
			settingsButton = (ImageView) ViewFinder.find(rootView, R.id.float_view_wifi_autoscan_layout_setting);
			settingTip = (TextView) ViewFinder.find(rootView, R.id.float_view_wifi_autoscan_layout_setting_tip);
			settingSwitch = (ImageView) ViewFinder.find(rootView, R.id.float_view_wifi_autoscan_layout_setting_switch);
			splitView = ViewFinder.find(rootView, R.id.float_view_wifi_autoscan_layout_split);
			settingLayout = ViewFinder.find(rootView, R.id.float_view_wifi_autoscan_layout_setting_layout);
			adLayout = (FrameLayout) ViewFinder.find(rootView, R.id.float_view_wifi_autoscan_layout_adview);
			operateLayout = ViewFinder.find(rootView, R.id.float_view_wifi_autoscan_layout_operate_layout);

			splitView.setVisibility(View.GONE);
			settingTip.setVisibility(View.GONE);
			settingSwitch.setVisibility(View.GONE);

			// Example: a 100 px bar on a 1080 px wide screen gives slideDistance 1180 and startX
			// -100, so one pass moves the bar from -100 to 1080 and it is fully off-screen at both
			// ends.
			Resources rs = TheApplication.getAppContext().getResources();
			scanWidth = rs.getDimensionPixelSize(R.dimen.float_view_wifi_scan_width);
			slideDistance = rs.getDisplayMetrics().widthPixels + scanWidth;
			startX = -scanWidth;

			// The settings area starts folded to zero height and scales from its top edge.
			settingLayout.setPivotY(0f);
			settingLayout.setPivotX(0f);
			settingLayout.setScaleY(0f);

			// The scan bar is added last to the RelativeLayout, so it draws above the siblings
			// already there.
			scanLayout = fac.inflate(R.layout.view_wifi_scan, null);
			parentLayout.addView(scanLayout);

			// measure(0, 0) passes UNSPECIFIED specs, giving each layout its natural height before
			// the window lays it out; the bar's height is their sum, so it covers both.
			topLayout.measure(0, 0);
			subLayout.measure(0, 0);
			int scanHeight = topLayout.getMeasuredHeight() + subLayout.getMeasuredHeight();
			int scanWidth = this.scanWidth;
			// addView without params gave the bar default RelativeLayout.LayoutParams, which this
			// cast relies on.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scanLayout.getLayoutParams();
			params.width = scanWidth;
			params.height = scanHeight;
			scanLayout.setLayoutParams(params);
			// Hidden until startScanAnimation.
			scanLayout.setVisibility(View.GONE);

			bindListeners();
			// Runs after all view fields and click listeners are set, so anything it triggers on
			// this view finds them in place.
			listener.loadAutoScanState();
		}

		// Runs on every call, including calls that return the cached tree.
		settingTip.setText(R.string.wifi_auto_scan);
		return rootView;
	}

	private void bindListeners()
	{
		// The close button closes the overlay the same way the success button does.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeviceBusyCheck();
			}
		});

		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSettings();
			}
		});

		// Only forwards the tap; the switch's selected state changes only through
		// setDeviceVisible.
		settingSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.toggleAutoScan();
			}
		});
	}

	/**
	 * Cancels the sweep and hides the bar; if no animator exists yet, the bar keeps its current
	 * visibility.
	 */
	private void stopScanAnimation() {
		if (scanAnimator != null) {
			scanAnimator.cancel();
			scanLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the sweep animator on first use, then restarts it from the left on each call. Each
	 * 2000 ms pass maps f from 0 to 1, and RESTART mode starts every repeat at 0 again, so the
	 * left-going branch uses 1 - f to run backward. With the inflateView example, f = 0.25 gives
	 * -100 + 1180 * 0.25 = 195 going right, and -100 + 1180 * 0.75 = 785 going left.
	 */
	private void startScanAnimation() {
		if (scanAnimator == null) {
			scanAnimator = ValueAnimator.ofFloat(0f, 1f);
			scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float f = (float) animation.getAnimatedValue();
					if (scanRight) {
						scanLayout.setTranslationX(startX + slideDistance * f);
					} else {
						scanLayout.setTranslationX(startX + slideDistance * (1 - f));
					}
				}
			});
			scanAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationRepeat(Animator animation) {
					// Each repeat flips the direction and turns the bar to face it: 180 degrees
					// while moving right, 0 while moving left.
					scanRight = !scanRight;
					if (scanRight) {
						scanLayout.setRotation(180f);
					} else {
						scanLayout.setRotation(0f);
					}
				}
			});
			scanAnimator.setDuration(2000);
			scanAnimator.setRepeatMode(ValueAnimator.RESTART);
			scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
		}
		// Every start resets the bar to a rightward pass from the left edge, whatever state the
		// last run ended in.
		scanLayout.setTranslationX(startX);
		scanLayout.setRotation(180f);
		scanLayout.setVisibility(View.VISIBLE);
		scanRight = true;
		if (scanAnimator != null)
			scanAnimator.start();
	}

	/**
	 * f * 360 maps each 600 ms cycle to one full turn. RESTART jumps from 360 back to 0, which
	 * looks the same, so the spin appears continuous.
	 */
	private void startRotateAnimation() {
		rotation = 0f;

		if (rotateAnimator == null) {
			rotateAnimator = ValueAnimator.ofFloat(0f, 1f);
			rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float f = (float) animation.getAnimatedValue();
					f = f * 360f;
					scanImage.setRotation(f);
				}
			});
			rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
			rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
			rotateAnimator.setDuration(600);
		}

		rotateAnimator.start();
	}

	private void stopRotateAnimation() {
		// Cancelling leaves the icon at its current angle; setScanIcon sets it back to 0.
		if (rotateAnimator != null)
			rotateAnimator.cancel();
	}

	/**
	 * Makes the operate area visible and grows it from zero scale at its top edge to full scale
	 * over 1000 ms; the buttons and ad slot are revealed only on the last frame.
	 */
	private void expandOperateLayout() {
		operateLayout.setVisibility(View.VISIBLE);
		if (expandAnimator == null) {
			expandAnimator = ValueAnimator.ofFloat(0f, 1f);
			operateLayout.setPivotY(0f);
			operateLayout.setPivotX(0f);
			expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float f = (float) animation.getAnimatedValue();
					operateLayout.setScaleY(f);
					// (int) f truncates, so this holds only when f reaches 1.0, which
					// ValueAnimator delivers on the final frame; at f = 0.99 the cast still gives
					// 0.
					if ((int) f == 1) {
						if (listener.canShowScan()) {
							settingsButton.setVisibility(View.VISIBLE);
						}
						if (closeButton != null)
							closeButton.setVisibility(View.VISIBLE);
						// With an ad, the slot appears, and the button appears only if the
						// listener reports the result as shown. Without an ad, the button always
						// appears.
						if (listener.isAdLoaded()) {
							adLayout.setVisibility(View.VISIBLE);
							if (listener.isResultShown())
								operateButton.setVisibility(View.VISIBLE);
						} else {
							operateButton.setVisibility(View.VISIBLE);
						}
						operateLayout.setScaleY(f);
					}
				}
			});
			expandAnimator.setDuration(1000);
		}

		expandAnimator.start();
	}

	/**
	 * Folds the operate area instantly to zero scale, pivot at the top, and removes the button
	 * from layout; expandOperateLayout later grows it back.
	 */
	private void resetOperateLayout() {
		operateLayout.setPivotX(0f);
		operateButton.setVisibility(View.GONE);
		operateLayout.setPivotY(0f);
		operateLayout.setScaleY(0f);
	}

	/**
	 * Grows the settings area over 600 ms, the same way expandOperateLayout does. Its children
	 * stay invisible but keep their space during the growth, and become visible on the final
	 * frame.
	 */
	private void expandSettings() {
		splitView.setVisibility(View.GONE);
		settingTip.setVisibility(View.INVISIBLE);
		settingSwitch.setVisibility(View.INVISIBLE);
		if (collapseAnimator == null) {
			settingLayout.setPivotY(0f);
			settingLayout.setPivotX(0f);
			collapseAnimator = ValueAnimator.ofFloat(0f, 1f);
			collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float f = (float) animation.getAnimatedValue();
					settingLayout.setScaleY(f);
					if ((int) f == 1) {
						splitView.setVisibility(View.VISIBLE);
						settingTip.setVisibility(View.VISIBLE);
						settingSwitch.setVisibility(View.VISIBLE);
						settingLayout.setScaleY(f);
						settingTip.setText(R.string.wifi_auto_scan);
					}
				}
			});
			collapseAnimator.setDuration(600);
		}

		collapseAnimator.start();
	}

	/**
	 * Folds instantly with no animation; the children go GONE rather than INVISIBLE.
	 */
	private void collapseSettings() {
		settingLayout.setPivotY(0f);
		settingLayout.setPivotX(0f);
		splitView.setVisibility(View.GONE);
		settingTip.setVisibility(View.GONE);
		settingSwitch.setVisibility(View.GONE);
		settingLayout.setScaleY(0f);
	}

	private void setScanIcon(boolean scan)
	{
		// Resets the angle left by the spinner so the new icon is upright.
		scanImage.setRotation(0);
		if (scan)
			scanImage.setImageResource(R.drawable.wifi_detect_checking);
		else
			scanImage.setImageResource(R.drawable.float_view_ok);
	}

	protected void toggleSettings() {
		// Truncation makes only a full 1.0 scale count as open. Any scale below 1, such as 0.5
		// during expansion, reads as 0, so a tap during the grow animation calls expandSettings
		// again instead of folding.
		if ((int) settingLayout.getScaleY() == 1) {
			collapseSettings();
		} else if ((int) settingLayout.getScaleY() == 0) {
			expandSettings();
		}
	}

	/**
	 * Inflates immediately. This must be called before onDeviceReady, since inflateView needs the
	 * listener.
	 */
	public void setListener(AutoScanContract.AutoScanListener listener) {
		this.listener = listener;
		inflateView();
	}

	@Override
	public void showNativeAd(AdData AdData)
	{
		// The inflated layout's root must be a NativeAppInstallAdView. Its child views are
		// registered as headline, image, body, call-to-action and icon before setNativeAd. The
		// view is appended to adLayout, and the ad fields keep pointing at it for onDeviceAdded.
		View adView = LayoutInflater.from(TheApplication.getAppContext()).inflate(R.layout.view_wifi_auto_scan_mod_ad, null);
		adHead = (ImageView) adView.findViewById(R.id.view_wifi_auto_scan_ad_head);
		adTitle = (TextView) adView.findViewById(R.id.view_wifi_auto_scan_ad_info_title);
		adDetail = (TextView) adView.findViewById(R.id.view_wifi_auto_scan_ad_info_dital);
		adIcon = (ImageView) adView.findViewById(R.id.view_wifi_auto_scan_ad_icon);
		adAction = (TextView) adView.findViewById(R.id.view_wifi_auto_scan_ad_action);

		adAction.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
		((NativeAppInstallAdView)adView).setHeadlineView(adTitle);
		((NativeAppInstallAdView)adView).setImageView(adHead);
		((NativeAppInstallAdView)adView).setBodyView(adDetail);
		((NativeAppInstallAdView)adView).setCallToActionView(adAction);
		((NativeAppInstallAdView)adView).setIconView(adIcon);
		((NativeAppInstallAdView)adView).setNativeAd(AdData.getAppInstallAd());
		adLayout.addView(adView);
		adHead.setEnabled(false);
	}

	@Override
	public void showBannerAd(AdData adData) {
		// Same flow as showNativeAd, but the layout root must be a NativeContentAdView, the icon
		// slot is registered as the logo, and the ad comes from getContentAd.
		View adView = LayoutInflater.from(TheApplication.getAppContext()).inflate(R.layout.view_wifi_auto_scan_mod_content_ad, null);
		adHead = (ImageView) adView.findViewById(R.id.view_wifi_auto_scan_ad_head);
		adTitle = (TextView) adView.findViewById(R.id.view_wifi_auto_scan_ad_info_title);
		adDetail = (TextView) adView.findViewById(R.id.view_wifi_auto_scan_ad_info_dital);
		adIcon = (ImageView) adView.findViewById(R.id.view_wifi_auto_scan_ad_icon);
		adAction = (TextView) adView.findViewById(R.id.view_wifi_auto_scan_ad_action);
		adAction.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
		((NativeContentAdView)adView).setHeadlineView(adTitle);
		((NativeContentAdView)adView).setImageView(adHead);
		((NativeContentAdView)adView).setBodyView(adDetail);
		((NativeContentAdView)adView).setCallToActionView(adAction);
		((NativeContentAdView)adView).setLogoView(adIcon);
		((NativeContentAdView)adView).setNativeAd(adData.getContentAd());
		adLayout.addView(adView);
		adHead.setEnabled(false);
	}

	@Override
	public void showDefaultAd(AdData AdData)
	{
		// Picks a layout by ad type; the checks run in order and the first match wins. Every
		// branch except the banner one captures adContainer and the text and image fields for
		// onDeviceAdded. The banner branch only appends the MoPubView and leaves those fields as
		// earlier calls set them.
		FrameLayout mAdView;
		if(AdData.isFacebookNative()) {
			mAdView = (FrameLayout)LayoutInflater.from(TheApplication.getAppContext()).inflate(R.layout.layout_permission_alarm_ad, null);
			// The choice icon opens the ad-choices page through AdChoicesOpener.
			ImageView flatView = (ImageView) mAdView.findViewById(R.id.iv_ad_choice);
			if (flatView != null) {
				flatView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AdChoicesOpener.openUrl(TheApplication.getAppContext(), "https://m.facebook.com/ads/ad_choices");
					}
				});
			}
			adContainer = mAdView.findViewById(R.id.ad_container);
			adHead = (ImageView) mAdView.findViewById(R.id.ad_head);
			adIcon = (ImageView) mAdView.findViewById(R.id.ad_icon);
			adTitle = (TextView) mAdView.findViewById(R.id.ad_info_title);
			adDetail = (TextView) mAdView.findViewById(R.id.ad_info_detail);
			adAction = (TextView) mAdView.findViewById(R.id.ad_action);
			adAction.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
			adLayout.addView(mAdView);
		}else if(AdData.isNativeWithoutChoice()) {
			// Uses the same layout as the first branch, but hides both the flat and choice badges.
			mAdView = (FrameLayout)LayoutInflater.from(TheApplication.getAppContext()).inflate(R.layout.layout_permission_alarm_ad, null);
			View flatView = mAdView.findViewById(R.id.iv_ad_flat);
			flatView.setVisibility(View.GONE);

			ImageView choiceView = (ImageView) mAdView.findViewById(R.id.iv_ad_choice);
			if (choiceView != null) {
				choiceView.setVisibility(View.GONE);
			}

			adContainer = mAdView.findViewById(R.id.ad_container);
			adHead = (ImageView) mAdView.findViewById(R.id.ad_head);
			adIcon = (ImageView) mAdView.findViewById(R.id.ad_icon);
			adTitle = (TextView) mAdView.findViewById(R.id.ad_info_title);
			adDetail = (TextView) mAdView.findViewById(R.id.ad_info_detail);
			adAction = (TextView) mAdView.findViewById(R.id.ad_action);
			adAction.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
			adLayout.addView(mAdView);
		}else if(AdData.isMopubNative()) {
			NativeAd ad = AdData.getMopubNativeAd();
			// The MoPub ad builds and fills its own view. The code then reveals the tip row and
			// hides the close, flat and choice icons before calling prepare and appending the
			// view.
			View mopubView = ad.createAdView(TheApplication.getInstance(), null);
			ad.renderAdView(mopubView);
			View tip = mopubView.findViewById(R.id.ad_mopub_tip_layout);
			tip.setVisibility(View.VISIBLE);

			adContainer = mopubView.findViewById(R.id.ad_container);
			adHead = (ImageView) mopubView.findViewById(R.id.iv_ad_cover);
			adIcon = (ImageView) mopubView.findViewById(R.id.iv_ad_icon);
			adTitle = (TextView) mopubView.findViewById(R.id.tv_ad_title);
			adDetail = (TextView) mopubView.findViewById(R.id.tv_ad_desc);
			adAction = (TextView) mopubView.findViewById(R.id.btn_ad_download);

			ImageView ad_close = (ImageView)mopubView.findViewById(R.id.iv_wifi_state_ad_close);
			ad_close.setVisibility(View.GONE);

			ImageView flatView = (ImageView) mopubView.findViewById(R.id.iv_ad_flat);
			flatView.setVisibility(View.GONE);

			flatView = (ImageView) mopubView.findViewById(R.id.iv_ad_choice);
			flatView.setVisibility(View.GONE);

			ad.prepare(mopubView);
			adLayout.addView(mopubView);
		}else if(AdData.isMopubBanner()) {
			MoPubView mopubView = AdData.getMopubView();
			adLayout.addView(mopubView);
		}else {
			// Any other ad type uses the shared layout with only the choice icon hidden.
			mAdView = (FrameLayout)LayoutInflater.from(TheApplication.getAppContext()).inflate(R.layout.layout_permission_alarm_ad, null);
			ImageView choiceView = (ImageView) mAdView.findViewById(R.id.iv_ad_choice);
			if (choiceView != null) {
				choiceView.setVisibility(View.GONE);
			}

			adContainer = mAdView.findViewById(R.id.ad_container);
			adHead = (ImageView) mAdView.findViewById(R.id.ad_head);
			adIcon = (ImageView) mAdView.findViewById(R.id.ad_icon);
			adTitle = (TextView) mAdView.findViewById(R.id.ad_info_title);
			adDetail = (TextView) mAdView.findViewById(R.id.ad_info_detail);
			adAction = (TextView) mAdView.findViewById(R.id.ad_action);
			adAction.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
			adLayout.addView(mAdView);
		}

		// The restyling below searches all of adLayout by id, so it applies to whichever branch's
		// view holds these ids and skips any id it does not find.
		View closeView = adLayout.findViewById(R.id.iv_wifi_state_ad_close);
		if(closeView != null){
			closeView.setVisibility(View.GONE);
		}

		View iconBg = adLayout.findViewById(R.id.ad_icon_bg);
		if(iconBg != null)
			iconBg.setBackgroundResource(R.drawable.shape_round_img_bg_white);
		// Colors are ARGB: the title is opaque white, the body is white with alpha 0x6F (111 of
		// 255, about 44%), the content background is fully transparent and the tip is opaque grey.
		if(adTitle != null)
			adTitle.setTextColor(0xFFFFFFFF);
		if(adDetail != null)
			adDetail.setTextColor(0x6FFFFFFF);

		View content = adLayout.findViewById(R.id.ad_content_layout);
		if(content != null)
			content.setBackgroundColor(0x00000000);

		TextView mopubTip = (TextView)adLayout.findViewById(R.id.ad_mopub_tip);
		if(mopubTip != null) {
			mopubTip.setTextColor(0xFF777777);
		}
	}

	@Override
	public void onDeviceAdded(AdData ad)
	{
		// Binds the ad's data into the views captured by the last show...Ad call, so one of those
		// must run first. registerViews receives the container and the views to register. After
		// the shown notice, an ad-show event is reported with entrance "3".
		Context context = TheApplication.getAppContext();
		AdUtils.bindTitle(ad, adTitle);
		AdUtils.bindBody(ad, adDetail);
		AdUtils.bindAction(ad, adAction);
		AdUtils.bindIcon(context, ad, adIcon);
		AdUtils.bindImage(context, ad, adHead);
		AdUtils.prepareAd(ad);
		AdUtils.registerViews(context, ad, ad.getRawAd(), adContainer, adHead, adAction, adTitle, adIcon, adDetail, adAction);
		AdUtils.notifyShown(context, ad);
		reportAdEvent("3");
	}

	@Override
	public void prepareAdView() {
		// Clears any earlier ad so the next show...Ad call leaves only one child, and the id
		// lookups in showDefaultAd find only that ad's views.
		adLayout.removeAllViews();
	}

	@Override
	public void onDeviceShow()
	{
		// INVISIBLE keeps the ad slot's space reserved while the area grows, unlike the GONE used
		// in onDeviceStop; expandOperateLayout reveals the slot on its last frame if an ad is
		// loaded.
		adLayout.setVisibility(View.INVISIBLE);
		operateButton.setVisibility(View.GONE);
		expandOperateLayout();
	}

	/**
	 * Each report method creates a bean, sets its operateId (plus entrance for ads) and hands it
	 * to StatisticsReporter; onDeviceBusyCheck sends this one even when no view was removed.
	 */
	private void reportCloseEvent() {
		StatisticsBean bean = StatisticsBean.create();
		bean.operateId = "c000_wifi_close";
		StatisticsReporter.report(bean);
	}

	private void reportResultEvent() {
		StatisticsBean bean = StatisticsBean.create();
		bean.operateId = "f000_wifi_result";
		StatisticsReporter.report(bean);
	}

	private void reportAdEvent(String entrance) {
		StatisticsBean bean = StatisticsBean.create();
		bean.operateId = "f000_ad_show";
		bean.entrance = entrance;
		StatisticsReporter.report(bean);
	}
}
