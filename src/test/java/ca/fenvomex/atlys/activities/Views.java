/*
 * Thin wrappers over Screens.find that return the first match in depth-first order, plus a date
 * helper for rows dated relative to the current time.
 */
package ca.fenvomex.atlys.activities;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Small finders for the expanded-view, settings, counter and route-map tests. */
final class Views {

    /** The first view of this type under root, or null. */
    static <T> T first(View root, Class<T> type) {
        List<T> found = Screens.find(root, type, new ArrayList<>());
        return found.isEmpty() ? null : found.get(0);
    }

    /** The first text view under root showing exactly this text, or null. */
    static TextView text(View root, String text) {
        for (TextView v : Screens.find(root, TextView.class, new ArrayList<>())) {
            // contentEquals compares characters, so styled text still matches; the comparison is
            // exact and case-sensitive.
            if (text.contentEquals(v.getText())) return v;
        }
        return null;
    }

    /**
     * Subtracts whole days from the current local time and keeps the time of day: called at 10:00,
     * daysAgo(1) gives 10:00 the previous day.
     */
    static Date daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTime();
    }

    private Views() {
    }
}
