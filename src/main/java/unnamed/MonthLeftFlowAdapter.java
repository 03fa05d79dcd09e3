/*
 * Binds a list of AppTraffic entries to rows of the item_fragment_flow_month_left layout, each
 * with an icon, the app name, a labelled total of mobile plus wifi traffic, and the mobile traffic
 * alone. The list is sorted in place, largest mobile traffic first with wifi traffic breaking
 * ties. Sorting happens in the constructor and again before every row is bound, so positions
 * follow the current order. View children are cached in a MonthLeftHolder stored in the tag.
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

public class MonthLeftFlowAdapter extends BaseAdapter {
    /**
     * Final reference to the caller's list, whose order each sort changes in place.
     */
    private final List<AppTraffic> items;

    @Override
    public Object getItem(int position) {
        return getAppTraffic(position);
    }

    public MonthLeftFlowAdapter(List<AppTraffic> items) {
        this.items = items;
        sortItems();
    }

    private void sortItems() {
        // The raw Comparator casts elements to AppTraffic, so any other type throws
        // ClassCastException during sorting.
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                AppTraffic a = (AppTraffic) obj1;
                AppTraffic b = (AppTraffic) obj2;
                return compareByTraffic(a, b);
            }

            // Descending by mobile traffic: 500 vs 300 gives Long.compare(300, 500) = -1, so the
            // 500 entry comes first.
            public int compareByTraffic(AppTraffic a, AppTraffic b) {
                long aData = a.downTraffic + a.upTraffic;
                long bData = b.downTraffic + b.upTraffic;
                long aWifi = a.wifiDownTraffic + a.wifiUpTraffic;
                long bWifi = b.wifiDownTraffic + b.wifiUpTraffic;

                // 如果数据流量相同则按照wifi流量排序，如果wifi流量也相同则按默认顺序
                if (aData == bData) {
                    // With mobile tied at 200 and wifi 10 vs 40, Long.compare(40, 10) = 1, so the
                    // 40 entry leads.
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
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        // Sorting before position is read reflects any changes made to the shared list since the
        // last bind.
        sortItems();
        Context context = parent.getContext().getApplicationContext();
        MonthLeftHolder holder = null;

        if (converView == null) {
            holder = new MonthLeftHolder();
            converView = View.inflate(context, R.layout.item_fragment_flow_month_left, null);
            holder.icon = (ImageView) converView.findViewById(R.id.flow_left_icon);
            holder.nameView = (TextView) converView.findViewById(R.id.flow_left_name);
            // totalView is bound to the flow_left_down_traffic id and downView to
            // flow_left_right_traffic; MonthRightFlowAdapter binds the same ids the other way
            // round.
            holder.totalView = (TextView) converView.findViewById(R.id.flow_left_down_traffic);
            holder.downView = (TextView) converView.findViewById(R.id.flow_left_right_traffic);
            converView.setTag(holder);
        } else {
            holder = (MonthLeftHolder) converView.getTag();
        }
        AppTraffic item = getAppTraffic(position);
        holder.nameView.setText(item.appName);
        // Each branch sets a colour so a recycled row does not keep the previous app's colour.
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
        // The label string from resources is prefixed to the formatted total; for example, mobile
        // 300 plus wifi 200 gives the label followed by SpeedFormatter.format(500).
        holder.totalView.setText(context.getString(R.string.flow_monthly_left_total) + SpeedFormatter.format(totalTraffic));
        holder.downView.setText(SpeedFormatter.format(mobileTraffic));
        try {
            holder.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(item.packageName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Unknown packages fall back to a fixed icon, which also replaces the icon a recycled
            // row still holds.
            holder.icon.setImageResource(R.drawable.uninstall);
        }
        return converView;
    }

    private class MonthLeftHolder {
        ImageView icon;
        TextView nameView;
        TextView totalView;
        TextView downView;
    }
}
