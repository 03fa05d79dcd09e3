/*
 * Plain Wi-Fi record; securityType defaults to 8, which isSecured treats as not secured.
 */
package unnamed;

public class WifiRecord
{
	public String ssid;
	public String bssid;
	public int securityType = 8;
	public int priority;
	public long expiresAt;
}
