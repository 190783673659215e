package ca.fenvomex.atlys.data.widgets;

import android.content.Context;
import android.graphics.Color;

import ca.fenvomex.atlys.data.dao.RealmPreferences;
import ca.fenvomex.atlys.data.model.DomainFitnessChallenge;
import ca.fenvomex.atlys.data.model.DomainGoal;
import ca.fenvomex.atlys.data.model.DomainHealth;
import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.model.DomainRoute;
import ca.fenvomex.atlys.data.model.DomainSummaryCalories;
import ca.fenvomex.atlys.data.model.DomainSummaryHeartRate;
import ca.fenvomex.atlys.data.model.DomainSummaryScreenTime;
import ca.fenvomex.atlys.data.model.DomainSummarySleep;
import ca.fenvomex.atlys.data.model.DomainSummarySteps;
import ca.fenvomex.atlys.data.model.DomainSummaryWeight;
import ca.fenvomex.atlys.data.utils.ChartColor;
import ca.fenvomex.atlys.data.utils.DateConversion;
import ca.fenvomex.atlys.data.utils.DateValueFormatter;
import ca.fenvomex.atlys.domain.model.Constants;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.EntryXComparator;

import io.realm.Realm;

import io.realm.RealmQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Various line data retrieval and calculation for line charts
 */
public class DataLine {

    /**
     * This is used only to build RealmPreferences in the methods that load unit preferences
     * themselves. getWalkDistanceEntriesLimited and getWeightEntriesLine take the preferences as a
     * parameter instead.
     */
    public Context context;

    public DataLine(Context context) {
        this.context = context;
    }

    /**
     * This method collapses entries which share the same x value into a single entry, this is used for entries which
     * have duplicate x values, eg entries have values per day but more than one value per day. The entry that remains
     * holds the y value of the last entry with that x value
     * @param listTemp
     * @return a list with one entry per x value
     */
    public List<Entry> addDupLine(List<Entry> listTemp) {
        // This has the same logic as removeDupLine. Each incoming entry is checked against every
        // kept entry, so the cost grows with the square of the list size. The output keeps
        // insertion order, and a replacing entry is appended at the end, which is why every caller
        // sorts the result afterward.
        List<Entry> newList = new ArrayList<>();
        for (Entry entry : listTemp) {
            boolean dup = false;
            for (Iterator<Entry> iterator = newList.iterator(); iterator.hasNext(); ) {
                Entry newEntry = iterator.next();
                // The match uses == on getX(), so x values must be exactly equal. By induction,
                // newList never holds two entries with the same getX().
                if (entry.getX() == newEntry.getX()) {
                    // If the incoming getY() is larger, the kept entry is removed and the incoming
                    // one is appended below, because dup stays false. Otherwise the kept entry
                    // stays and its y takes the incoming getY(). The objects are the same ones
                    // held by listTemp, so that write is also visible through the input list. For
                    // example, with equal getX() values, getY() 3 followed by 5 keeps the 5 entry, while
                    // 5 followed by 3 keeps the 5 entry with y set to 3.
                    if (entry.getY() > newEntry.getY()) {
                        iterator.remove();
                    } else {
                        newEntry.setY(entry.getY());
                        dup = true;
                    }
                }
            }
            if (!dup) {
                newList.add(entry);
            }
        }
        return newList;
    }

