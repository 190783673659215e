/*
 * Shows a dialog for entering or editing one health or phone-usage record, chosen by a source
 * label. onCreate loads the preferences, inflates a themed layout, fills the type spinner and
 * builds the form. fillColumns loads the record with the given id and adds one labelled row per
 * value, each input taking a string resource id as its view id. save reads those same ids back,
 * parses them into a new model carrying that id, converts units back to stored form and writes it
 * with BasicRealm.basicInsertSync. Both methods switch on currentSource, so their cases and field
 * ids must stay in step.
 */
package ca.fenvomex.atlys.overlays;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.BasicRealm;
import ca.fenvomex.atlys.data.dao.RealmPreferences;
import ca.fenvomex.atlys.data.model.DomainApps;
import ca.fenvomex.atlys.data.model.DomainCounter;
import ca.fenvomex.atlys.data.model.DomainFitnessChallenge;
import ca.fenvomex.atlys.data.model.DomainGoal;
import ca.fenvomex.atlys.data.model.DomainLocation;
import ca.fenvomex.atlys.data.model.DomainPhoneActivity;
import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.model.DomainRoute;
import ca.fenvomex.atlys.data.model.DomainSummaryAppUsage;
import ca.fenvomex.atlys.data.model.DomainSummaryCalories;
import ca.fenvomex.atlys.data.model.DomainSummaryHeartRate;
import ca.fenvomex.atlys.data.model.DomainSummaryScreenTime;
import ca.fenvomex.atlys.data.model.DomainSummarySleep;
import ca.fenvomex.atlys.data.model.DomainSummarySteps;
import ca.fenvomex.atlys.data.model.DomainSummaryWeight;
import ca.fenvomex.atlys.data.model.DomainTravelMode;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.DateConversion;
import ca.fenvomex.atlys.data.utils.Message;
import ca.fenvomex.atlys.domain.model.Constants;
import com.crashlytics.android.Crashlytics;

import com.ikovac.timepickerwithseconds.MyTimePickerDialog;
import com.ikovac.timepickerwithseconds.TimePicker;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A dialog that is also its own click listener: onCreate registers this for both buttons, and
 * onClick tells them apart by view id, so the layout's button ids must match the two cases there.
 */
