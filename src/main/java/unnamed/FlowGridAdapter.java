/*
 * Backs a grid of numbered cells from a list of Boolean flags: each position shows its 1-based
 * number, styled one way when its flag is true and another when false. The adapter keeps the
 * caller's list reference, and replaceAll empties and refills that same list before telling the
 * view to redraw.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jb.networkspeed.R;

import java.util.List;

public class FlowGridAdapter extends BaseAdapter {
    private List<Boolean> checked;

    @Override
    public Object getItem(int position) {
        return getChecked(position);
    }

    public FlowGridAdapter(List<Boolean> checked) {
        this.checked = checked;
    }

    /**
     * Refills the held list in place rather than swapping the reference; if list is the held list
     * itself, clear empties it first and nothing is added back.
     */
    public void replaceAll(List<Boolean> list) {
        checked.clear();
        checked.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return checked.size();
    }

    public Boolean getChecked(int position) {
        return checked.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        GridHolder holder = null;
        if (converView == null) {
            holder = new GridHolder();
            converView = View.inflate(parent.getContext(), R.layout.item_flow_grid_view_renew, null);
            holder.numberView = (TextView) converView.findViewById(R.id.item_grid_tv_number);
            converView.setTag(holder);
        } else {
            holder = (GridHolder) converView.getTag();
        }
        // Cells show 1-based numbers, so position 0 displays "1".
        holder.numberView.setText(String.valueOf(position + 1));
        // Both branches set text colour and background because recycled cells keep the previous
        // cell's styling; a null flag throws when unboxed here.
        if (getChecked(position)) {
            holder.numberView.setTextColor(Color.WHITE);
            holder.numberView.setBackgroundResource(R.drawable.gridview_bg);
        } else {
            holder.numberView.setTextColor(Color.parseColor("#6f6f6f"));
            holder.numberView.setBackgroundColor(Color.TRANSPARENT);
        }

        return converView;
    }

    private class GridHolder {
        TextView numberView;
    }
}
