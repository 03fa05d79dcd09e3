/*
 * Shows a list of BlockedApp entries in a RecyclerView, one icon row each, with a check image on
 * selected entries. Every row shares this adapter as its click listener. Binding stores the row
 * position as the view tag, and onClick reads that tag back to tell the OnItemClickListener which
 * entry was tapped.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jb.networkspeed.R;

import java.util.List;

public class BlockedAppAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private List<BlockedApp> apps;
    private OnItemClickListener listener = null;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder vh = (AppViewHolder) holder;
        bindAppItem(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppViewHolder holder = inflateItem(parent, viewType);
        return holder;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public BlockedAppAdapter(List<BlockedApp> apps) {
        this.apps = apps;
    }


    public AppViewHolder inflateItem(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blocked_app_layout, parent, false);
        itemView.setOnClickListener(this);
        return new AppViewHolder(itemView);
    }


    /**
     * Setting image resource 0 clears the check image, so a recycled row that showed a selected
     * app shows none when it is bound to an unselected one. The tag must be set on every bind
     * because onClick casts it back to an int.
     */
    public void bindAppItem(AppViewHolder holder, final int position) {
        BlockedApp blockedApp = apps.get(position);
        holder.iconView.setImageDrawable(blockedApp.icon);
        holder.checkedView.setImageResource(blockedApp.selected ? R.drawable.selected_for_notification : 0);
        holder.itemView.setTag(position);

    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Clicks are dropped while no listener is set.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onItemClick(view, (int) view.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private ImageView checkedView;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_app_icon);
            checkedView = (ImageView) itemView.findViewById(R.id.iv_app_checked);
        }
    }
}
