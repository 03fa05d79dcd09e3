package com.jb.networkspeed.receiver;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.jb.networkspeed.function.daemon.AssistantReceiver;
import com.jb.networkspeed.function.daemon.AssistantService;
import com.jb.networkspeed.function.daemon.DaemonReceiver;
import com.jb.networkspeed.function.daemon.DaemonService;
import com.jb.networkspeed.function.push.service.GoMsgPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The boot, daemon and push components are declared in the manifest and run without error.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void bootCompletedReachesBothBootReceivers() {
        Application app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        List<String> receivers = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(boot, 0)) {
            receivers.add(info.activityInfo.name);
        }
        assertTrue(receivers.contains(BootReceiver.class.getName()));
        assertTrue(receivers.contains(KeepBootReceiver.class.getName()));

        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void daemonPairIsDeclaredInItsProcesses() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        assertNotNull(pm.getReceiverInfo(new ComponentName(pkg, DaemonReceiver.class.getName()), 0));
        assertEquals(pkg + ":assistant",
                pm.getReceiverInfo(new ComponentName(pkg, AssistantReceiver.class.getName()), 0).processName);
        assertEquals(pkg + ":assistant",
                pm.getServiceInfo(new ComponentName(pkg, AssistantService.class.getName()), 0).processName);
        assertEquals(pkg + ":pushservice",
                pm.getServiceInfo(new ComponentName(pkg, GoMsgPushService.class.getName()), 0).processName);
        new DaemonReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        new AssistantReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
    }

    @Test
    public void servicesStartSticky() {
        DaemonService daemon = Robolectric.buildService(DaemonService.class).create().get();
        assertEquals(Service.START_STICKY, daemon.onStartCommand(null, 0, 1));
        AssistantService assistant = Robolectric.buildService(AssistantService.class).create().get();
        assertEquals(Service.START_STICKY, assistant.onStartCommand(null, 0, 1));
        Robolectric.buildService(GoMsgPushService.class).create().startCommand(0, 1).destroy();
        Robolectric.buildService(DaemonService.InnerDaemonNotifService.class).create().destroy();
    }
}
