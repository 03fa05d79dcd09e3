/*
 * Binds a list of AppTraffic entries to rows showing an app icon, its name and its mobile traffic
 * (downTraffic + upTraffic). The constructor sorts the supplied list in place, largest mobile
 * traffic first with wifi traffic breaking ties. getView sorts it again before binding each row,
 * so each position is read from the current order. Rows reuse a DetailHolder kept in the view tag,
 * and packages the PackageManager cannot find get a fallback icon.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkspeed.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppTrafficDetailAdapter extends BaseAdapter {
    /**
     * Same list object the caller passed in, so every sort here reorders the caller's list too.
     */
    private List<AppTraffic> items;

    @Override
    public Object getItem(int position) {
        return getAppTraffic(position);
    }

    public AppTrafficDetailAdapter(List<AppTraffic> items) {
        this.items = items;
        sortItems();
    }

    private void sortItems() {
        // The raw Comparator casts both elements to AppTraffic, so any other element type throws
        // ClassCastException while sorting.
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                AppTraffic a = (AppTraffic) obj1;
                AppTraffic b = (AppTraffic) obj2;
                return compareByTraffic(a, b);
            }

            // Descending order comes from passing b before a: mobile 500 vs 300 gives
            // Long.compare(300, 500) = -1, placing the 500 entry first.
            public int compareByTraffic(AppTraffic a, AppTraffic b) {
                long aData = a.downTraffic + a.upTraffic;
                long bData = b.downTraffic + b.upTraffic;
                long aWifi = a.wifiDownTraffic + a.wifiUpTraffic;
                long bWifi = b.wifiDownTraffic + b.wifiUpTraffic;

                // 如果数据流量相同则按照wifi流量排序，如果wifi流量也相同则按默认顺序
                if (aData == bData) {
                    // With mobile equal at 200 each and wifi 10 vs 40, Long.compare(40, 10) = 1,
                    // so the 40 entry moves ahead.
                    return Long.compare(bWifi, aWifi);
                }
                else {
                    return Long.compare(bData, aData);
                }
            }
        });

    }

    public String getPackageName(int position) {
        return getAppTraffic(position).packageName;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public AppTraffic getAppTraffic(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an entry's id changes whenever sorting moves it.
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        // Sorting before position is read keeps the row in step with changes made to the shared
        // list since the last bind.
        sortItems();

        DetailHolder holder = null;
        // Only a new view is inflated and searched for its children; a recycled view returns its
        // holder from the tag set below.
        if (converView == null) {
            holder = new DetailHolder();
            Context context = parent.getContext().getApplicationContext();
            converView = View.inflate(context, R.layout.item_flow_traffic_detail, null);
            holder.icon = (ImageView) converView.findViewById(R.id.item_monthly_detail_icon);
            holder.nameView = (TextView) converView.findViewById(R.id.item_monthly_detail_app_name);
            holder.trafficView = (TextView) converView.findViewById(R.id.item_monthly_detail_mobile_traffic);
            converView.setTag(holder);
        } else {
            holder = (DetailHolder) converView.getTag();
        }
        AppTraffic item = getAppTraffic(position);
        holder.nameView.setText(item.appName);
        // Each branch sets a colour because a recycled row would otherwise keep the colour of the
        // app it showed before.
        if (item.packageName.equals("android")) {
            holder.nameView.setTextColor(Color.parseColor("#A0C139"));
        } else if (item.packageName.equals("xyuninstall")) {
            holder.nameView.setTextColor(Color.parseColor("#828C96"));
        } else {
            holder.nameView.setTextColor(Color.parseColor("#464B5A"));
        }

        String packageName = item.packageName;
        try {
            PackageManager packageManager = converView.getContext().getApplicationContext().getPackageManager();
            Drawable drawable = packageManager.getApplicationInfo(packageName, 0).loadIcon(packageManager);
            holder.icon.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The fallback also replaces any icon a recycled row still holds from another app.
            holder.icon.setImageResource(R.drawable.uninstall);
        }
        long totalTraffic = item.downTraffic + item.upTraffic + item.wifiDownTraffic + item.wifiUpTraffic;

        long mobileTraffic = item.downTraffic + item.upTraffic;
        // Only mobile traffic is shown; the first two strings from SpeedFormatter.split are joined
        // with no separator.
        String[] values = SpeedFormatter.split((double) mobileTraffic);
        holder.trafficView.setText(values[0] + values[1]);
        return converView;
    }

    private class DetailHolder {
        public TextView nameView;
        public TextView trafficView;
        public ImageView icon;
    }
}
