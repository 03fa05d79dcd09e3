/*
 * Holds one network row for the list: SSID, BSSID, signal, channel, type and password, plus the
 * connected, checked and edited flags the fragment toggles in place.
 */
package unnamed;

public class WifiItem {
    private String ssid;
    private String bssid;
    private int channel = -1;
    private int priority = 3;
    private boolean connected = false;
    private boolean edited = false;
    private float rssi;
    private boolean checked = false;
    private int type = 2;
    private String password;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Sets edited for good, since no method clears it. The fragment skips edited rows when it
     * marks connected or connecting rows.
     */
    public void setEditedSsid(String ssid){
        edited = true;
        this.ssid = ssid;
    }

    public boolean isEdited(){
        return edited;
    }

    /**
     * Returns the current ssid, an edited one included.
     */
    public String getDisplayName(){
        return ssid;
    }

    public float getRssi() {
        return rssi;
    }

    public void setRssi(float rssi) {
        this.rssi = rssi;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when this item's SSID is non-null and equals the other's; otherwise it falls back
        // to identity. Example: two items named "Cafe" with different BSSIDs are equal, while two
        // with null SSIDs are equal only if they are the same object.
        if(o != null && o instanceof  WifiItem){
            WifiItem item = (WifiItem)o;
            if(getSsid() != null && getSsid().equals(item.getSsid())){
                return true;
            }
        }
        return super.equals(o);
    }
}
