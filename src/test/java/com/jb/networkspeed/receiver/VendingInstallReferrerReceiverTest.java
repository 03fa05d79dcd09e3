/*
 * Sends the install-referrer broadcast to this app and checks what the receiver does with the
 * referrer text. A utm_source becomes the ad channel and the raw referrer is added to the
 * statistics records. A referrer with a malformed escape is still recorded. One particular
 * utm_send value sets two preference flags and leaves the channel as it was.
 */
package com.jb.networkspeed.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AdConfig;

/**
 * The store's INSTALL_REFERRER broadcast, delivered to the receiver the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
public class VendingInstallReferrerReceiverTest {

    private static void sendReferrer(String referrer) {
        Context app = TheApplication.getAppContext();
        // setPackage makes the broadcast explicit to this app, so it reaches the receiver declared
        // in the manifest.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", referrer));
        // Broadcasts are delivered on the main looper, so it must be idled to run onReceive before
        // the assertions read the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void utmSourceBecomesTheChannelAndTheReferrerIsUploaded() {
        // The referrer arrives URL-encoded: %3D is '=' and %26 is '&', so it decodes to
        // utm_source=partner_42&utm_medium=banner.
        sendReferrer("utm_source%3Dpartner_42%26utm_medium%3Dbanner");

        assertEquals("partner_42", AdConfig.getInstance().getChannel());
        boolean uploaded = false;
        for (String record : StatisticsManager.getInstance(TheApplication.getAppContext()).getRecords()) {
            // The record must end with the referrer exactly as sent, still encoded, after a "||"
            // separator.
            uploaded |= record.startsWith("data ") && record.endsWith("||utm_source%3Dpartner_42%26utm_medium%3Dbanner");
        }
        assertTrue(uploaded);
    }

    @Test
    public void aReferrerWithABrokenEscapeIsStillUploaded() {
        // The trailing "%2" is an incomplete escape, but the record must still end with the raw
        // text.
        sendReferrer("utm_source%3Dpartner_7%2");

        boolean uploaded = false;
        for (String record : StatisticsManager.getInstance(TheApplication.getAppContext()).getRecords()) {
            uploaded |= record.endsWith("||utm_source%3Dpartner_7%2");
        }
        assertTrue(uploaded);
    }

    @Test
    public void buyChannelFlagSetsTheCheckerFlagsInsteadOfTheChannel() {
        // Captured first so the test can show that the channel did not change.
        String before = AdConfig.getInstance().getChannel();
        sendReferrer("utm_source%3Dfb%26utm_send%3Dwbqchchjlxh");

        PreferenceManager prefs = PreferenceManager.getInstance(TheApplication.getAppContext());
        assertTrue(prefs.getBoolean("key_is_facebook_checker", false));
        assertTrue(prefs.getBoolean("key_is_need_show_smart_lock_dialog", false));
        assertEquals(before, AdConfig.getInstance().getChannel());
    }
}
