/*
 * Stand-in for ru.slybeaver.slycalendarview.SlyCalendarDialog (com.github.psinetron:slycalendarview,
 * not served here): a dialog fragment in the colours the app sets where the user picks a first and
 * a last date (only one in single mode); Save hands both to the callback, Cancel reports
 * onCancelled.
 */
package ru.slybeaver.slycalendarview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Builds an alert dialog with one date picker in single mode, else a first and a last, in any
 * colours the setters gave; Save passes each picked day, other fields cleared, to the callback,
 * with second null in single mode and hours and minutes 0, and Cancel reports onCancelled.
 */
public class SlyCalendarDialog extends DialogFragment {

    private boolean single = false;
    private Integer backgroundColor;
    private Integer textColor;
    private Callback callback;

    public SlyCalendarDialog setSingle(Boolean single) {
        this.single = single;
        return this;
    }

    public SlyCalendarDialog setBackgroundColor(Integer color) {
        backgroundColor = color;
        return this;
    }

    public SlyCalendarDialog setTextColor(Integer color) {
        textColor = color;
        return this;
    }

    public SlyCalendarDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout box = new LinearLayout(getActivity());
        box.setOrientation(LinearLayout.VERTICAL);
        if (backgroundColor != null) {
            box.setBackgroundColor(backgroundColor);
        }
        final DatePicker first = addPicker(box, single ? "Date" : "First date");
        final DatePicker last = single ? null : addPicker(box, "Last date");
        return new AlertDialog.Builder(getActivity())
                .setView(box)
                .setPositiveButton("Save", (dialog, which) -> {
                    if (callback != null) {
                        callback.onDataSelected(day(first), last == null ? null : day(last), 0, 0);
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> onCancel(dialog))
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) {
            callback.onCancelled();
        }
    }

    private DatePicker addPicker(LinearLayout box, String title) {
        TextView label = new TextView(getActivity());
        label.setText(title);
        if (textColor != null) {
            label.setTextColor(textColor);
        }
        DatePicker picker = new DatePicker(getActivity());
        picker.setContentDescription(title);
        box.addView(label);
        box.addView(picker);
        return picker;
    }

    private static Calendar day(DatePicker picker) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return calendar;
    }

    public interface Callback {
        void onCancelled();

        void onDataSelected(Calendar firstDate, Calendar secondDate, int hours, int minutes);
    }
}
