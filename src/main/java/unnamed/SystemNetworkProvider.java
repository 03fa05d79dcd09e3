/*
 * Supplies the network monitor's data from system services and stores reached through AppManager.
 * It registers one broadcast receiver for a list of actions and forwards each broadcast to the
 * monitor's callback, reads Wi-Fi and cellular state, looks up stored Wi-Fi records and cache
 * entries, and reads the system load average from /proc.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jb.networkspeed.manager.AppManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class SystemNetworkProvider implements NetworkContracts.NetworkProvider
{
	@Override
	public BroadcastReceiver registerReceiver(List<String> filter, final NetworkContracts.ReceiverCallback callback)
	{
		final NetworkContracts.ReceiverCallback c = callback;
		BroadcastReceiver receiver = null;

		// A null callback or a null or empty action list registers nothing and returns null, which
		// unregisterReceiver then skips.
		if (c != null && filter != null && filter.size() > 0)
		{
			receiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					Logger.info("MainSupport", intent.getExtras().keySet().toString());
					Logger.info("MainSupport", intent.toString());
					
					// Each matching broadcast, whatever its action, triggers a full state check;
					// RSSI broadcasts also trigger a refresh.
					c.onNetworkChanged();

					if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION))
					{
						c.onRssiChanged();
					}
				}
			};

			IntentFilter filter2 = new IntentFilter();

			for (String name : filter)
			{
				filter2.addAction(name);
			}

			AppManager.getInstance().getHub().registerReceiver(receiver, filter2);
		}

		return receiver;
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver)
	{
		if (receiver != null)
		{
			AppManager.getInstance().getHub().unregisterReceiver(receiver);
		}
	}

	@Override
	public boolean isWifiConnected()
	{
		WifiManager wifiManager = AppManager.getInstance().getHub().getWifiManager();
		ConnectivityManager connManager = AppManager.getInstance().getHub().getConnectivityManager();
		
		if (wifiManager != null && connManager != null)
		{
			NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

			// Connected Wi-Fi needs the radio enabled and an active network of Wi-Fi type; a
			// missing manager gives false.
			return wifiManager.isWifiEnabled() && activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
		}

		return false;
	}

	@Override
	public WifiInfo getWifiInfo()
	{
		WifiManager wifiManager = AppManager.getInstance().getHub().getWifiManager();
		return wifiManager.getConnectionInfo();
	}

	@Override
	public NetworkInfo getActiveNetworkInfo2()
	{
		ConnectivityManager connManager = AppManager.getInstance().getHub().getConnectivityManager();
		return connManager.getActiveNetworkInfo();
	}

	@Override
	public String getSignalTypeName(int signalType)
	{
		return NetworkUtil.typeName(signalType);
	}

	@Override
	public String getPhoneNumber()
	{
		TelephonyManager tm = AppManager.getInstance().getHub().getTelephonyManager();
		String phoneNumber = tm.getLine1Number();

		// When the line number is empty the device id is used instead, and this value keys the
		// cellular cache lookup.
		if (TextUtils.isEmpty(phoneNumber))
		{
			phoneNumber = tm.getDeviceId();
		}

		return phoneNumber;
	}

	@Override
	public WifiRecord getWifiRecord(String bssid)
	{
		return AppManager.getInstance().getWifiStore().findWifiResult(bssid);
	}

	@Override
	public CacheEntry getWifiEntry(String bssid)
	{
		// Wi-Fi and cellular entries come from the same cache store, keyed by BSSID or by phone
		// number.
		return AppManager.getInstance().getCacheStore().find(bssid);
	}

	@Override
	public CacheEntry getCellEntry(String key)
	{
		return AppManager.getInstance().getCacheStore().find(key);
	}

	@Override
	public float getLoadAverage()
	{
		BufferedReader br = null;
		String loadavg = null;

		try
		{
			br = new BufferedReader(new FileReader("/proc/loadavg"), 8);
			loadavg = br.readLine();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// The first space-separated field is the 1-minute load average: "0.52 0.58 0.59 1/523
		// 12345" gives 0.52, and a failed read gives 0.
		return loadavg != null ? Float.parseFloat(loadavg.split(" ")[0]) : 0;
	}
}
