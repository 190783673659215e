/*
 * Stand-in for com.ikovac.timepickerwithseconds.MyTimePickerDialog (timepickerwithseconds, not
 * served here): a dialog around a TimePicker with hours, minutes and seconds, opened at the time
 * the caller gives (hours 0-23 in either view); its OK button hands the picked time to the
 * listener.
 */
package com.ikovac.timepickerwithseconds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final TimePicker timePicker;
    private final OnTimeSetListener callback;

    public MyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
                              int seconds, boolean is24HourView) {
        super(context);
        callback = callBack;
        timePicker = new TimePicker(context);
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
        timePicker.setCurrentSecond(seconds);
        setView(timePicker);
        setButton(BUTTON_POSITIVE, "OK", this);
        setButton(BUTTON_NEGATIVE, "Cancel", (OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            timePicker.clearFocus();
            callback.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute(),
                    timePicker.getCurrentSecond());
        }
    }

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);
    }
}