public class InsertEditOverlay extends Dialog implements
        android.view.View.OnClickListener {
    public String TAG = "InsertEditOverlay";
    public Dialog dialog;
    /**
     * The hosting activity, used as the context for every view, adapter, picker dialog, toast and
     * message this class creates, and for loading both kinds of preferences.
     */
    public Activity c;
    /**
     * Creation time of the record. fillColumns copies it from the stored record and save writes it
     * back unchanged, so an edit keeps the original insert time; if it is still null when save
     * runs, save sets it to the current time first.
     */
    public Date insert;
    /**
     * Edit time read from the stored record. save only uses it to replace a null with the current
     * time; every model save builds gets a fresh new Date() for its own edit field instead of this
     * value.
     */
    public Date edit;
    public Button btnInsertEditAddUpdate, btnInsertEditCancel;
    public LinearLayout LLInsertEdit;
    public Spinner spinnerInsertEdit;
    public SharedPreferences preferences;
    /**
     * Id of the record that fillColumns loads, and the id given to the new model in save, so the
     * object written carries the same id as the one shown.
     */
    public String id;
    /**
     * When true, fillSpinner disables the type spinner, so an edit cannot switch the record to
     * another source.
     */
    public boolean editFlag;
    /**
     * Label of the record type on screen. fillColumns and save both switch on it with the same
     * labels, and selecting a spinner item replaces it; a label that save has no case for gets an
     * error toast instead of a write.
     */
    public String currentSource;
    public int height;
    public int width;
    /**
     * Loads the unit preferences once; domainPreferences holds the result and is read for the unit
     * labels and for converting between stored and preferred units in both directions.
     */
    public RealmPreferences realmPreferences;
    public DomainPreferences domainPreferences;
    /**
     * Scratch values for the date and time pickers. Each click on a date row resets them to the
     * current moment, so the pickers open at now rather than at the date already shown in the row.
     */
    public int mYear,mMonth,mDay,mHour,mMinute,mSecond;



    /**
     * Only stores the arguments and reads the unit preferences; the views and the encrypted
     * SharedPreferences are set up later in onCreate, which every builder method depends on
     * because each reads the theme from preferences.
     */
    public InsertEditOverlay(Activity a, Boolean isEdit, String inputId, String source) {
        super(a);
        c = a;
        editFlag = isEdit;
        id = inputId;
        // Maps the short label "Group Fitness" to "Group Fitness Challenge", the name the spinner
        // list and both switches use; any other label passes through unchanged, and a null source
        // stays null.
        currentSource = "Group Fitness".equals(source) ? "Group Fitness Challenge" : source;
        realmPreferences = new RealmPreferences(c);
        domainPreferences = realmPreferences.getPreferences();
    }
    /**
     * Builds the thin spacer that fillColumns places between field rows.
     */
    public View createDiv() {
        View div = new View(c);
        // Full width and 15 pixels high, with a transparent colour so only a gap shows between
        // rows.
        div.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 15));
        div.setBackgroundColor(ContextCompat.getColor(c, R.color.colorTrans));
        return div;
    }
    /**
     * Builds one form row: a label on the left and an EditText on the right whose view id is
     * inputId, so save can find the entry again with findViewById and the same resource id.
     * Returns null if building fails.
     */
    public LinearLayout createField(int inputId, String text, String defaultData, int inputType) {
        try {
            // A null label or default value becomes an empty string, so a missing getter value
            // shows as a blank field, which save's isNullOrEmpty check then rejects.
            text = text == null ? "" : text;
            defaultData = defaultData == null ? "" : defaultData;
            SimpleDateFormat inDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
            SimpleDateFormat outDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            LinearLayout ll = new LinearLayout(c);
            // Each row is a horizontal layout 200 pixels tall; the label and the input share it
            // side by side.
            LinearLayout.LayoutParams linParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setLayoutParams(linParam);
            TextView tvQuery = new TextView(c);
            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(width / 2 - 16,
                    200);
            // Weight 1 on both children lets the label and the input share the row's space
            // equally.
            lParam.weight = 1;
            // The 32-pixel margins sit only on the outer edges: left of the label here and right
            // of the input below.
            lParam.setMargins(32, 0, 0, 0);
            tvQuery.setLayoutParams(lParam);
            tvQuery.setText(text);
            tvQuery.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            tvQuery.setGravity(Gravity.CENTER);
            EditText et = new EditText(c);
            // This id links the input to save, which reads it back with the same resource id and
            // casts it to EditText.
            et.setId(inputId);
            LinearLayout.LayoutParams rParam = new LinearLayout.LayoutParams(width / 2 - 16,
                    200);
            rParam.setMargins(0,0,32,0);
            rParam.weight = 1;
            et.setLayoutParams(rParam);
            et.setText(defaultData);
            et.setGravity(Gravity.CENTER);
            et.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            // The caller picks the keyboard; for example TYPE_CLASS_NUMBER |
            // TYPE_NUMBER_FLAG_SIGNED allows a leading minus sign for values such as a negative
            // longitude or altitude.
            et.setInputType(inputType);
            int backgroundColor;
            // Only the exact theme value "Dark" picks the dark colours; an unset theme falls back
            // to "Light", and any other value also gets the light colours.
            if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                tvQuery.setTextColor(ContextCompat.getColor(c, R.color.colorTxtMainDark));
                et.setTextColor(ContextCompat.getColor(c, R.color.colorTxtMainDark));
                backgroundColor = R.color.colorBtnBackgroundDark;
            }
            else {
                tvQuery.setTextColor(ContextCompat.getColor(c, R.color.colorTxtMain));
                et.setTextColor(ContextCompat.getColor(c, R.color.colorTxtMain));
                backgroundColor = R.color.colorBtnBackground;
            }
            // The row carries the theme colour while both children are transparent, so one solid
            // block shows behind label and input.
            ll.setBackgroundColor(ContextCompat.getColor(c, backgroundColor));
            tvQuery.setBackgroundColor(ContextCompat.getColor(c, R.color.colorTrans));
            et.setBackgroundColor(ContextCompat.getColor(c, R.color.colorTrans));
            ll.addView(tvQuery);
            ll.addView(et);
            return ll;
        }
        catch (Exception e) {
            // Any failure while building yields null instead of a row.
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Builds a row with a label and a Spinner over arrayList, preselecting defaultData. Google Fit
     * type names are first turned into their display labels, so a stored type name selects the
     * matching item. A null list becomes an empty one; returns null if building fails.
     */
    public LinearLayout createSpinner(int inputId, String text,
                                       ArrayList<String> arrayList,
                                       String defaultData) {
        text = text == null ? "" : text;
        try {
            arrayList = arrayList == null ? new ArrayList<>() : arrayList;
            defaultData = defaultData == null ? "" : defaultData;
            LinearLayout ll = new LinearLayout(c);
            LinearLayout.LayoutParams linParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setLayoutParams(linParam);
            TextView tvQuery = new TextView(c);
            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(width / 2 - 16,
                    200);
            lParam.weight = 1;
            lParam.setMargins(32,0,0,0);
            tvQuery.setLayoutParams(lParam);
            tvQuery.setText(text);
            tvQuery.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            tvQuery.setGravity(Gravity.CENTER);
            tvQuery.setTextSize(14);
            Spinner spinner = new Spinner(c);
            spinner.setId(inputId);
            // The label doubles as the title of the spinner's selection prompt.
            spinner.setPrompt(text);
            ArrayAdapter<String> adapter;
            // The adapter's item layout follows the theme in the same way as the row colours set
            // below.
            if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark"))
                adapter = new ArrayAdapter<String>(c, R.layout.spinner_item_alt_dark, arrayList);
            else
                adapter = new ArrayAdapter<String>(c, R.layout.spinner_item_alt, arrayList);
            spinner.setAdapter(adapter);
            LinearLayout.LayoutParams rParam = new LinearLayout.LayoutParams(width / 2 - 16, 200);
            rParam.weight = 1;
            spinner.setGravity(Gravity.CENTER);
            spinner.setLayoutParams(rParam);
            // Map Google Fit data type names to their display labels
            switch (defaultData) {
                case "com.google.activity.segment":
                    defaultData = "Activity Segment";
                    break;
                case "com.google.activity.samples":
                    defaultData = "Activity Samples";
                    break;
                case "com.google.calories.expended":
                    defaultData = "Calories Expended";
                    break;
                case "com.google.cycling.wheel_revolution.rpm":
                    defaultData = "Cycling Wheel Revolution";
                    break;
                case "cycling pedaling cadence":
                    defaultData = "Cycling Pedaling Cadence";
                    break;
                case "com.google.distance.delta":
                    defaultData = "Distance";
                    break;
                case "com.google.heart_rate.bpm":
                    defaultData = "Heart Rate BPM";
                    break;
                case "com.google.power.sample":
                    defaultData = "Power Sample";
                    break;
                case "com.google.speed.summary":
                    defaultData = "Speed Summary";
                    break;
                case "com.google.step_count.cadence":
                    defaultData = "Step Count Cadence";
                    break;
                case "com.google.step_count.delta":
                    defaultData = "Step Count";
                    break;
                // Both weight type names collapse to the one label "Weight"; a string matching no
                // case is kept exactly as it was.
                case "com.google.weight":
                case "com.google.weight.summary":
                    defaultData = "Weight";
                    break;
            }
            // Restyles the view showing the current choice each time an item is chosen: 14 sp
            // text, aligned to the end and coloured for the theme. Child 0 of the spinner is that
            // view.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                    ((TextView)arg0.getChildAt(0)).setTextSize(14);
                    ((TextView)arg0.getChildAt(0)).setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                    boolean isDark = preferences.getString(Constants.APP_THEME, "Light").equals("Dark");
                    ((TextView)arg0.getChildAt(0)).setTextColor(ContextCompat.getColor(c,
                            isDark ? R.color.colorTxtMainDark : R.color.colorTxtMain));

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            // ArrayAdapter.getPosition returns -1 when defaultData is not in the list, so the
            // label left after the mapping above must equal an item exactly for that item to be
            // selected.
            spinner.setSelection(adapter.getPosition(defaultData));
            int backgroundColor;
            if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                tvQuery.setTextColor(ContextCompat.getColor(c, R.color.colorTxtMainDark));
                backgroundColor = R.color.colorBtnBackgroundDark;
            }
            else {
                tvQuery.setTextColor(ContextCompat.getColor(c, R.color.colorTxtMain));
                backgroundColor = R.color.colorBtnBackground;
            }
            ll.setBackgroundColor(ContextCompat.getColor(c, backgroundColor));
            tvQuery.setBackgroundColor(ContextCompat.getColor(c, R.color.colorTrans));
            // Transparent children let the row's theme colour show through, matching the rows
            // built by createField.
            spinner.setBackgroundColor(ContextCompat.getColor(c, R.color.colorTrans));
            // A final local copy lets the anonymous listener reach the spinner; tapping anywhere
            // on the row opens the spinner's list, not only a tap on the spinner itself.
            Spinner finalSpinner = spinner;
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalSpinner.performClick();

                }
            });
            ll.addView(tvQuery);
            ll.addView(spinner);
            return ll;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Builds a row whose right side is a TextView holding a date as yyyy-MM-dd HH:mm:ss; tapping
     * the row opens a date picker and then a time picker, which rewrite that text. The TextView
     * has the id inputId, so save reads it as a TextView and parses it with the same pattern.
     */
    public LinearLayout createDatePicker(int inputId, String text, String defaultDate) {
        try {
            text = text == null ? "" : text;
            // Locale.US parses the English day and month names that String.valueOf of a Date
            // produces, which is how fillColumns passes dates in, whatever the device's language.
            SimpleDateFormat inDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
            // This output pattern is the one save's SimpleDateFormat parses, so the two must
            // change together.
            SimpleDateFormat outDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            LinearLayout ll = new LinearLayout(c);
            LinearLayout.LayoutParams linParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setLayoutParams(linParam);
            TextView tvQuery = new TextView(c);
            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(width / 2 - 16,
                    200);
            lParam.weight = 1;
            lParam.setMargins(32, 0, 0, 0);
            tvQuery.setLayoutParams(lParam);
            tvQuery.setText(text);
            tvQuery.setTextSize(14);
            tvQuery.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            tvQuery.setGravity(Gravity.CENTER);
            TextView tvAnswer = new TextView(c);
            // The id goes on a TextView, not an EditText, so the value can only change through the
            // pickers and save must cast it to TextView.
            tvAnswer.setId(inputId);
            LinearLayout.LayoutParams rParam = new LinearLayout.LayoutParams(width / 2 - 16,
                    200);
            rParam.setMargins(0,0,32,0);
            tvAnswer.setTextSize(14);
            rParam.weight = 1;
            tvAnswer.setLayoutParams(rParam);
            // A default that does not parse, such as the text "null" that String.valueOf gives for
            // a missing date, falls back to the current time, so the row shows the present moment
            // instead of failing.
            try {
                tvAnswer.setText(outDateFormat.format(inDateFormat.parse(defaultDate)));
            }
            catch (Exception e) {
                tvAnswer.setText(outDateFormat.format(new Date()));
            }
            tvAnswer.setGravity(Gravity.CENTER);
            tvAnswer.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            int backgroundColor;
            if (preferences.getString(Constants.APP_THEME, "Light").equals("Dark")) {
                tvQuery.setTextColor(ContextCompat.getColor(c, R.color.colorTxtMainDark));
                tvAnswer.setTextColor(ContextCompat.getColor(c, R.color.colorTxtMainDark));
                backgroundColor = R.color.colorBtnBackgroundDark;
            }
            else {
                tvQuery.setTextColor(ContextCompat.getColor(c, R.color.colorTxtMain));
                tvAnswer.setTextColor(ContextCompat.getColor(c, R.color.colorTxtMain));
                backgroundColor = R.color.colorBtnBackground;
            }
            ll.setBackgroundColor(ContextCompat.getColor(c, backgroundColor));
            tvQuery.setBackgroundColor(ContextCompat.getColor(c, R.color.colorTrans));
            tvAnswer.setBackgroundColor(ContextCompat.getColor(c, R.color.colorTrans));
            // The click handler chains the two pickers: the date callback writes the date part and
            // then opens the time picker, whose callback appends the time.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starting values come from the current moment, not from the text already in
                    // the row.
                    Calendar cal = Calendar.getInstance();
                    mYear = cal.get(Calendar.YEAR);
                    mMonth = cal.get(Calendar.MONTH);
                    mDay = cal.get(Calendar.DAY_OF_MONTH);
                    mHour = cal.get(Calendar.HOUR_OF_DAY);
                    mMinute = cal.get(Calendar.MINUTE);
                    mSecond = cal.get(Calendar.SECOND);
                    // The text is replaced by the hint, which this method never sets, so the row
                    // shows no date while the pickers are open; if the date picker is dismissed
                    // without a choice it stays blank and save rejects it as empty.
                    tvAnswer.setText(tvAnswer.getHint());
                    // Pick the date first, then the time with seconds
                    DatePickerDialog datePickerDialog = new DatePickerDialog(c,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    DecimalFormat df = new DecimalFormat("##");

                                    // DatePicker months count from 0, hence the +1, and %02d pads
                                    // to two digits, so month index 2 and day 5 give "-03-05".
                                    tvAnswer
                                            .setText(year + "-" + (String.format("%02d", monthOfYear + 1)) + "-"
                                                    + (String.format("%02d", dayOfMonth)));
                                    MyTimePickerDialog timePickerDialog;
                                    // The time picker is created inside the date callback, so it
                                    // only opens once a date is chosen; its starting time is the
                                    // moment of the click.
                                    timePickerDialog =
                                            new MyTimePickerDialog(c, new MyTimePickerDialog.OnTimeSetListener() {
                                                @Override
                                                public void onTimeSet(TimePicker view,
                                                                      int hourOfDay, int minute, int seconds) {
                                                    DecimalFormat df = new DecimalFormat("##");

                                                    // Appends the time to the date already written,
                                                    // giving the full yyyy-MM-dd HH:mm:ss text save
                                                    // expects; hours 9, minutes 4 and seconds 7 become "
                                                    // 09:04:07". If the time picker is dismissed, only
                                                    // the date part remains and save's parse of it
                                                    // fails.
                                                    tvAnswer.setText(tvAnswer.getText().toString() + " " + (String.format("%02d", hourOfDay))
                                                            + ":" + (String.format("%02d", minute)) + ":" +
                                                            (String.format("%02d", seconds)));
                                                }
                                            }, mHour, mMinute, mSecond, false);
                                    timePickerDialog.show();
                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            });
            ll.addView(tvQuery);
            ll.addView(tvAnswer);
            return ll;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
    /**
     * Rebuilds the form for currentSource: loads the record with the current id, copies its insert
     * and edit times into the fields, and adds one row per value with ids from R.string.insert1
     * upward. Stored values are converted for display, durations from milliseconds to minutes and
     * distances, speeds and weights into the preferred units. Any failure shows one error message.
     */
    public void fillColumns() {
        try {
            // Clearing first matters because every source reuses the ids insert1, insert2 and so
            // on; rows left from the previous source could otherwise be found by save's
            // findViewById instead of the new ones.
            LLInsertEdit.removeAllViews();
            switch (currentSource) {
                case "Google Fit":
                    // Google Fit entries are shown as calories
                    currentSource = "Calories";
                    // The recursive call clears the container again and builds the calorie rows;
                    // because currentSource now reads "Calories", save also writes a calorie
                    // summary.
                    fillColumns();
                    break;
                case "Screen Time":
                    // Each case looks up its own model type with the same id.
                    DomainPhoneActivity domainPhoneActivity =
                            BasicRealm.getDataById(id, DomainPhoneActivity.class);
                    // Reading the two timestamps has its own try, so a missing record only prints
                    // the error here; the getters that build the rows below sit outside it, and a
                    // failure there reaches the outer catch.
                    try {
                        edit = domainPhoneActivity.getEdit();
                        insert = domainPhoneActivity.getInsert();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Long division by 60000 drops the remainder before rounding, so a stored
                    // 150000 ms shows as 2 minutes, not 3.
                    LLInsertEdit.
                            addView(createField(R.string.insert1, "Duration (min)", String.valueOf(
                                    Math.round(domainPhoneActivity.getDuration() / 60000L)), InputType.TYPE_CLASS_NUMBER));
                    LLInsertEdit.addView(createDiv());
                    // String.valueOf of the Date gives its toString text, which createDatePicker
                    // parses back with its matching pattern.
                    LLInsertEdit.addView(createDatePicker(R.string.insert2, "Open Date",
                            String.valueOf(domainPhoneActivity.getOpen())));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createDatePicker(R.string.insert3, "Close Date",
                            String.valueOf(domainPhoneActivity.getClose())));
                    break;
                case "Location":
                    // The unit label starts as km and becomes miles only for the preference
                    // "Miles"; any other value keeps km.
                    String distanceUnit = "(km)";
                    switch (domainPreferences.getDistance()) {
                        case "Kilometers":
                            distanceUnit = "(km)";
                            break;
                        case "Miles":
                            distanceUnit = "(miles)";
                            break;
                    }
                    DomainLocation domainLocation =
                            BasicRealm.getDataById(id, DomainLocation.class);
                    try {
                        edit = domainLocation.getEdit();
                        insert = domainLocation.getInsert();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    LLInsertEdit.
                            addView(createField(R.string.insert1, "Accuracy (Percent)",
                                    String.valueOf(domainLocation.getAccuracy()),
                                    InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED));
                    LLInsertEdit.addView(createDiv());
                    // Altitude goes through the distance preference for display; save applies
                    // preferenceToOriginalDistance to turn the entry back, so the two conversions
                    // must agree.
                    LLInsertEdit.addView(createField(R.string.insert2, "Altitude " + distanceUnit,
                            String.valueOf(RealmPreferences.originalDistanceToPreference(domainPreferences,
                                    domainLocation.getAltitude())),
                            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert3, "Latitude(Degrees)",
                            String.valueOf(domainLocation.getLatitude()),
                            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert4, "Longitude (Degrees)",
                            String.valueOf(domainLocation.getLongitude()),
                            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createDatePicker(R.string.insert5, "Date",
                            String.valueOf(domainLocation.getTimestamp())));
                    LLInsertEdit.addView(createDiv());
                    // String.valueOf turns a null address into the text "null", which then fills
                    // the field, unlike getters passed straight to createField, where null becomes
                    // blank.
                    LLInsertEdit.addView(createField(R.string.insert6, "Address",
                            String.valueOf(domainLocation.getAddress()), InputType.TYPE_CLASS_TEXT));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert7, "Place",
                            String.valueOf(domainLocation.getPlace()), InputType.TYPE_CLASS_TEXT));
                    break;
                case "App Usage":
                    DomainApps domainApps =
                            BasicRealm.getDataById(id, DomainApps.class);
                    try {
                        edit = domainApps.getEdit();
                        insert = domainApps.getInsert();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The name is passed directly, so a null name shows as an empty field rather
                    // than the text "null".
                    LLInsertEdit.addView(createField(R.string.insert1, "Name",
                            domainApps.getName(), InputType.TYPE_CLASS_TEXT));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createDatePicker(R.string.insert2, "Start Time",
                            String.valueOf(domainApps.getStart())));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createDatePicker(R.string.insert3, "End Time",
                            String.valueOf(domainApps.getEnd())));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert4, "Duration (min)",
                            String.valueOf(
                                    Math.round(domainApps.getDuration() / 60000L)),
                            InputType.TYPE_CLASS_NUMBER));
                    break;
                // Route needs both a distance unit and a speed unit; each falls back to the metric
                // label when the preference matches neither case.
                case "Route":
                    String distanceUnit2 = "(km)";
                    String speedUnit = "(km/h)";
                    switch (domainPreferences.getDistance()) {
                        case "Kilometers":
                            distanceUnit2 = "(km)";
                            break;
                        case "Miles":
                            distanceUnit2 = "(miles)";
                            break;
                    }
                    switch (domainPreferences.getSpeed()) {
                        case "Kilometers/Hour":
                            speedUnit = "(km/h)";
                            break;
                        case "Miles/Hour":
                            speedUnit = "(mph)";
                            break;
                    }
                    DomainRoute domainRoute =
                            BasicRealm.getDataById(id, DomainRoute.class);
                    try {
                        edit = domainRoute.getEdit();
                        insert = domainRoute.getInsert();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    LLInsertEdit.
                            addView(createDatePicker(R.string.insert1, "Beginning Timestamp",
                                    String.valueOf(domainRoute.getBeginTimestamp())));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert2, "Beginning Place Name",
                            domainRoute.getBeginPlace(), InputType.TYPE_CLASS_TEXT));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert3, "Beginning Address",
                            String.valueOf(domainRoute.getmBeginAddress()), InputType.TYPE_CLASS_TEXT));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createDatePicker(R.string.insert4, "Ending Timestamp",
                            String.valueOf(domainRoute.getEndTimestamp())));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert5, "Ending Place Name",
                            domainRoute.getEndPlace(), InputType.TYPE_CLASS_TEXT));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert6, "Ending Address",
                            String.valueOf(domainRoute.getmEndAddress()), InputType.TYPE_CLASS_TEXT));
                    LLInsertEdit.addView(createDiv());
                    // Dividing by 60000.0 keeps the fraction, so Math.round rounds to the nearest
                    // minute: 150000 ms shows as 3, while the integer division used by other cases
                    // would show 2.
                    LLInsertEdit.addView(createField(R.string.insert7, "Duration (min)",
                            String.valueOf(
                                    Math.round(domainRoute.getDuration() / 60000.0)),
                            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert8, "Distance " + distanceUnit2,
                            String.valueOf(RealmPreferences.originalDistanceToPreference(domainPreferences,
                                    domainRoute.getDistance())),
                            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED));
                    LLInsertEdit.addView(createDiv());
                    // Average speed uses the speed preference, and save converts it back with
                    // preferenceToOriginalSpeed.
                    LLInsertEdit.addView(createField(R.string.insert9, "Average Speed " + speedUnit,
                            String.valueOf(RealmPreferences.originalSpeedToPreference(domainPreferences,
                                    domainRoute.getAverageSpeed())),
                            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED));
                    LLInsertEdit.addView(createDiv());
                    // Location ids and the transport mode are shown as plain text; a null value
                    // shows as an empty field.
                    LLInsertEdit.addView(createField(R.string.insert10, "Start Location Id",
                            domainRoute.getBeginLocationId(), InputType.TYPE_CLASS_TEXT));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert11, "End Location Id",
                            domainRoute.getEndLocationId(), InputType.TYPE_CLASS_TEXT));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert12, "Transportation Mode",
                            domainRoute.getTransportationMode(), InputType.TYPE_CLASS_TEXT));
                    break;
                // Counter rows use ids insert1, insert2 and insert4, skipping insert3; save reads
                // the label from insert4, so the two sides must stay matched.
                case "Custom Counter":
                    DomainCounter domainCounter =
                            BasicRealm.getDataById(id, DomainCounter.class);
                    try {
                        edit = domainCounter.getEdit();
                        insert = domainCounter.getInsert();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    LLInsertEdit.
                            addView(createDatePicker(R.string.insert1, "Timestamp",
                                    String.valueOf(domainCounter.getTimestamp())));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert2, "Count",
                            String.valueOf(domainCounter.getCount()), InputType.TYPE_CLASS_NUMBER));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert4, "Label",
                            domainCounter.getLabel(), InputType.TYPE_CLASS_TEXT));
                    break;
                case "Travel Mode":
                    String distanceUnit3 = "(km)";
                    switch (domainPreferences.getDistance()) {
                        case "Kilometers":
                            distanceUnit3 = "(km)";
                            break;
                        case "Miles":
                            distanceUnit3 = "(miles)";
                            break;
                    }
                    DomainTravelMode domainTravelMode =
                            BasicRealm.getDataById(id, DomainTravelMode.class);
                    try {
                        edit = domainTravelMode.getEdit();
                        insert = domainTravelMode.getInsert();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    LLInsertEdit.addView(createField(R.string.insert1, "Mode",
                            domainTravelMode.getMode(), InputType.TYPE_CLASS_TEXT));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert2, "Distance " + distanceUnit3,
                            String.valueOf(RealmPreferences.originalDistanceToPreference(domainPreferences,
                                    domainTravelMode.getDistance())), InputType.TYPE_CLASS_NUMBER));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createDatePicker(R.string.insert3, "Date",
                            String.valueOf(domainTravelMode.getDate())));
                    LLInsertEdit.addView(createDiv());
                    // The duration comes back boxed and is unboxed with longValue before the same
                    // truncating division to whole minutes.
                    LLInsertEdit.addView(createField(R.string.insert4, "Duration (min)",
                            String.valueOf(
                                    Math.round(domainTravelMode.getDuration().longValue() / 60000L)),
                            InputType.TYPE_CLASS_NUMBER));
                    break;
                // Only the distance needs a unit label here; the step count is shown as stored.
                case "Steps":
                    String distanceUnit4 = "(km)";
                    switch (domainPreferences.getDistance()) {
                        case "Kilometers":
                            distanceUnit4 = "(km)";
                            break;
                        case "Miles":
                            distanceUnit4 = "(miles)";
                            break;
                    }
                    DomainSummarySteps domainSummarySteps =
                            BasicRealm.getDataById(id, DomainSummarySteps.class);
                    try {
                        edit = domainSummarySteps.getEdit();
                        insert = domainSummarySteps.getInsert();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    LLInsertEdit.addView(createDatePicker(R.string.insert1, "Date",
                            String.valueOf(domainSummarySteps.getDate())));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert2, "Count",
                            String.valueOf(domainSummarySteps.getCount()), InputType.TYPE_CLASS_NUMBER));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert3, "Distance " + distanceUnit4,
                            String.valueOf(
                                    RealmPreferences.originalDistanceToPreference(domainPreferences,
                                            domainSummarySteps.getDistance())),
                            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED));
                    break;
                case "Calories":
                    DomainSummaryCalories domainSummaryCalories =
                            BasicRealm.getDataById(id, DomainSummaryCalories.class);
                    try {
                        edit = domainSummaryCalories.getEdit();
                        insert = domainSummaryCalories.getInsert();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    LLInsertEdit.addView(createDatePicker(R.string.insert1, "Date",
                            String.valueOf(domainSummaryCalories.getDate())));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert2, "Value (kcal)",
                            String.valueOf(domainSummaryCalories.getValue()),
                            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED));
                    break;
                // Sleep reads its date from getDateStart; save writes it back with setDateStart
                // together with a fixed type.
                case "Sleep":
                    DomainSummarySleep domainSummarySleep =
                            BasicRealm.getDataById(id, DomainSummarySleep.class);
                    try {
                        edit = domainSummarySleep.getEdit();
                        insert = domainSummarySleep.getInsert();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    LLInsertEdit.addView(createDatePicker(R.string.insert1, "Date",
                            String.valueOf(domainSummarySleep.getDateStart())));
                    LLInsertEdit.addView(createDiv());
                    // Like Route, this divides by 60000.0 so the minutes round to the nearest
                    // whole number instead of truncating.
                    LLInsertEdit.addView(createField(R.string.insert2, "Duration (min)",
                            String.valueOf(
                                    Math.round(domainSummarySleep.getDuration() / 60000.0)),
                            InputType.TYPE_CLASS_NUMBER));
                    break;
                // Minimum, maximum and average are shown and saved without conversion, in the
                // order insert2, insert3 and insert4.
                case "Heart Rate":
                    DomainSummaryHeartRate domainSummaryHeartRate =
                            BasicRealm.getDataById(id, DomainSummaryHeartRate.class);
                    try {
                        edit = domainSummaryHeartRate.getEdit();
                        insert = domainSummaryHeartRate.getInsert();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    LLInsertEdit.addView(createDatePicker(R.string.insert1, "Date",
                            String.valueOf(domainSummaryHeartRate.getDate())));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert2, "Min (BPM)",
                            String.valueOf(domainSummaryHeartRate.getMin()), InputType.TYPE_CLASS_NUMBER));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert3, "Max (BPM)",
                            String.valueOf(domainSummaryHeartRate.getMax()), InputType.TYPE_CLASS_NUMBER));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert4, "Avg (BPM)",
                            String.valueOf(domainSummaryHeartRate.getAvg()), InputType.TYPE_CLASS_NUMBER));
                    break;
                // Weight defaults to the kg label; only "Pounds" switches it to lb.
                case "Weight":
                    String weightUnit = "(kg)";
                    switch (domainPreferences.getWeight()) {
                        case "Pounds":
                            weightUnit = "(lb)";
                            break;
                        case "Kilograms":
                            weightUnit = "(kg)";
                            break;
                    }
                    DomainSummaryWeight domainSummaryWeight =
                            BasicRealm.getDataById(id, DomainSummaryWeight.class);
                    try {
                        edit = domainSummaryWeight.getEdit();
                        insert = domainSummaryWeight.getInsert();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    LLInsertEdit.addView(createDatePicker(R.string.insert1, "Date",
                            String.valueOf(domainSummaryWeight.getDate())));
                    LLInsertEdit.addView(createDiv());
                    // The stored kilograms show in the preferred unit. save() converts the
                    // entered value back with preferenceToOriginalWeight before storing it.
                    LLInsertEdit.addView(createField(R.string.insert2, "Value " + weightUnit,
                            String.valueOf(RealmPreferences.originalWeightToPreference(domainPreferences,
                                    domainSummaryWeight.getValue())),
                            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED));
                    break;
                // App Usage Summary puts the name first and the date second, the reverse of most
                // summaries; save reads them back in that same order.
                case "App Usage Summary":
                    DomainSummaryAppUsage domainSummaryAppUsage =
                            BasicRealm.getDataById(id, DomainSummaryAppUsage.class);
                    try {
                        edit = domainSummaryAppUsage.getEdit();
                        insert = domainSummaryAppUsage.getInsert();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    LLInsertEdit.addView(createField(R.string.insert1, "Name",
                            domainSummaryAppUsage.getName(), InputType.TYPE_CLASS_TEXT));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createDatePicker(R.string.insert2, "Date",
                            String.valueOf(domainSummaryAppUsage.getDate())));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert3, "Duration (min)",
                            String.valueOf(
                                    Math.round(domainSummaryAppUsage.getDuration() / 60000L)),
                            InputType.TYPE_CLASS_NUMBER));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert4, "Count",
                            String.valueOf(domainSummaryAppUsage.getCount()), InputType.TYPE_CLASS_NUMBER));
                    break;
                // Unlike the other cases, this one ends with a divider after its last row. Its
                // First and Last times are date pickers, so save reads them as TextViews.
                case "Screen Time Summary":
                    DomainSummaryScreenTime domainSummaryScreenTime =
                            BasicRealm.getDataById(id, DomainSummaryScreenTime.class);
                    try {
                        edit = domainSummaryScreenTime.getEdit();
                        insert = domainSummaryScreenTime.getInsert();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    LLInsertEdit.addView(
                            createField(R.string.insert1, "Duration (min)", String.valueOf(
                                    Math.round(domainSummaryScreenTime.getDuration() / 60000L)),
                                    InputType.TYPE_CLASS_NUMBER));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createDatePicker(R.string.insert2, "Date",
                            String.valueOf(domainSummaryScreenTime.getDate())));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert3, "Unlocks",
                            String.valueOf(domainSummaryScreenTime.getUnlocks()), InputType.TYPE_CLASS_NUMBER));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createDatePicker(R.string.insert4, "First",
                            String.valueOf(domainSummaryScreenTime.getFirst())));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createDatePicker(R.string.insert5, "Last",
                            String.valueOf(domainSummaryScreenTime.getLast())));
                    LLInsertEdit.addView(createDiv());
                    break;
                // Goal records name their timestamps getInsertDate and getEditDate rather than
                // getInsert and getEdit.
                case "Health Goal Tracker":
                    DomainGoal domainGoal =
                            BasicRealm.getDataById(id, DomainGoal.class);
                    try {
                        edit = domainGoal.getEditDate();
                        insert = domainGoal.getInsertDate();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    LLInsertEdit.addView(createDatePicker(R.string.insert1, "Date",
                            String.valueOf(domainGoal.getDate())));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert2, "Attribute",
                            String.valueOf(domainGoal.getAttribute()), InputType.TYPE_CLASS_TEXT));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert3, "Value",
                            String.valueOf(domainGoal.getValue()), InputType.TYPE_CLASS_NUMBER));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert4, "Goal",
                            String.valueOf(domainGoal.getGoal()), InputType.TYPE_CLASS_NUMBER));
                    break;
                case "Group Fitness Challenge":
                    DomainFitnessChallenge domainFitnessChallenge =
                            BasicRealm.getDataById(id, DomainFitnessChallenge.class);
                    try {
                        edit = domainFitnessChallenge.getEdit();
                        insert = domainFitnessChallenge.getInsert();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    LLInsertEdit.addView(createDatePicker(R.string.insert1, "Date",
                            String.valueOf(domainFitnessChallenge.getDateDay())));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert2, "Nickname",
                            String.valueOf(domainFitnessChallenge.getNickname()), InputType.TYPE_CLASS_TEXT));
                    LLInsertEdit.addView(createDiv());
                    // Distance here is not passed through the distance preference, and save stores
                    // it as entered, so both sides agree on raw units.
                    LLInsertEdit.addView(createField(R.string.insert3, "Distance",
                            String.valueOf(domainFitnessChallenge.getSumDistance()),
                            InputType.TYPE_CLASS_NUMBER));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert4, "Step",
                            String.valueOf(domainFitnessChallenge.getSumSteps()), InputType.TYPE_CLASS_NUMBER));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert5, "Calories",
                            String.valueOf(domainFitnessChallenge.getSumCalories()),
                            InputType.TYPE_CLASS_NUMBER));
                    LLInsertEdit.addView(createDiv());
                    LLInsertEdit.addView(createField(R.string.insert6, "Heart Rate",
                            String.valueOf(domainFitnessChallenge.getMaxHR()), InputType.TYPE_CLASS_NUMBER));
                    break;
            }
        }
        catch (Exception e) {
            // Any exception from a lookup or a row ends the rebuild and shows one message; rows
            // already added stay in place.
            e.printStackTrace();
            Message.message(c, "Error populating fields");
        }
    }
    /**
     * Fills the type spinner with the fifteen labels that save handles, selects currentSource and
     * locks the spinner for edits. Picking an item changes currentSource and rebuilds the form.
     */
    public void fillSpinner() {
        ArrayList<String> list = new ArrayList<>();
        list.add("Screen Time");
        list.add("Location");
        list.add("App Usage");
        list.add("Route");
        list.add("Custom Counter");
        list.add("Travel Mode");
        list.add("Steps");
        list.add("Calories");
        list.add("Sleep");
        list.add("Heart Rate");
        list.add("Weight");
        list.add("Screen Time Summary");
        list.add("App Usage Summary");
        list.add("Health Goal Tracker");
        list.add("Group Fitness Challenge");
        // The spinner uses the light item layout regardless of theme; the listener below sets the
        // text colour for the theme.
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                c, R.layout.spinner_item_alt, list);
        spinnerInsertEdit.setAdapter(spinnerArrayAdapter);
        spinnerInsertEdit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Runs on each selection: restyles the shown item larger and centred, takes the chosen
            // label as currentSource and rebuilds the fields, so switching types discards any
            // values already typed.
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                ((TextView)arg0.getChildAt(0)).setTextSize(20);
                ((TextView)arg0.getChildAt(0)).setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                boolean isDark = preferences.getString(Constants.APP_THEME, "Light").equals("Dark");
                ((TextView) arg0.getChildAt(0)).setTextColor(ContextCompat.getColor(c,
                        isDark ? R.color.colorTxtMainDark : R.color.colorTxtMain));
                currentSource = spinnerArrayAdapter.getItem(arg2);
                fillColumns();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        try {
            // lastIndexOf gives -1 for a label not in the list, such as "Google Fit"; the labels
            // are distinct, so first and last index agree otherwise.
            int spinnerPosition = list.lastIndexOf(currentSource);
            spinnerInsertEdit.setSelection(spinnerPosition);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Locking the type keeps the form and save matched to the record that was loaded.
        if (editFlag)
            spinnerInsertEdit.setEnabled(false);
        spinnerInsertEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
    }
    /**
     * Add/Update runs save, which closes the dialog itself except when a field is blank or the
     * source has no case; Cancel closes without saving.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnInsertEditAddUpdate:
                save();
                break;
            case R.id.btnInsertEditCancel:
                dismiss();
                break;
            default:
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The encrypted preferences hold the theme; every builder method reads APP_THEME from
        // them, so this must run before any of them.
        preferences = PreferenceMethods.getEncryptedSharedPreferences(c);
        // Both the dark and the light layout must contain the ids looked up below.
        setContentView(preferences.getString(Constants.APP_THEME, "Light").equals("Dark")
                ? R.layout.insert_edit_entry_overlay_dark
                : R.layout.insert_edit_entry_overlay);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
        // LLInsertEdit is the container that fillColumns clears and refills with field rows.
        LLInsertEdit = (LinearLayout) findViewById(R.id.LLInsertEdit);
        btnInsertEditAddUpdate = (Button) findViewById(R.id.btnInsertEditAddUpdate);
        spinnerInsertEdit = (Spinner) findViewById(R.id.spinnerInsertEdit);
        btnInsertEditAddUpdate.setOnClickListener(this);
        btnInsertEditCancel = (Button) findViewById(R.id.btnInsertEditCancel);
        btnInsertEditCancel.setOnClickListener(this);
        // fillSpinner runs before fillColumns, so the spinner is set up and locked before the
        // first build; its selection listener may rebuild the form again afterwards.
        fillSpinner();
        fillColumns();
    }
    // The generated fields use string resource ids as their view ids
    @SuppressLint("ResourceType")
    public void save() {
        // Timestamps that fillColumns did not load, as for a record that could not be found,
        // default to the current time.
        if (insert == null)
            insert = new Date();
        if (edit == null)
            edit = new Date();
        try {
            // Matches the text that createDatePicker and its pickers produce.
            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Leaves a Crashlytics log line so a later crash report shows a save was in progress.
            Crashlytics.log("Insert/Edit Data Point");
            // Set only by a basicInsertSync result; a parse error inside any case leaves it false,
            // so the failure toast shows.
            boolean inserted = false;
            switch (currentSource) {
                case "Screen Time":
                        // Inputs from createField are cast to EditText and date rows to TextView;
                        // EditText extends TextView, but a date row cast to EditText would throw
                        // and land in the outer catch.
                        String duration =
                                ((EditText)findViewById(R.string.insert1)).getText().toString();
                        String open =
                                ((TextView)findViewById(R.string.insert2)).getText().toString();
                        String close =
                                ((TextView)findViewById(R.string.insert3)).getText().toString();
                        // isNullOrEmpty treats whitespace-only text as empty, so a field holding
                        // only spaces also triggers this message.
                        if (isNullOrEmpty(duration) || isNullOrEmpty(open) || isNullOrEmpty(close)) {
                            Message.message(c, "Please fill all fields");
                            return;
                        }
                        else {
                            try {
                                DomainPhoneActivity domainPhoneActivity =
                                        new DomainPhoneActivity();
                                domainPhoneActivity.setId(id);
                                domainPhoneActivity.setOpen(simpleDateFormat.parse(open));
                                domainPhoneActivity.setClose(simpleDateFormat.parse(close));
                                // The cast applies before the multiplication, so minutes are
                                // truncated first: "2.9" stores 2 × 60000 = 120000 ms.
                                domainPhoneActivity.setDuration((long) Double.parseDouble(duration) * 60000L);
                                domainPhoneActivity.setInsert(insert);
                                domainPhoneActivity.setEdit(new Date());
                                // Marks the record as entered by the user, as each case here does.
                                domainPhoneActivity.setSource(Constants.SOURCE_USER);
                                // The boolean from basicInsertSync becomes the outcome reported
                                // after the switch.
                                inserted = BasicRealm.basicInsertSync(domainPhoneActivity);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                case "Location":
                        String accuracy =
                                ((EditText)findViewById(R.string.insert1)).getText().toString();
                        String altitude =
                                ((EditText)findViewById(R.string.insert2)).getText().toString();
                        String latitude =
                                ((EditText)findViewById(R.string.insert3)).getText().toString();
                        String longitude =
                                ((EditText)findViewById(R.string.insert4)).getText().toString();
                        String timestamp =
                                ((TextView)findViewById(R.string.insert5)).getText().toString();
                        String address =
                                ((EditText)findViewById(R.string.insert6)).getText().toString();
                        String place =
                                ((EditText)findViewById(R.string.insert7)).getText().toString();
                        // Every location field is required, including address and place.
                        if (isNullOrEmpty(accuracy) || isNullOrEmpty(altitude) || isNullOrEmpty(latitude) || isNullOrEmpty(longitude) || isNullOrEmpty(timestamp) || isNullOrEmpty(address) || isNullOrEmpty(place)) {
                            Message.message(c, "Please fill all fields");
                            return;
                        }
                        else {
                            try {
                                DomainLocation domainLocation =
                                        new DomainLocation();
                                domainLocation.setId(id);
                                // Only altitude is unit-converted; latitude, longitude and
                                // accuracy are stored as entered.
                                domainLocation.setAltitude(RealmPreferences.preferenceToOriginalDistance(
                                        domainPreferences,Double.valueOf(altitude)));
                                domainLocation.setLatitude(Double.valueOf(latitude));
                                domainLocation.setAccuracy(Double.valueOf(accuracy));
                                domainLocation.setLongitude(Double.valueOf(longitude));
                                domainLocation.setTimestamp(simpleDateFormat.parse(timestamp));
                                domainLocation.setAddress(address);
                                domainLocation.setPlace(place);
                                domainLocation.setInsert(insert);
                                domainLocation.setEdit(new Date());
                                domainLocation.setSource(Constants.SOURCE_USER);
                                inserted = BasicRealm.basicInsertSync(domainLocation);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(c, "Insertion Unsuccessful",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                case "App Usage":
                        String name =
                                ((EditText)findViewById(R.string.insert1)).getText().toString();
                        String start =
                                ((TextView)findViewById(R.string.insert2)).getText().toString();
                        String end =
                                ((TextView)findViewById(R.string.insert3)).getText().toString();
                        // duration was declared in the Screen Time case; all cases of a switch
                        // share one scope, so later cases assign it instead of declaring it again.
                        // The same holds for timestamp, distance, date, count, value and name.
                        duration =
                                ((EditText)findViewById(R.string.insert4)).getText().toString();
                        if (isNullOrEmpty(name) || isNullOrEmpty(start) || isNullOrEmpty(end) || isNullOrEmpty(duration)) {
                            Message.message(c, "Please fill all fields");
                            return;
                        }
                        else {
                            try {
                                DomainApps domainApps =
                                        new DomainApps();
                                domainApps.setId(id);
                                domainApps.setName(name);
                                domainApps.setStart(simpleDateFormat.parse(start));
                                domainApps.setEnd(simpleDateFormat.parse(end));
                                // App usage duration uses the same truncating cast as Screen Time,
                                // storing whole minutes only.
                                domainApps.setDuration((long) Double.parseDouble(duration) * 60000L);
                                domainApps.setInsert(insert);
                                domainApps.setEdit(new Date());
                                domainApps.setSource(Constants.SOURCE_USER);
                                inserted = BasicRealm.basicInsertSync(domainApps);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(c, "Insertion Unsuccessful",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                case "Route":
                        String beginTimestamp =
                                ((TextView)findViewById(R.string.insert1)).getText().toString();
                        String beginPlace =
                                ((EditText)findViewById(R.string.insert2)).getText().toString();
                        String beginAddress =
                                ((EditText)findViewById(R.string.insert3)).getText().toString();
                        String endTimestamp =
                                ((TextView)findViewById(R.string.insert4)).getText().toString();
                        String endPlace =
                                ((EditText)findViewById(R.string.insert5)).getText().toString();
                        String endAddress =
                                ((EditText)findViewById(R.string.insert6)).getText().toString();
                        duration =
                                ((EditText)findViewById(R.string.insert7)).getText().toString();
                        String distance =
                                ((EditText)findViewById(R.string.insert8)).getText().toString();
                        String averageSpeed =
                                ((EditText)findViewById(R.string.insert9)).getText().toString();
                        String beginLocationId =
                                ((EditText)findViewById(R.string.insert10)).getText().toString();
                        String endLocationId =
                                ((EditText)findViewById(R.string.insert11)).getText().toString();
                        String transportationMode =
                                ((EditText)findViewById(R.string.insert12)).getText().toString();
                        // Each of the twelve route fields must be non-blank.
                        if (isNullOrEmpty(beginTimestamp) || isNullOrEmpty(beginPlace) || isNullOrEmpty(beginAddress) || isNullOrEmpty(endTimestamp) || isNullOrEmpty(endPlace) || isNullOrEmpty(endAddress) || isNullOrEmpty(duration) || isNullOrEmpty(distance) || isNullOrEmpty(averageSpeed) || isNullOrEmpty(beginLocationId) || isNullOrEmpty(endLocationId) || isNullOrEmpty(transportationMode)) {
                            Message.message(c, "Please fill all fields");
                            return;
                        }
                        else {
                            try {
                                DomainRoute domainRoute =
                                        new DomainRoute();
                                domainRoute.setId(id);
                                domainRoute.setBeginTimestamp(simpleDateFormat.parse(beginTimestamp));
                                domainRoute.setBeginPlace(beginPlace);
                                domainRoute.setEndTimestamp(simpleDateFormat.parse(endTimestamp));
                                domainRoute.setEndPlace(endPlace);
                                domainRoute.setDistance(RealmPreferences.preferenceToOriginalDistance(
                                        domainPreferences,Double.valueOf(distance)));
                                domainRoute.setAverageSpeed(RealmPreferences.preferenceToOriginalSpeed(
                                        domainPreferences,Double.valueOf(averageSpeed)));
                                domainRoute.setBeginLocationId(beginLocationId);
                                domainRoute.setEndLocationId(endLocationId);
                                domainRoute.setTransportationMode(transportationMode);
                                // Route duration keeps fractions: "2.5" becomes 150000.0 ms.
                                domainRoute.setDuration(Double.valueOf(duration) * 60000.0);
                                domainRoute.setmBeginAddress(beginAddress);
                                domainRoute.setmEndAddress(endAddress);
                                domainRoute.setInsert(insert);
                                domainRoute.setEdit(new Date());
                                domainRoute.setSource(Constants.SOURCE_USER);
                                inserted = BasicRealm.basicInsertSync(domainRoute);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                case "Custom Counter":
                        // Declared without a value and assigned on both branches below, so the
                        // compiler sees it set before use.
                        String color;
                        timestamp =
                                ((TextView)findViewById(R.string.insert1)).getText().toString();
                        String count =
                                ((EditText)findViewById(R.string.insert2)).getText().toString();
                        String label =
                                ((EditText)findViewById(R.string.insert4)).getText().toString();
                        if (isNullOrEmpty(timestamp) || isNullOrEmpty(count) || isNullOrEmpty(label)) {
                            Message.message(c, "Please fill all fields");
                            return;
                        }
                        else {
                            // Keep the colour of the existing counter, if any
                            try {
                                color = BasicRealm.getDataById(
                                        id, DomainCounter.class).getColor();
                            }
                            catch (Exception e) {
                                // With no stored counter to copy from, the lookup or getColor
                                // throws and the colour becomes an empty string.
                                color = "";
                            }
                            try {
                                DomainCounter domainCounter =
                                        new DomainCounter();
                                domainCounter.setId(id);
                                domainCounter.setTimestamp(simpleDateFormat.parse(timestamp));
                                // The count is parsed as a decimal and then cast, so "3.7" stores
                                // 3.
                                domainCounter.setCount((long) Double.parseDouble(count));
                                domainCounter.setColor(color);
                                domainCounter.setLabel(label);
                                domainCounter.setInsert(insert);
                                domainCounter.setEdit(new Date());
                                domainCounter.setSource(Constants.SOURCE_USER);
                                inserted = BasicRealm.basicInsertSync(domainCounter);
                            }
                            catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        break;
                case "Travel Mode":
                        String mode =
                                ((EditText)findViewById(R.string.insert1)).getText().toString();
                        distance =
                                ((EditText)findViewById(R.string.insert2)).getText().toString();
                        String date =
                                ((TextView)findViewById(R.string.insert3)).getText().toString();
                        duration =
                                ((EditText)findViewById(R.string.insert4)).getText().toString();
                        if (
                                isNullOrEmpty(mode)
                                        || isNullOrEmpty(distance)
                                        || isNullOrEmpty(date)
                                        || isNullOrEmpty(duration)) {
                            Message.message(c, "Please fill all fields");
                            return;
                        }
                        else {
                            try {
                                DomainTravelMode domainTravelMode =
                                        new DomainTravelMode();
                                domainTravelMode.setId(id);
                                domainTravelMode.setMode(mode);
                                domainTravelMode.setDistance(RealmPreferences.preferenceToOriginalDistance(
                                        domainPreferences,Double.parseDouble(distance)));
                                domainTravelMode.setDate(simpleDateFormat.parse(date));
                                domainTravelMode.setDuration((long) Double.parseDouble(duration) * 60000L);
                                domainTravelMode.setInsert(insert);
                                domainTravelMode.setEdit(new Date());
                                domainTravelMode.setSource(Constants.SOURCE_USER);
                                inserted = BasicRealm.basicInsertSync(domainTravelMode);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                case "Steps":
                        date =
                                ((TextView)findViewById(R.string.insert1)).getText().toString();
                        count =
                                ((EditText)findViewById(R.string.insert2)).getText().toString();
                        distance =
                                ((EditText)findViewById(R.string.insert3)).getText().toString();
                        if (isNullOrEmpty(date) || isNullOrEmpty(count) || isNullOrEmpty(distance)) {
                            Message.message(c, "Please fill all fields");
                            return;
                        }
                        else {
                            try {
                                DomainSummarySteps domainSummarySteps =
                                        new DomainSummarySteps();
                                domainSummarySteps.setId(id);
                                // The parsed picker value goes through DateConversion.atStartOfDay
                                // before being stored, as in each summary case below.
                                domainSummarySteps.setDate(DateConversion.atStartOfDay(
                                        simpleDateFormat.parse(date)));
                                // Steps keep a decimal count, unlike the counter and screen-time
                                // cases, which cast to whole numbers.
                                domainSummarySteps.setCount(Double.parseDouble(count));
                                domainSummarySteps.setDistance(RealmPreferences.preferenceToOriginalDistance(
                                        domainPreferences,Double.parseDouble(distance)));
                                domainSummarySteps.setInsert(insert);
                                domainSummarySteps.setEdit(new Date());
                                domainSummarySteps.setSource(Constants.SOURCE_USER);
                                inserted = BasicRealm.basicInsertSync(domainSummarySteps);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                case "Calories":
                        date =
                                ((TextView)findViewById(R.string.insert1)).getText().toString();
                        String value =
                                ((EditText)findViewById(R.string.insert2)).getText().toString();
                        if (isNullOrEmpty(date) || isNullOrEmpty(value)) {
                            Message.message(c, "Please fill all fields");
                            return;
                        }
                        else {
                            try {
                                DomainSummaryCalories domainSummaryCalories =
                                        new DomainSummaryCalories();
                                domainSummaryCalories.setId(id);
                                domainSummaryCalories.setDate(DateConversion.atStartOfDay(
                                        simpleDateFormat.parse(date)));
                                // Calories are stored as entered, with no unit conversion.
                                domainSummaryCalories.setValue(Double.parseDouble(value));
                                domainSummaryCalories.setInsert(insert);
                                domainSummaryCalories.setEdit(new Date());
                                domainSummaryCalories.setSource(Constants.SOURCE_USER);
                                inserted = BasicRealm.basicInsertSync(domainSummaryCalories);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                case "Sleep":
                        date =
                                ((TextView)findViewById(R.string.insert1)).getText().toString();
                        duration =
                                ((EditText)findViewById(R.string.insert2)).getText().toString();
                        if (isNullOrEmpty(date) || isNullOrEmpty(duration)) {
                            Message.message(c, "Please fill all fields");
                            return;
                        }
                        else {
                            try {
                                DomainSummarySleep domainSummarySleep =
                                        new DomainSummarySleep();
                                domainSummarySleep.setId(id);
                                domainSummarySleep.setDateStart(DateConversion.atStartOfDay(
                                        simpleDateFormat.parse(date)));
                                // Sleep duration keeps fractions: "7.5" stores 450000.0 ms.
                                domainSummarySleep.setDuration(Double.parseDouble(duration) * 60000.0);
                                // Saved sleep always gets the type "Total".
                                domainSummarySleep.setType("Total");
                                domainSummarySleep.setInsert(insert);
                                domainSummarySleep.setEdit(new Date());
                                domainSummarySleep.setSource(Constants.SOURCE_USER);
                                inserted = BasicRealm.basicInsertSync(domainSummarySleep);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                case "Heart Rate":
                        date =
                                ((TextView)findViewById(R.string.insert1)).getText().toString();
                        String min =
                                ((EditText)findViewById(R.string.insert2)).getText().toString();
                        String max =
                                ((EditText)findViewById(R.string.insert3)).getText().toString();
                        String avg =
                                ((EditText)findViewById(R.string.insert4)).getText().toString();
                        if (isNullOrEmpty(date) || isNullOrEmpty(min) || isNullOrEmpty(max) || isNullOrEmpty(avg)) {
                            Message.message(c, "Please fill all fields");
                            return;
                        }
                        else {
                            try {
                                DomainSummaryHeartRate domainSummaryHeartRate =
                                        new DomainSummaryHeartRate();
                                domainSummaryHeartRate.setId(id);
                                domainSummaryHeartRate.setDate(DateConversion.atStartOfDay(
                                        simpleDateFormat.parse(date)));
                                domainSummaryHeartRate.setMin(Double.parseDouble(min));
                                domainSummaryHeartRate.setMax(Double.parseDouble(max));
                                domainSummaryHeartRate.setAvg(Double.parseDouble(avg));
                                domainSummaryHeartRate.setInsert(insert);
                                domainSummaryHeartRate.setEdit(new Date());
                                domainSummaryHeartRate.setSource(Constants.SOURCE_USER);
                                inserted = BasicRealm.basicInsertSync(domainSummaryHeartRate);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                case "Weight":
                        date =
                                ((TextView)findViewById(R.string.insert1)).getText().toString();
                        value =
                                ((EditText)findViewById(R.string.insert2)).getText().toString();
                        if (isNullOrEmpty(date) || isNullOrEmpty(value)) {
                            Message.message(c, "Please fill all fields");
                            return;
                        }
                        else {
                            try {
                                DomainSummaryWeight domainSummaryWeight =
                                        new DomainSummaryWeight();
                                domainSummaryWeight.setId(id);
                                domainSummaryWeight.setDate(DateConversion.atStartOfDay(
                                        simpleDateFormat.parse(date)));
                                domainSummaryWeight.setValue(RealmPreferences.preferenceToOriginalWeight(
                                        domainPreferences,Double.parseDouble(value)));
                                domainSummaryWeight.setInsert(insert);
                                domainSummaryWeight.setEdit(new Date());
                                domainSummaryWeight.setSource(Constants.SOURCE_USER);
                                inserted = BasicRealm.basicInsertSync(domainSummaryWeight);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                case "Screen Time Summary":
                        duration =
                                ((EditText)findViewById(R.string.insert1)).getText().toString();
                        date =
                                ((TextView)findViewById(R.string.insert2)).getText().toString();
                        String unlocks =
                                ((EditText)findViewById(R.string.insert3)).getText().toString();
                        String first =
                                ((TextView)findViewById(R.string.insert4)).getText().toString();
                        String last =
                                ((TextView)findViewById(R.string.insert5)).getText().toString();
                        // Only duration, date and unlocks are checked; a blank First or Last
                        // passes this test, then fails to parse, which leaves inserted false.
                        if (isNullOrEmpty(duration) || isNullOrEmpty(date) || isNullOrEmpty(unlocks)) {
                            Message.message(c, "Please fill all fields");
                            return;
                        }
                        else {
                            try {
                                DomainSummaryScreenTime domainSummaryScreenTime =
                                        new DomainSummaryScreenTime();
                                domainSummaryScreenTime.setId(id);
                                domainSummaryScreenTime.setDuration((long) Double.parseDouble(duration) * 60000L);
                                domainSummaryScreenTime.setDate(DateConversion.atStartOfDay(
                                        simpleDateFormat.parse(date)));
                                // Unlocks accept decimal text and truncate: "4.0" stores 4.
                                domainSummaryScreenTime.setUnlocks((int) Double.parseDouble(unlocks));
                                domainSummaryScreenTime.setInsert(insert);
                                domainSummaryScreenTime.setEdit(new Date());
                                domainSummaryScreenTime.setFirst(simpleDateFormat.parse(first));
                                domainSummaryScreenTime.setLast(simpleDateFormat.parse(last));
                                domainSummaryScreenTime.setSource(Constants.SOURCE_USER);
                                inserted = BasicRealm.basicInsertSync(domainSummaryScreenTime);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                case "App Usage Summary":
                        name =
                                ((EditText)findViewById(R.string.insert1)).getText().toString();
                        date =
                                ((TextView)findViewById(R.string.insert2)).getText().toString();
                        duration =
                                ((EditText)findViewById(R.string.insert3)).getText().toString();
                        count =
                                ((EditText)findViewById(R.string.insert4)).getText().toString();
                        if (    isNullOrEmpty(name) ||
                                isNullOrEmpty(date) ||
                                isNullOrEmpty(duration) ||
                                isNullOrEmpty(count)) {
                            Message.message(c, "Please fill all fields");
                            return;
                        }
                        else {
                            try {
                                DomainSummaryAppUsage domainSummaryAppUsage =
                                        new DomainSummaryAppUsage();
                                domainSummaryAppUsage.setId(id);
                                // The app name is stored in lower case.
                                domainSummaryAppUsage.setName(name.toLowerCase());
                                domainSummaryAppUsage.setDuration((long) Double.parseDouble(duration) * 60000L);
                                domainSummaryAppUsage.setDate(DateConversion.atStartOfDay(
                                        simpleDateFormat.parse(date)));
                                // Count uses Integer.parseInt, so decimal text such as "3.0"
                                // throws and the save is reported unsuccessful.
                                domainSummaryAppUsage.setCount(Integer.parseInt(count));
                                domainSummaryAppUsage.setInsert(insert);
                                domainSummaryAppUsage.setEdit(new Date());
                                domainSummaryAppUsage.setSource(Constants.SOURCE_USER);
                                inserted = BasicRealm.basicInsertSync(domainSummaryAppUsage);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                case "Health Goal Tracker":
                        date =
                                ((TextView)findViewById(R.string.insert1)).getText().toString();
                        String attribute =
                                ((EditText)findViewById(R.string.insert2)).getText().toString();
                        value =
                                ((EditText)findViewById(R.string.insert3)).getText().toString();
                        String goal =
                                ((EditText)findViewById(R.string.insert4)).getText().toString();
                        if (isNullOrEmpty(date) || isNullOrEmpty(attribute) || isNullOrEmpty(value) || isNullOrEmpty(goal)) {
                            Message.message(c, "Please fill all fields");
                            return;
                        }
                        else {
                            try {
                                DomainGoal domainGoal =
                                        new DomainGoal();
                                domainGoal.setId(id);
                                domainGoal.setDate(DateConversion.atStartOfDay(
                                        simpleDateFormat.parse(date)));
                                // This insert date is overwritten a few lines down by the insert
                                // field.
                                domainGoal.setInsertDate(new Date());
                                domainGoal.setAttribute(attribute);
                                // The value is parsed as a decimal number, as the edit form
                                // shows it, and the goal as a whole number. Text that does not
                                // parse makes the insert be reported unsuccessful.
                                domainGoal.setValue(Double.parseDouble(value));
                                domainGoal.setGoal(Integer.parseInt(goal));
                                domainGoal.setInsertDate(insert);
                                domainGoal.setEditDate(new Date());
                                domainGoal.setSource(Constants.SOURCE_USER);
                                inserted = BasicRealm.basicInsertSync(domainGoal);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        } break;
                case "Group Fitness Challenge":
                        date =
                                ((TextView)findViewById(R.string.insert1)).getText().toString();
                        String nickname =
                                ((EditText)findViewById(R.string.insert2)).getText().toString();
                        distance =
                                ((EditText)findViewById(R.string.insert3)).getText().toString();
                        String steps =
                                ((EditText)findViewById(R.string.insert4)).getText().toString();
                        String calories =
                                ((EditText)findViewById(R.string.insert5)).getText().toString();
                        String maxHR =
                                ((EditText)findViewById(R.string.insert6)).getText().toString();
                        if (isNullOrEmpty(date) || isNullOrEmpty(nickname) || isNullOrEmpty(distance) || isNullOrEmpty(steps) || isNullOrEmpty(calories) || isNullOrEmpty(maxHR)) {
                            Message.message(c, "Please fill all fields");
                            return;
                        }
                        else {
                            try {
                                DomainFitnessChallenge domainFitnessChallenge =
                                        new DomainFitnessChallenge();
                                domainFitnessChallenge.setId(id);
                                domainFitnessChallenge.setDateDay(DateConversion.atStartOfDay(
                                        simpleDateFormat.parse(date)));
                                domainFitnessChallenge.setNickname(nickname);
                                // All four challenge figures are stored as doubles, without unit
                                // conversion.
                                domainFitnessChallenge.setSumDistance(Double.parseDouble(distance));
                                domainFitnessChallenge.setSumSteps(Double.parseDouble(steps));
                                domainFitnessChallenge.setSumCalories(Double.parseDouble(calories));
                                domainFitnessChallenge.setMaxHR(Double.parseDouble(maxHR));
                                domainFitnessChallenge.setInsert(insert);
                                domainFitnessChallenge.setEdit(new Date());
                                domainFitnessChallenge.setSource(Constants.SOURCE_USER);
                                inserted = BasicRealm.basicInsertSync(domainFitnessChallenge);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                // A label with no case gets an error toast and returns without closing the dialog.
                default:
                    Toast.makeText(c, "Error Updating", Toast.LENGTH_SHORT).show();
                    return;
            }
            // Reached after a case completes, whether its write succeeded or a parse failed inside
            // it.
            if (!inserted)
                Toast.makeText(c, "Insertion Unsuccessful", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(c, "Insertion Successful\nTable has been updated", Toast.LENGTH_SHORT).show();
            // The dialog closes after either toast.
            dismiss();
        } catch (Exception e) {
            // An exception outside the inner tries, such as a failed cast or a view that was not
            // found, also reports failure and closes the dialog.
            e.printStackTrace();
            Toast.makeText(c, "Insertion Unsuccessful", Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }
    /**
     * Returns true for null, empty or whitespace-only text; for example " \t" loses all whitespace
     * and then equals an empty string.
     */
    public boolean isNullOrEmpty(String data) {
        try {
            return data == null || data.isEmpty() || data.replaceAll("\\s+","").equals("");
        }
        catch (Exception e) {
            // Any unexpected exception counts as empty, so the caller shows the fill-all-fields
            // message.
            e.printStackTrace();
            return true;
        }
    }
}
