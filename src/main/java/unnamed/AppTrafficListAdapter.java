/*
 * Binds a list of AppTraffic entries to rows showing an app icon, its name and its mobile traffic
 * (downTraffic + upTraffic). The list is sorted in place only once, in the constructor, largest
 * mobile traffic first with wifi traffic breaking ties. getView does not re-sort, so positions
 * follow the order left by that sort or by any later change the caller makes to the list. Rows
 * reuse a ListHolder stored in the view tag.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkspeed.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppTrafficListAdapter extends BaseAdapter {
    /**
     * The caller's own list object; the constructor's sort reorders it for the caller as well.
     */
    private List<AppTraffic> items;

    @Override
    public Object getItem(int position) {
        return getAppTraffic(position);
    }

    public AppTrafficListAdapter(@NonNull List<AppTraffic> items) {
        this.items = items;
        sortItems();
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
        // Every row reports the same id, 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        ListHolder holder;
        // Inflation and child lookup happen only for new views; recycled ones get their holder
        // back from the tag.
        if (converView == null) {
            holder = new ListHolder();
            Context context = parent.getContext().getApplicationContext();
            converView = View.inflate(context, R.layout.item_flow_traffic_detail, null);
            holder.icon = (ImageView) converView.findViewById(R.id.item_monthly_detail_icon);
            holder.nameView = (TextView) converView.findViewById(R.id.item_monthly_detail_app_name);
            holder.trafficView = (TextView) converView.findViewById(R.id.item_monthly_detail_mobile_traffic);
            converView.setTag(holder);
        } else {
            holder = (ListHolder) converView.getTag();
        }
        AppTraffic item = getAppTraffic(position);
        holder.nameView.setText(item.appName);
        // All three branches set a colour so a recycled row never keeps the previous app's colour.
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
            // An unknown package makes getApplicationInfo throw NameNotFoundException, which is
            // handled below with a fallback icon that also replaces any icon left on a recycled
            // row.
            Drawable drawable = packageManager.getApplicationInfo(packageName, 0).loadIcon(packageManager);
            holder.icon.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            holder.icon.setImageResource(R.drawable.uninstall);
        }
        long totalTraffic = item.downTraffic + item.upTraffic + item.wifiDownTraffic + item.wifiUpTraffic;

        long mobileTraffic = item.downTraffic + item.upTraffic;
        // Shows mobile traffic only, joining the first two strings returned by
        // SpeedFormatter.split.
        String[] values = SpeedFormatter.split((double) mobileTraffic);
        holder.trafficView.setText(values[0] + values[1]);
        return converView;
    }

    public String getPackageName(int position) {
        return getAppTraffic(position).packageName;
    }

    private void sortItems() {
        // Elements are cast to AppTraffic inside the raw Comparator, so a foreign element type
        // throws ClassCastException during the sort.
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                AppTraffic a = (AppTraffic) obj1;
                AppTraffic b = (AppTraffic) obj2;
                return compareByTraffic(a, b);
            }

            // Descending order: mobile 500 vs 300 gives Long.compare(300, 500) = -1, so the 500
            // entry sorts first; with mobile equal at 200, wifi 10 vs 40 gives Long.compare(40,
            // 10) = 1, so the 40 entry leads.
            public int compareByTraffic(AppTraffic a, AppTraffic b) {
                long aData = a.downTraffic + a.upTraffic;
                long bData = b.downTraffic + b.upTraffic;
                long aWifi = a.wifiDownTraffic + a.wifiUpTraffic;
                long bWifi = b.wifiDownTraffic + b.wifiUpTraffic;

                // 如果数据流量相同则按照wifi流量排序，如果wifi流量也相同则按默认顺序
                if (aData == bData) {
                    return Long.compare(bWifi, aWifi);
                }
                else {
                    return Long.compare(bData, aData);
                }
            }
        });

    }

    private class ListHolder {
        public TextView nameView;
        public TextView trafficView;
        public ImageView icon;
    }
}
