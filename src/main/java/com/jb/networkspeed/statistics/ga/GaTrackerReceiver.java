/*
 * Handles the install referrer broadcast when it carries a referrer extra. On the first-launch
 * path it URL-decodes the referrer and reads its utm_send and utm_source values, either setting
 * two preference flags and stopping NotificationSdk or passing the source to AdConfig as the
 * channel. It then rewrites and uploads the referrer to StatisticsManager, forwards a copy of the
 * intent to AnalyticsReceiver, and asks GaInstallTracker to send its install event again.
 */
package com.jb.networkspeed.statistics.ga;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.google.android.apps.analytics.AnalyticsReceiver;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import unnamed.AdConfig;
import unnamed.NotificationSdk;
import unnamed.DebugInfoReporter;
import unnamed.ReferrerBuilder;
import unnamed.Logger;

/**
 * 接收google play 传来的统计信息
 */
public class GaTrackerReceiver extends BroadcastReceiver {
    
	@Override
	public void onReceive(Context context, Intent intent) {
		/**
		 * 为了防止其他组件 多次调用referrer 之后，要调用referrer ，就通过 new 的方式每次都拿一个新的。
		 */
		if (intent != null) {
			Logger.log("GA", "GaTrackerReceiver: intent = " + intent.toString());
			Intent gaIntent = new Intent(intent);
			String referrer = intent.getStringExtra("referrer");
			Logger.log("GA", "GaTrackerReceiver: referrer = " + referrer);
			// Without a referrer extra nothing is stored, uploaded or tracked.
			if(referrer != null) {
                final PreferenceManager preferenceManager = PreferenceManager.getInstance(TheApplication.getInstance());

                // The channel logic runs only when the stored value equals 34, or when the key is
                // absent and the default 34 is returned.
                int firstLaunch = preferenceManager.getInt("key_first_launch_version_code", 34);

                if (firstLaunch == 34) {
                    try {
                        String decodedReferrer = URLDecoder.decode(referrer, "utf-8");
                        String temp = getUtmSource(decodedReferrer);
                        String utmSend = getUtmSend(decodedReferrer);
                        String buyChannelFlag = "wbqchchjlxh";
                        if(!TextUtils.isEmpty(utmSend) && utmSend.equals(buyChannelFlag)){
                            preferenceManager.putBoolean("key_is_need_show_smart_lock_dialog",true);
                            preferenceManager.putBoolean("key_is_facebook_checker",true);
                            NotificationSdk.stop(TheApplication.getInstance());
                        }else{
                            Logger.log("GA","buyUserChannel: "+ temp);
                            // When utm_source is missing, temp is null and that null is passed to
                            // setChannel.
                            AdConfig.getInstance().setChannel(temp);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        // A decoding-charset failure returns early, so the upload, forwarding and
                        // re-tracking below are skipped.
                        return;
                    } catch (IllegalArgumentException e) {
                        // A malformed percent escape only skips the channel logic; processing
                        // continues with the raw referrer.
                        e.printStackTrace();
                    }
                }

                String buildReferrer = buildReferrer(context, referrer);
                uploadStatistics(context, buildReferrer);

				AnalyticsReceiver analyticsReceiver = new AnalyticsReceiver();
				try {
					// Any exception from the analytics receiver is caught, logged and reported, so
					// the re-track below still runs.
					analyticsReceiver.onReceive(context, gaIntent);
				} catch (Exception e) {
                    String ex = e.toString();
                    Logger.log("GA", "进入 AnalyticsReceiver 的onReceiver发生异常，异常为:" + ex);
                    reportReferrer(ex);
				}

                GaInstallTracker.reTrackInstalled();
			}
		}
	}

    private String buildReferrer(Context context, String referrer) {
        String replaceReferrer;
        if (!TextUtils.isEmpty(referrer)) {
            String oldChar = "\\u007C";
            String newChar = "#";
            replaceReferrer = referrer.replaceAll(oldChar, newChar);
        } else {
            replaceReferrer = referrer;
        }
        ReferrerBuilder builder = new ReferrerBuilder(context);
        builder.referrer = replaceReferrer;
        return builder.build();
    }

    private void reportReferrer(String ex) {
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(ex)) {
            params.put("GaReferrer", ex);
        }
        DebugInfoReporter.report("report_ga_referrer", params);
    }

    /**
     * Returns the text between the first and second = of the first &-separated segment containing
     * utm_source; for utm_source=play&utm_medium=cpc that is play. Returns null if no segment has
     * a value.
     */
    private String getUtmSource(String referrer) {
		if (!TextUtils.isEmpty(referrer)) {
			String[] split = referrer.split("&");
			for (String s : split) {
				if (s != null && s.contains("utm_source")) {
					String[] strings = s.split("=");
					if (strings.length > 1) {
						return strings[1];
					}
				}
			}
		}
		return null;
	}

	/**
	 * buy 用户标识
	 */
    private String getUtmSend(String referrer) {
        if (!TextUtils.isEmpty(referrer)) {
            String[] split = referrer.split("&");
            for (String s : split) {
                if (s != null && s.contains("utm_send")) {
                    String[] strings = s.split("=");
                    if (strings.length > 1) {
                        return strings[1];
                    }
                }
            }
        }
        return null;
    }

  /**
   * Hands the built referrer string to the statistics SDK singleton for upload.
   */
  private static void uploadStatistics(Context context, String referrer) {
		final StatisticsManager sdkm = StatisticsManager.getInstance(context);
		sdkm.upLoadStaticData(referrer);
	}
}
