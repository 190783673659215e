/*
 * Computes summary numbers for health widgets from records kept in the default Realm: averages
 * over a date range, the most recent value of each metric, a day-over-day change string, and
 * commute averages. Most methods open their own Realm instance, copy every row of one model class
 * (DomainHealth rows filtered by a type string) into a detached list, close the Realm, and then
 * scan that list in memory. Calls share no state, so they can run in any order, and each call
 * reads the store again. Failures while reading or scanning are printed and swallowed, so callers
 * get 0 or a partial result rather than an exception.
 */
package ca.fenvomex.atlys.data.widgets;

import android.content.Context;
import android.util.Pair;

import ca.fenvomex.atlys.data.dao.RealmPreferences;
import ca.fenvomex.atlys.data.model.DomainHealth;
import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.model.DomainSummaryCalories;
import ca.fenvomex.atlys.data.model.DomainSummaryHeartRate;
import ca.fenvomex.atlys.data.model.DomainSummaryScreenTime;
import ca.fenvomex.atlys.data.model.DomainSummarySleep;
import ca.fenvomex.atlys.data.model.DomainSummarySteps;
import ca.fenvomex.atlys.data.model.DomainSummaryWeight;
import ca.fenvomex.atlys.data.model.NameArrayListValue;
import ca.fenvomex.atlys.data.utils.DateConversion;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The average methods filter by date in memory after loading every row, so their cost grows with
 * the whole table, not with the size of the range.
 */
public class DataIndicator {

    public Context context;

    public DataIndicator(Context context){
        this.context = context;
    }

