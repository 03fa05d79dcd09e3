/*
 * A custom LinearLayout that inflates its own layout and exposes setters for one day's date, total
 * and per-app rows. Callers set the date and total, then choose between the no-traffic tip and the
 * app list, and fill the list when it is shown.
 */
package com.jb.networkspeed.function.flowmanagement.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkspeed.R;

import java.util.Date;
import java.util.List;

import unnamed.AppTraffic;
import unnamed.AppTrafficShortDetailAdapter;
import unnamed.DateUtils;

/**
 * One day of the many-days screen: the date, the day's total, and its apps with their mobile
 * traffic (rows from AppTrafficShortDetailAdapter), or a no-traffic tip.
 */
public class SingleDayView extends LinearLayout {
    private TextView dateText;
    private TextView totalText;
    private TextView noTrafficTip;
    private LinearLayout appList;

    public SingleDayView(Context context) {
        this(context, null);
    }

    public SingleDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to this view puts the inflated children inside it, so the lookups below find
        // them.
        LayoutInflater.from(context).inflate(R.layout.view_single_day, this, true);
        dateText = (TextView) findViewById(R.id.single_day_date);
        totalText = (TextView) findViewById(R.id.single_day_total);
        noTrafficTip = (TextView) findViewById(R.id.single_day_no_traffic);
        appList = (LinearLayout) findViewById(R.id.single_day_list);
    }

    public void setDateShow(Date date) {
        dateText.setText(DateUtils.formatDate(date));
    }

    /** The day's total as {number, unit}. */
    public void setDailyTotalTraffic(String[] traffic) {
        // Joined with no space: {"12.5", "MB"} shows "12.5MB".
        totalText.setText(traffic[0] + traffic[1]);
    }

    /**
     * The tip and the list are toggled separately, so callers must set both.
     */
    public void setNoTrafficTipVisibility(boolean visible) {
        noTrafficTip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setShowDataVisibility(boolean visible) {
        appList.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows one row per app, most mobile traffic first. */
    public void setListViewData(List<AppTraffic> apps) {
        // Clearing first makes repeated calls replace the rows instead of adding to them.
        appList.removeAllViews();
        AppTrafficShortDetailAdapter adapter = new AppTrafficShortDetailAdapter(apps);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no view to reuse.
            appList.addView(adapter.getView(i, null, appList));
        }
    }
}
