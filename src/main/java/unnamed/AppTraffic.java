package unnamed;

/**
 * One app's traffic for one day (or summed over a period), as stored in network_traffic_detail.
 * The columns of AppTrafficTable are the stored fields. The screens read the same counters under
 * other names (down/up, Rx/Tx, extra, bytes); TrafficRecordStore fills those from the stored ones.
 */
public class AppTraffic {
    public String packageName;
    public String appName;
    /** Shown and checked by the merging code in FlowDataModel; the store sets it to appName. */
    public String label;
    /** Day key, DateUtils.toDateValue of the day. */
    public long date;
    public int uid;

    public long wifiReceiveBytes;
    public long wifiSubmitBytes;
    public long lockWifiReceiveBytes;
    public long lockWifiSubmitBytes;
    public long unlockWifiReceiveBytes;
    public long unlockWifiSubmitBytes;
    public long mobileReceiveBytes;
    public long mobileSubmitBytes;
    public long lockMobileReceiveBytes;
    public long lockMobileSubmitBytes;
    public long unlockMobileReceiveBytes;
    public long unlockMobileSubmitBytes;
    /** Last cumulative counters read from the system, used to work out the next delta. */
    public long lastReceiveBytes;
    public long lastSubmitBytes;

    /** Mobile received / sent. */
    public long downTraffic;
    public long upTraffic;
    /** Wi-Fi received / sent. */
    public long wifiDownTraffic;
    public long wifiUpTraffic;
    /** Mobile received / sent, as the daily report reads them. */
    public long mobileRxBytes;
    public long mobileTxBytes;
    /** Wi-Fi received / sent, counted on top of the mobile traffic in the monthly dialog. */
    public long extraDown;
    public long extraUp;
    /** Mobile, Wi-Fi and both, received plus sent. */
    public long mobileBytes;
    public long wifiBytes;
    public long totalBytes;
    /** Mobile and Wi-Fi bytes recorded while the screen was locked (in the background). */
    public long mobileRecordedBytes;
    public long wifiRecordedBytes;
}
