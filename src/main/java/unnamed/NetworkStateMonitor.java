/*
 * Turns connectivity broadcasts into connection-state calls on a listener, reading state through a
 * provider. startListening reports connecting, pushes the current state once, then registers one
 * receiver whose broadcasts come back through onNetworkChanged and onRssiChanged; stopListening
 * removes it. Each state pass also records a signalLevel code for the connection kind. Separate
 * helpers grade a SignalStrength from 0 to 4 by GSM, LTE or CDMA/EVDO rules, and turn the load
 * average into a CPU percentage.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.SignalStrength;
import android.text.TextUtils;

import com.jb.networkspeed.manager.AppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches Wi-Fi, cellular and RSSI changes and tells the home page which connection is up.
 */
public class NetworkStateMonitor implements NetworkContracts.ReceiverCallback
{
	private NetworkContracts.NetworkProvider provider;
	private NetworkContracts.ConnectionListener listener;
	/**
	 * Set by startListening and cleared by stopListening; null means nothing is registered.
	 */
	protected BroadcastReceiver receiver;
	/**
	 * Connection-kind code from each state pass: 1 Wi-Fi, 2 for 4G, 3 for 3G, 4 for 2G or any
	 * other cellular name, 5 disconnected.
	 */
	protected int signalLevel;
	
	public NetworkStateMonitor(NetworkContracts.ConnectionListener r, NetworkContracts.NetworkProvider p)
	{
		provider = p;
		listener = r;
	}
	
