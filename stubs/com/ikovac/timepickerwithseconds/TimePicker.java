/*
 * Stand-in for com.ikovac.timepickerwithseconds.TimePicker (timepickerwithseconds, not served
 * here): a row of hour (0-23), minute and second pickers that MyTimePickerDialog reads back.
 */
package com.ikovac.timepickerwithseconds;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class TimePicker extends LinearLayout {

    private final NumberPicker hour;
    private final NumberPicker minute;
    private final NumberPicker second;

    public TimePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // The hour picker always runs 0-23, with no AM/PM control and no 12-hour mode. The
        // library's TimePicker shows 1-12 and an AM/PM button in 12-hour view.
        hour = add(context, 23, "Hour");
        minute = add(context, 59, "Minute");
        second = add(context, 59, "Second");
    }

    private NumberPicker add(Context context, int max, String name) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setContentDescription(name);
        addView(picker);
        return picker;
    }

    public void setCurrentHour(Integer value) {
        hour.setValue(value);
    }

    public void setCurrentMinute(Integer value) {
        minute.setValue(value);
    }

    public void setCurrentSecond(Integer value) {
        second.setValue(value);
    }

    public Integer getCurrentHour() {
        return hour.getValue();
    }

    public Integer getCurrentMinute() {
        return minute.getValue();
    }

    public Integer getCurrentSecond() {
        return second.getValue();
    }
}
