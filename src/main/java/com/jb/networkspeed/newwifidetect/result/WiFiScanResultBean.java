/*
 * Parcelable holder for a Wi-Fi result's four flags, a long value and an SSID. writeToParcel and
 * the Parcel constructor must keep the same order: needAnimation, autoClose, visible and showAd as
 * bytes, then the long, then the string. A change to either side alone would shift values into the
 * wrong fields.
 */
package com.jb.networkspeed.newwifidetect.result;

import android.os.Parcel;
import android.os.Parcelable;

public class WiFiScanResultBean implements Parcelable {
    private boolean needAnimation;
    private boolean autoClose;
    /**
     * Both start as true, so a bean built with the default constructor writes them as 1.
     */
    private boolean visible = true;
    private boolean showAd = true;
    private long timestamp;
    private String ssid;

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    public void setAutoClose(boolean isAuto) {
        autoClose = isAuto;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setNeedAnimation(boolean needAnim) {
        needAnimation = needAnim;
    }

    /**
     * Negative values read back as 0, so -5 gives 0, and getSpeed is never negative either.
     */
    public long getTimestamp() {
        return timestamp > 0 ? timestamp : 0;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The measured speed in bytes per second; it is kept in timestamp, which AdActivity reads.
     */
    public long getSpeed() {
        return getTimestamp();
    }

    public void setSpeed(long speed) {
        setTimestamp(speed);
    }

    /**
     * A finished test is kept as needAnimation, the flag a fully passed check sets.
     */
    public void setSuccess(boolean success) {
        setNeedAnimation(success);
    }

    public WiFiScanResultBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as byte 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte((byte) (needAnimation ? 1 : 0));
        dest.writeByte((byte) (autoClose ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (showAd ? 1 : 0));
        dest.writeLong(timestamp);
        dest.writeString(ssid);

    }

    /**
     * Called by CREATOR when a bean is read from a Parcel.
     */
    protected WiFiScanResultBean(Parcel in) {
        this.needAnimation = in.readByte() != 0;
        this.autoClose = in.readByte() != 0;
        this.visible = in.readByte() != 0;
        this.showAd = in.readByte() != 0;
        this.timestamp = in.readLong();
        this.ssid = in.readString();
    }

    public static final Parcelable.Creator<WiFiScanResultBean> CREATOR = new Parcelable.Creator<WiFiScanResultBean>() {
        @Override
        public WiFiScanResultBean createFromParcel(Parcel source) {
            return new WiFiScanResultBean(source);
        }

        @Override
        public WiFiScanResultBean[] newArray(int size) {
            return new WiFiScanResultBean[size];
        }
    };
}
