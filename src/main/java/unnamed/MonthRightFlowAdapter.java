/*
 * Binds a list of AppTraffic entries to rows of the same item_fragment_flow_month_left layout used
 * by MonthLeftFlowAdapter, showing an icon, the app name, total mobile plus wifi traffic and a
 * labelled mobile figure. The list is sorted in place by total traffic, largest first, in the
 * constructor and again before each row is bound. The holder maps the layout's two traffic views
 * the opposite way from MonthLeftFlowAdapter.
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

public class MonthRightFlowAdapter extends BaseAdapter {
    /**
     * Final reference to the caller's list, reordered in place by each sort.
     */
    private final List<AppTraffic> items;

    @Override
    public Object getItem(int position) {
        return getAppTraffic(position);
    }

    /**
     * Raw List parameter: element types are unchecked here, and a non-AppTraffic element surfaces
     * as ClassCastException once the comparator runs.
     */
    public MonthRightFlowAdapter(List items) {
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

            // Ranks by the sum of all four counters, descending: totals 700 vs 400 give
            // Long.compare(400, 700) = -1, placing 700 first; equal totals return 0, and the
            // stable sort keeps their order.
            public int compareByTraffic(AppTraffic a, AppTraffic b) {
                long aData = a.downTraffic + a.upTraffic + a.wifiDownTraffic + a.wifiUpTraffic;
                long bData = b.downTraffic + b.upTraffic + b.wifiDownTraffic + b.wifiUpTraffic;

                return Long.compare(bData, aData);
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
        // Re-sorting keeps position aligned with the current totals in the shared list.
        sortItems();
        Context context = parent.getContext().getApplicationContext();
        MonthRightHolder holder = null;

        if (converView == null) {
            holder = new MonthRightHolder();
            converView = View.inflate(context, R.layout.item_fragment_flow_month_left, null);
            holder.icon = (ImageView) converView.findViewById(R.id.flow_left_icon);
            holder.nameView = (TextView) converView.findViewById(R.id.flow_left_name);
            // downView takes the flow_left_down_traffic id and totalView takes
            // flow_left_right_traffic, so the flow_left_down_traffic view shows the labelled
            // mobile figure.
            holder.downView = (TextView) converView.findViewById(R.id.flow_left_down_traffic);
            holder.totalView = (TextView) converView.findViewById(R.id.flow_left_right_traffic);
            converView.setTag(holder);
        } else {
            holder = (MonthRightHolder) converView.getTag();
        }
        AppTraffic item = getAppTraffic(position);
        holder.nameView.setText(item.appName);
        // Setting a colour in every branch stops recycled rows from keeping the previous app's
        // colour.
        if (item.packageName.equals("android")) {
            holder.nameView.setTextColor(Color.parseColor("#A0C139"));
        } else if (item.packageName.equals("xyuninstall")) {
            holder.nameView.setTextColor(Color.parseColor("#828C96"));
        } else {
            holder.nameView.setTextColor(Color.parseColor("#464B5A"));
        }

        long mobileTraffic = item.downTraffic + item.upTraffic;
        long wifiTraffic = item.wifiDownTraffic + item.wifiUpTraffic;
        long totalTraffic = mobileTraffic + wifiTraffic;
        // The total is unlabelled; for example, mobile 300 plus wifi 200 shows
        // SpeedFormatter.format(500).
        holder.totalView.setText(SpeedFormatter.format(totalTraffic));
        holder.downView.setText(context.getString(R.string.flow_monthly_right_data) + SpeedFormatter.format(mobileTraffic));
        try {
            holder.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(item.packageName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Fallback icon for packages the PackageManager cannot find; it also replaces a
            // recycled row's old icon.
            holder.icon.setImageResource(R.drawable.uninstall);
        }
        return converView;
    }

    private class MonthRightHolder {
        ImageView icon;
        TextView nameView;
        TextView totalView;
        TextView downView;
    }
}
