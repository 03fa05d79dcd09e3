/*
 * Binds a list of AppTraffic entries to rows showing an app icon, its name and its combined mobile
 * plus wifi traffic. The list is sorted in place, largest wifi traffic first, in the constructor
 * and again before each row is bound. The sort key is wifi traffic alone, while the displayed
 * figure is the sum of all four counters, so rows need not appear in order of the number they
 * show.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkspeed.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppTrafficTotalAdapter extends BaseAdapter {
    /**
     * Final reference to the caller's list; its contents are still reordered in place by each
     * sort.
     */
    private final List<AppTraffic> items;

    @Override
    public Object getItem(int position) {
        return getAppTraffic(position);
    }

    public AppTrafficTotalAdapter(List<AppTraffic> items) {
        this.items = items;
        sortItems();
    }

    private void sortItems() {
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                AppTraffic a = (AppTraffic) obj1;
                AppTraffic b = (AppTraffic) obj2;
                return compareByTraffic(a, b);
            }

            // Ranks by wifi traffic only, descending: wifi 80 vs 20 gives Long.compare(20, 80) =
            // -1, placing the 80 entry first; equal wifi returns 0, and because Collections.sort
            // is stable those entries keep their current relative order.
            public int compareByTraffic(AppTraffic a, AppTraffic b) {
                long aWifi = a.wifiDownTraffic + a.wifiUpTraffic;
                long bWifi = b.wifiDownTraffic + b.wifiUpTraffic;

                return Long.compare(bWifi, aWifi);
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
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        // Sorting first keeps position aligned with the current wifi ranking of the shared list.
        sortItems();
        // The application context serves both the inflation and the icon lookup below.
        Context context = parent.getContext().getApplicationContext();
        TotalHolder holder = null;
        // Only new views are inflated and given a TotalHolder tag; recycled ones reuse theirs.
        if (converView == null) {
            holder = new TotalHolder();
            converView = View.inflate(context, R.layout.item_flow_traffic_detail, null);
            holder.icon = (ImageView) converView.findViewById(R.id.item_monthly_detail_icon);
            holder.nameView = (TextView) converView.findViewById(R.id.item_monthly_detail_app_name);
            holder.trafficView = (TextView) converView.findViewById(R.id.item_monthly_detail_mobile_traffic);
            converView.setTag(holder);
        } else {
            holder = (TotalHolder) converView.getTag();
        }
        AppTraffic item = getAppTraffic(position);
        holder.nameView.setText(item.appName);
        // Every branch sets a colour so recycled rows drop the previous app's colour.
        if (item.packageName.equals("android")) {
            holder.nameView.setTextColor(Color.parseColor("#A0C139"));
        } else if (item.packageName.equals("xyuninstall")) {
            holder.nameView.setTextColor(Color.parseColor("#828C96"));
        } else {
            holder.nameView.setTextColor(Color.parseColor("#464B5A"));
        }

        long totalTraffic = item.downTraffic + item.upTraffic + item.wifiDownTraffic + item.wifiUpTraffic;
        // Shows the sum of all four counters through SpeedFormatter.format; for example, mobile
        // 300 plus wifi 200 formats 500.
        holder.trafficView.setText(SpeedFormatter.format(totalTraffic));
        try {
            holder.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(item.packageName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Fallback for a package the PackageManager cannot find; it also replaces a recycled
            // row's old icon.
            holder.icon.setImageResource(R.drawable.uninstall);
        }
        return converView;
    }

    private class TotalHolder {
        public TextView nameView;
        public TextView trafficView;
        public ImageView icon;
    }
}
