/*
 * Runs a Wi-Fi security scan screen: it shows four check steps in animation and hands off to a
 * result screen. onCreateView reads the connection flag, binds views, then startScan creates a
 * WifiSecurityPresenter, starts ScanService and attaches this view. A short intro scales the
 * middle icon, then starts the looping circle spin and, if attach succeeded, a spinner on the
 * first step icon. The presenter's step callbacks setEnabledFlag, setLoading, setErrorFlag and
 * setSuccessFlag are built to arrive in that order. Each settles the icon the previous call left
 * spinning, and each shifts the step list one row up. setCancelable, show and hide open
 * WiFiScanResultActivity with result types 3, 2 and 4, and hold the intent in pendingIntent while
 * the fragment is paused.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkspeed.PlaceholderFragment;
import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.newwifidetect.ScanService;
import com.jb.networkspeed.newwifidetect.SingleTest;
import com.jb.networkspeed.newwifidetect.result.WiFiScanResultActivity;

public class WifiSecurityFragment extends PlaceholderFragment implements WifiScanContract.WifiScanView {
	private LinearLayout rootLayout;
	private ImageButton backButton;
	private TextView titleText;
	private FrameLayout animContainer;
	private ImageView circle4;
	private ImageView circle3;
	private ImageView middleIcon;
	private LinearLayout stepDescContainer;
	private ImageView dnsStatus;
	private TextView dnsDesc;
	private ImageView arpStatus;
	private TextView arpDesc;
	private ImageView sslStatus;
	private TextView sslDesc;
	private ImageView wifiSecurityStatus;
	private TextView wifiSecurityDesc;

	/**
	 * Read from the "wifiState" extra. It picks the connected or disconnected background palette
	 * and is returned by isActive.
	 */
	private boolean wifiConnected;
	/**
	 * The value attach returned. Only when it is true does the end of the intro start the step
	 * spinner.
	 */
	private boolean scanning;
	/**
	 * A result-screen intent held back because it arrived while paused. onResume launches it.
	 */
	private Intent pendingIntent;
	private WifiScanContract.WifiConnectListener scanController;

	/**
	 * Set in onPause and cleared in onResume. show, hide and setCancelable check it to decide
	 * between launching now and deferring to pendingIntent.
	 */
	private boolean paused = false;
	private ValueAnimator stepRotateAnimator;
	private ValueAnimator introAnimator;
	private ValueAnimator circleAnimator;
	/**
	 * The last progress value applied to a step icon's rotation. It throttles updates to changes
	 * of at least 0.05.
	 */
	private float stepProgress;
	private float introProgress;
	/**
	 * Selects which status icon spins: 4 is DNS, 5 is ARP, 6 is SSL and 7 is the Wi-Fi security
	 * step.
	 */
	private int checkingStep;

	/**
	 * Paints a radial gradient centred horizontally and at the vertical middle of the animation
	 * container, as a fraction of the root height. For example, with top 200, bottom 600 and root
	 * height 1600, the centre is 400/1600 = 0.25. The radius is the root width. Before layout the
	 * width is 0, so the method returns without painting.
	 */
	private void applyBackgroundGradient(int[] colors) {
		if (rootLayout == null || rootLayout.getWidth() <= 0) {
			return;
		}
		// The midpoint (animTop + animBottom) / 2 is computed in int arithmetic before the float
		// cast, so an odd sum loses half a pixel.
		int animTop = animContainer.getTop();
		int animBottom = animContainer.getBottom();
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		gd.setGradientCenter(0.5f, (float) ((animTop + animBottom) / 2) / rootLayout.getHeight());
		gd.setGradientRadius(rootLayout.getWidth());
		DrawableUtils.setBackground(rootLayout, gd);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// A missing extra gives false, which selects the disconnected palette.
		wifiConnected = getActivity().getIntent().getBooleanExtra("wifiState", false);
		View root = View.inflate(getContext(), R.layout.fragment_wifi_security_test, null);
		// Views must be bound before startScan, because it wires the back button and starts
		// animators that touch these views.
		bindViews(root);
		startScan();
		setupViews();
		((SingleTest) getActivity()).setOnActivityEventListener(new SingleTest.OnActivityEventListener() {
			@Override
			public void onActivityEvent() {
				if (scanController != null) {
					scanController.onActivityEvent();
				}
			}
		});
		return root;
	}

	private boolean useBlueTheme;

	/**
	 * Looks up each view by id in the inflated layout. Every later method assumes these fields are
	 * non-null.
	 */
	private void bindViews(View root) {
		rootLayout = root.findViewById(R.id.ll_root);
		backButton = root.findViewById(R.id.ib_back);
		titleText = root.findViewById(R.id.tv_home_title);
		animContainer = root.findViewById(R.id.fl_wifi_detect_connection_and_security_anim_container);
		circle4 = root.findViewById(R.id.iv_wifi_detect_circle4);
		circle3 = root.findViewById(R.id.iv_wifi_detect_circle3);
		middleIcon = root.findViewById(R.id.iv_wifi_detect_middle_icon);
		stepDescContainer = root.findViewById(R.id.ll_wifi_detect_security_step_desc_container);
		dnsStatus = root.findViewById(R.id.iv_wifi_detect_dns_check_status);
		dnsDesc = root.findViewById(R.id.tv_wifi_detect_dns_check_desc);
		arpStatus = root.findViewById(R.id.iv_wifi_detect_arp_check_status);
		arpDesc = root.findViewById(R.id.tv_wifi_detect_arp_check_desc);
		sslStatus = root.findViewById(R.id.iv_wifi_detect_ssl_check_status);
		sslDesc = root.findViewById(R.id.tv_wifi_detect_ssl_check_desc);
		wifiSecurityStatus = root.findViewById(R.id.iv_wifi_detect_wifi_security_check_status);
		wifiSecurityDesc = root.findViewById(R.id.tv_wifi_detect_wifi_security_check_desc);
	}

	private void setupViews() {
		// Gradient painting waits for the first layout, because applyBackgroundGradient does
		// nothing while the root has zero width. The listener removes itself, so the default
		// palette is applied only once.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int[] bgColors;
				// useBlueTheme chooses between the blue/yellow "_c" colour sets and the regular
				// connected/off colours.
				if (wifiConnected) {
					bgColors = new int[]{
							getResources().getColor(useBlueTheme ? R.color.home_b_bg_start_color_blue_c : R.color
									.new_home_start_color),
							getResources().getColor(useBlueTheme ? R.color.home_b_bg_end_color_blue_c : R.color
									.new_home_end_color)
					};
				} else {
					bgColors = new int[]{
							getResources().getColor(useBlueTheme ? R.color.home_b_bg_start_color_yellow_c : R.color.home_off_bg_start_color),
							getResources().getColor(useBlueTheme ? R.color.home_b_bg_end_color_yellow_c : R.color.home_off_bg_end_color)
					};
				}
				applyBackgroundGradient(bgColors);
			}
		});
		// Anti-aliasing is switched on for the title and for the four step descriptions that later
		// have their colours animated.
		titleText.getPaint().setAntiAlias(true);
		dnsDesc.getPaint().setAntiAlias(true);
		arpDesc.getPaint().setAntiAlias(true);
		sslDesc.getPaint().setAntiAlias(true);
		wifiSecurityDesc.getPaint().setAntiAlias(true);
	}

	private void startScan() {
		scanController = new WifiSecurityPresenter();
		Intent intent = new Intent(getActivity(), ScanService.class);
		// ScanType 1 is passed to ScanService as an int extra.
		intent.putExtra("ScanType", 1);
		getActivity().startService(intent);
		// attach receives this view and a fresh WifiDetectEnvironment. Its boolean result decides
		// whether step spinning starts after the intro.
		scanning = scanController.attach(this, new WifiDetectEnvironment());
		// Leaving by the back button calls the presenter's onStart (also used in teardown),
		// records an exit with source 1 and then finishes the activity.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (scanController != null) {
					scanController.onStart();
				}
				reportExit(1);
				getActivity().finish();
			}
		});
		startIntroAnimation();
	}

	/**
	 * The intro animator is created lazily on first use and reused if it still exists.
	 */
	private void startIntroAnimation() {
		if (introAnimator == null) {
			createIntroAnimator();
		}
		introAnimator.start();
	}

	/**
	 * Builds an endless linear 0→1 animator with a 600 ms cycle. It rotates the current step's
	 * icon by 360 × progress degrees.
	 */
	private void createStepAnimator() {
		stepRotateAnimator = ValueAnimator.ofFloat(0f, 1f);
		stepRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float progress = (float) valueAnimator.getAnimatedValue();
				float rotation = 360 * progress;
				// Rotation is applied only when progress has moved at least 0.05 since the last
				// applied value. From 0.30, a frame at 0.32 is skipped and one at 0.35 is drawn.
				// On a wrap from 0.98 to 0.01 the difference is 0.97, so the reset is drawn.
				if (Math.abs(stepProgress - progress) >= 0.05) {
					stepProgress = progress;
					if (checkingStep == 4) {
						dnsStatus.setRotation(rotation);
					} else if (checkingStep == 5) {
						arpStatus.setRotation(rotation);
					} else if (checkingStep == 6) {
						sslStatus.setRotation(rotation);
					} else if (checkingStep == 7) {
						wifiSecurityStatus.setRotation(rotation);
					}
				}
			}
		});
		// All four icons are reset to 0° on start and on end. cancel() also triggers
		// onAnimationEnd, so a finished step's result icon is left upright.
		stepRotateAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				resetStepRotation();
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				resetStepRotation();
			}
		});
		stepRotateAnimator.setInterpolator(new LinearInterpolator());
		stepRotateAnimator.setRepeatMode(ValueAnimator.RESTART);
		stepRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
		stepRotateAnimator.setDuration(600);
	}

	private void resetStepRotation() {
		dnsStatus.setRotation(0);
		arpStatus.setRotation(0);
		sslStatus.setRotation(0);
		wifiSecurityStatus.setRotation(0);
	}

	/**
	 * A 400 ms linear intro grows the middle icon from half size to full size. Progress 0.5 gives
	 * a scale of 0.75.
	 */
	private void createIntroAnimator() {
		introAnimator = ValueAnimator.ofFloat(0f, 1f);
		introAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float progress = (float) valueAnimator.getAnimatedValue();
				float scale = 0.5f + 0.5f * progress;
				// The progress >= 1 clause makes sure the final frame sets the scale to exactly 1
				// even when it is within 0.05 of the last applied value.
				if (Math.abs(introProgress - progress) >= 0.05 || progress >= 1f) {
					introProgress = progress;
					middleIcon.setScaleX(scale);
					middleIcon.setScaleY(scale);
				}
			}
		});
		introAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// The circle animator is rebuilt here each time the intro ends. The step spinner
				// starts at step 4 only when attach reported scanning.
				createCircleAnimator();
				if (scanning) {
					checkingStep = 4;
					if (stepRotateAnimator == null) {
						createStepAnimator();
					}
					stepRotateAnimator.start();
				}
				if (circleAnimator == null) {
					createCircleAnimator();
				}
				circleAnimator.start();
			}
		});
		introAnimator.setInterpolator(new LinearInterpolator());
		introAnimator.setDuration(400);
	}

	/**
	 * Spins circle3 endlessly over 5000 ms from −90° to 450° (540 × progress − 90). Progress 0.5
	 * gives 180°.
	 */
	private void createCircleAnimator() {
		circleAnimator = ValueAnimator.ofFloat(0f, 1f);
		circleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float progress = (float) valueAnimator.getAnimatedValue();
				float rotate = 540 * progress;
				circle3.setRotation(rotate - 90);
			}
		});
		circleAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The icons are revealed at the start and hidden at the end. The end runs when
				// releaseAnimators cancels this infinite animator.
				middleIcon.setVisibility(View.VISIBLE);
				circle3.setRotation(-90);
				circle3.setVisibility(View.VISIBLE);
				circle4.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				circle3.setVisibility(View.INVISIBLE);
				circle4.setVisibility(View.INVISIBLE);
				middleIcon.setVisibility(View.INVISIBLE);
			}
		});
		circleAnimator.setInterpolator(new LinearInterpolator());
		circleAnimator.setRepeatCount(ValueAnimator.INFINITE);
		circleAnimator.setDuration(5000);
	}

	@Override
	public void showState(int state) {
		// ignore
	}

	@Override
	public void setCancelable(boolean cancelable) {
		// Does nothing unless cancelable is true and the fragment is attached. Result type 3 is
		// then sent to the result screen.
		Bundle result = new Bundle();
		if (cancelable && getActivity() != null) {
			result.putInt("type", 3);
			Intent intent = new Intent(getActivity(), WiFiScanResultActivity.class);
			intent.putExtra("result", result);
			if (!paused) {
				startActivity(intent);
				if (getActivity() != null) {
					getActivity().finish();
				}
			} else {
				pendingIntent = intent;
			}
		}
	}

	@Override
	public void setEnabledFlag(boolean enabled) {
		// Cancelling the spinner resets the rotations through its end listener, then the DNS icon
		// shows the result. The ARP step becomes visible and starts spinning as step 5.
		if (stepRotateAnimator != null) {
			stepRotateAnimator.cancel();
		}
		if (enabled) {
			dnsStatus.setImageResource(R.drawable.wifi_detect_check_success);
		} else {
			dnsStatus.setImageResource(R.drawable.wifi_detect_check_failed);
		}
		arpStatus.setVisibility(View.VISIBLE);
		checkingStep = 5;
		if (stepRotateAnimator == null) {
			createStepAnimator();
		}
		stepRotateAnimator.start();
		int lightColor = DrawableUtils.getColor(getContext(), R.color.wifi_detect_status_step_text_color_disable);
		int boldColor = DrawableUtils.getColor(getContext(), R.color.wifi_detect_status_step_text_color_normal);
		// ofArgb exists from API 21. Older devices switch the text colours at once without fading.
		if (Build.VERSION.SDK_INT >= 21f) {
			ObjectAnimator oa1 = ObjectAnimator.ofArgb(dnsDesc, "textColor", boldColor, lightColor);
			oa1.setDuration(500);
			oa1.start();
			ObjectAnimator oa2 = ObjectAnimator.ofArgb(arpDesc, "textColor", lightColor, boldColor);
			oa2.setDuration(500);
			oa2.start();
		} else {
			dnsDesc.setTextColor(lightColor);
			arpDesc.setTextColor(boldColor);
		}
		float moveHeight = getResources().getDimension(R.dimen.wifi_detect_status_move_step);
		// The new target is relative to the current translation, so the shifts add up. After the
		// third step callback the container sits at −3 × move_step.
		float descTop = stepDescContainer.getTranslationY();
		ObjectAnimator animator = ObjectAnimator.ofFloat(stepDescContainer, "translationY", descTop - moveHeight);
		animator.setDuration(500);
		animator.start();
	}

	@Override
	public void setLoading(boolean enabled) {
		// Records the ARP result, reveals the SSL step and spins it as step 6. It follows the same
		// fade and shift as setEnabledFlag.
		if (stepRotateAnimator != null) {
			stepRotateAnimator.cancel();
		}
		if (enabled) {
			arpStatus.setImageResource(R.drawable.wifi_detect_check_success);
		} else {
			arpStatus.setImageResource(R.drawable.wifi_detect_check_failed);
		}
		sslStatus.setVisibility(View.VISIBLE);
		checkingStep = 6;
		if (stepRotateAnimator == null) {
			createStepAnimator();
		}
		stepRotateAnimator.start();
		int lightColor = DrawableUtils.getColor(getContext(), R.color.wifi_detect_status_step_text_color_disable);
		int boldColor = DrawableUtils.getColor(getContext(), R.color.wifi_detect_status_step_text_color_normal);
		if (Build.VERSION.SDK_INT >= 21f) {
			ObjectAnimator oa1 = ObjectAnimator.ofArgb(arpDesc, "textColor", boldColor, lightColor);
			oa1.setDuration(500);
			oa1.start();
			ObjectAnimator oa2 = ObjectAnimator.ofArgb(sslDesc, "textColor", lightColor, boldColor);
			oa2.setDuration(500);
			oa2.start();
		} else {
			arpDesc.setTextColor(lightColor);
			sslDesc.setTextColor(boldColor);
		}
		float moveHeight = getResources().getDimension(R.dimen.wifi_detect_status_move_step);
		float descTop = stepDescContainer.getTranslationY();
		ObjectAnimator animator = ObjectAnimator.ofFloat(stepDescContainer, "translationY", descTop - moveHeight);
		animator.setDuration(500);
		animator.start();
	}

	@Override
	public void setErrorFlag(boolean securityCheckResult) {
		// Returns early when detached, because the colour lookups and resources below need a
		// context.
		if (getActivity() == null) {
			return;
		}
		if (stepRotateAnimator != null) {
			stepRotateAnimator.cancel();
		}
		if (securityCheckResult) {
			sslStatus.setImageResource(R.drawable.wifi_detect_check_success);
		} else {
			sslStatus.setImageResource(R.drawable.wifi_detect_check_failed);
		}
		wifiSecurityStatus.setVisibility(View.VISIBLE);
		// Step 7, the Wi-Fi security check, is the last one to spin.
		checkingStep = 7;
		if (stepRotateAnimator == null) {
			createStepAnimator();
		}
		stepRotateAnimator.start();
		int lightColor = DrawableUtils.getColor(getContext(), R.color.wifi_detect_status_step_text_color_disable);
		int boldColor = DrawableUtils.getColor(getContext(), R.color.wifi_detect_status_step_text_color_normal);
		if (Build.VERSION.SDK_INT >= 21f) {
			ObjectAnimator oa1 = ObjectAnimator.ofArgb(sslDesc, "textColor", boldColor, lightColor);
			oa1.setDuration(500);
			oa1.start();
			ObjectAnimator oa2 = ObjectAnimator.ofArgb(wifiSecurityDesc, "textColor", lightColor, boldColor);
			oa2.setDuration(500);
			oa2.start();
		} else {
			wifiSecurityDesc.setTextColor(boldColor);
			sslDesc.setTextColor(lightColor);
		}
		float moveHeight = getResources().getDimension(R.dimen.wifi_detect_status_move_step);
		float descTop = stepDescContainer.getTranslationY();
		ObjectAnimator animator = ObjectAnimator.ofFloat(stepDescContainer, "translationY", descTop - moveHeight);
		animator.setDuration(500);
		animator.start();
	}

	@Override
	public void setSuccessFlag(boolean infoLeakageCheckResult) {
		if (getActivity() == null) {
			return;
		}
		if (stepRotateAnimator != null) {
			stepRotateAnimator.cancel();
		}
		if (infoLeakageCheckResult) {
			wifiSecurityStatus.setImageResource(R.drawable.wifi_detect_check_success);
		} else {
			wifiSecurityStatus.setImageResource(R.drawable.wifi_detect_check_failed);
		}
	}

	@Override
	public void showStateDetail(int themeStartColor, int themeEndColor) {
		int[] bgColors = {themeStartColor, themeEndColor};
		applyBackgroundGradient(bgColors);
	}

	@Override
	public boolean isActive() {
		return wifiConnected;
	}

	/**
	 * Each animator is cancelled before its listeners are removed, so its end handlers still reset
	 * rotations and hide the circles. The fields are set to null so the create methods can rebuild
	 * them.
	 */
	public void releaseAnimators() {
		if (stepRotateAnimator != null) {
			stepRotateAnimator.cancel();
			stepRotateAnimator.removeAllUpdateListeners();
			stepRotateAnimator.removeAllListeners();
			stepRotateAnimator = null;
		}
		if (introAnimator != null) {
			introAnimator.cancel();
			introAnimator.removeAllUpdateListeners();
			introAnimator.removeAllListeners();
			introAnimator = null;
		}
		if (circleAnimator != null) {
			circleAnimator.cancel();
			circleAnimator.removeAllUpdateListeners();
			circleAnimator.removeAllListeners();
			circleAnimator = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		if (pendingIntent != null) {
			startActivity(pendingIntent);
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onDestroy() {
		if (scanController != null) {
			scanController.onStart();
			scanController = null;
		}
		releaseAnimators();
		super.onDestroy();
	}

	@Override
	public void show() {
		Intent intent = new Intent(TheApplication.getAppContext(), WiFiScanResultActivity.class);
		Bundle result = new Bundle();
		result.putInt("type", 2);
		intent.putExtra("result", result);
		if (!paused) {
			startActivity(intent);
			if (scanController != null) {
				scanController.onStart();
				scanController = null;
			}
			releaseAnimators();
			if (getActivity() != null) {
				getActivity().finish();
			}
		} else {
			pendingIntent = intent;
		}
	}

	@Override
	public void hide() {
		Intent intent = new Intent(TheApplication.getAppContext(), WiFiScanResultActivity.class);
		Bundle result = new Bundle();
		result.putInt("type", 4);
		intent.putExtra("result", result);
		if (!paused) {
			startActivity(intent);
			if (scanController != null) {
				scanController.onStart();
				scanController = null;
			}
			releaseAnimators();
			if (getActivity() != null) {
				getActivity().finish();
			}
		} else {
			pendingIntent = intent;
		}
	}

	/**
	 * Reports the "t000_safe_ani_quit" statistic, with the exit source as a string entrance value.
	 */
	private void reportExit(int source) {
		StatisticsBean param = StatisticsBean.create();
		param.operateId = "t000_safe_ani_quit";
		param.entrance = String.valueOf(source);
		StatisticsReporter.report(param);
	}
}
