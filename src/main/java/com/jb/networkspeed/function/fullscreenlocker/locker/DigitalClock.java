/*
 * A TextView that shows the current date or time in one of three formats, chosen by a layout
 * attribute, and refreshes itself once per second while attached to a window. Attaching starts a
 * ticker on a fresh Handler that reschedules itself, updates the shared Calendar and rewrites the
 * text through formatTime. Detaching sets a flag that stops the loop and removes its pending tick.
 * init also registers a settings observer on the application's content resolver, and release must
 * unregister it.
 */
package com.jb.networkspeed.function.fullscreenlocker.locker;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;

import java.util.Calendar;
import java.util.Locale;

import unnamed.AppInstallTime;

public class DigitalClock extends TextView {
    Calendar calendar;
    private ContentObserver settingsObserver;
    private ClockFormat format = ClockFormat.month_and_day;
    /**
     * Declaration order matters because init uses the attribute value as an ordinal: 0 is
     * hours_and_minute, 1 is month_and_day and 2 is week.
     */
    private enum ClockFormat{
       hours_and_minute,
        month_and_day,
        week
    };

    private class SettingsObserver extends ContentObserver {

        public SettingsObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            setFormat(format);
        }
    }

    private void init(AttributeSet attrs) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.DigitalClockStyle);
        // If the attribute is absent, the ordinal of the default month_and_day is kept. A value
        // outside 0 to 2 would throw ArrayIndexOutOfBoundsException on the next line.
        int id = a.getInt(0, format.ordinal());
        format = ClockFormat.values()[id];
        a.recycle();
        settingsObserver = new SettingsObserver();
        // The observer is registered on the application context and covers descendant URIs, so it
        // outlives the view until release is called.
        TheApplication.getAppContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
        setFormat(format);
    }

    public DigitalClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public DigitalClock(Context context) {
        this(context, null);
    }

    public DigitalClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private boolean detached = false;
    private Handler handler;
    private Runnable ticker;

    @Override
    protected void onAttachedToWindow() {
        // A new handler and ticker are made on each attach. Detaching removes the pending tick of
        // the previous loop.
        detached = false;
        super.onAttachedToWindow();
        handler = new Handler();

        /**
         * requests a tick on the next hard-second boundary
         */
        ticker = new Runnable() {
            public void run() {
                // Stops a tick that had already been dequeued when the detach happened.
                if (detached) {
                    return;
                }
                calendar.setTimeInMillis(System.currentTimeMillis());
                long now = SystemClock.uptimeMillis();
                String t = formatTime(format);
                setText(t);
                invalidate();
                // Aligns the next tick to the next whole second of uptime: now = 12345 gives 12345
                // + 655 = 13000. postAtTime uses the same uptime clock.
                long next = now + (1000 - now % 1000);
                handler.postAtTime(ticker, next);
            }
        };
        // Runs the first tick at once, so the text appears without waiting up to a second.
        ticker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        if (handler != null) {
            handler.removeCallbacks(ticker);
        }
    }

    private boolean get24HourMode()
    {
        return DateFormat.is24HourFormat(getContext());
    }

    private void setFormat(ClockFormat format) {
        this.format = format;
    }

    /**
     * Formats whatever time the calendar last held, which is the time of creation or of the last
     * tick.
     */
    public String formatTime(ClockFormat format){
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        String result = "";
        if(format == ClockFormat.month_and_day){
            String month = calendar.getDisplayName(Calendar.MONTH,Calendar.LONG, Locale.getDefault());
            // The day number is followed by a localized suffix taken from a string resource.
            String day = calendar.get(Calendar.DAY_OF_MONTH) + AppInstallTime.getString(R.string.locker_day);
            result =  month+" "+day;
        }else if(format == ClockFormat.week){
            // The three leading spaces are part of the displayed text.
            result = "   "+calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG,Locale.getDefault());
        }else if(format == ClockFormat.hours_and_minute){
            String hours = calendar.get(Calendar.HOUR_OF_DAY) + "";
            // Zero-pads each field, so 7:05 renders as "07:05"; HOUR_OF_DAY makes the clock
            // 24-hour whatever the device setting.
            if(hours.length() < 2){
                hours= "0" + hours;
            }
            String minutes = calendar.get(Calendar.MINUTE) + "";
            if(minutes.length() < 2){
                minutes = "0" +  minutes;
            }
            result = (hours +":" + minutes);
        }
        return result;
    }

    /**
     * Drops every pending tick, forgets the handler and unregisters the observer that init
     * registered; call it when the view is discarded.
     */
    public void release(){
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        TheApplication.getAppContext().getContentResolver().unregisterContentObserver(settingsObserver);
    }
}
