/*
 * Static helpers for the UI: a network check, two date reformatters, a pair of calls that enable
 * or disable a confirm LinearLayout, and an HTML converter. Both date reformatters return their
 * input unchanged when it doesn't parse. The enable and disable calls switch the button's enabled
 * state and its background colour together. The HTML converter picks the Html.fromHtml overload by
 * SDK level.
 */
package com.solnobex.atenea360.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.widget.LinearLayout;

import com.solnobex.atenea360.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means there is no network at all. A non-null one may still be
        // connecting, so isConnected is checked as well.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * A session's opening hour "HH:mm:ss" shown as "HH:mm".
     */
    public static String convertStringHour(String hour) {
        try {
            // Example: "19:30:00" parses and formats as "19:30". Text that doesn't match HH:mm:ss
            // throws ParseException and is returned as given.
            return new SimpleDateFormat("HH:mm").format(new SimpleDateFormat("HH:mm:ss").parse(hour));
        } catch (ParseException e) {
            e.printStackTrace();
            return hour;
        }
    }

    /**
     * A server date "yyyy-MM-dd HH:mm:ss" shown with the given pattern.
     */
    public static String getFormatDate(String pattern, String date) {
        try {
            // Parsing and formatting both use the default time zone, so the wall-clock time is
            // kept and only the layout changes. Text that doesn't parse comes back as is.
            return new SimpleDateFormat(pattern).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    public static void enabledButtonConfirm(Context context, LinearLayout button) {
        // Colour and enabled state change together, so a button that looks active is clickable;
        // disableButtonConfirm is the mirror of this.
        button.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        button.setEnabled(true);
    }

    public static void disableButtonConfirm(Context context, LinearLayout button) {
        button.setBackgroundColor(context.getResources().getColor(R.color.text_default));
        button.setEnabled(false);
    }

    public static Spanned fromHtml(String html) {
        // From API 24 the flags overload is used; FROM_HTML_MODE_LEGACY keeps the parsing of the
        // one-argument call used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }
}
