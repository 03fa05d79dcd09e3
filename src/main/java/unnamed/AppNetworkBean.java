/*
 * Holds one app's identity, traffic speeds, display details and ignore flags, which are passed
 * between the network screens and AppInfoDialog. clone copies each field by hand into a new
 * AppNetworkBean, so iconRef and the strings are shared rather than copied. Cloning a subclass
 * such as ProtectLogBean yields a plain AppNetworkBean without the subclass's extra fields.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public class AppNetworkBean implements Cloneable {

    public int uid;
    public String packageName;
    /**
     * The reference is weak, so the icon may already be gone when a dialog reads it.
     */
    public WeakReference<Drawable> iconRef;

    public long downloadSpeed;
    public long uploadSpeed;
    public String appName;
    public String version;

    public long storageSize;
    public long installDate;

    public boolean ignored;
    public boolean hideIgnore;

    @Override
    public String toString() {
        // The ignored and hideIgnore flags are left out of this text.
        return "AppNetworkBean{" +
                "uid=" + uid +
                ", mPackageName='" + packageName + '\'' +
                ", mDrawableWeakReference=" + iconRef +
                ", mDownloadSpeed=" + downloadSpeed +
                ", mUploadSpeed=" + uploadSpeed +
                ", mAppName='" + appName + '\'' +
                ", version='" + version + '\'' +
                ", storageSize=" + storageSize +
                ", installDate='" + installDate + '\'' +
                '}';
    }

    @Override
    public Object clone() {
        AppNetworkBean clone = new AppNetworkBean();
        clone.uid = this.uid;
        clone.packageName = this.packageName;
        clone.iconRef = this.iconRef;
        clone.downloadSpeed = this.downloadSpeed;
        clone.uploadSpeed = this.uploadSpeed;
        clone.appName = this.appName;
        clone.version = this.version;
        clone.storageSize = this.storageSize;
        clone.installDate = this.installDate;
        clone.ignored = this.ignored;
        clone.hideIgnore = this.hideIgnore;

        return clone;
    }
}
