/*
 * Binds a list of history entries to rows that share one layout, and each entry's type decides
 * which half of the row is shown. Type 1 fills a summary strip with a count and a time label. Type
 * 2 fills a device panel with a name, MAC, discovery time, icon and an unseen marker. The adapter
 * keeps the caller's list itself, getView reads from it by position, and each row's child views
 * are cached in a ViewHolder stored as the row's tag.
 */
package unnamed;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkspeed.R;

import java.util.ArrayList;

public class HistoryMachineAdapter extends BaseAdapter {
    /**
     * The same list object passed to the constructor, never copied, so changes made by the caller
     * or through getMachines show once the list view is told the data changed.
     */
    private ArrayList<HistoryItem> machines;

    public HistoryMachineAdapter(ArrayList<HistoryItem> machines) {
        this.machines = machines;
    }

    @Override
    public int getCount() {

        return machines.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A fresh row is inflated and its child views are looked up once; a recycled row brings
        // back its holder through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_protect_history_machine, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HistoryItem item = machines.get(position);
        switch (item.type) {
        case 1:
            holder.infoView.setVisibility(View.GONE);
            holder.subtopView.setVisibility(View.VISIBLE);
            // For type 1 rows the payload must be an Integer count; it is formatted into the tip
            // string and parsed as HTML, so the string resource may carry markup.
            if (item.payload != null) {
                int count = (Integer) item.payload;
                holder.subtopTipText.setText(Html.fromHtml(parent.getResources().getString(R.string.item_protect_history_subtop_left_tip, count)));
            }
            if (item.label != null) {
                String time = (String) item.label;
                holder.subtopTimeText.setText(time);
            }
            break;
        case 2:
            holder.infoView.setVisibility(View.VISIBLE);
            holder.subtopView.setVisibility(View.GONE);

            // Only a DeviceInfo payload fills the device panel; any other payload leaves the
            // panel's views untouched.
            if (item.payload != null && item.payload instanceof DeviceInfo) {
                DeviceInfo device = (DeviceInfo) item.payload;

                holder.findTimeText.setText(parent.getResources().getString(R.string.item_protect_history_machine_time, DateUtils.format(device.getFindTime(), DateUtils.DATE_FORMAT)));

                if (!TextUtils.isEmpty(device.getAlias())) {
                    holder.nameText.setText(device.getAlias() + " ( " + device.getIp() + " )");
                } else {
                    holder.nameText.setText(device.getName());
                }

                switch (device.getType()) {

                case UNKOWN:
                    holder.icon.setImageResource(R.drawable.machine_unknow);
                    break;
                case COMPUTER:
                    holder.icon.setImageResource(R.drawable.machine_pc);
                    break;
                default:
                    break;
                }

                holder.macText.setText(device.getMac());

                // Unseen devices show the marker; seen ones hide it with INVISIBLE, which keeps
                // its space so the row layout does not shift.
                if (!device.isSeen()) {
                    holder.newView.setVisibility(View.VISIBLE);
                } else {
                    holder.newView.setVisibility(View.INVISIBLE);
                }
            }
            break;
        default:
            break;
        }
        return convertView;
    }

    public ArrayList<HistoryItem> getMachines() {
        return machines;
    }

    private class ViewHolder {
        View infoView;
        TextView nameText;
        TextView macText;
        TextView findTimeText;
        ImageView icon;
        View newView;
        View subtopView;
        TextView subtopTipText;
        TextView subtopTimeText;

        ViewHolder(View view) {
            icon = (ImageView) ViewFinder.find(view, R.id.item_protect_history_machine_img);
            nameText = (TextView) ViewFinder.find(view, R.id.item_protect_history_machine_name);
            macText = (TextView) ViewFinder.find(view, R.id.item_protect_history_machine_mac);
            findTimeText = (TextView) ViewFinder.find(view, R.id.item_protect_history_find_time);
            subtopTipText = (TextView) ViewFinder.find(view, R.id.item_protect_history_subtop_tip);
            subtopTimeText = (TextView) ViewFinder.find(view, R.id.item_protect_history_subtop_time);
            subtopView = ViewFinder.find(view, R.id.item_protect_history_machine_subtop);
            infoView = ViewFinder.find(view, R.id.item_protect_history_machine_info);
            newView = ViewFinder.find(view, R.id.item_protect_history_is_new);
        }
    }

}
