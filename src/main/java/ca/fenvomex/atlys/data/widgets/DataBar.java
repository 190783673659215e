/*
 * Builds MPAndroidChart bar entries and data sets from Realm-stored daily summaries, goals, speed
 * samples, fitness-challenge rows and counters for a date range. Most methods follow one path:
 * open the default Realm, copy the rows in the range out of it, close it, and map each row to a
 * BarEntry whose x is a day index counted from DateValueFormatter.referenceDate. Entries that
 * share an x are then merged by removeDupBar or addDupBar and sorted by x. The only instance state
 * is the Context, used to read unit preferences through RealmPreferences so that speed, weight and
 * distance are converted before charting. The query methods need no call order; each one opens and
 * closes its own Realm instance.
 */
package ca.fenvomex.atlys.data.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.Pair;

import ca.fenvomex.atlys.data.dao.RealmPreferences;
import ca.fenvomex.atlys.data.model.DomainCounter;
import ca.fenvomex.atlys.data.model.DomainFitnessChallenge;
import ca.fenvomex.atlys.data.model.DomainGoal;
import ca.fenvomex.atlys.data.model.DomainHealth;
import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.model.DomainSummaryCalories;
import ca.fenvomex.atlys.data.model.DomainSummaryHeartRate;
import ca.fenvomex.atlys.data.model.DomainSummaryScreenTime;
import ca.fenvomex.atlys.data.model.DomainSummarySleep;
import ca.fenvomex.atlys.data.model.DomainSummarySteps;
import ca.fenvomex.atlys.data.model.DomainSummaryWeight;
import ca.fenvomex.atlys.data.utils.ChartColor;
import ca.fenvomex.atlys.data.utils.DateConversion;
import ca.fenvomex.atlys.data.utils.DateValueFormatter;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.EntryXComparator;

import io.realm.Realm;
import io.realm.RealmResults;

