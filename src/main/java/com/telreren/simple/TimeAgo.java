package com.telreren.simple;

import android.content.Context;
import android.content.res.Resources;

import java.util.Date;

/**
 * Utility that converts a timestamp into a String representing how long ago that timestamp
 * occurred from "now".
 */
public class TimeAgo {
    /**
     * The application's context
     */
    protected Context context;

    /**
     * Construct a TimeAgo that can use the context to load localized resources
     *
     * @param context
     */
    public TimeAgo(Context context) {
        this.context = context;

    }

    public String timeAgo(Date date) {
        return timeAgo(date.getTime());
    }

    /**
     * Creates the textual representation of how long ago from now the timestampMillis was.
     *
     * @param timestampMillis
     * @return
     */
    public String timeAgo(long timestampMillis) {

        long millisNow = new Date().getTime();
        // Because of the abs below, a future timestamp reads the same as a past one at the same
        // distance.
        long millisThen = millisNow - timestampMillis;

        Resources resources = context.getResources();
        String prefix = resources.getString(R.string.time_ago_prefix);
        String suffix = resources.getString(R.string.time_ago_suffix);

        // whole seconds (integer division), then derived units
        double seconds = Math.abs(millisThen) / 1000L;
        double minutes = seconds / 60.0;
        double hours = minutes / 60.0;
        double days = hours / 24.0;
        double years = days / 365.0;

        String textual = "";
        // Boundaries: under 45 s "seconds", under 90 s "a minute", then rounded minutes below 45,
        // and "an hour" below 90 minutes. Rounded hours run below 24 and "a day" below 42 hours.
        // Rounded days run below 30 and "a month" below 45 days. After that, months are days/30
        // rounded up to 365 days, and "a year" holds below 1.5 years (547.5 days). For example,
        // 89,999 ms becomes 89 s and reads "a minute"; 100 days reads as 3 months.
        if (seconds < 45) {
            textual = resources.getString(R.string.time_ago_seconds);
        } else if (seconds < 90) {
            textual = resources.getString(R.string.time_ago_minute);
        } else if (minutes < 45) {
            textual = resources.getString(R.string.time_ago_minutes, Math.round(minutes));
        } else if (minutes < 90) {
            textual = resources.getString(R.string.time_ago_hour);
        } else if (hours < 24) {
            textual = resources.getString(R.string.time_ago_hours, Math.round(hours));
        } else if (hours < 42) {
            textual = resources.getString(R.string.time_ago_day);
        } else if (days < 30) {
            textual = resources.getString(R.string.time_ago_days, Math.round(days));
        } else if (days < 45) {
            textual = resources.getString(R.string.time_ago_month);
        } else if (days < 365) {
            textual = resources.getString(R.string.time_ago_months, Math.round(days / 30));
        } else if (years < 1.5) {
            textual = resources.getString(R.string.time_ago_year);
        } else {
            textual = resources.getString(R.string.time_ago_years, Math.round(years));
        }

        // Prefix and suffix are added only when non-empty, and trim drops any surrounding
        // whitespace.
        StringBuilder builder = new StringBuilder();
        if (prefix != null && prefix.length() > 0) {
            builder.append(prefix).append(" ");
        }
        builder.append(textual);
        if (suffix != null && suffix.length() > 0) {
            builder.append(" ").append(suffix);
        }
        return builder.toString().trim();
    }
}
