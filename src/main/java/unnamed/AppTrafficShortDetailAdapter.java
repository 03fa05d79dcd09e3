/*
 * Binds a list of AppTraffic entries to rows of the item_flow_traffic_short_detail layout, filling
 * an icon, the app name and mobile traffic (downTraffic + upTraffic). The supplied list is sorted
 * in place by the constructor and again at the start of every getView call. The order puts the
 * largest mobile traffic first, with wifi traffic breaking ties, so each row reads its position
 * from the current order. Row children are cached in a ShortDetailHolder kept in the view tag.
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

public class AppTrafficShortDetailAdapter extends BaseAdapter {
    /**
     * Not copied: sorting reorders the caller's list as well.
     */
    private List<AppTraffic> items;

    @Override
    public Object getItem(int position) {
        return getAppTraffic(position);
    }

    public AppTrafficShortDetailAdapter(List<AppTraffic> items) {
        this.items = items;
        sortItems();
    }

    private void sortItems() {
        // Raw Comparator: each element is cast to AppTraffic, so another element type throws
        // ClassCastException mid-sort.
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                AppTraffic a = (AppTraffic) obj1;
                AppTraffic b = (AppTraffic) obj2;
                return compareByTraffic(a, b);
            }

            // Values are compared b-first for descending order: mobile 500 vs 300 gives
            // Long.compare(300, 500) = -1, so 500 sorts first.
            public int compareByTraffic(AppTraffic a, AppTraffic b) {
                long aData = a.downTraffic + a.upTraffic;
                long bData = b.downTraffic + b.upTraffic;
                long aWifi = a.wifiDownTraffic + a.wifiUpTraffic;
                long bWifi = b.wifiDownTraffic + b.wifiUpTraffic;

                // 如果数据流量相同则按照wifi流量排序，如果wifi流量也相同则按默认顺序
                if (aData == bData) {
                    // With mobile tied at 200 and wifi 10 vs 40, Long.compare(40, 10) = 1 puts the
                    // 40 entry ahead.
                    return Long.compare(bWifi, aWifi);
                }
                else {
                    return Long.compare(bData, aData);
                }
            }
        });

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
        // The id is the position, so it changes whenever sorting moves an entry.
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        // Re-sorting before reading position picks up value changes made to the shared list since
        // the previous bind.
        sortItems();

        ShortDetailHolder holder = null;
        if (converView == null) {
            holder = new ShortDetailHolder();
            Context context = parent.getContext().getApplicationContext();
            // This layout is searched for the item_monthly_detail_icon,
            // item_monthly_detail_app_name and item_monthly_detail_mobile_traffic ids; if any is
            // missing, findViewById leaves that holder field null.
            converView = View.inflate(context, R.layout.item_flow_traffic_short_detail, null);
            holder.icon = (ImageView) converView.findViewById(R.id.item_monthly_detail_icon);
            holder.nameView = (TextView) converView.findViewById(R.id.item_monthly_detail_app_name);
            holder.trafficView = (TextView) converView.findViewById(R.id.item_monthly_detail_mobile_traffic);
            converView.setTag(holder);
        } else {
            // Only this method sets the tag, always to a ShortDetailHolder, so recycled views must
            // come from this adapter for the cast to succeed.
            holder = (ShortDetailHolder) converView.getTag();
        }
        AppTraffic item = getAppTraffic(position);
        holder.nameView.setText(item.appName);
        // A colour is set on every branch so a recycled row cannot keep the previous app's colour.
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
            // Fallback icon for packages the PackageManager cannot find; it also overwrites any
            // icon a recycled row still shows.
            holder.icon.setImageResource(R.drawable.uninstall);
        }
        long totalTraffic = item.downTraffic + item.upTraffic + item.wifiDownTraffic + item.wifiUpTraffic;

        long mobileTraffic = item.downTraffic + item.upTraffic;
        // Only mobile traffic is displayed, as the first two strings of SpeedFormatter.split
        // joined directly.
        String[] values = SpeedFormatter.split((double) mobileTraffic);
        holder.trafficView.setText(values[0] + values[1]);
        return converView;
    }

    private class ShortDetailHolder {
        public TextView nameView;
        public TextView trafficView;
        public ImageView icon;
    }
}
