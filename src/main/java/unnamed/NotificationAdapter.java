/*
 * Lists captured notifications and ad slots in a RecyclerView, with every row built from one
 * layout. Each item's type becomes its view type. Type 0 fills in the app name, icon, notification
 * text and time and wires up a clear icon. Types 1 to 4 hide those sections and inflate an ad
 * layout into the row's ad container. Every ad row is filled from the single AdData set through
 * setAdData, not from its item. Row clicks use the position stored as each row's tag.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private List<NotificationItem> items;
    private OnItemClickListener listener = null;
    /**
     * Must be set before any ad row binds, since each ad branch calls methods on it.
     */
    private AdData adData;
    /**
     * Views of the most recently bound ad row; each ad bind overwrites them, so they never refer
     * to more than one row.
     */
    private View adLayout;
    private ImageView iconView;
    private TextView descView;
    private TextView titleView;
    private TextView timeView;
    private ImageView clearView;

    public interface OnItemClickListener {
        void onClearClick(View view, int position);

        void onOpenClick(View view, int position);
    }

    @Override
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotificationViewHolder vh = (NotificationViewHolder) holder;
        bindItem(vh, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NotificationViewHolder holder = inflateItem(parent, viewType);
        return holder;
    }

    /**
     * Keeps the given list itself; getItemCount and bindItem read it directly.
     */
    public NotificationAdapter(List<NotificationItem> items) {
        this.items = items;
    }

    /**
     * The item's type doubles as the view type, so RecyclerView only reuses a holder for rows of
     * the same type.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    /**
     * viewType is not read; every type inflates the same row layout, and bindItem shows or hides
     * its sections.
     */
    public NotificationViewHolder inflateItem(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_layout, parent, false);
        // A whole-row click arrives in onClick, which reports it as onOpenClick. The clear icon
        // reports onClearClick instead.
        itemView.setOnClickListener(this);
        return new NotificationViewHolder(itemView);
    }


    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public void bindItem(NotificationViewHolder holder, final int position) {
        final NotificationItem item = items.get(position);
        String pkg = item.packageName;
        String title = null;
        Drawable icon = null;
        PackageManager pm = TheApplication.getAppContext().getPackageManager();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(
                PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo packageInfo : installedPackages) {
            if (packageInfo.packageName.equals(pkg)) {
                title = packageInfo.applicationInfo.loadLabel(pm).toString();
                icon = packageInfo.applicationInfo.loadIcon(pm);
                break;
            }
        }

        if (TextUtils.isEmpty(title)) {
            title = pkg;
        }

        if (icon == null) {
            icon = pm.getDefaultActivityIcon();
        }
        // Type 0 is a notification row; types 1 to 4 select an ad binder, and any other type
        // leaves the row as inflated. The tag is set for every type so that onClick can read the
        // position.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 0:
                // Clears any ad view and restores the notification sections, which the ad binders
                // hide.
                holder.adContainer.removeAllViews();
                holder.adContainer.setVisibility(View.GONE);

                holder.descLayout.setVisibility(View.VISIBLE);
                holder.appInfoLayout.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
                holder.titleView.setText(title);
                holder.iconView.setImageDrawable(icon);
                holder.descView.setText(item.title);
                holder.timeView.setText(DateUtils.format(item.time));
                // Captures the position at this bind. Unlike onClick, this calls the listener
                // directly, so a listener must be set before a clear icon is tapped.
                holder.clearView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClearClick(v, position);
                    }
                });
                break;
            case 1:
                bindFacebookAd(item, holder);
                break;
            case 2:
                bindAdMobInstallAd(item, holder);
                break;
            case 3:
                bindAdMobContentAd(item, holder);
                break;
            case 4:
                bindAdView(item, holder);
                break;
            default:
                break;
        }
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Casts the tag set in bindItem back to the position; taps are ignored while no listener is
     * set.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onOpenClick(view, (int) view.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holds both the notification views and the ad container of the shared row layout.
     */
    static class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        ImageView clearView;
        TextView descView;
        TextView timeView;
        LinearLayout appInfoLayout;
        View divider;
        LinearLayout descLayout;
        FrameLayout adContainer;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_app_name);
            iconView = (ImageView) itemView.findViewById(R.id.iv_app_icon);
            clearView = (ImageView) itemView.findViewById(R.id.iv_clear);
            descView = (TextView) itemView.findViewById(R.id.tv_notification_des);
            timeView = (TextView) itemView.findViewById(R.id.tv_notification_time);
            appInfoLayout = (LinearLayout) itemView.findViewById(R.id.ll_app_info);
            divider = itemView.findViewById(R.id.v_divider);
            descLayout = (LinearLayout) itemView.findViewById(R.id.ll_notification_des);
            adContainer = (FrameLayout) itemView.findViewById(R.id.ad_container);

        }
    }


    /**
     * Ad row for type 4. It hides the notification sections and puts a fresh
     * notification_ad_layout into the container. The time shows the moment of binding and the ad
     * flag is hidden. AdUtils then fills the title, description and icon from adData, prepares it,
     * makes the layout, title, description and clear views clickable, and records an impression.
     */
    private void bindAdView(NotificationItem item, NotificationViewHolder holder) {

        holder.appInfoLayout.setVisibility(View.GONE);

        holder.descLayout.setVisibility(View.GONE);

        holder.divider.setVisibility(View.GONE);

        holder.adContainer.setVisibility(View.VISIBLE);
        View adView = View.inflate(TheApplication.getAppContext(), R.layout.notification_ad_layout, null);
        // Removing first keeps at most one ad view in the container when a holder is rebound.
        holder.adContainer.removeAllViews();
        holder.adContainer.addView(adView);

        adLayout = adView.findViewById(R.id.rl_ad_layout);
        iconView = (ImageView) adView.findViewById(R.id.iv_app_icon);
        titleView = (TextView) adView.findViewById(R.id.tv_app_name);
        descView = (TextView) adView.findViewById(R.id.tv_notification_des);
        timeView = (TextView) adView.findViewById(R.id.tv_notification_time);
        timeView.setText(DateUtils.format(System.currentTimeMillis()));
        clearView = (ImageView) adView.findViewById(R.id.iv_clear);
        ImageView adFlag = (ImageView) adView.findViewById(R.id.iv_ad_flag);
        adFlag.setVisibility(View.GONE);

        Context context = TheApplication.getAppContext();

        AdUtils.bindTitle(adData, titleView);
        AdUtils.bindDesc(adData, descView);
        AdUtils.loadIcon(context, adData, iconView);
        AdUtils.prepare(adData);
        AdUtils.bindClickable(context, adData, adData.getAdProvider(), adLayout, titleView, descView, clearView);

        AdUtils.trackImpression(context, adData);
    }


    /**
     * Like bindAdMobInstallAd, the headline, body and logo views are registered on the
     * NativeContentAdView before setNativeAd hands over the ad.
     */
    private void bindAdMobContentAd(NotificationItem item, NotificationViewHolder holder) {

        holder.appInfoLayout.setVisibility(View.GONE);

        holder.descLayout.setVisibility(View.GONE);

        holder.divider.setVisibility(View.GONE);

        holder.adContainer.setVisibility(View.VISIBLE);
        // The root of this layout must be a NativeContentAdView, since adView is cast to it below.
        View adView = View.inflate(TheApplication.getAppContext(), R.layout.notification_admob_content_ad_layout, null);
        holder.adContainer.removeAllViews();
        holder.adContainer.addView(adView);


        adLayout = adView.findViewById(R.id.rl_ad_layout);
        iconView = (ImageView) adView.findViewById(R.id.iv_app_icon);
        titleView = (TextView) adView.findViewById(R.id.tv_app_name);
        descView = (TextView) adView.findViewById(R.id.tv_notification_des);
        timeView = (TextView) adView.findViewById(R.id.tv_notification_time);
        timeView.setText(DateUtils.format(System.currentTimeMillis()));
        clearView = (ImageView) adView.findViewById(R.id.iv_clear);

        ((NativeContentAdView) adView).setHeadlineView(titleView);
        ((NativeContentAdView) adView).setBodyView(descView);
        ((NativeContentAdView) adView).setLogoView(iconView);
        ((NativeContentAdView) adView).setNativeAd(adData.getContentAd());

        // Unlike types 1 and 4, no AdUtils.bindClickable call is made for this layout.
        Context context = TheApplication.getAppContext();

        AdUtils.bindTitle(adData, titleView);
        AdUtils.bindDesc(adData, descView);
        AdUtils.loadIcon(context, adData, iconView);
        AdUtils.prepare(adData);
        AdUtils.trackImpression(context, adData);
    }

    /**
     * Ad row for type 2. It is built like the content ad row but cast to NativeAppInstallAdView;
     * it registers an icon view rather than a logo view and passes adData.getNativeAd().
     */
    private void bindAdMobInstallAd(NotificationItem item, NotificationViewHolder holder) {

        holder.appInfoLayout.setVisibility(View.GONE);
        holder.descLayout.setVisibility(View.GONE);
        holder.divider.setVisibility(View.GONE);

        holder.adContainer.setVisibility(View.VISIBLE);

        // The root of this layout must be a NativeAppInstallAdView for the casts below.
        View adView = View.inflate(TheApplication.getAppContext(), R.layout.notification_admob_install_ad_layout, null);
        holder.adContainer.removeAllViews();
        holder.adContainer.addView(adView);

        adLayout = adView.findViewById(R.id.rl_ad_layout);
        iconView = (ImageView) adView.findViewById(R.id.iv_app_icon);
        titleView = (TextView) adView.findViewById(R.id.tv_app_name);
        descView = (TextView) adView.findViewById(R.id.tv_notification_des);
        timeView = (TextView) adView.findViewById(R.id.tv_notification_time);
        timeView.setText(DateUtils.format(System.currentTimeMillis()));
        clearView = (ImageView) adView.findViewById(R.id.iv_clear);

        ((NativeAppInstallAdView) adView).setHeadlineView(titleView);
        ((NativeAppInstallAdView) adView).setBodyView(descView);
        ((NativeAppInstallAdView) adView).setIconView(iconView);
        ((NativeAppInstallAdView) adView).setNativeAd(adData.getNativeAd());


        Context context = TheApplication.getAppContext();

        AdUtils.bindTitle(adData, titleView);
        AdUtils.bindDesc(adData, descView);
        AdUtils.loadIcon(context, adData, iconView);

        AdUtils.prepare(adData);
        AdUtils.trackImpression(context, adData);
    }


    /**
     * Ad row for type 1. It uses the same layout as type 4 but shows the ad-choice image, which
     * opens the ad choices page through AppInstallTime.openAdChoices when tapped. It then fills
     * and wires the views like bindAdView.
     */
    private void bindFacebookAd(NotificationItem item, NotificationViewHolder holder) {

        holder.appInfoLayout.setVisibility(View.GONE);

        holder.descLayout.setVisibility(View.GONE);

        holder.divider.setVisibility(View.GONE);

        holder.adContainer.setVisibility(View.VISIBLE);
        View adView = View.inflate(TheApplication.getAppContext(), R.layout.notification_ad_layout, null);
        holder.adContainer.removeAllViews();
        holder.adContainer.addView(adView);


        adLayout = adView.findViewById(R.id.rl_ad_layout);
        iconView = (ImageView) adView.findViewById(R.id.iv_app_icon);
        titleView = (TextView) adView.findViewById(R.id.tv_app_name);
        descView = (TextView) adView.findViewById(R.id.tv_notification_des);
        timeView = (TextView) adView.findViewById(R.id.tv_notification_time);
        timeView.setText(DateUtils.format(System.currentTimeMillis()));
        clearView = (ImageView) adView.findViewById(R.id.iv_clear);
        ImageView adFlag = (ImageView) adView.findViewById(R.id.iv_ad_choice);
        adFlag.setVisibility(View.VISIBLE);
        adFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInstallTime.openAdChoices(TheApplication.getAppContext(), "https://m.facebook.com/ads/ad_choices");
            }
        });

        Context context = TheApplication.getAppContext();

        AdUtils.bindTitle(adData, titleView);
        AdUtils.bindDesc(adData, descView);
        AdUtils.loadIcon(context, adData, iconView);
        AdUtils.prepare(adData);

        AdUtils.bindClickable(context, adData, adData.getAdProvider(), adLayout, titleView, descView, clearView);

        AdUtils.trackImpression(context, adData);
    }

    /**
     * Applies to ad rows bound after this call; rows already shown keep their views until they are
     * rebound.
     */
    public void setAdData(AdData adData) {
        this.adData = adData;
    }
}
