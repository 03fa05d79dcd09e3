/*
 * Groups the three interfaces linking the network monitor to its data and its screen: a provider
 * that registers broadcasts and reads Wi-Fi, cellular, cache and load data, a callback the
 * provider's receiver calls on broadcasts, and a listener told which connection state holds.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;

import java.util.List;

public class NetworkContracts
{
	interface NetworkProvider
	{
		BroadcastReceiver registerReceiver(List<String> filter, ReceiverCallback callback);
		void unregisterReceiver(BroadcastReceiver receiver);
		
		boolean isWifiConnected();
		WifiInfo getWifiInfo();
		NetworkInfo getActiveNetworkInfo2();
		
		String getSignalTypeName(int signalType);
		String getPhoneNumber();
		WifiRecord getWifiRecord(String bssid);
		CacheEntry getWifiEntry(String bssid);
		CacheEntry getCellEntry(String key);
		
		float getLoadAverage();
	}
	
	interface ReceiverCallback 
	{
		void onNetworkChanged();
		void onRssiChanged();
	}
	
	interface ConnectionListener 
	{
		void onForeground();
		void onConnecting();
		void onWifiConnected(String ssid, WifiRecord wifiRecord, CacheEntry wifiEntry);
		void onCellularConnected(String typeName, CacheEntry cacheEntry);
		void onDisconnected();
		void onRefresh();
	}
}
