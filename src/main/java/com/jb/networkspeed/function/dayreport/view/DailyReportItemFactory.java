/*
 * Builds one report row for an AppTraffic entry: it inflates the short-detail layout, colours the
 * app name by package, loads the installed app's icon with a default fallback, and shows the app's
 * combined mobile traffic. The factory keeps no state, and each call returns a new row that is not
 * attached to any parent.
 */
package com.jb.networkspeed.function.dayreport.view;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;

import unnamed.AppTraffic;
import unnamed.SpeedFormatter;

public class DailyReportItemFactory {

    private static class DetailViewHolder {
        public TextView trafficText;
        public TextView appName;
        public ImageView icon;
    }

    public static View createItemView(AppTraffic pAppTraffic, ViewGroup parent) {
        DetailViewHolder h = new DetailViewHolder();
        // Passing the parent with attachToRoot false gives the row the parent's layout params but
        // leaves adding it to the caller.
        View v = LayoutInflater.from(TheApplication.getAppContext()).inflate(R.layout.item_daily_report_short_detail
            , parent, false);
        h.icon = (ImageView) v.findViewById(R.id.item_daily_report_short_dital_icon);
        h.trafficText = (TextView) v.findViewById(R.id.item_daily_report_short_dital_mobile_traffic);
        h.appName = (TextView) v.findViewById(R.id.item_daily_report_short_dital_app_name);

        h.appName.setText(pAppTraffic.appName);
        // There are exactly three colour cases: the "android" package, the "xyuninstall" package,
        // and every other package name.
        if (pAppTraffic.packageName.equals("android")){
            h.appName.setTextColor(0xFFA0C139);
        }else if (pAppTraffic.packageName.equals("xyuninstall")){
            h.appName.setTextColor(0xFF828C96);
        }else {
            h.appName.setTextColor(0xFF464B5A);
        }
        String pkname = pAppTraffic.packageName;

        // Any package name that PackageManager does not recognise throws NameNotFoundException,
        // and the row then shows the default icon.
        try {
            PackageManager pm = v.getContext().getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(pkname, 0);
            Drawable applicationIcon = applicationInfo.loadIcon(pm);
            h.icon.setImageDrawable(applicationIcon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            h.icon.setImageResource(R.drawable.default_icon);
        }
        // Received and sent mobile bytes are summed before formatting, and the first two returned
        // parts are joined with no separator.
        String[] traffics = SpeedFormatter.formatParts(pAppTraffic.mobileRxBytes + pAppTraffic.mobileTxBytes);
        h.trafficText.setText(traffics[0] + traffics[1]);
        return v;
    }

}