    /**
     * This method retrieves all domain calories between two date objects, it then converts each entry x value to days since
     * the reference date of DateValueFormatter, we will correct this on the axis
     * @param start date to start calorie query from
     * @param end date to end calorie query from
     * @return a list of all entries between two dates in days since the reference date
     */
    public List<Entry> getCaloriesEntriesLimited(Date start, Date end) {
        List<Entry> entries = new ArrayList<>();
        // The formatter is kept local because SimpleDateFormat is not thread-safe. The
        // format-then-parse round trip below drops the time of day, so all records from one
        // calendar day in the default time zone map to the same x.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<DomainSummaryCalories> realmEntries = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        // Any exception during the query is printed and swallowed. realmEntries then holds
        // whatever was added, often nothing, so the method returns an empty list instead of
        // throwing. close() in finally runs on both paths.
        try {
            realm.beginTransaction();
            RealmQuery<DomainSummaryCalories> query = realm.where(DomainSummaryCalories.class);
            query.between("date", start, end);
            realmEntries.addAll(realm.copyFromRealm(query.findAll()));
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        for (DomainSummaryCalories walklog : realmEntries) {
            // The y value is rounded to a whole number before plotting.
            long round = Math.round(walklog.getValue());
            float dateDiff;
            try {
                Date firstDate = formatter.parse(DateValueFormatter.referenceDate);
                Date secondDate = formatter.parse(formatter.format(walklog.getDate()));
                long diff = DateConversion.atEndOfDay(secondDate).getTime() - firstDate.getTime();
                // DAYS.convert truncates toward zero, so a difference of 3 days and 23 hours gives
                // 3. Math.abs keeps x non-negative.
                dateDiff = Math.abs(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                // A point is added only when both parses succeed; a record that fails to convert
                // is skipped.
                entries.add(new Entry(dateDiff, round));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Deduplication comes first so each day keeps one point. The sort then restores x order,
        // because deduplication may move a replacement to the end.
        List<Entry> listTemp = removeDupLine(entries);
        Collections.sort(listTemp, new EntryXComparator());
        return listTemp;
    }

    /**
     * This method queries and retrieves all speed based data between two date objects and splits it into walking,
     * cycling and driving data sets based on the speed
     * @param start the date object to start the query from
     * @param end the date object to end the query from
     * @return a list of entries of various speeds between the two dates
     */
    public List<ILineDataSet> getFitSpeedEntriesLimited(Date start, Date end) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        List<Entry> yvaluesStationary = new ArrayList<>();
        List<Entry> yvaluesDriving = new ArrayList<>();
        List<Entry> yvaluesCycling = new ArrayList<>();

        //Speed limits for walking and cycling, depending on speed preference
        RealmPreferences preferences = new RealmPreferences(context);
        DomainPreferences domainPreferences = preferences.getPreferences();
        String speedPref = domainPreferences.getSpeed();
        double speedCycle;
        double speedDriving;
        // These are the class boundaries for each unit. Any preference other than "m/s" or "mph"
        // uses the 5.0 and 40.0 pair.
        if (speedPref.equals("m/s")) {
            speedCycle = 1.4;
            speedDriving = 11.0;
        } else if (speedPref.equals("mph")) {
            speedCycle = 3.1;
            speedDriving = 12.0;
        } else {
            speedCycle = 5.0;
            speedDriving = 40.0;
        }
        ArrayList<DomainHealth> realmFitSpeedEntries = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmQuery<DomainHealth> query = realm.where(DomainHealth.class);
            query.between("start", start, end);
            query.equalTo("type", "com.google.speed.summary");
            realmFitSpeedEntries.addAll(realm.copyFromRealm(query.findAll()));
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        for (DomainHealth walklog : realmFitSpeedEntries) {
            Double doubleSpeed = walklog.getValue();
            // The speed is converted without rounding, so 1.6 is converted as 1.6.
            double speed = doubleSpeed;
            double wantSpeed = RealmPreferences.originalSpeedToPreference(domainPreferences, speed);
            // If the date conversion fails, dateDiff stays 0 and the point is still plotted at x
            // 0, because the add happens after the try.
            long dateDiff = 0;
            try {
                Date firstDate = formatter.parse(DateValueFormatter.referenceDate);
                Date secondDate = formatter.parse(formatter.format(walklog.getStart()));
                long diff = DateConversion.atEndOfDay(secondDate).getTime() - firstDate.getTime();
                dateDiff = Math.abs(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both boundaries are inclusive. With "mph", 3.1 counts as walking, 12.0 as cycling
            // and 12.1 as driving. dateDiff % 1000000 keeps x below one million, so 1,000,005
            // becomes 5.
            if (wantSpeed <= speedCycle) {
                //Walking
                yvaluesStationary.add(new Entry(dateDiff % 1000000, (float) wantSpeed));
            } else if (wantSpeed <= speedDriving) {
                //Cycling
                yvaluesCycling.add(new Entry(dateDiff % 1000000, (float) wantSpeed));
            } else {
                //Driving
                yvaluesDriving.add(new Entry(dateDiff % 1000000, (float) wantSpeed));
            }
        }

        List<Entry> listTempStationary = removeDupLine(yvaluesStationary);
        List<Entry> listTempDriving = removeDupLine(yvaluesDriving);
        List<Entry> listTempCycling = removeDupLine(yvaluesCycling);
        Collections.sort(listTempStationary, new EntryXComparator());
        Collections.sort(listTempDriving, new EntryXComparator());
        Collections.sort(listTempCycling, new EntryXComparator());
        // The sets are added in the order Walking, Driving, Cycling, with MY_COLORS[2], [3] and
        // [4]. Callers that read the result by index depend on this order.
        List<ILineDataSet> dataSets = new ArrayList<>();
        LineDataSet set1 = new LineDataSet(listTempStationary, "Walking");
        LineDataSet set2 = new LineDataSet(listTempDriving, "Driving");
        LineDataSet set3 = new LineDataSet(listTempCycling, "Cycling");
        int colour1 = new ChartColor().MY_COLORS[2];
        int colour2 = new ChartColor().MY_COLORS[3];
        int colour3 = new ChartColor().MY_COLORS[4];
        set1.setColor(colour1);
        set2.setColor(colour2);
        set3.setColor(colour3);
        dataSets.add(set1);
        dataSets.add(set2);
        dataSets.add(set3);
        return dataSets;
    }

    /**
     * This method returns all goals between two dates for a specific attribute
     * @param start the date object to start the query from
     * @param end the date object to end the query from
     * @param attribute the attribute to query for, this is matched with the attribute of the goal domain objects
     * @param label the label that should be shown when a particular entrys value is shown
     * @param colourInt the colour that should be used for the line when plotted on the chart
     * @return a data set of the values and a data set of the targets per day
     */
    public List<ILineDataSet> getGoalEntriesLimited(Date start, Date end, String attribute, String label, int colourInt) {
        List<Entry> yvalues = new ArrayList<>();
        List<Entry> goalValues = new ArrayList<>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        RealmPreferences preferences = new RealmPreferences(context);

        ArrayList<DomainGoal> realmEntries = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmQuery<DomainGoal> query = realm.where(DomainGoal.class);
            query.between("date", start, end);
            realmEntries.addAll(realm.copyFromRealm(query.findAll()));
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        for (DomainGoal walklog : realmEntries) {
            // The attribute filter runs in Java after all goals in the range have been fetched.
            // The match is exact and case-sensitive.
            if (!walklog.getAttribute().equals(attribute)) {
                continue;
            }
            long at_steps;
            long goal;
            // Only DISTANCE_GOAL converts units, and it converts both the value and the goal
            // before rounding. Other attributes are rounded as stored.
            if (attribute.equals(Constants.DISTANCE_GOAL)) {
                at_steps = Math.round(RealmPreferences.originalDistanceToPreference(preferences.getPreferences(), walklog.getValue()));
                goal = Math.round(RealmPreferences.originalDistanceToPreference(preferences.getPreferences(), walklog.getGoal()));
            } else {
                at_steps = Math.round(walklog.getValue());
                goal = Math.round(walklog.getGoal());
            }

            long dateDiff;
            try {
                Date firstDate = formatter.parse(DateValueFormatter.referenceDate);
                Date secondDate = formatter.parse(formatter.format(walklog.getDate()));
                long diff = DateConversion.atEndOfDay(secondDate).getTime() - firstDate.getTime();
                dateDiff = Math.abs(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                // The value and the target are added together, so both lists always receive the
                // same x values.
                yvalues.add(new Entry(dateDiff, at_steps));
                goalValues.add(new Entry(dateDiff, goal));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each list is deduplicated on its own using getY(). On a day with several goals, the plotted
        // value and the plotted target can therefore come from different records.
        List<Entry> listTemp = removeDupLine(yvalues);
        List<Entry> listTempGoal = removeDupLine(goalValues);
        Collections.sort(listTemp, new EntryXComparator());
        Collections.sort(listTempGoal, new EntryXComparator());
        // The value set comes first and the "Target" set second.
        List<ILineDataSet> dataSets = new ArrayList<>();
        LineDataSet set1 = new LineDataSet(listTemp, label);
        LineDataSet set2 = new LineDataSet(listTempGoal, "Target");
        int colourGoal = Color.parseColor("#10AAAA");
        set1.setColor(colourInt);
        set2.setColor(colourGoal);
        dataSets.add(set1);
        dataSets.add(set2);
        return dataSets;
    }

    /**
     * This method returns entries for all fitness challenge data between two dates, it goes over all and adds data to a specific
     * key based on nickname
     * @param start the date object to start the query from
     * @param end the date object to end the query from
     * @param type the type string that describes what type of data should be gathered from the fitness challenge domains
     * @return a list of data sets, one per nickname
     */
    public List<ILineDataSet> getGroupFitnessEntriesLimited(Date start, Date end, String type) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Map<String, List<Entry>> hashEntries = new HashMap<>();
        int colorCount = 0;
        RealmPreferences preferences = new RealmPreferences(context);
        DomainPreferences domainPreferences = preferences.getPreferences();

        ArrayList<DomainFitnessChallenge> realmEntries = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmQuery<DomainFitnessChallenge> query = realm.where(DomainFitnessChallenge.class);
            query.between("dateDay", start, end);
            realmEntries.addAll(realm.copyFromRealm(query.findAll()));
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        for (DomainFitnessChallenge walkLog : realmEntries) {
            try {
                double value;
                // "Calories" and any unrecognised type both read the calorie sum. Only "Step
                // Distance" converts units.
                switch (type) {
                    case "Steps":
                        value = walkLog.getSumSteps();
                        break;
                    case "Step Distance":
                        value = walkLog.getSumDistance();
                        value = RealmPreferences.originalDistanceToPreference(domainPreferences, value);
                        break;
                    case "Heart Rate":
                        value = walkLog.getMaxHR();
                        break;
                    case "Calories":
                    default:
                        value = walkLog.getSumCalories();
                        break;
                }

                Date firstDate = formatter.parse(DateValueFormatter.referenceDate);
                Date secondDate = formatter.parse(formatter.format(walkLog.getDateDay()));
                long diff = DateConversion.atEndOfDay(secondDate).getTime() - firstDate.getTime();
                long dateDiff = Math.abs(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                // A list is created the first time a nickname is seen, and later records for that
                // nickname append to it.
                if (!hashEntries.containsKey(walkLog.getNickname())) {
                    List<Entry> newList = new ArrayList<>();
                    newList.add(new Entry(dateDiff % 1000000, (float) value));
                    hashEntries.put(walkLog.getNickname(), newList);
                } else {
                    Objects.requireNonNull(hashEntries.get(walkLog.getNickname())).add(new Entry(dateDiff % 1000000, (float) value));
                }
            } catch (Exception e) {
                // The try covers the whole loop body, so a record that fails anywhere is skipped
                // entirely.
                e.printStackTrace();
            }
        }
        List<ILineDataSet> dataSets = new ArrayList<>();
        // HashMap iteration order is unspecified, so both the order of the sets and the colour
        // each nickname gets can differ between calls.
        for (Map.Entry<String, List<Entry>> entry : hashEntries.entrySet()) {
            List<Entry> listTemp = removeDupLine(entry.getValue());
            Collections.sort(listTemp, new EntryXComparator());
            LineDataSet set1 = new LineDataSet(listTemp, entry.getKey());
            // colorCount indexes MY_COLORS, one colour per nickname in iteration order.
            // Colours repeat when there are more nicknames than entries in that array.
            int[] palette = new ChartColor().MY_COLORS;
            int colourInt = palette[colorCount % palette.length];
            set1.setColor(colourInt);
            dataSets.add(set1);
            colorCount++;
        }
        return dataSets;
    }

    /**
     * This method retrieves all heart rate data between two date objects
     * @param start the date object to start the query from
     * @param end the date object to end the query from
     * @return a list of entries based on average heart rate per day
     */
    public List<Entry> getHeartRateEntriesLine(Date start, Date end) {
        List<Entry> entries = new ArrayList<>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        ArrayList<DomainSummaryHeartRate> realmEntries = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmQuery<DomainSummaryHeartRate> query = realm.where(DomainSummaryHeartRate.class);
            query.between("date", start, end);
            realmEntries.addAll(realm.copyFromRealm(query.findAll()));
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        for (DomainSummaryHeartRate walklog : realmEntries) {
            // The daily average is rounded to a whole number.
            long averageHeartRate = Math.round(walklog.getAvg());
            long dateDiff = 0;
            try {
                Date firstDate = formatter.parse(DateValueFormatter.referenceDate);
                Date secondDate = formatter.parse(formatter.format(walklog.getDate()));
                long diff = DateConversion.atEndOfDay(secondDate).getTime() - firstDate.getTime();
                dateDiff = Math.abs(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                // A point is added only when the date conversion succeeds, so the initial 0 of
                // dateDiff never becomes a plotted x.
                entries.add(new BarEntry(dateDiff, averageHeartRate));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        List<Entry> listTemp = removeDupLine(entries);
        Collections.sort(listTemp, new EntryXComparator());
        return listTemp;
    }

    /**
     * This method queries all routes between two date objects and splits their distances into walking, driving and
     * cycling data sets based on the transportation mode
     * @param start the date object to start the query from
     * @param end the date object to end the query from
     * @return a list of entries of route distances per transportation mode between the two dates
     */
    public List<ILineDataSet> getRouteDistanceEntriesLimited(Date start, Date end) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        List<Entry> yvaluesWalking = new ArrayList<>();
        List<Entry> yvaluesDriving = new ArrayList<>();
        List<Entry> yvaluesCycling = new ArrayList<>();
        RealmPreferences preferences = new RealmPreferences(context);
        DomainPreferences domainPreferences = preferences.getPreferences();
        domainPreferences.getSpeed();

        ArrayList<DomainRoute> realmRouteEntries = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmQuery<DomainRoute> query = realm.where(DomainRoute.class);
            // Routes are selected by end timestamp and plotted on the day they ended, so a route
            // that crosses midnight lands on its end day.
            query.between("mEndTimestamp", start, end);
            realmRouteEntries.addAll(realm.copyFromRealm(query.findAll()));
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        for (DomainRoute route : realmRouteEntries) {
            // The distance is rounded before unit conversion, so 1234.6 is converted as 1235. The
            // converted value is not rounded and may be fractional.
            double distance = RealmPreferences.originalDistanceToPreference(domainPreferences, Math.round(route.getDistance()));
            // If the date conversion fails, the route is still plotted at x 0, because the switch
            // runs after the try.
            long dateDiff = 0;
            try {
                Date firstDate = formatter.parse(DateValueFormatter.referenceDate);
                Date secondDate = formatter.parse(formatter.format(route.getEndTimestamp()));
                long diff = DateConversion.atEndOfDay(secondDate).getTime() - firstDate.getTime();
                dateDiff = Math.abs(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only "Foot", "Bike" and "Car" are plotted, matched exactly and case-sensitively;
            // routes with any other mode are dropped.
            switch (route.getTransportationMode()) {
                case "Foot":
                    yvaluesWalking.add(new Entry(dateDiff % 1000000, (float) distance));
                    break;
                case "Bike":
                    yvaluesCycling.add(new Entry(dateDiff % 1000000, (float) distance));
                    break;
                case "Car":
                    yvaluesDriving.add(new Entry(dateDiff % 1000000, (float) distance));
                    break;
                default:
                    break;
            }
        }

        List<Entry> listTempWalking = removeDupLine(yvaluesWalking);
        List<Entry> listTempDriving = removeDupLine(yvaluesDriving);
        List<Entry> listTempCycling = removeDupLine(yvaluesCycling);
        Collections.sort(listTempWalking, new EntryXComparator());
        Collections.sort(listTempDriving, new EntryXComparator());
        Collections.sort(listTempCycling, new EntryXComparator());
        // The sets are added in the order Walking, Driving, Cycling, with MY_COLORS[6], [7] and
        // [8].
        List<ILineDataSet> dataSets = new ArrayList<>();
        LineDataSet set1 = new LineDataSet(listTempWalking, "Walking");
        LineDataSet set2 = new LineDataSet(listTempDriving, "Driving");
        LineDataSet set3 = new LineDataSet(listTempCycling, "Cycling");
        set1.setColor(new ChartColor().MY_COLORS[6]);
        set2.setColor(new ChartColor().MY_COLORS[7]);
        set3.setColor(new ChartColor().MY_COLORS[8]);
        dataSets.add(set1);
        dataSets.add(set2);
        dataSets.add(set3);
        return dataSets;
    }

    /**
     * This method returns all screen time data between two date objects
     * @param start the date object to start the query from
     * @param end the date object to end the query from
     * @return a list of entries which store the screen time duration per day of the x axis
     */
    public List<Entry> getScreentimeEntriesLimited(Date start, Date end) {
        List<Entry> entries = new ArrayList<>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<DomainSummaryScreenTime> realmEntries = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmQuery<DomainSummaryScreenTime> query = realm.where(DomainSummaryScreenTime.class);
            query.between("date", start, end);
            realmEntries.addAll(realm.copyFromRealm(query.findAll()));
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        // The outer try stops the loop on anything thrown outside the inner one, but entries
        // already added are kept and still returned.
        try {
            for (DomainSummaryScreenTime walklog : realmEntries) {
                // The duration is plotted as stored, with no rounding or unit conversion.
                long duration = walklog.getDuration();
                try {
                    Date firstDate = formatter.parse(DateValueFormatter.referenceDate);
                    Date secondDate = formatter.parse(formatter.format(walklog.getDate()));
                    long diff = DateConversion.atEndOfDay(secondDate).getTime() - firstDate.getTime();
                    long dateDiff = Math.abs(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                    entries.add(new Entry(dateDiff, duration));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        List<Entry> listTemp = removeDupLine(entries);
        Collections.sort(listTemp, new EntryXComparator());
        return listTemp;
    }

    /**
     * This method collapses entries which share the same x value into a single entry, this is used for entries which
     * have duplicate x values, eg entries have values per day but more than one value per day. The entry that remains
     * holds the y value of the last entry with that x value
     * @param listTemp
     * @return a list with one entry per x value
     */
    public List<Entry> removeDupLine(List<Entry> listTemp) {

        List<Entry> newList = new ArrayList<>();
        for (Entry entry : listTemp) {
            boolean dup = false;
            for (Iterator<Entry> iterator = newList.iterator(); iterator.hasNext(); ) {
                Entry newEntry = iterator.next();
                if (entry.getX() == newEntry.getX()) {
                    if (entry.getY() > newEntry.getY()) {
                        iterator.remove();
                    } else {
                        newEntry.setY(entry.getY());
                        dup = true;
                    }
                }
            }
            if (!dup) newList.add(entry);
        }
        return newList;
    }

    /**
     * This method queries all sleep summaries between two date objects and keeps only the total sleep duration entries
     * @param start the date object to start the query from
     * @param end the date object to end the query from
     * @return a list of entries of the total sleep duration between the two dates
     */
    public List<Entry> getSleepEntriesLine(Date start, Date end) {
        List<Entry> entries = new ArrayList<>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        ArrayList<DomainSummarySleep> realmEntries = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmQuery<DomainSummarySleep> query = realm.where(DomainSummarySleep.class);
            // Sleep rows are selected by their start date and plotted on the day they started.
            query.between("dateStart", start, end);
            realmEntries.addAll(realm.copyFromRealm(query.findAll()));
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        for (DomainSummarySleep walklog : realmEntries) {
            // Only rows whose type is exactly "Total" are plotted.
            if ( !walklog.getType().equals("Total") ) {
                continue;
            }
            long duration = Math.round(walklog.getDuration());
            long dateDiff = 0;
            try {
                Date firstDate = formatter.parse(DateValueFormatter.referenceDate);
                Date secondDate = formatter.parse(formatter.format(walklog.getDateStart()));
                long diff = DateConversion.atEndOfDay(secondDate).getTime() - firstDate.getTime();
                dateDiff = Math.abs(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                entries.add(new BarEntry(dateDiff, duration));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This uses addDupLine, which keeps one entry per x by the same getY() rule as removeDupLine.
        List<Entry> listTemp = addDupLine(entries);
        Collections.sort(listTemp, new EntryXComparator());
        return listTemp;
    }

    /**
     * This method returns all steps data between two date objects
     * @param start the date object to start the query from
     * @param end the date object to end the query from
     * @return a list of all entries which store the number of steps per day of the x axis
     */
    public List<Entry> getStepsEntriesLimited(Date start, Date end) {
        List<Entry> entries = new ArrayList<>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<DomainSummarySteps> realmEntries = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmQuery<DomainSummarySteps> query = realm.where(DomainSummarySteps.class);
            query.between("date", start, end);
            realmEntries.addAll(realm.copyFromRealm(query.findAll()));
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        for (DomainSummarySteps walklog : realmEntries) {
            // The step count is rounded to a whole number.
            long at_steps = Math.round(walklog.getCount());
            long dateDiff = 0;
            try {
                Date firstDate = formatter.parse(DateValueFormatter.referenceDate);
                Date secondDate = formatter.parse(formatter.format(walklog.getDate()));
                long diff = DateConversion.atEndOfDay(secondDate).getTime() - firstDate.getTime();
                dateDiff = Math.abs(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                entries.add(new Entry(dateDiff, at_steps));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        List<Entry> listTemp = removeDupLine(entries);
        Collections.sort(listTemp, new EntryXComparator());
        return listTemp;
    }

    /**
     * This method returns all step distances between two date objects converted to the distance preference, it then
     * converts each entry x value to days since the reference date of DateValueFormatter, we will correct this on the axis
     * @param preferences the preferences used to convert the distance
     * @param start date to start the query from
     * @param end date to end the query from
     * @return a list of all entries between two dates in days since the reference date
     */
    public List<Entry> getWalkDistanceEntriesLimited(DomainPreferences preferences, Date start, Date end) {
        List<Entry> entries = new ArrayList<>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        ArrayList<DomainSummarySteps> realmEntries = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmQuery<DomainSummarySteps> query = realm.where(DomainSummarySteps.class);
            query.between("date", start, end);
            realmEntries.addAll(realm.copyFromRealm(query.findAll()));
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        for (DomainSummarySteps walklog : realmEntries) {
            double doubleDistance = walklog.getDistance();
            // The distance is converted with the preferences passed in rather than loaded here,
            // then rounded to whole units.
            long distance = Math.round(RealmPreferences.originalDistanceToPreference(preferences, doubleDistance));

            long dateDiff = 0;
            try {
                Date firstDate = formatter.parse(DateValueFormatter.referenceDate);
                Date secondDate = formatter.parse(formatter.format(walklog.getDate()));
                long diff = DateConversion.atEndOfDay(secondDate).getTime() - firstDate.getTime();
                dateDiff = Math.abs(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                entries.add(new Entry(dateDiff, distance));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        List<Entry> listTemp = removeDupLine(entries);
        Collections.sort(listTemp, new EntryXComparator());
        return listTemp;
    }

    /**
     * This method returns all weight based data between two date objects
     * @param start the date object to start the query from
     * @param end the date object to end the query from
     * @return a list of entries which each store the weight based on the x position, one weight per day
     */
    public List<Entry> getWeightEntriesLine(DomainPreferences preferences, Date start, Date end) {
        List<Entry> entries = new ArrayList<>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        ArrayList<DomainSummaryWeight> realmEntries = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmQuery<DomainSummaryWeight> query = realm.where(DomainSummaryWeight.class);
            query.between("date", start, end);
            realmEntries.addAll(realm.copyFromRealm(query.findAll()));
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        for (DomainSummaryWeight walklog : realmEntries) {
            double doubleValue = walklog.getValue();
            // The weight is converted to the preferred unit and then rounded, so 70.6 plots as 71.
            long value = Math.round(RealmPreferences.originalWeightToPreference(preferences, doubleValue));
            long dateDiff = 0;
            try {
                Date firstDate = formatter.parse(DateValueFormatter.referenceDate);
                Date secondDate = formatter.parse(formatter.format(walklog.getDate()));
                long diff = DateConversion.atEndOfDay(secondDate).getTime() - firstDate.getTime();
                dateDiff = Math.abs(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                entries.add(new BarEntry(dateDiff, value));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        List<Entry> listTemp = removeDupLine(entries);
        Collections.sort(listTemp, new EntryXComparator());
        return listTemp;
    }
}
