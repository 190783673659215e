/*
 * Chart marker that shows a value line and a date line in one text view for a highlighted chart
 * entry. refreshContent turns the entry's x into a date by adding whole days to
 * DateValueFormatter.referenceDate, and formats that date in the style from domainPreferences
 * unless a fixed label was given, which replaces the date. The y value is shown as hours, minutes
 * and seconds, or, for any other unit, as a whole number followed by the unit. Both offset methods
 * put the marker centred over the point and fully above it.
 */
package ca.fenvomex.atlys.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.RealmPreferences;
import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.DateValueFormatter;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CustomMarkerView extends MarkerView {

    public TextView tvContent;
    public RealmPreferences realmPreferences;
    public DomainPreferences domainPreferences;
    public String unit;
    public Context context;
    public SharedPreferences preferences;
    public String label;

    /**
     * The layout given as layoutResource must contain a TextView with id tvContent and a
     * LinearLayout with id chart_marker, because refreshContent looks up both. A non-null label
     * makes every marker show that label in place of a date.
     */
    public CustomMarkerView(Context context, RealmPreferences realmPreferences, DomainPreferences domainPreferences, int layoutResource, String unit, String label) {
        super(context, layoutResource);
        tvContent = findViewById(R.id.tvContent);
        this.unit = unit;
        this.context = context;
        preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        this.label = label;
        this.realmPreferences = realmPreferences;
        this.domainPreferences = domainPreferences;

    }

    @Override
    public MPPointF getOffset() {
        // Moving left by half the width and up by the full height puts the marker's bottom centre
        // on the point; integer division drops an odd pixel, so width 151 gives -75.
        return new MPPointF(-(getWidth() / 2), -getHeight()); // to Center the markers
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @SuppressLint("SetTextI18n")
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String ms = "";
        String displayDate = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(formatter.parse(DateValueFormatter.referenceDate));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // e.getX() is cast to int, which drops any fraction, and the result is added as days to the
        // reference date. For example, 3.9 adds 3 days. If the reference date fails to parse, the
        // days are added to the current date.
        calendar.add(Calendar.DATE, (int) e.getX());

        //for validation check
        SimpleDateFormat checkDay = new SimpleDateFormat("ddMMyy");
        String validDate = checkDay.format(calendar.getTime());

        // In ddMMyy the two-digit year sits at characters 4 to 6, so the date line is filled only
        // when that year is 01 to 32. For 2024 it reads 24 and passes; for any other year
        // displayDate stays empty.
        if (Integer.valueOf(String.valueOf(validDate).substring(4, 6)) <= 32 && Integer.valueOf(String.valueOf(validDate).substring(4, 6)) != 0) {
            if (label != null) {
                displayDate = label;
            } else {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("ddMMyy");
                    // Each style slices the ddMMyy text into day (0-2), month (2-4) and year
                    // (4-6); for 5 March 2024 the text 050324 gives 05/03/24 or 24/03/05. A null
                    // style makes the switch throw, and the catch below leaves the date empty.
                    switch (domainPreferences.getDate()) {
                        case "dd/mm/yy":
                            ms = String.valueOf(format.format(calendar.getTime())).substring(0, 2) + "/" + String.valueOf(format.format(calendar.getTime())).substring(2, 4) + "/" + String.valueOf(format.format(calendar.getTime())).substring(4, 6);
                            break;
                        case "yy/mm/dd":
                            ms = String.valueOf(format.format(calendar.getTime())).substring(4, 6) + "/" + String.valueOf(format.format(calendar.getTime())).substring(2, 4) + "/" + String.valueOf(format.format(calendar.getTime())).substring(0, 2);
                            break;
                        case "dd-mm-yy":
                            ms = String.valueOf(format.format(calendar.getTime())).substring(0, 2) + "-" + String.valueOf(format.format(calendar.getTime())).substring(2, 4) + "-" + String.valueOf(format.format(calendar.getTime())).substring(4, 6);
                            break;
                        case "yy-mm-dd":
                            ms = String.valueOf(format.format(calendar.getTime())).substring(4, 6) + "-" + String.valueOf(format.format(calendar.getTime())).substring(2, 4) + "-" + String.valueOf(format.format(calendar.getTime())).substring(0, 2);
                            break;
                        case "Mon Tue Wed":
                            SimpleDateFormat dayFormat = new SimpleDateFormat("EEE, MMM d, ''yy");
                            SimpleDateFormat filePathFormat = new SimpleDateFormat("dd-MM-yy");
                            // get date
                            String dateForMatt = String.valueOf(format.format(calendar.getTime())).substring(0, 2) + "-" + String.valueOf(format.format(calendar.getTime())).substring(2, 4) + "-" + String.valueOf(format.format(calendar.getTime())).substring(4, 6);
                            try {
                                Date date = filePathFormat.parse(dateForMatt);
                                ms = dayFormat.format(date);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                ms = String.valueOf(format.format(calendar.getTime())).substring(4, 6) + "-" + String.valueOf(format.format(calendar.getTime())).substring(2, 4) + "-" + String.valueOf(format.format(calendar.getTime())).substring(0, 2);
                            }
                            break;
                        default:
                            ms = String.valueOf(format.format(calendar.getTime())).substring(0, 2) + "/" + String.valueOf(format.format(calendar.getTime())).substring(2, 4) + "/" + String.valueOf(format.format(calendar.getTime())).substring(4, 6);
                    }
                    displayDate = ms;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
        String time = "";
        float the_time = e.getY();
        // y is read as milliseconds, so 3,725,000 gives sec 5, min 2 and hour 1. Hours do not wrap
        // at 24, so 90,000,000 gives 25.
        int sec = (int) (the_time / 1000f) % 60;
        int min = (int) ((the_time / 60000f) % 60);
        int hour = (int) (the_time / 3600000f);

        // unit must be non-null or equals throws; "ms" always uses the long text form, and any
        // unit other than "ms" or "sec" is shown as a count.
        if (unit.equals("ms")) {
            time = String.format(Locale.getDefault(), "%02d hrs %02d min %02d sec", hour, min, sec);
        } else if (unit.equals("sec")) {
            switch (domainPreferences.getTime()) {
                case "hh:mm":
                    time = String.format(Locale.getDefault(), "%02d:%02d", hour, min);
                    break;
                case "hh:mm:ss":
                    time = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);
                    break;
                case "\'h' 'm' 's\'":
                    time = String.format(Locale.getDefault(), "%02dh %02dm %02ds", hour, min, sec);
                    break;
                default:
                    time = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);
            }
        } else { //count
            // Only the integer part of y is kept, so 7.8 with unit steps shows "7 steps".
            time = (int) e.getY() + " " + unit;
        }

        tvContent.setText(time + "\n" + displayDate);

        tvContent.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // Autosize fits the text between 5 and 16 in steps of 2, and unit code 2 is sp.
        tvContent.setAutoSizeTextTypeUniformWithConfiguration(5, 16, 2, 2);

        LinearLayout linearLayout = findViewById(R.id.chart_marker);
        // The container is reset to a fixed width of 150 pixels, wrapped height and no weight on
        // every refresh.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(150, ViewGroup.LayoutParams.WRAP_CONTENT, 0));

    }

    @Override
    public void setOffset(float offsetX, float offsetY) {
        // The requested offsets are ignored; the offset is always recomputed from the current
        // size, the same as getOffset.
        super.setOffset(-(getWidth() / 2), -getHeight());
    }
}