    /**
     * Averages DomainHealth rows of the speed summary type whose start falls between the two
     * bounds, bounds included, with the bounds accepted in either order. The sum is converted to
     * the user's unit by RealmPreferences.originalSpeedToPreference and then divided by the match
     * count. Returns 0 when fewer than two rows match.
     */
    public double getAverageSpeed(RealmPreferences realmPreferences, DomainPreferences domainPreferences, Date startDate, Date endDate) {
        double avgSpeed = 0;

        ArrayList<DomainHealth> arrayListResults = new ArrayList<>();

        // Opened on each call and closed in the finally block, so no Realm handle outlives the
        // method.
        Realm realm = Realm.getDefaultInstance();

        try {
            // The read runs inside a transaction. If the query throws, the commit is skipped and
            // the exception is only printed, which leaves the list empty and makes the result 0.
            realm.beginTransaction();

            RealmQuery newQuery;
            newQuery = realm.where(DomainHealth.class);
            newQuery.equalTo("type", "com.google.speed.summary");
            // copyFromRealm turns the managed results into plain objects, and that is what lets
            // the loop below still read them after realm.close().
            arrayListResults.addAll(realm.copyFromRealm(newQuery.findAll()));

            realm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

        // counter is held as a double so the final division is floating point.
        double summation = 0;
        double counter = 0;

        try {
            for (DomainHealth results : arrayListResults) {
                int daysStart = startDate.compareTo(results.getStart()); // NEGATIVE if date comes after startDate
                int daysEnd = results.getStart().compareTo(endDate); // NEGATIVE if date comes before endDate
                // Date.compareTo returns only -1, 0 or 1, so the product cannot overflow. It is
                // positive when the start lies strictly between the bounds in either order, and
                // negative outside them. Example: with bounds day 1 and day 10, a start on day 5
                // gives -1 * -1 = 1 and is counted; a start on day 0 gives 1 * -1 = -1 and is
                // skipped.
                if ((daysStart * daysEnd >= 0)) { //if both are negative then date is between, if one is 0 then value is similar
                    summation = summation + results.getValue();
                    counter = counter + 1;
                }
            }
        } catch (Exception e) {
            // A row with a null start, or a null bound, makes compareTo throw. The loop stops
            // there, and the sum and count reached so far are still used below.
            e.printStackTrace();
        }

        // Zero or one match both give 0, so a single matching row yields 0 and not its own value.
        if (counter == 0 || counter == 1) {
            avgSpeed = 0;
        } else {
            // Example: three rows summing to 9.0 give originalSpeedToPreference(domainPreferences,
            // 9.0) / 3.
            avgSpeed = RealmPreferences.originalSpeedToPreference(domainPreferences, summation) / counter;
        }

        return avgSpeed;
    }

    /**
     * Follows the same scheme as getAverageSpeed, but for distance delta rows: bounds included and
     * accepted in either order, the sum converted with originalDistanceToPreference and then
     * divided by the count, and 0 for fewer than two matches.
     */
    public double getAverageDistance(RealmPreferences realmPreferences, DomainPreferences domainPreferences, Date startDate, Date endDate) {
        double avgDistance = 0;

        ArrayList<DomainHealth> arrayListResults = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            RealmQuery newQuery;
            newQuery = realm.where(DomainHealth.class);
            // Only rows whose type equals the distance delta string are loaded; the query filters
            // them in the store before copying.
            newQuery.equalTo("type", "com.google.distance.delta");
            arrayListResults.addAll(realm.copyFromRealm(newQuery.findAll()));

            realm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

        double summation = 0;
        double counter = 0;

        try {
            for (DomainHealth results : arrayListResults) {
                int daysStart = startDate.compareTo(results.getStart()); // NEGATIVE if date comes after startDate
                int daysEnd = results.getStart().compareTo(endDate); // NEGATIVE if date comes before endDate
                if ((daysStart * daysEnd >= 0)) { //if both are negative then date is between, if one is 0 then value is similar
                    summation = summation + results.getValue();
                    counter = counter + 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (counter == 0 || counter == 1) {
            avgDistance = 0;
        } else {
            avgDistance = RealmPreferences.originalDistanceToPreference(domainPreferences, summation) / counter;
        }

        return avgDistance;
    }

    /**
     * Averages getDuration over sleep summaries whose start is strictly after startDate and
     * strictly before endDate. Rows that fall exactly on a bound are left out, and reversed bounds
     * match nothing. Unlike the DomainHealth averages, one match is enough: a single row returns
     * its own duration, and no unit conversion is applied.
     */
    public double getAverageSleep(Date startDate, Date endDate) {
        double avgSleepHours = 0;

        ArrayList<DomainSummarySleep> arrayListResults = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            RealmQuery newQuery;
            newQuery = realm.where(DomainSummarySleep.class);
            // The query has no filter, so every sleep summary is copied and the date test happens
            // in the loop.
            arrayListResults.addAll(realm.copyFromRealm(newQuery.findAll()));

            realm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

        double summation = 0;
        double counter = 0;

        try {
            for (DomainSummarySleep results : arrayListResults) {
                // Example: a row starting exactly at startDate fails after() and is skipped,
                // whereas the compareTo test used in getAverageSpeed would count it.
                if (results.getDateStart().after(startDate) && results.getDateStart().before(endDate)) {
                    summation = summation + results.getDuration();
                    counter = counter + 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (counter == 0) {
            avgSleepHours = 0;
        } else {
            avgSleepHours = summation / counter;
        }

        return avgSleepHours;
    }

    /**
     * Averages screen time durations for rows dated on or between the two bounds, in either order,
     * using the same compareTo product as getAverageSpeed. Returns 0 when fewer than two rows
     * match, and applies no unit conversion.
     */
    public double getAverageScreenTime(Date startDate, Date endDate) {
        double avgScreenTime = 0;

        ArrayList<DomainSummaryScreenTime> arrayListResults = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            RealmQuery newQuery;
            newQuery = realm.where(DomainSummaryScreenTime.class);
            arrayListResults.addAll(realm.copyFromRealm(newQuery.findAll()));

            realm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

        double summation = 0;
        double counter = 0;

        try {
            for (DomainSummaryScreenTime results : arrayListResults) {
                int daysStart = startDate.compareTo(results.getDate()); // NEGATIVE if date comes after startDate
                int daysEnd = results.getDate().compareTo(endDate); // NEGATIVE if date comes before endDate
                if ((daysStart * daysEnd >= 0)) { //if both are negative then date is between, if one is 0 then value is similar
                    // Each duration is added into a double sum, so the average can be fractional.
                    summation = summation + results.getDuration();
                    counter = counter + 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (counter == 0 || counter == 1) {
            avgScreenTime = 0;
        } else {
            avgScreenTime = summation / counter;
        }

        return avgScreenTime;
    }

    /**
     * Averages the avg field of heart rate summaries whose date lies strictly inside the bounds. A
     * single match returns that value and no match returns 0. Example: avg values 60, 70 and 80
     * inside the range give 210 / 3 = 70.
     */
    public double getAverageHeartRate(Date startDate, Date endDate) {
        double avgHeartRate = 0;

        ArrayList<DomainSummaryHeartRate> arrayListResults = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            arrayListResults.addAll(realm.copyFromRealm(realm.where(DomainSummaryHeartRate.class).findAll()));

            realm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

        double summation = 0;
        double counter = 0;

        try {
            for (DomainSummaryHeartRate results : arrayListResults) {
                if (results.getDate().after(startDate) && results.getDate().before(endDate)) {
                    summation = summation + results.getAvg();

                    counter = counter + 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (counter == 0) {
            avgHeartRate = 0;
        } else {
            avgHeartRate = summation / counter;
        }

        return avgHeartRate;
    }

    /**
     * Averages step counts of DomainSummarySteps rows dated on or between the bounds, in either
     * order; only the count field enters the sum. Fewer than two matches give 0. Example: counts
     * 4000 and 6000 give 10000 / 2 = 5000.
     */
    public double getAverageSteps(Date startDate, Date endDate) {
        double avgStepsCount = 0;

        ArrayList<DomainSummarySteps> arrayListResults = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            arrayListResults.addAll(realm.copyFromRealm(realm.where(DomainSummarySteps.class).findAll()));

            realm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

        double summation = 0;
        double counter = 0;

        try {
            for (DomainSummarySteps results : arrayListResults) {
                int daysStart = startDate.compareTo(results.getDate()); // NEGATIVE if date comes after startDate
                int daysEnd = results.getDate().compareTo(endDate); // NEGATIVE if date comes before endDate
                if ((daysStart * daysEnd >= 0)) { //if both are negative then date is between, if one is 0 then value is similar
                    summation = summation + results.getCount();
                    counter = counter + 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (counter == 0 || counter == 1) {
            avgStepsCount = 0;
        } else {
            avgStepsCount = summation / counter;
        }

        return avgStepsCount;
    }

    /**
     * Averages calorie values using strictly exclusive bounds. One match returns that value and no
     * match returns 0, with no unit conversion.
     */
    public double getAverageCalories(Date startDate, Date endDate) {
        double avgCalories = 0;

        ArrayList<DomainSummaryCalories> arrayListResults = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            arrayListResults.addAll(realm.copyFromRealm(realm.where(DomainSummaryCalories.class).findAll()));

            realm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

        double summation = 0;
        double counter = 0;

        try {
            for (DomainSummaryCalories results : arrayListResults) {
                if (results.getDate().after(startDate) && results.getDate().before(endDate)) {
                    summation = summation + results.getValue();
                    counter = counter + 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (counter == 0) {
            avgCalories = 0;
        } else {
            avgCalories = summation / counter;
        }

        return avgCalories;
    }

    /**
     * Averages weight values whose date lies strictly inside the bounds, converting the sum
     * through originalWeightToPreference before dividing by the count. Unlike speed and distance,
     * a single matching row is enough for a non-zero result.
     */
    public double getAverageWeight(RealmPreferences realmPreferences, DomainPreferences domainPreferences, Date startDate, Date endDate) {
        double avgWeight = 0;

        ArrayList<DomainSummaryWeight> arrayListResults = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();

            arrayListResults.addAll(realm.copyFromRealm(realm.where(DomainSummaryWeight.class).findAll()));

            realm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

        double summation = 0;
        double counter = 0;

        try {
            for (DomainSummaryWeight results : arrayListResults) {
                if (results.getDate().after(startDate) && results.getDate().before(endDate)) {
                    summation = summation + results.getValue();
                    counter = counter + 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (counter == 0) {
            avgWeight = 0;
        } else {
            // counter is at least 1 on this branch, so the division always has a non-zero divisor.
            avgWeight = RealmPreferences.originalWeightToPreference(domainPreferences, summation) / counter;
        }

        return avgWeight;
    }

    /**
     * Returns the raw, unconverted value of the speed summary row with the latest end time, or 0
     * when no such row exists.
     */
    public double getRecentSpeed() {
        double lastSpeed = 0;

        ArrayList<DomainHealth> arrayListResults = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();

            RealmQuery newQuery;
            newQuery = realm.where(DomainHealth.class);
            newQuery.equalTo("type", "com.google.speed.summary");
            arrayListResults.addAll(realm.copyFromRealm(newQuery.findAll()));

            realm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

        // The placeholder carries the earliest representable Date, so the first real row always
        // wins its first comparison and the loop needs no special case for the first element.
        DomainHealth tmpValue = new DomainHealth();
        tmpValue.setType("null");
        tmpValue.setStart(new Date(Long.MIN_VALUE));
        tmpValue.setEnd(new Date(Long.MIN_VALUE));
        tmpValue.setField("null");
        tmpValue.setValue(0.0);

        try {
            for (DomainHealth results : arrayListResults) {
                // after() is strict, so when two rows share the latest end time, the one earlier
                // in the list is kept.
                if (results.getEnd().after(tmpValue.getEnd())) {
                    tmpValue = results;
                    lastSpeed = results.getValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastSpeed;
    }

    /**
     * Picks the distance delta row with the latest end time, not start time, and returns its raw
     * value; returns 0 when there are no such rows.
     */
    public double getRecentDistance() {
        double lastDistance = 0;

        ArrayList<DomainHealth> arrayListResults = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();

            RealmQuery newQuery;
            newQuery = realm.where(DomainHealth.class);
            newQuery.equalTo("type", "com.google.distance.delta");
            arrayListResults.addAll(realm.copyFromRealm(newQuery.findAll()));

            realm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

        DomainHealth tmpValue = new DomainHealth();
        tmpValue.setType("null");
        tmpValue.setStart(new Date(Long.MIN_VALUE));
        tmpValue.setEnd(new Date(Long.MIN_VALUE));
        tmpValue.setField("null");
        tmpValue.setValue(0.0);

        try {
            for (DomainHealth results : arrayListResults) {
                if (results.getEnd().after(tmpValue.getEnd())) {
                    tmpValue = results;
                    lastDistance = results.getValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastDistance;
    }

    /**
     * Returns the duration of the sleep summary with the latest start date, or 0 if there is none.
     */
    public double getRecentSleep() {
        double lastSleep = 0;

        ArrayList<DomainSummarySleep> arrayListResults = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            arrayListResults.addAll(realm.copyFromRealm(realm.where(DomainSummarySleep.class).findAll()));

            realm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

        try {
            DomainSummarySleep tmpValue = new DomainSummarySleep();
            tmpValue.setDateStart(new Date(Long.MIN_VALUE));
            tmpValue.setDuration(0.0);

            // A row with a null start date makes after() throw. The catch ends the scan, and the
            // duration found up to that point is returned.
            for (DomainSummarySleep results : arrayListResults) {
                if (results.getDateStart().after(tmpValue.getDateStart())) {
                    tmpValue = results;
                    lastSleep = results.getDuration();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastSleep;
    }

    /**
     * Finds the latest calendar day among screen time rows and, within that day, the largest
     * duration. Each date is cut to its day by formatting and parsing it with the yyyy-MM-dd
     * pattern in the default time zone, so times within one day compare as equal.
     */
    public double getRecentScreenTime() {
        double lastScreen = 0;

        ArrayList<DomainSummaryScreenTime> arrayListResults = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            arrayListResults.addAll(realm.copyFromRealm(realm.where(DomainSummaryScreenTime.class).findAll()));

            realm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

        try {
            DomainSummaryScreenTime tmpValue = new DomainSummaryScreenTime();
            tmpValue.setDuration((long) 0.0);
            // A null date marks the placeholder, and the tmpValueDate == null test makes the first
            // loop pass replace it unconditionally.
            tmpValue.setDate(null);

            for (DomainSummaryScreenTime results : arrayListResults) {
                // The format-then-parse round trip strips the time of day. A null row date or a
                // parse failure lands in the catch and ends the scan with the value held so far.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date resultsDate = formatter.parse(formatter.format(results.getDate()));
                Date tmpValueDate = null;

                if (tmpValue.getDate() != null) {
                    tmpValueDate = formatter.parse(formatter.format(tmpValue.getDate()));
                }

                // Example: rows (day D 10:00, 40), (day D 18:00, 90) and (day D-1, 200), in that
                // order. The first is taken because nothing is held yet; the second replaces it on
                // the same day because 90 > 40; the third is on an earlier day and is ignored. The
                // result is 90.
                if (tmpValueDate == null || tmpValueDate.compareTo(resultsDate) < 0 || (tmpValueDate.compareTo(resultsDate) == 0 && tmpValue.getDuration() < results.getDuration())) {
                    tmpValue = results;
                    lastScreen = results.getDuration();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastScreen;

    }

    /**
     * Returns the avg field of the heart rate summary with the latest date, or 0 if there is none.
     */
    public double getRecentHeartRate() {
        double lastHeartRate = 0;

        ArrayList<DomainSummaryHeartRate> arrayListResults = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            arrayListResults.addAll(realm.copyFromRealm(realm.where(DomainSummaryHeartRate.class).findAll()));

            realm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

        try {
            DomainSummaryHeartRate tmpValue = new DomainSummaryHeartRate();
            tmpValue.setDate(new Date(Long.MIN_VALUE));
            tmpValue.setAvg(0.0);

            for (DomainSummaryHeartRate results : arrayListResults) {
                if (results.getDate().after(tmpValue.getDate())) {
                    tmpValue = results;
                    lastHeartRate = results.getAvg();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastHeartRate;
    }

    /**
     * Returns the step count of the steps summary with the latest date. The placeholder sets
     * distance and count to 0, so it contributes no data of its own.
     */
    public double getRecentSteps() {

        double lastStepsCount = 0;

        ArrayList<DomainSummarySteps> arrayListResults = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            arrayListResults.addAll(realm.copyFromRealm(realm.where(DomainSummarySteps.class).findAll()));

            realm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

        DomainSummarySteps tmpValue = new DomainSummarySteps();
        tmpValue.setDate(new Date(Long.MIN_VALUE));
        tmpValue.setDistance(0.0);
        tmpValue.setCount(0.0);

        try {
            for (DomainSummarySteps results : arrayListResults) {
                if (results.getDate().after(tmpValue.getDate())) {
                    tmpValue = results;
                    lastStepsCount = results.getCount();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastStepsCount;
    }

    /**
     * Runs the same latest-date scan over steps summaries as getRecentSteps, but returns the
     * distance field instead of the count.
     */
    public double getRecentWalkDistance() {

        double lastStepsDistance = 0;

        ArrayList<DomainSummarySteps> arrayListResults = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            arrayListResults.addAll(realm.copyFromRealm(realm.where(DomainSummarySteps.class).findAll()));

            realm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

        try {
            DomainSummarySteps tmpValue = new DomainSummarySteps();
            tmpValue.setDate(new Date(Long.MIN_VALUE));
            tmpValue.setDistance(0.0);

            for (DomainSummarySteps results : arrayListResults) {
                if (results.getDate().after(tmpValue.getDate())) {
                    tmpValue = results;
                    lastStepsDistance = results.getDistance();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastStepsDistance;

    }

    /**
     * Returns the latest weight row's value as first and its delta as second, both raw with no
     * unit conversion, or (0, 0) when there are no rows.
     */
    public Pair<Double, Double> getRecentWeight() {

        double lastWeight = 0;
        double lastWeightDelta = 0;

        ArrayList<DomainSummaryWeight> arrayListResults = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            arrayListResults.addAll(realm.copyFromRealm(realm.where(DomainSummaryWeight.class).findAll()));

            realm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

        try {
            DomainSummaryWeight tmpValue = new DomainSummaryWeight();
            tmpValue.setDate(new Date(Long.MIN_VALUE));
            tmpValue.setValue(0.0);

            for (DomainSummaryWeight results : arrayListResults) {
                if (results.getDate().after(tmpValue.getDate())) {
                    tmpValue = results;
                    lastWeight = results.getValue();
                    lastWeightDelta = results.getDelta();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The raw Pair constructor boxes both doubles, so callers read first and second as Double.
        return new Pair(lastWeight, lastWeightDelta);
    }

    /**
     * Returns the value of the calorie summary with the latest date, or 0 if there is none.
     */
    public double getRecentCalories() {
        double lastCalories = 0;

        ArrayList<DomainSummaryCalories> arrayListResults = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            arrayListResults.addAll(realm.copyFromRealm(realm.where(DomainSummaryCalories.class).findAll()));

            realm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

        try {
            DomainSummaryCalories tmpValue = new DomainSummaryCalories();
            tmpValue.setDate(new Date(Long.MIN_VALUE));
            tmpValue.setValue(0.0);

            for (DomainSummaryCalories results : arrayListResults) {
                if (results.getDate().after(tmpValue.getDate())) {
                    tmpValue = results;
                    lastCalories = results.getValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastCalories;
    }

    /**
     * Compares the highest step count recorded today with the highest recorded yesterday in the
     * caller's list, and returns the change as a fraction formatted with one decimal place.
     * Example: yesterday 2000 and today 3000 give (3000 - 2000) / 2000 = 0.5, returned as "0.5".
     */
    public String twoRecentValuesSteps(ArrayList<DomainSummarySteps> arrayListResults) {

        NumberFormat formatter = new DecimalFormat("#0.0");
        double stepsPrev = 0;
        double stepsNow = 0;

        Date dateNow = new Date();

        Calendar cal = Calendar.getInstance();
        // Subtracting one day from the current time gives a moment on yesterday's date;
        // DateConversion.sameDay decides whether a row belongs to that day.
        cal.add(Calendar.DATE, -1);
        Date dateBefore = cal.getTime();

        try {
            for (DomainSummarySteps results : arrayListResults) {
                if (DateConversion.sameDay(results.getDate(), dateNow)) {
                    // Only the largest count per day is kept, so several rows on one day reduce to
                    // their maximum.
                    if (stepsNow < results.getCount()) {
                        stepsNow = results.getCount();
                    }
                }

                if (DateConversion.sameDay(results.getDate(), dateBefore)) {
                    if (stepsPrev < results.getCount()) {
                        stepsPrev = results.getCount();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no row for yesterday, stepsPrev stays 0, so the double division gives Infinity, or
        // NaN when today is also 0; the formatter receives these as they are.
        double tmp = (stepsNow - stepsPrev) / stepsPrev;
        return formatter.format(tmp);
    }

    /**
     * Computes the same day-over-day fraction for DomainHealth rows, matching days by each row's
     * start and comparing by value. The caller decides which type the list holds.
     */
    public String twoRecentValuesHealth(ArrayList<DomainHealth> arrayListResults) {

        NumberFormat formatter = new DecimalFormat("#0.0");
        double medicationPrev = 0;
        double medicationNow = 0;

        Date dateNow = new Date();

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        Date dateBefore = cal.getTime();


        try {
            for (DomainHealth results : arrayListResults) {
                if (DateConversion.sameDay(results.getStart(), dateNow)) {
                    if (medicationNow < results.getValue()) {
                        medicationNow = results.getValue();
                    }
                }

                if (DateConversion.sameDay(results.getStart(), dateBefore)) {
                    if (medicationPrev < results.getValue()) {
                        medicationPrev = results.getValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        double tmp = (medicationNow - medicationPrev) / medicationPrev;
        return formatter.format(tmp);
    }

    /**
     * Computes the same day-over-day fraction for calorie summaries, using each day's highest
     * value.
     */
    public String twoRecentValuesCalories(ArrayList<DomainSummaryCalories> arrayListResults) {

        NumberFormat formatter = new DecimalFormat("#0.0");
        double caloriesPrev = 0;
        double caloriesNow = 0;

        Date dateNow = new Date();

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        Date dateBefore = cal.getTime();

        try {
            for (DomainSummaryCalories results : arrayListResults) {
                if (DateConversion.sameDay(results.getDate(), dateNow)) {
                    if (caloriesNow < results.getValue()) {
                        caloriesNow = results.getValue();
                    }
                }

                if (DateConversion.sameDay(results.getDate(), dateBefore)) {
                    if (caloriesPrev < results.getValue()) {
                        caloriesPrev = results.getValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        double tmp = (caloriesNow - caloriesPrev) / caloriesPrev;
        return formatter.format(tmp);
    }

    /**
     * Unlike the other twoRecentValues methods, this one loads every screen time row itself. It
     * returns the formatted fraction of change from yesterday to today, and the same division by a
     * zero yesterday value applies.
     */
    public String twoRecentValuesScreentime() {

        ArrayList<DomainSummaryScreenTime> arrayListResults = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            arrayListResults.addAll(realm.copyFromRealm(realm.where(DomainSummaryScreenTime.class).findAll()));

            realm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

        NumberFormat formatter = new DecimalFormat("#0.0");
        double screenPrev = 0;
        double screenNow = 0;

        Date dateNow = new Date();

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        Date dateBefore = cal.getTime();

        try {
            for (DomainSummaryScreenTime results : arrayListResults) {
                // No maximum is taken here: when several rows fall on one day, the last one in
                // list order sets the value.
                if (DateConversion.sameDay(results.getDate(), dateNow)) {
                    screenNow = results.getDuration();
                }
                if (DateConversion.sameDay(results.getDate(), dateBefore)) {
                    screenPrev = results.getDuration();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        double tmp = (screenNow - screenPrev) / screenPrev;
        return formatter.format(tmp);
    }

    /**
     * Averages four parallel lists, read by the local names as value1 and value2 for home and work
     * distances and value3 and value4 for home and work durations. The result fills ten slots: 0
     * and 1 hold average distances, 2 and 3 distance sums, 4 and 5 average durations, 6 and 7
     * duration sums, and 8 and 9 a rounded comparison of average distance against average
     * duration.
     */
    public double[] getAverageCommuteDistanceAndDuration(NameArrayListValue pairAverageCommuteValue) {
        double[] commuteAverage = new double[10];
        double avgDistanceHomeSummation = 0;
        double avgDistanceWorkSummation = 0;
        double avgDistanceCounter = 0;
        double avgDurationHomeSummation = 0;
        double avgDurationWorkSummation = 0;
        double avgDurationCounter = 0;

        int i = 0;
        while (true) {
            try {
                // The loop runs over the indices of value3. Any exception, such as a null input or
                // a value4 list shorter than value3, is printed and ends the loop.
                if (i >= pairAverageCommuteValue.getValue3().size()) {
                    break;
                }
                avgDurationHomeSummation = avgDurationHomeSummation + pairAverageCommuteValue.getValue3().get(i);
                avgDurationWorkSummation = avgDurationWorkSummation + pairAverageCommuteValue.getValue4().get(i);

                // Distance is summed only for indices present in both value1 and value2, so
                // avgDistanceCounter can be smaller than avgDurationCounter. Example: three
                // durations and two distances give counters of 3 and 2.
                if (i < pairAverageCommuteValue.getValue1().size() && i < pairAverageCommuteValue.getValue2().size()) {
                    avgDistanceHomeSummation = avgDistanceHomeSummation + pairAverageCommuteValue.getValue1().get(i);
                    avgDistanceWorkSummation = avgDistanceWorkSummation + pairAverageCommuteValue.getValue2().get(i);
                    avgDistanceCounter = avgDistanceCounter + 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
            // The count is advanced after the try, so an index that threw is never counted.
            avgDurationCounter = avgDurationCounter + 1;
            i++;
        }

        // with fewer than two distance entries no average is computed and every value stays 0
        if (avgDistanceCounter != 0 && avgDistanceCounter != 1) {
            double avgDistanceHome = avgDistanceHomeSummation / avgDistanceCounter;
            double avgDistanceWork = avgDistanceWorkSummation / avgDistanceCounter;
            double avgDurationHome = avgDurationHomeSummation / avgDurationCounter;
            double avgDurationWork = avgDurationWorkSummation / avgDurationCounter;

            commuteAverage[0] = avgDistanceHome;
            commuteAverage[1] = avgDistanceWork;
            commuteAverage[2] = avgDistanceHomeSummation;
            commuteAverage[3] = avgDistanceWorkSummation;
            commuteAverage[4] = avgDurationHome;
            commuteAverage[5] = avgDurationWork;
            commuteAverage[6] = avgDurationHomeSummation;
            commuteAverage[7] = avgDurationWorkSummation;
            // Math.round returns a long, which is stored here as a double. Example: an average
            // distance of 10 and an average duration of 30 give (10 - 30) / 40 / 2 * 100 = -25.
            commuteAverage[8] = Math.round((avgDistanceHome - avgDurationHome) / (avgDistanceHome + avgDurationHome) / 2 * 100);
            commuteAverage[9] = Math.round((avgDistanceWork - avgDurationWork) / (avgDistanceWork + avgDurationWork) / 2 * 100);
        }
        return commuteAverage;
    }

}