	public boolean startListening()
	{
		boolean succeed = false;

		if (listener != null && provider != null)
		{
			listener.onConnecting();
			// Pushes the current state at once, so the listener need not wait for a first
			// broadcast.
			onNetworkChanged();
			succeed = true;

			List<String> filter = new ArrayList<>();

			filter.add(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.add(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.add(WifiManager.RSSI_CHANGED_ACTION);

			// The provider's receiver calls onNetworkChanged for all three actions, and
			// onRssiChanged as well for RSSI changes.
			receiver = provider.registerReceiver(filter, this);
		}

		return succeed;
	}

	public void stopListening()
	{
		if (provider != null && receiver != null)
		{
			provider.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public boolean isSecured(WifiRecord recordX)
	{
		WifiRecord record = recordX;
		// With no record given, one is looked up by the current BSSID, but only when Wi-Fi is
		// enabled and the active network is Wi-Fi.
		if (record == null)
		{
			WifiManager wm = AppManager.getInstance().getHub().getWifiManager();
			WifiInfo info = wm.getConnectionInfo();
			String bssid = null;
			NetworkInfo info1 = AppManager.getInstance().getHub().getConnectivityManager().getActiveNetworkInfo();
			if (wm.isWifiEnabled() && info1 != null && info1.getType() == ConnectivityManager.TYPE_WIFI)
			{
				bssid = info.getBSSID();
				record = AppManager.getInstance().getWifiStore().findWifiResult(bssid);
			}
		}
		// Any securityType other than 8 or 0 counts as secured; a missing record, or one left at
		// the default of 8, does not.
		boolean flag = false;
		if (record == null)
		{
			Logger.debug("notifyNewWiFiConnected", "未取到数据");
		}
		else if (record.securityType != 8 && record.securityType != 0)
		{
			flag = true;
		}
		else
		{
			Logger.debug("notifyNewWiFiConnected", "取到安全数据但是没有检查");
			flag = false;
		}

		return flag;
	}

	@Override
	public void onNetworkChanged()
	{
		if (provider != null && listener != null)
		{
			boolean isWifiConnected = provider.isWifiConnected();
			WifiInfo wifiInfo = provider.getWifiInfo();
			NetworkInfo activeNetworkInfo = provider.getActiveNetworkInfo2();
			String bssid = null;
			WifiRecord wifiRecord = null;
			CacheEntry wifiEntry = null;
			CacheEntry cellEntry = null;

			// Wi-Fi wins: the cellular branch runs only when Wi-Fi is not connected and the active
			// network is a connected mobile one.
			if (isWifiConnected)
			{
				signalLevel = 1;
				bssid = wifiInfo.getBSSID();

				String ssid = wifiInfo.getSSID();
				// Quotes are stripped, so "Home" becomes Home; an empty SSID is passed on as null.
				ssid = !TextUtils.isEmpty(ssid) ? ssid.replace("\"", "") : null;

				wifiRecord = provider.getWifiRecord(bssid);

				wifiEntry = provider.getWifiEntry(bssid);
				if (wifiEntry != null && wifiEntry.expiresAt > System.currentTimeMillis()) wifiEntry = null;

				listener.onWifiConnected(ssid, wifiRecord, wifiEntry);
			}
			else if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				int subType = activeNetworkInfo.getSubtype();
				String typeName = provider.getSignalTypeName(subType);

				// Example: the name 3G gives 3; any name other than 2G, 3G or 4G falls to 4, the
				// same as 2G.
				switch (typeName)
				{
					case "2G":
						signalLevel = 4;
						break;
					case "3G":
						signalLevel = 3;
						break;
					case "4G":
						signalLevel = 2;
						break;
					default:
						signalLevel = 4;
				}

				String number = provider.getPhoneNumber();

				cellEntry = provider.getCellEntry(number);
				if (cellEntry != null && cellEntry.expiresAt > System.currentTimeMillis()) cellEntry = null;

				listener.onCellularConnected(typeName, cellEntry);
			}
			else
			{
				signalLevel = 5;
				listener.onDisconnected();
			}
		}
	}

	public void setForeground(boolean fg)
	{
		if (listener != null && fg)
		{
			listener.onForeground();
		}
	}

	@Override
	public void onRssiChanged()
	{
		listener.onRefresh();
	}
	
	public int getSignalLevel(SignalStrength s)
	{
		int result = 0;

		if (s != null)
		{
			String str = s.toString();

			if (str != null)
			{
				String[] info = str.split(" ");
				result = parseLevel(s, info);

				Logger.debug("phoneStateListener", "result" + result);
			}
		}

		return result;
	}
	
	private int parseLevel(SignalStrength s, String[] info)
	{
		int level = 0;

		// With fewer than 12 fields the LTE values at indexes 8, 9 and 11 cannot be read, so only
		// the GSM strength is used.
		if (info == null || info.length < 12)
		{
			level = gsmLevel(s.getGsmSignalStrength());
		}
		else if (s.isGsm())
		{
			// On GSM phones LTE values are tried first, and a 0 from them falls back to the GSM
			// strength.
			level = lteLevel(s, info);

			if (level == 0)
			{
				level = gsmLevel(s.getGsmSignalStrength());
			}
		}
		else
		{
			// CDMA: a 0 from either grade counts as no reading and the other is used; two nonzero
			// grades give the weaker, so 3 and 2 give 2.
			int dbmLevel = cdmaLevel(s);
			int evdoLevel = evdoLevel(s);

			if (evdoLevel == 0)
			{
				level = dbmLevel;
			}
			else
			{
				if (dbmLevel == 0)
				{
					level = evdoLevel;
				}
				else
				{
					level = dbmLevel < evdoLevel ? dbmLevel : evdoLevel;
				}
			}
		}

		return level;
	}
	
	//---------------------------------------------
	//根据信号强度返回信号强度水平
	public int gsmLevel(int strength)
	{
		// 0 to 2 or 99 give 0, 3 to 4 give 1, 5 to 7 give 2, 8 to 11 give 3, 12 and up give 4; so
		// 10 gives 3.
		int mLevel = 0;
		if (strength <= 2 || strength == 99)
		{
			mLevel = 0;
		}
		else if (strength >= 12)
		{
			mLevel = 4;
		}
		else if (strength >= 8)
		{
			mLevel = 3;
		}
		else if (strength >= 5)
		{
			mLevel = 2;
		}
		else
		{
			mLevel = 1;
		}
		return mLevel;
	}

	public int evdoLevel(SignalStrength s)
	{
		int level = 0;

		try
		{
			long evdoDbm = s.getEvdoDbm();
			long evdoSnr = s.getEvdoSnr();
			int levelEvdoDbm = 0;
			int levelEvdoSnr = 0;
			// dBm and SNR are each graded 0 to 4 and the lower wins: -80 dBm grades 2, SNR 6
			// grades 3, giving 2.
			if (evdoDbm >= -65)
			{
				levelEvdoDbm = 4;
			}
			else if (evdoDbm >= -75)
			{
				levelEvdoDbm = 3;
			}
			else if (evdoDbm >= -90)
			{
				levelEvdoDbm = 2;
			}
			else if (evdoDbm >= -105)
			{
				levelEvdoDbm = 1;
			}
			else
			{
				levelEvdoDbm = 0;
			}

			if (evdoSnr >= 7)
			{
				levelEvdoSnr = 4;
			}
			else if (evdoSnr >= 5)
			{
				levelEvdoSnr = 3;
			}
			else if (evdoSnr >= 3)
			{
				levelEvdoSnr = 2;
			}
			else if (evdoSnr >= 1)
			{
				levelEvdoSnr = 1;
			}
			else
			{
				levelEvdoSnr = 0;
			}
			level = levelEvdoDbm < levelEvdoSnr ? levelEvdoDbm : levelEvdoSnr;
		}
		catch (NumberFormatException e)
		{
			level = gsmLevel(s.getGsmSignalStrength());
		}

		return level;
	}

	public int lteLevel(SignalStrength s, String[] info)
	{
		int level = 0;

		try
		{
			int rsrpThresholds[] = {-140, -115, -105, -95, -85, -44};

			// Get Reference Signal Received Power (RSRP) value
			long rsrpValue = Long.parseLong( info[9]);
			int rsrpLevel = 0 ;

			if (rsrpValue > rsrpThresholds[5])
				rsrpLevel = -1;//INVALID
			else if (rsrpValue >= rsrpThresholds[4])
				rsrpLevel = 4;//SIGNAL_STRENGTH_GREAT
			else if (rsrpValue >= rsrpThresholds[3])
				rsrpLevel = 3;//SIGNAL_STRENGTH_GOOD
			else if (rsrpValue >= rsrpThresholds[2])
				rsrpLevel = 2;//SIGNAL_STRENGTH_MODERATE
			else if (rsrpValue >= rsrpThresholds[1])
				rsrpLevel = 1;//SIGNAL_STRENGTH_POOR
			else if (rsrpValue >= rsrpThresholds[0])
				rsrpLevel = 0;//SIGNAL_STRENGTH_NONE_OR_UNKNOWN
			else
				rsrpLevel = -1;//INVALID

			// Get Reference Signal Signal to Noise Ratio (RSSNR) value
			long rssnrValue = Long.parseLong(info[11]);
			int rssnrLevel = 0;

			// RSSNR above 300 or below -200 is invalid, as is RSRP outside -140 to -44; with RSRP
			// -100 (grade 2) and RSSNR 50 (grade 3) the lower, 2, is returned.
			if (rssnrValue > 300)
				rssnrLevel = -1;//INVALID
			else if (rssnrValue >= 130)
				rssnrLevel = 4;//SIGNAL_STRENGTH_GREAT
			else if (rssnrValue >= 45)
				rssnrLevel = 3;//SIGNAL_STRENGTH_GOOD
			else if (rssnrValue >= 10)
				rssnrLevel = 2;//SIGNAL_STRENGTH_MODERATE
			else if (rssnrValue >= -30)
				rssnrLevel = 1;//SIGNAL_STRENGTH_POOR
			else if (rssnrValue >= -200)
				rssnrLevel = 0;//SIGNAL_STRENGTH_NONE_OR_UNKNOWN
			else
				rssnrLevel = -1;//INVALID

			// Combine the valid levels, fall back to CQI when both are invalid
			if (rssnrLevel != -1 && rsrpLevel != -1)
				level = rsrpLevel < rssnrLevel ? rsrpLevel : rssnrLevel;
			else if (rssnrLevel != -1)
				level = rssnrLevel;
			else if (rsrpLevel != -1)
				level = rsrpLevel;
			else
			{
				// Get Channel Quality Indicator (CQI) value
				long cqiValue = Long.parseLong(info[8]);
				// CQI is read only when RSRP and RSSNR are both invalid, and a 0 here falls back
				// to the GSM strength, as does any non-numeric field.
				if (cqiValue > 63)
					level = 0;
				else if (cqiValue >= 12)
					level = 4;
				else if (cqiValue >= 8)
					level = 3;
				else if (cqiValue >= 5)
					level = 2;
				else if (cqiValue >= 0)
					level = 1;
				else
					level = 0;

				if (level == 0)
					level = gsmLevel(s.getGsmSignalStrength());
			}
		}
		catch (NumberFormatException e)
		{
			level = gsmLevel(s.getGsmSignalStrength());
		}

		return level;
	}

	public int cdmaLevel(SignalStrength s)
	{
		int level = 0;

		try
		{
			int cdmaDbm = s.getCdmaDbm();
			int cdmaEcio = s.getCdmaEcio();
			int levelDbm;
			int levelEcio;

			if (cdmaDbm >= -75)
			{
				levelDbm = 4;
			}
			else if (cdmaDbm >= -85)
			{
				levelDbm = 3;
			}
			else if (cdmaDbm >= -95)
			{
				levelDbm = 2;
			}
			else if (cdmaDbm >= -100)
			{
				levelDbm = 1;
			}
			else
			{
				levelDbm = 0;
			}

			if (cdmaEcio >= -90)
			{
				levelEcio = 4;
			}
			else if (cdmaEcio >= -110)
			{
				levelEcio = 3;
			}
			else if (cdmaEcio >= -130)
			{
				levelEcio = 2;
			}
			else if (cdmaEcio >= -150)
			{
				levelEcio = 1;
			}
			else
			{
				levelEcio = 0;
			}
			
			// The lower grade wins: -90 dBm grades 2 and EcIo -120 grades 3, giving 2.
			level = levelDbm < levelEcio ? levelDbm : levelEcio;
		}
		catch (NumberFormatException e)
		{
			level = gsmLevel(s.getGsmSignalStrength());
		}

		return level;
	}
	
	public float getLoadAverage()
	{
		return provider == null ? 0 : provider.getLoadAverage();
	}

	/**
	 * start, refresh, destroy and isWifiSafe are plain aliases of startListening,
	 * onNetworkChanged, stopListening and isSecured.
	 */
	public boolean start()
	{
		return startListening();
	}

	public void refresh()
	{
		onNetworkChanged();
	}

	public void destroy()
	{
		stopListening();
	}

	public boolean isWifiSafe(WifiRecord record)
	{
		return isSecured(record);
	}

	/**
	 * CPU load in percent: the 1-minute load average shared over the cores, at most 100. A load
	 * of 1.0 on four cores gives 25.
	 */
	public float calculateCpuRate()
	{
		float rate = getLoadAverage() * 100f / Runtime.getRuntime().availableProcessors();
		return Math.min(rate, 100f);
	}

	/**
	 * The mobile speed-test dialog's answer: only a yes opens the test.
	 */
	public void onMobileSpeedDialogResult(boolean confirmed)
	{
		// Only a listener that also implements ScreenEvents.Listener, as BaseNetworkActivity does,
		// is asked to open the test.
		if (confirmed && listener instanceof ScreenEvents.Listener)
		{
			((ScreenEvents.Listener) listener).openSpeedTestFromMobile();
		}
	}

	/**
	 * Called when a Wi-Fi connection is reported; the state is already read in onNetworkChanged,
	 * so there is nothing more to fetch.
	 */
	public void updateWifiState()
	{
	}
}