import io.realm.RealmQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class DataBar {

    /**
     * only read to build RealmPreferences in the speed, weight and group-fitness methods; the
     * other chart methods never touch it.
     */
    public Context context;

    public DataBar(Context context) {
        this.context = context;
    }

    /**
     * one bar per day of step counts stored between startDate and endDate. When several rows fall
     * on one day, removeDupBar leaves the later row's rounded count.
     */
    public List<BarEntry> getStepsEntriesLimitedBar(Date startDate, Date endDate) {
        List<BarEntry> entries = new ArrayList<>();
        // the pattern is used both to parse the reference date and to strip the time from each
        // row's date; SimpleDateFormat works in the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        ArrayList<DomainSummarySteps> steps = new ArrayList<>();
        // the read runs inside a transaction, and copyFromRealm gives unmanaged copies that can
        // still be read after the instance is closed in the finally block. If the query throws,
        // the trace is printed and the loop below sees an empty list, so the result is empty.
        Realm realmInstance = Realm.getDefaultInstance();
        try {
            realmInstance.beginTransaction();
            RealmQuery<DomainSummarySteps> query = realmInstance.where(DomainSummarySteps.class);
            query.between("date", startDate, endDate);
            steps.addAll(realmInstance.copyFromRealm(query.findAll()));
            realmInstance.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realmInstance.close();
        }

        for (DomainSummarySteps stepsDomain : steps) {
            long y = Math.round(stepsDomain.getCount());
            try {
                // the reference date is reparsed for every row; a parse failure skips only that
                // row.
                Date referenceDate = dateFormat.parse(DateValueFormatter.referenceDate);
                // formatting and parsing back drops the time of day, so a row at 14:30 and one at
                // 09:00 on the same day give the same midnight Date.
                Date date = dateFormat.parse(dateFormat.format(stepsDomain.getDate()));
                // the difference runs from the reference date to whatever moment
                // DateConversion.atEndOfDay returns for the row's day.
                long diff = DateConversion.atEndOfDay(date).getTime() - referenceDate.getTime();
                // TimeUnit.convert truncates toward zero, so a difference of 10.9 days in
                // milliseconds becomes 10; the absolute value keeps days before the reference
                // positive.
                long x = (long) (float) Math.abs(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                entries.add(new BarEntry(x, y));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // removeDupBar can move an entry to the end of the list when a larger value replaces a
        // stored one, so the result is sorted by x afterwards.
        List<BarEntry> removeDupBar = removeDupBar(entries);
        Collections.sort(removeDupBar, new EntryXComparator());
        return removeDupBar;
    }

    /**
     * total sleep per day, keyed on the day the sleep started; rows on one day are summed rather
     * than replaced.
     */
    public List<BarEntry> getSleepEntriesBar(Date startDate, Date endDate) {
        List<BarEntry> entries = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        ArrayList<DomainSummarySleep> sleeps = new ArrayList<>();
        Realm realmInstance = Realm.getDefaultInstance();
        try {
            realmInstance.beginTransaction();
            RealmQuery<DomainSummarySleep> query = realmInstance.where(DomainSummarySleep.class);
            query.between("dateStart", startDate, endDate);
            sleeps.addAll(realmInstance.copyFromRealm(query.findAll()));
            realmInstance.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realmInstance.close();
        }

        for (DomainSummarySleep sleep : sleeps) {
            // only rows whose type is exactly "Total" are charted; the comparison is
            // case-sensitive.
            if (!sleep.getType().equals("Total")) continue;
            // the duration is rounded to a whole number before it becomes the bar height.
            long y = Math.round(sleep.getDuration());
            try {
                Date referenceDate = dateFormat.parse(DateValueFormatter.referenceDate);
                Date date = dateFormat.parse(dateFormat.format(sleep.getDateStart()));
                long diff = DateConversion.atEndOfDay(date).getTime() - referenceDate.getTime();
                long x = (long) Math.abs((float) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                entries.add(new BarEntry(x, y));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // unlike the other single-series methods, same-day values are added: two "Total" rows of
        // 300 and 120 on one day give one bar of 420.
        List<BarEntry> addDupBar = addDupBar(entries);
        Collections.sort(addDupBar, new EntryXComparator());
        return addDupBar;
    }

    /**
     * average heart rate per day; when several rows fall on one day, removeDupBar leaves the later
     * row's rounded average.
     */
    public List<BarEntry> getHeartRateEntriesBar(Date startDate, Date endDate) {
        List<BarEntry> entries = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        ArrayList<DomainSummaryHeartRate> heartRates = new ArrayList<>();
        Realm realmInstance = Realm.getDefaultInstance();
        try {
            realmInstance.beginTransaction();
            RealmQuery<DomainSummaryHeartRate> query = realmInstance.where(DomainSummaryHeartRate.class);
            query.between("date", startDate, endDate);
            heartRates.addAll(realmInstance.copyFromRealm(query.findAll()));
            realmInstance.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realmInstance.close();
        }

        for (DomainSummaryHeartRate rate : heartRates) {
            long y = Math.round(rate.getAvg());
            try {
                Date referenceDate = dateFormat.parse(DateValueFormatter.referenceDate);
                Date date = dateFormat.parse(dateFormat.format(rate.getDate()));
                long diff = DateConversion.atEndOfDay(date).getTime() - referenceDate.getTime();
                long x = (long) Math.abs((float) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                entries.add(new BarEntry(x, y));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        List<BarEntry> removeDupBar = removeDupBar(entries);
        Collections.sort(removeDupBar, new EntryXComparator());
        return removeDupBar;
    }


    /**
     * returns two data sets for rows whose attribute equals dataType: the recorded value, labelled
     * with dataType and drawn in color, and the goal, labelled "Target" in a fixed colour.
     */
    public List<IBarDataSet> getGoalEntriesLimitedBar(Date startDate, Date endDate, String dataType, int color) {
        List<BarEntry> entries1 = new ArrayList<>();
        List<BarEntry> entries2 = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        ArrayList<DomainGoal> domainGoals = new ArrayList<>();
        Realm realmInstance = Realm.getDefaultInstance();
        try {
            realmInstance.beginTransaction();
            RealmQuery<DomainGoal> query = realmInstance.where(DomainGoal.class);
            query.between("date", startDate, endDate);
            domainGoals.addAll(realmInstance.copyFromRealm(query.findAll()));
            realmInstance.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realmInstance.close();
        }

        for (DomainGoal domainGoal : domainGoals) {
            // the match is exact and case-sensitive, so dataType must equal the stored attribute
            // string.
            if (!domainGoal.getAttribute().equals(dataType)) continue;
            long y1 = Math.round(domainGoal.getValue());
            long y2 = Math.round(domainGoal.getGoal());
            try {
                Date referenceDate = dateFormat.parse(DateValueFormatter.referenceDate);
                Date date = dateFormat.parse(dateFormat.format(domainGoal.getDate()));
                long diff = DateConversion.atEndOfDay(date).getTime() - referenceDate.getTime();
                long x = (long) (float) Math.abs(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                // both entries get the same x, so the value and target bars for a day line up; a
                // row whose date fails to parse adds to neither list.
                entries1.add(new BarEntry((float) x, (float) y1));
                entries2.add(new BarEntry((float) x, (float) y2));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // each list is deduplicated on its own, so for a day with two rows both the value bar and
        // the target bar take the later row's numbers.
        List<BarEntry> removeDupBar1 = removeDupBar(entries1);
        List<BarEntry> removeDupBar2 = removeDupBar(entries2);
        Collections.sort(removeDupBar1, new EntryXComparator());
        Collections.sort(removeDupBar2, new EntryXComparator());

        // a raw List lets the BarDataSet objects be added and returned as List<IBarDataSet>, since
        // BarDataSet implements IBarDataSet.
        List iBarDataSets = new ArrayList<>();
        DataSet<BarEntry> iBarDataSet1 = new BarDataSet(removeDupBar1, dataType);
        DataSet<BarEntry> iBarDataSet2 = new BarDataSet(removeDupBar2, "Target");

        iBarDataSet1.setColor(color);
        iBarDataSet2.setColor(Color.parseColor("#10AAAA"));

        iBarDataSets.add(iBarDataSet1);
        iBarDataSets.add(iBarDataSet2);

        return iBarDataSets;
    }

    /**
     * splits speed summary samples into three series by speed thresholds expressed in the user's
     * chosen speed unit.
     */
    public List<IBarDataSet> getFitSpeedEntriesLimitedBar(Date startDate, Date endDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        List<BarEntry> entries1 = new ArrayList<>();
        List<BarEntry> entries2 = new ArrayList<>();
        List<BarEntry> entries3 = new ArrayList<>();

        // the preferences are read once and used both to pick the thresholds and to convert every
        // sample.
        RealmPreferences repo = new RealmPreferences(context);
        DomainPreferences domainPreferences = repo.getPreferences();
        String speedUnit = domainPreferences.getSpeed();
        double walkingSpeedLimit = 0;
        double drivingSpeedLimit = 0;
        // any unit string other than "m/s" or "mph" falls to the last branch and gets the limits 5
        // and 40.
        if (speedUnit.equals("m/s")) {
            walkingSpeedLimit = 1.4;
            drivingSpeedLimit = 11;
        } else if (speedUnit.equals("mph")) {
            walkingSpeedLimit = 3.1;
            drivingSpeedLimit = 12;
        } else {
            walkingSpeedLimit = 5;
            drivingSpeedLimit = 40;
        }

        ArrayList<DomainHealth> dataGroup = new ArrayList<>();
        Realm realmInstance = Realm.getDefaultInstance();
        try {
            realmInstance.beginTransaction();
            RealmQuery<DomainHealth> query = realmInstance.where(DomainHealth.class);
            // samples are chosen by their end time, and only those whose type string matches
            // exactly are read.
            query.between("end", startDate, endDate);
            query.equalTo("type", "com.google.speed.summary");
            dataGroup.addAll(realmInstance.copyFromRealm(query.findAll()));
            realmInstance.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realmInstance.close();
        }

        for (DomainHealth domainHealth : dataGroup) {
            // the stored speed is converted as stored, keeping its fractional part.
            double storedSpeed = Double.valueOf(domainHealth.getValue());
            // the value is converted with the same preferences that chose the thresholds, so both
            // are in one unit.
            double y = RealmPreferences.originalSpeedToPreference(domainPreferences, storedSpeed);
            // x stays 0 when the date parse fails, so that sample is still charted at x 0 rather
            // than skipped.
            long x = 0;
            try {
                Date referenceDate = dateFormat.parse(DateValueFormatter.referenceDate);
                Date date = dateFormat.parse(dateFormat.format(domainHealth.getEnd()));
                long diff = DateConversion.atEndOfDay(date).getTime() - referenceDate.getTime();
                x = (long) (float) Math.abs(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // both limits are inclusive: with "mph", 3.1 goes to the walking list, 8 to entries3
            // and 15 to entries2.
            if (y <= walkingSpeedLimit) {
                // the modulo leaves any day index below one million unchanged.
                entries1.add(new BarEntry((float) (x % 1000000), (float) y));
            } else if (y <= drivingSpeedLimit) {
                entries3.add(new BarEntry((float) (x % 1000000), (float) y));
            } else {
                // entries2 feeds the "Driving" set and entries3 the "Cycling" set, so the list
                // numbers don't follow the threshold order.
                entries2.add(new BarEntry((float) (x % 1000000), (float) y));
            }
        }

        // y values are kept unrounded, and within each band the later sample of a day is the one
        // left.
        List<BarEntry> removeDupBar1 = removeDupBar(entries1);
        List<BarEntry> removeDupBar2 = removeDupBar(entries2);
        List<BarEntry> removeDupBar3 = removeDupBar(entries3);

        Collections.sort(removeDupBar1, new EntryXComparator());
        Collections.sort(removeDupBar2, new EntryXComparator());
        Collections.sort(removeDupBar3, new EntryXComparator());


        List iBarDataSets = new ArrayList<>();
        DataSet<BarEntry> iBarDataSet1 = new BarDataSet(removeDupBar1, "Walking");
        DataSet<BarEntry> iBarDataSet2 = new BarDataSet(removeDupBar2, "Driving");
        DataSet<BarEntry> iBarDataSet3 = new BarDataSet(removeDupBar3, "Cycling");

        // each band takes a fixed slot of ChartColor.MY_COLORS, indexes 10 to 12, with a new
        // ChartColor built for each lookup.
        iBarDataSet1.setColor(new ChartColor().MY_COLORS[10]);
        iBarDataSet2.setColor(new ChartColor().MY_COLORS[11]);
        iBarDataSet3.setColor(new ChartColor().MY_COLORS[12]);

        iBarDataSets.add(iBarDataSet1);
        iBarDataSets.add(iBarDataSet2);
        iBarDataSets.add(iBarDataSet3);

        return iBarDataSets;
    }

    /**
     * one bar per day of screen time; the stored float duration is charted without rounding.
     */
    public List<BarEntry> getScreenEntriesLimitedBar(Date startDate, Date endDate) {
        List<BarEntry> entries = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        ArrayList<DomainSummaryScreenTime> screenTimes = new ArrayList<>();
        Realm realmInstance = Realm.getDefaultInstance();
        try {
            realmInstance.beginTransaction();
            RealmQuery<DomainSummaryScreenTime> query = realmInstance.where(DomainSummaryScreenTime.class);
            query.between("date", startDate, endDate);
            screenTimes.addAll(realmInstance.copyFromRealm(query.findAll()));
            realmInstance.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realmInstance.close();
        }

        // the outer try also catches exceptions thrown while iterating or reading the duration, so
        // the entries collected before the failure are still deduplicated and returned.
        try {
            for (DomainSummaryScreenTime screenTime : screenTimes) {
                float y = screenTime.getDuration();
                try {
                    Date referenceDate = dateFormat.parse(DateValueFormatter.referenceDate);
                    Date date = dateFormat.parse(dateFormat.format(screenTime.getDate()));
                    long diff = DateConversion.atEndOfDay(date).getTime() - referenceDate.getTime();
                    long x = (long) (float) Math.abs(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                    entries.add(new BarEntry(x, y));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<BarEntry> removeDupBar = removeDupBar(entries);
        Collections.sort(removeDupBar, new EntryXComparator());
        return removeDupBar;
    }

    /**
     * daily weight in the user's preferred unit, one bar per day, with the later row of a day
     * kept.
     */
    public List<BarEntry> getWeightEntriesBar(Date startDate, Date endDate) {
        List<BarEntry> entries = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        RealmPreferences repo = new RealmPreferences(context);
        DomainPreferences domainPreferences = repo.getPreferences();
        ArrayList<DomainSummaryWeight> weights = new ArrayList<>();
        Realm realmInstance = Realm.getDefaultInstance();
        try {
            realmInstance.beginTransaction();
            RealmQuery<DomainSummaryWeight> query = realmInstance.where(DomainSummaryWeight.class);
            query.between("date", startDate, endDate);
            weights.addAll(realmInstance.copyFromRealm(query.findAll()));
            realmInstance.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realmInstance.close();
        }

        for (DomainSummaryWeight weight : weights) {
            Date date = weight.getDate();
            // the conversion happens before rounding, so a converted value of 70.6 becomes a bar
            // of 71.
            long y = Math.round(RealmPreferences.originalWeightToPreference(domainPreferences, weight.getValue()));
            try {
                Date referenceDate = dateFormat.parse(DateValueFormatter.referenceDate);
                Date date2 = dateFormat.parse(dateFormat.format(weight.getDate()));
                long diff = DateConversion.atEndOfDay(date2).getTime() - referenceDate.getTime();
                long x = (long) Math.abs((float) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                entries.add(new BarEntry(x, y));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        List<BarEntry> removeDupBar = removeDupBar(entries);
        Collections.sort(removeDupBar, new EntryXComparator());
        return removeDupBar;
    }

    /**
     * daily calories, rounded, one bar per day with the later row of a day kept.
     */
    public List<BarEntry> getCaloriesEntriesLimitedBar(Date startDate, Date endDate) {
        List<BarEntry> entries = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<DomainSummaryCalories> caloriesArrayList = new ArrayList<>();
        Realm realmInstance = Realm.getDefaultInstance();
        try {
            realmInstance.beginTransaction();
            RealmQuery<DomainSummaryCalories> query = realmInstance.where(DomainSummaryCalories.class);
            query.between("date", startDate, endDate);
            caloriesArrayList.addAll(realmInstance.copyFromRealm(query.findAll()));
            realmInstance.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realmInstance.close();
        }

        for (DomainSummaryCalories domainSummaryCalories : caloriesArrayList) {
            long y = Math.round(domainSummaryCalories.getValue());
            try {
                Date referenceDate = dateFormat.parse(DateValueFormatter.referenceDate);
                Date date = dateFormat.parse(dateFormat.format(domainSummaryCalories.getDate()));
                long diff = DateConversion.atEndOfDay(date).getTime() - referenceDate.getTime();
                long x = (long) Math.abs((float) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                entries.add(new BarEntry(x, y));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        List<BarEntry> removeDupBar = removeDupBar(entries);
        Collections.sort(removeDupBar, new EntryXComparator());
        return removeDupBar;
    }

    /**
     * keeps one entry per distinct x; y is changed on entries of the input list, and an empty list
     * gives an empty result.
     */
    public List<BarEntry> removeDupBar(List<BarEntry> entries) {
        // uniqueEntries never holds two entries with the same x, so each incoming entry matches at
        // most one stored entry.
        ArrayList<BarEntry> uniqueEntries = new ArrayList<>();
        for (BarEntry entry : entries) {
            boolean isDuplicateX = false;

            // an explicit Iterator lets the matched entry be removed while the list is being
            // scanned.
            for (Iterator<BarEntry> iterator = uniqueEntries.iterator();
                 iterator.hasNext(); ) {

                BarEntry iterEntry = iterator.next();

                // exact float equality is enough here because callers pass whole day numbers as x.
                if (Float.compare(entry.getX(), iterEntry.getX()) == 0) {
                    // a larger value replaces the stored entry, otherwise the stored entry takes the new value
                    if (entry.getY() > iterEntry.getY()) {
                        // isDuplicateX stays false, so the incoming entry is appended at the end;
                        // with a stored 5, an incoming 7 replaces it and an incoming 3 turns the
                        // stored entry into 3, so the later y for an x is what remains.
                        iterator.remove();
                    } else {
                        iterEntry.setY(entry.getY());
                        isDuplicateX = true;
                    }
                }
            }

            // entries with a new x are appended in input order, so the output is not sorted.
            if (!isDuplicateX) {
                uniqueEntries.add(entry);
            }
        }

        return uniqueEntries;
    }


    /**
     * like removeDupBar, but entries that share x are summed into one; y values of the input
     * entries are changed in place.
     */
    public List<BarEntry> addDupBar(List<BarEntry> entries) {
        // the same invariant holds: at most one stored entry per x at any time.
        ArrayList<BarEntry> uniqueEntries = new ArrayList<>();
        for (BarEntry entry : entries) {
            boolean isDuplicateX = false;

            for (Iterator<BarEntry> iterator = uniqueEntries.iterator();
                 iterator.hasNext(); ) {

                BarEntry iterEntry = iterator.next();

                if (Float.compare(entry.getX(), iterEntry.getX()) == 0) {
                    // the sum is taken before either entry's y is changed.
                    float resultY = entry.getY() + iterEntry.getY();

                    // the summed value is kept on the entry with the larger value
                    if (entry.getY() > iterEntry.getY()) {
                        // the incoming entry from the input list carries the sum and replaces the
                        // stored one: stored 120 and incoming 300 give an appended entry of 420.
                        entry.setY(resultY);
                        iterator.remove();
                    } else {
                        // stored 300 and incoming 120 make the stored entry 420, and the incoming
                        // entry is dropped.
                        iterEntry.setY(resultY);
                        isDuplicateX = true;
                    }
                }
            }

            if (!isDuplicateX) {
                uniqueEntries.add(entry);
            }
        }

        return uniqueEntries;
    }

    /**
     * one bar per nickname holding that nickname's total of the metric named by title over the
     * range, plus x-axis labels. The returned pair holds the data sets and a name list whose index
     * equals each bar's x.
     */
    public Pair<List<IBarDataSet>, ArrayList<String>> getGroupFitnessEntriesMaxBar(Date startDate, Date endDate, String title) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // entries maps each nickname to its running bar; entrieNum maps it to its x slot.
        Map<String, BarEntry> entries = new HashMap<>();
        Map<String, Float> entrieNum = new HashMap<>();

        //Setup UOM pref
        RealmPreferences repo = new RealmPreferences(context);
        DomainPreferences domainPreferences = repo.getPreferences();
        // next free x slot: the first nickname seen gets 0, the next new one 1, and so on.
        float x = 0;
        Map<String, Float> hrCounter = new HashMap<>();
        //Setup domain for fetch data
        ArrayList<DomainFitnessChallenge> dataGroup = new ArrayList<>();
        Realm realmInstance = Realm.getDefaultInstance();
        try {
            realmInstance.beginTransaction();
            RealmQuery<DomainFitnessChallenge> query = realmInstance.where(DomainFitnessChallenge.class);
            query.between("dateDay", startDate, endDate);
            dataGroup.addAll(realmInstance.copyFromRealm(query.findAll()));
            realmInstance.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realmInstance.close();
        }

        for (DomainFitnessChallenge domainFitnessChallenge : dataGroup) {
            float y = 0;
            try {
                int type = -1;

                // titles that match no case leave type at -1.
                switch (title) {
                    case "Steps":
                        type = 0;
                        break;
                    case "Step Distance":
                        type = 3;
                        break;
                    case "Calories":
                        type = 2;
                        break;
                    case "Heart Rate":
                        type = 4;
                        break;
                }

                // the default branch takes both "Calories" (code 2) and any unmatched title (code
                // -1), so both chart summed calories; its position before cases 3 and 4 doesn't
                // change which case is picked.
                switch (type) {
                    case 0:
                        y = (float) domainFitnessChallenge.getSumSteps();
                        break;
                    default:
                        y = (float) domainFitnessChallenge.getSumCalories();
                        break;
                    case 3:
                        // distance is converted to the preferred unit per row before it is added
                        // up.
                        y = (float) RealmPreferences.originalDistanceToPreference(domainPreferences, domainFitnessChallenge.getSumDistance());
                        break;
                    case 4:
                        // hrCounter counts each nickname's heart-rate rows; that nickname's
                        // summed max HR is later divided by its own count.
                        String nickname = domainFitnessChallenge.getNickname();
                        hrCounter.put(nickname, hrCounter.containsKey(nickname) ? hrCounter.get(nickname) + 1 : 1f);
                        y = (float) domainFitnessChallenge.getMaxHR();
                        break;
                }

                Date referenceDate = dateFormat.parse(DateValueFormatter.referenceDate);
                Date date = dateFormat.parse(dateFormat.format(domainFitnessChallenge.getDateDay()));
                long diff = DateConversion.atEndOfDay(date).getTime() - referenceDate.getTime();
                Math.abs(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));

                // a nickname's first row claims a slot; later rows replace its bar with one at the
                // same x and the values added. Example for "Steps": rows A 4000, B 6000, A 3000
                // give A at x 0 with 7000 and B at x 1 with 6000.
                if (!entries.containsKey(domainFitnessChallenge.getNickname())) {
                    entries.put(domainFitnessChallenge.getNickname(), new BarEntry(x, y));
                    entrieNum.put(domainFitnessChallenge.getNickname(), x);
                    x++;
                } else {
                    entries.put(domainFitnessChallenge.getNickname(), new BarEntry(Objects.requireNonNull(entries.get(domainFitnessChallenge.getNickname())).getX(), y + Objects.requireNonNull(entries.get(domainFitnessChallenge.getNickname())).getY()));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        List iBarDataSets = new ArrayList<>();
        int i = 0;
        // HashMap iteration order decides the order of the data sets and which colour index each
        // nickname gets, not the slot order; each set holds one bar at its own slot x.
        for (Map.Entry<String, BarEntry> entry : entries.entrySet()) {
            BarEntry b = entry.getValue();
            // heart-rate totals are turned into averages: nickname A with rows 120 and 140 sums to
            // 260 and is divided by its count 2, giving 130.
            if (title.equals("Heart Rate") && hrCounter.containsKey(entry.getKey())) {
                b.setY(b.getY() / hrCounter.get(entry.getKey()));
            }
            ArrayList<BarEntry> barEntries = new ArrayList<>();
            barEntries.add(b);
            DataSet<BarEntry> iBarDataSet_ = new BarDataSet(barEntries, entry.getKey());
            // i grows by one per nickname, so each nickname takes the next entry of MY_COLORS.
            iBarDataSet_.setColor(new ChartColor().MY_COLORS[i]);
            i++;
            iBarDataSets.add(iBarDataSet_);
        }

        Iterator hmIterator = entrieNum.entrySet().iterator();
        ArrayList<String> xAxisName = new ArrayList<>();

        // the name list is pre-filled with one empty string per nickname so that set() can place
        // names by slot index.
        for (int index = 0; index < entrieNum.entrySet().size(); index++) {
            xAxisName.add("");
        }

        while (hmIterator.hasNext()) {
            Map.Entry mapElement = (Map.Entry) hmIterator.next();
            // slots run 0 to n-1, so rounding the stored float slot gives a valid index: A at slot
            // 0 becomes xAxisName[0] = "A".
            xAxisName.set(Math.round((float) mapElement.getValue()), (String) mapElement.getKey());
        }

        return new Pair<>(iBarDataSets, xAxisName);
    }

    /**
     * one bar per day from startDate to endDate for counters with the given label, built from the
     * latest counter of each day. xValueType and yValueType each pick "id", "timestamp", "count"
     * or "color", and any other string gives 0.
     */
    public BarData createBarData(Date startDate, Date endDate, String xValueType, String yValueType, String label) {
        Realm realmInstance = Realm.getDefaultInstance();
        // one Calendar is reused; setTime resets it on each pass so that add(i) always counts from
        // startDate.
        Calendar calendar = Calendar.getInstance();
        try {
            List<BarEntry> entries = new ArrayList<>();
            // the loop includes i == daysBetween, so it runs daysBetween + 1 times.
            int daysBetween = DateConversion.daysBetween(startDate, endDate);
            for (int i = 0; i <= daysBetween; i++) {
                try {
                    calendar.setTime(startDate);
                    calendar.add(Calendar.DATE, i);
                    Date workingDate = calendar.getTime();
                    Log.d("Create Bar Data",
                            "start: " + startDate + "\nend: " + endDate + "\nworking date:" + workingDate);

                    // latest counter timestamp of the working day
                    RealmQuery<DomainCounter> latestQuery = realmInstance.where(DomainCounter.class);
                    latestQuery.equalTo("label", label);
                    latestQuery.between("timestamp", DateConversion.atStartOfDay(workingDate),
                            DateConversion.atEndOfDay(workingDate));
                    // maximumDate gives the day's latest timestamp for the label; the next query
                    // fetches the counter with exactly that timestamp, and findFirst returns only
                    // one if several share it.
                    Date latestTimestamp = latestQuery.maximumDate("timestamp");
                    RealmQuery<DomainCounter> counterQuery = realmInstance.where(DomainCounter.class);
                    counterQuery.equalTo("label", label);
                    counterQuery.between("timestamp", DateConversion.atStartOfDay(workingDate),
                            DateConversion.atEndOfDay(workingDate));
                    counterQuery.equalTo("timestamp", latestTimestamp);
                    // findFirst returns null when nothing matches; any exception while building
                    // one day's entry, such as reading a counter that wasn't found, skips only
                    // that day.
                    DomainCounter counter = counterQuery.findFirst();

                    float x;
                    switch (xValueType) {
                        case "id":
                            x = Float.parseFloat(counter.getId());
                            break;
                        case "timestamp": {
                            Date referenceDate = new SimpleDateFormat("yyyy-MM-dd")
                                    .parse(DateValueFormatter.referenceDate);
                            // no absolute value is taken here, so a timestamp before the reference
                            // date gives a negative day count.
                            long diff = DateConversion.atEndOfDay(counter.getTimestamp()).getTime()
                                    - referenceDate.getTime();
                            x = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                            break;
                        }
                        case "count": {
                            // "count" adds up getCount over every counter with the label in that
                            // day, not just the latest: counters of 3, 5 and 2 give 10.
                            RealmQuery<DomainCounter> countQuery = realmInstance.where(DomainCounter.class);
                            countQuery.equalTo("label", label);
                            countQuery.greaterThanOrEqualTo("timestamp", DateConversion.atStartOfDay(workingDate));
                            countQuery.lessThanOrEqualTo("timestamp", DateConversion.atEndOfDay(workingDate));
                            RealmResults counters = countQuery.findAll();
                            long total = 0L;
                            for (int index = 0; index < counters.size(); index++) {
                                total += ((DomainCounter) counters.get(index)).getCount();
                            }
                            x = total;
                            break;
                        }
                        // Color.parseColor turns the stored colour string into a packed ARGB int,
                        // which is then stored as a float.
                        case "color":
                            x = Color.parseColor(counter.getColor());
                            break;
                        default:
                            x = 0.0F;
                            break;
                    }

                    float y;
                    switch (yValueType) {
                        case "id":
                            y = Float.parseFloat(counter.getId());
                            break;
                        case "timestamp": {
                            Date referenceDate = new SimpleDateFormat("yyyy-MM-dd")
                                    .parse(DateValueFormatter.referenceDate);
                            long diff = DateConversion.atEndOfDay(counter.getTimestamp()).getTime()
                                    - referenceDate.getTime();
                            y = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                            break;
                        }
                        case "count": {
                            RealmQuery<DomainCounter> countQuery = realmInstance.where(DomainCounter.class);
                            countQuery.equalTo("label", label);
                            countQuery.greaterThanOrEqualTo("timestamp", DateConversion.atStartOfDay(workingDate));
                            countQuery.lessThanOrEqualTo("timestamp", DateConversion.atEndOfDay(workingDate));
                            RealmResults counters = countQuery.findAll();
                            long total = 0L;
                            for (int index = 0; index < counters.size(); index++) {
                                total += ((DomainCounter) counters.get(index)).getCount();
                            }
                            y = total;
                            break;
                        }
                        case "color":
                            y = Color.parseColor(counter.getColor());
                            break;
                        default:
                            y = 0.0F;
                            break;
                    }

                    // entries are appended in day order whatever their x value, and no sort is
                    // applied.
                    entries.add(new BarEntry(x, y));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // all days go into a single BarDataSet labelled with label.
            return new BarData(new BarDataSet(entries, label));
        } catch (Exception e) {
            e.printStackTrace();
            // null comes back only when a failure happens outside the per-day try, so callers must
            // handle a null BarData.
            return null;
        } finally {
            // the Realm instance stays open across every day's queries and RealmResults reads and
            // is closed only after the BarData is built.
            realmInstance.close();
        }
    }
}
