/*
 * Feeds a RecyclerView from a list of WifiItem entries and draws each one as either a group header
 * or a hotspot row. getItemViewType picks the kind from isEdited, and onCreateViewHolder inflates
 * the matching layout. onBindViewHolder fills a row from the item's type, priority, channel,
 * password text and connected and checked flags. Each hotspot row and its operate button carry the
 * bound item as a view tag with the adapter as click listener, and onClick forwards that item to
 * the registered ItemListener.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Hotspot info list Adapter
 */

public class WifiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * The adapter's own list. The constructor and setItems copy entries into it, but getItems
     * returns this same list, so edits made through that reference change what the adapter shows.
     */
    private List<WifiItem> items = new ArrayList<>();
    private WifiListAdapter.ItemListener listener;

    public WifiListAdapter(List<WifiItem> items) {
        this.items.addAll(items);
    }

    /**
     * Replaces the contents but sends no change notification, so the caller must notify the
     * adapter for the RecyclerView to redraw.
     */
    public void setItems(List<WifiItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public List<WifiItem> getItems() {
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Matches getItemViewType: 1 gives a hotspot row and 0 a group header.
        if (viewType > 0) {
            return new HotspotViewHolder(LayoutInflater.from(TheApplication.getAppContext()).
                    inflate(R.layout.item_hotspot, parent, false));
        } else {
            return new GroupViewHolder(LayoutInflater.from(TheApplication.getAppContext()).
                    inflate(R.layout.layout_hostpot_group_item, parent, false));
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // Edited items become headers (0) and all others become hotspot rows (1).
        return items.get(position).isEdited() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof GroupViewHolder) {
            final String group = items.get(position).getDisplayName();
            // A null display name skips setText.
            if (group != null) {
                ((GroupViewHolder) holder).label.setText(group);
            }
        } else {
            final WifiItem hotspotInfo = items.get(position);
            int wifiIntension = hotspotInfo.getPriority();
            final HotspotViewHolder hotspotViewHolder = (HotspotViewHolder) holder;
            // The tag and listener let onClick recover this row's item without looking up its
            // position.
            hotspotViewHolder.itemView.setTag(hotspotInfo);
            hotspotViewHolder.itemView.setOnClickListener(this);

            // display wifi intension
            if (hotspotInfo.getType() != 3) {
                // Reached only for types other than 3, which always show wifi_public instead.
                // Priority 0 to 3 maps onto four icons, free for type 1 and lock otherwise.
                switch (wifiIntension) {
                    case 0:
                        if (hotspotInfo.getType() == 1) {
                            hotspotViewHolder.intensionImage.setImageResource(R.drawable.wifi_free_intension_low);
                        } else {
                            hotspotViewHolder.intensionImage.setImageResource(R.drawable.wifi_lock_intension_low);
                        }
                        break;
                    case 1:
                        if (hotspotInfo.getType() == 1) {
                            hotspotViewHolder.intensionImage.setImageResource(R.drawable.wifi_free_intension_middle);
                        } else {
                            hotspotViewHolder.intensionImage.setImageResource(R.drawable.wifi_lock_intension_middle);
                        }
                        break;
                    case 2:
                        if (hotspotInfo.getType() == 1) {
                            hotspotViewHolder.intensionImage.setImageResource(R.drawable.wifi_free_intension_heiger);
                        } else {
                            hotspotViewHolder.intensionImage.setImageResource(R.drawable.wifi_lock_intension_heiger);
                        }
                        break;
                    case 3:
                        if (hotspotInfo.getType() == 1) {
                            hotspotViewHolder.intensionImage.setImageResource(R.drawable.wifi_free_intension_heighest);
                        } else {
                            hotspotViewHolder.intensionImage.setImageResource(R.drawable.wifi_lock_intension_heighest);
                        }
                        break;

                    default:
                        break;
                }
            } else {
                hotspotViewHolder.intensionImage.setImageResource(R.drawable.wifi_public);
            }

            // display safe tips
            final int negativeState = hotspotInfo.getChannel();
            String negativeTip = hotspotInfo.getPassword();
            // getChannel picks the safety icon: 1, 2 or 3 show the unsafe icon, 4 the safe icon,
            // and any other value hides it, which also clears an icon left on a recycled row.
            switch (negativeState) {
                case 1:
                case 2:
                case 3:
                    hotspotViewHolder.safeTipImage.setVisibility(View.VISIBLE);
                    hotspotViewHolder.safeTipImage.setImageResource(R.drawable.wifi_unsafe_icon);
                    break;
                case 4:
                    hotspotViewHolder.safeTipImage.setVisibility(View.VISIBLE);
                    hotspotViewHolder.safeTipImage.setImageResource(R.drawable.wifi_safe_icon);
                    break;
                default:
                    hotspotViewHolder.safeTipImage.setVisibility(View.INVISIBLE);
                    break;
            }

            // The getPassword text serves as the state tip. When it is empty, the tip is hidden
            // and the SSID gets the wide width; otherwise the tip is shown and the SSID gets the
            // narrower width.
            if (TextUtils.isEmpty(negativeTip)) {
                hotspotViewHolder.stateText.setVisibility(View.GONE);
                 ((RelativeLayout.LayoutParams) hotspotViewHolder.ssidText.getLayoutParams()).width= TheApplication.getAppContext().getResources()
                        .getDimensionPixelSize(R.dimen.item_hotspot_ssid_wide_width);
                // Writing to the LayoutParams fields does not start a layout pass by itself, so
                // one is requested here.
                hotspotViewHolder.stateText.requestLayout();
            } else {
                hotspotViewHolder.stateText.setVisibility(View.VISIBLE);
                hotspotViewHolder.stateText.setText(negativeTip);
                ((RelativeLayout.LayoutParams) hotspotViewHolder.ssidText.getLayoutParams()).width= TheApplication.getAppContext().getResources()
                        .getDimensionPixelSize(R.dimen.item_hotspot_ssid_width);
                hotspotViewHolder.stateText.requestLayout();
            }

            // display operate tips
            if (hotspotInfo.getType() == 1) {
                // Each branch below sets all of the views it controls, so a recycled row keeps no
                // stale state. For type 1 the connected test runs after the checked test, so an
                // item with both flags shows the connected text; with neither flag the more button
                // appears.
                if (hotspotInfo.isChecked()) {
                    hotspotViewHolder.connectedText.setVisibility(View.INVISIBLE);
                    hotspotViewHolder.loadingBar.setVisibility(View.VISIBLE);
                    hotspotViewHolder.operateButton.setVisibility(View.INVISIBLE);
                }
                if (hotspotInfo.isConnected()) {
                    hotspotViewHolder.connectedText.setVisibility(View.VISIBLE);
                    hotspotViewHolder.operateButton.setVisibility(View.INVISIBLE);
                    hotspotViewHolder.loadingBar.setVisibility(View.INVISIBLE);
                }
                if (!hotspotInfo.isConnected() && !hotspotInfo.isChecked()) {
                    hotspotViewHolder.connectedText.setVisibility(View.INVISIBLE);
                    hotspotViewHolder.operateButton.setVisibility(View.VISIBLE);
                    hotspotViewHolder.loadingBar.setVisibility(View.INVISIBLE);
                    hotspotViewHolder.operateButton.setImageResource(R.drawable.more);
                }
            } else if (hotspotInfo.getType() == 3) {
                // For type 3 the operate button is always hidden and the checked test runs last,
                // so an item with both flags shows the loading bar.
                hotspotViewHolder.operateButton.setVisibility(View.INVISIBLE);
                if (hotspotInfo.isConnected()) {
                    hotspotViewHolder.connectedText.setVisibility(View.VISIBLE);
                    hotspotViewHolder.loadingBar.setVisibility(View.INVISIBLE);
                }
                if (hotspotInfo.isChecked()) {
                    hotspotViewHolder.loadingBar.setVisibility(View.VISIBLE);
                    hotspotViewHolder.connectedText.setVisibility(View.INVISIBLE);
                }
                if (!hotspotInfo.isConnected() && !hotspotInfo.isChecked()) {
                    hotspotViewHolder.connectedText.setVisibility(View.INVISIBLE);
                    hotspotViewHolder.loadingBar.setVisibility(View.INVISIBLE);
                }
            } else {
                // Any other type shows none of the three views.
                hotspotViewHolder.connectedText.setVisibility(View.INVISIBLE);
                hotspotViewHolder.operateButton.setVisibility(View.INVISIBLE);
                hotspotViewHolder.loadingBar.setVisibility(View.INVISIBLE);
            }

            // The button is tagged even when hidden, so onClick can always cast the tag to
            // WifiItem.
            hotspotViewHolder.operateButton.setTag(hotspotInfo);
            hotspotViewHolder.operateButton.setOnClickListener(this);
            hotspotViewHolder.ssidText.setText(hotspotInfo.getSsid());
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(final View view) {
        // The operate button's id goes to onOperateClick, and any other view using this listener,
        // here the row itself, goes to onItemClick. Without a listener the click is dropped.
        if (view.getId() == R.id.item_hotspot_operate) {
            if (listener != null) {
                listener.onOperateClick(view, (WifiItem) view.getTag());
            }
        } else {
            if (listener != null) {
                listener.onItemClick(view, (WifiItem) view.getTag());
            }
        }
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Receives row clicks and operate-button clicks, each with the view and its bound item.
     */
    public interface ItemListener {
        void onItemClick(View view, WifiItem hotspotInfo);

        void onOperateClick(View view, WifiItem hotspotInfo);
    }

    private class HotspotViewHolder extends RecyclerView.ViewHolder {

        ImageView safeTipImage;
        View layout;
        TextView ssidText;
        ImageView intensionImage;
        TextView connectedText;
        ProgressBar loadingBar;
        TextView stateText;
        ImageView operateButton;

        /**
         * Child views are looked up once per holder and reused on every bind.
         */
        HotspotViewHolder(View itemView) {
            super(itemView);

            intensionImage = (ImageView) ViewFinder.find(itemView, R.id.item_hotspot_intension_img);
            layout = ViewFinder.find(itemView, R.id.item_hotspot_layout);
            safeTipImage = (ImageView) ViewFinder.find(itemView, R.id.item_hotspot_safe_tip);
            ssidText = (TextView) ViewFinder.find(itemView, R.id.item_hotspot_ssid);
            stateText = (TextView) ViewFinder.find(itemView, R.id.item_hotspot_state);
            connectedText = (TextView) ViewFinder.find(itemView, R.id.item_hotspot_connected);
            operateButton = (ImageView) ViewFinder.find(itemView, R.id.item_hotspot_operate);
            loadingBar = (ProgressBar) ViewFinder.find(itemView, R.id.item_hotspot_loading);
        }
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder {

        private TextView label;

        GroupViewHolder(View itemView) {
            super(itemView);
            // The header layout's root view is used as the label, so it must be a TextView or this
            // cast throws ClassCastException.
            label = (TextView) itemView;
        }
    }
}
