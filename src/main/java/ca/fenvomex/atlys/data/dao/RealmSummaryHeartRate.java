/*
 * Stores and maintains per-day heart rate summaries in Realm. populate copies raw heart rate
 * readings from DomainHealth in as one summary row each, then folds them into a single row per day
 * with min, max and average, and passes each daily average on to RealmGoal. populate deletes and
 * creates objects, so the Realm it is given must already be in a write transaction. Summaries can
 * also be exported to and imported from an eight-column CSV whose dates use Date.toString's text
 * form, listed for one day as readable strings, or adjusted one field at a time by id. The
 * constructor starts Realm through RealmBackupRestore.
 */
package ca.fenvomex.atlys.data.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import ca.fenvomex.atlys.data.model.DomainHealth;
import ca.fenvomex.atlys.data.model.DomainSummaryHeartRate;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.DateConversion;
import ca.fenvomex.atlys.data.utils.FileUtils;
import ca.fenvomex.atlys.domain.model.Constants;

import io.realm.RealmModel;
import io.realm.Sort;
import io.realm.RealmResults;
import io.realm.Realm;

import io.realm.RealmQuery;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * RealmSummaryHeartRate handles the logic involved to manage and store all
 * heart rate interactions
 */
public class RealmSummaryHeartRate {
    /**
     * Log tag used by the success callback of updateData.
     */
    public String TAG = "RealmSummaryHeartRate";
    /**
     * Supplies the cache directory and content resolver that CSVtoHeartRate uses to copy and
     * reread the import file.
     */
    public Context context;
    /**
     * Encrypted preferences loaded in the constructor and handed to RealmBackupRestore.startRealm.
     */
    public SharedPreferences preferences;
    /**
     * Imports summaries from a CSV whose rows hold id, date, min, max, avg, edit, insert and
     * source in that order. Returns true once every line has been read, even if rows were skipped,
     * and false only when reading, copying or opening the file throws.
     */
    public boolean CSVtoHeartRate(File file){
        try{
            // Pattern matches the text Date.toString produces, which is how dataToCSVFile writes
            // dates, so exported files parse back; Locale.US keeps day and month names parseable
            // whatever the device locale.
            SimpleDateFormat DataSDF = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
            String CSVData = FileUtils.convertStreamToString(new FileInputStream(file));
            // copy the file into the cache directory before parsing it
            File testfile = new File(context.getCacheDir(), file.getName());
            try (PrintWriter out = new PrintWriter(testfile)) {
                out.write(CSVData);
                System.out.println("done!");
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
            }
            // The cached copy is reopened through the content resolver and read line by line as
            // UTF-8.
            Uri uri = Uri.fromFile(testfile);
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // String.split drops trailing empty fields, so a row with an empty source yields
                // seven fields and is skipped by the length check.
                String[] lines = line.split(",");
                if(lines.length != 8){
                    Log.d("CSVParser", "Skipping Bad CSV Row");
                    continue;
                }
                // The header row has eight fields and passes the length check, but parsing "date"
                // as a date throws here and the row is skipped; the same happens to exported rows
                // whose dates were null and written as "null".
                try {
                    DomainSummaryHeartRate domain = new DomainSummaryHeartRate();

                    domain.setId(lines[0].trim());
                    domain.setDate(DataSDF.parse(lines[1].trim()));
                    domain.setMin(Double.parseDouble(lines[2].trim()));
                    domain.setMax(Double.parseDouble(lines[3].trim()));
                    domain.setAvg(Double.parseDouble(lines[4].trim()));
                    domain.setEdit(DataSDF.parse(lines[5].trim()));
                    domain.setInsert(DataSDF.parse(lines[6].trim()));
                    domain.setSource(lines[7].trim());

                    // Each row is handed to BasicRealm as its own insert, keeping the id from the
                    // file.
                    BasicRealm.basicInsertAsync(domain);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            Log.d("Table Health", "CSV values added to DB");
            return true;
        } catch (Exception e){e.printStackTrace();}
        return false;
    }

    /**
     * Writes all heart rate summaries to RealmSummaryHeartRate.csv in the given directory.
     *
     * @return File - Location of the csv written to, or null on failure.
     */
    public File dataToCSVFile(String outputDirectory) {
        // Collects the header plus one line per summary before anything is written to disk.
        StringBuffer csvText = new StringBuffer();
        Realm realm = Realm.getDefaultInstance();
        try {
            // Reads run inside a write transaction that is committed before the file is written.
            realm.beginTransaction();
            RealmQuery query = realm.where(DomainSummaryHeartRate.class);
            RealmResults results = query.findAll();
            csvText.append("id,date,min,max,avg,edit,insert,source\n");
            for (int i = 0; i < results.size(); i++) {
                String id = ((DomainSummaryHeartRate) results.get(i)).getId();
                Date date = ((DomainSummaryHeartRate) results.get(i)).getDate();
                double min = ((DomainSummaryHeartRate) results.get(i)).getMin();
                double max = ((DomainSummaryHeartRate) results.get(i)).getMax();
                double avg = ((DomainSummaryHeartRate) results.get(i)).getAvg();
                Date edit = ((DomainSummaryHeartRate) results.get(i)).getEdit();
                Date insert = ((DomainSummaryHeartRate) results.get(i)).getInsert();
                String source = ((DomainSummaryHeartRate) results.get(i)).getSource();
                // Dates and doubles are concatenated in their default toString forms, which
                // CSVtoHeartRate parses back; a null date or source is written as "null".
                csvText.append(id + "," + date + "," + min + "," + max + "," + avg + "," + edit + "," + insert + "," + source + "\n");
            }
            realm.commitTransaction();
            File file;
            // Fixed name, so each export replaces the previous file in the same directory.
            file = new File(outputDirectory, "RealmSummaryHeartRate.csv");

            try (PrintWriter out = new PrintWriter(file)) {
                out.write(csvText.toString());
                System.out.println("done!");
                return file;
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
                return null;
            }
        } catch (Exception e) {
            // If the query or loop throws, the method falls through to return null, and the
            // finally block still closes the Realm.
            e.printStackTrace();
        } finally {
            realm.close();
        }
        return null;
    }

    /**
     * Rebuilds the heart rate summaries from the stored health data since the most recent entry
     *
     * @return boolean - if the database update was successful.
     */
    public boolean populate(Realm realm, final RealmGoal realmGoal) {
        // Starts from the date of the newest stored summary, as given by
        // BasicRealm.getMostRecentEntry; every step below works from the start of that day onward.
        final Date date = new Date(BasicRealm.getMostRecentEntry(DomainSummaryHeartRate.class, "date", realm));
        // Unedited summaries from that day on are removed first, so that rebuilding them from
        // health data below does not fold them in a second time; edited ones stay and are folded
        // in by generateMinMaxAvg.
        dropEntriesIfNotEdited(date,realm);
        try  {
            RealmQuery query = realm.where(DomainHealth.class);
            // The group keeps the OR between the two type values apart from the date condition
            // added after it, so the query reads (summary or bpm) and start on or after that day.
            query.beginGroup();
            query.equalTo("type", "com.google.heart_rate.summary");
            query.or();
            query.equalTo("type", "com.google.heart_rate.bpm");
            query.endGroup();
            query.greaterThanOrEqualTo("start", DateConversion.atStartOfDay(date));
            final RealmResults daily = query.findAll();
            for (int i = 0; i < daily.size(); i++) {
                try{
                    // copyFromRealm gives an unmanaged copy of the reading; each one becomes a raw
                    // summary row whose avg is the reading value, and a failing reading is printed
                    // and skipped.
                    updateDataWithGivenRealm(realm, (DomainHealth) realm.copyFromRealm((RealmModel) Objects.requireNonNull(daily.get(i))));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Collapses those raw rows, together with any edited ones that were kept, into one
            // summary per day.
            generateMinMaxAvg(realm, realmGoal,date);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adjusts one field of the summary with the given id on a background transaction and returns
     * true as soon as it is queued; the outcome is reported only through the success and error
     * callbacks.
     */
    public boolean updateData(final String cid, final DomainHealth fit) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm transactionRealm) {
                    try {
                        RealmQuery query = transactionRealm.where(DomainSummaryHeartRate.class);
                        query.equalTo("id", cid);
                        // If no summary has this id, findFirst gives null and the resulting
                        // exception is caught and printed inside the transaction.
                        DomainSummaryHeartRate domainSummaryHeartRate = (DomainSummaryHeartRate) query.findFirst();
                        // Each field only moves outward: with a stored min of 60, a value of 55
                        // lowers it to 55 while 65 leaves it; "max" and "average" are raised only
                        // by larger values, and any other field name changes nothing.
                        switch (fit.getField()) {
                            case "min":
                                if (domainSummaryHeartRate.getMin() > fit.getValue()) {
                                    domainSummaryHeartRate.setMin(fit.getValue());
                                }
                                break;
                            case "max":
                                if (domainSummaryHeartRate.getMax() < fit.getValue()) {
                                    domainSummaryHeartRate.setMax(fit.getValue());
                                }
                                break;
                            case "average":
                                if (domainSummaryHeartRate.getAvg() < fit.getValue()) {
                                    domainSummaryHeartRate.setAvg(fit.getValue());
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, () -> {
                Log.d(TAG, "Insertion Successful");
            }, Throwable::printStackTrace);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs right after the async transaction is scheduled; the transaction body works on
            // its own instance passed in as transactionRealm.
            realm.close();
        }
        return true;
    }

    /**
     * Drop the entries matched by the given date that were not edited after insertion
     *
     * @param date - Most recent date
     * @return - true if no errors occur
     * - false if any exceptions reached
     */
    public boolean dropEntriesIfNotEdited(Date date, Realm realm) {
        try {
            // Matches every summary dated from the start of the given day onward, not only that
            // day.
            RealmQuery query = realm.where(DomainSummaryHeartRate.class);
            query.greaterThanOrEqualTo("date", DateConversion.atStartOfDay(date));
            RealmResults heartRate = query.findAll();
            // Walks backwards so deleting the current row cannot shift the positions of rows still
            // to be visited.
            for (int i = heartRate.size() - 1; i >= 0; i--) {
                try {
                    Date insert = ((DomainSummaryHeartRate) heartRate.get(i)).getInsert();
                    Date edit = ((DomainSummaryHeartRate) heartRate.get(i)).getEdit();
                    // A missing insert or edit time counts as now: with both missing the gap is
                    // about zero, and with only edit missing the gap runs from the insert time to
                    // now.
                    if (insert == null) insert = new Date();
                    if (edit == null) edit = new Date();
                    // A row is kept only when its edit time is at least
                    // Constants.EDIT_INSERT_TIME_DIFFERENCE later than its insert time.
                    if ((edit.getTime() - insert.getTime()) < Constants.EDIT_INSERT_TIME_DIFFERENCE)
                        ((DomainSummaryHeartRate) heartRate.get(i)).deleteFromRealm();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Insert a heart rate summary for the given health data point
     *
     * @param health - A Health with a single data point
     * @return - true if no errors occur
     * - false if any exceptions reached
     */
    public boolean updateDataWithGivenRealm(Realm realm, DomainHealth health) {
        try {
            // Each reading gets a fresh random primary key, so repeated readings do not collide on
            // id.
            String uniqueID = UUID.randomUUID().toString();
            // createObject needs the caller's write transaction, as supplied through populate or
            // UpdateTransaction.
            DomainSummaryHeartRate domainSummaryHeartRate = realm.createObject(DomainSummaryHeartRate.class, uniqueID);
            // The date is cut to the start of the day the reading ends, which groups it with that
            // day's other readings in generateMinMaxAvg.
            domainSummaryHeartRate.setDate(DateConversion.atStartOfDay(health.getEnd()));
            // Only avg holds the reading; min and max keep their defaults until generateMinMaxAvg
            // derives them from the avg values of the day.
            domainSummaryHeartRate.setAvg(health.getValue());
            // Insert and edit are set a moment apart, so the gap between them is close to zero.
            domainSummaryHeartRate.setInsert(new Date());
            domainSummaryHeartRate.setEdit(new Date());
            domainSummaryHeartRate.setSource(Constants.SOURCE_EXTERNAL);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Keeps the context, opens the encrypted preferences and starts Realm with them through
     * RealmBackupRestore before the instance methods open the default Realm.
     */
    public RealmSummaryHeartRate(Context context){
        this.context = context;
        preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        RealmBackupRestore.startRealm(context, preferences);
    }


    /**
     * returns an ArrayList of Strings - the stored heart rate summaries for the given date, each formatted as a string.
     *
     * @return the formatted entries, or null on failure
     */
    public ArrayList<String> getDataToArraylist(Date date) {
        ArrayList<String> results = new ArrayList<String>();
        // Dates are shown as the day only, formatted with the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmQuery query = realm.where(DomainSummaryHeartRate.class);
            // Both bounds are inclusive here, so a summary dated exactly at
            // DateConversion.atEndOfDay is listed.
            query.greaterThanOrEqualTo("date", DateConversion.atStartOfDay(date));
            query.lessThanOrEqualTo("date", DateConversion.atEndOfDay(date));
            RealmResults heartRate = query.findAll();
            for (int i = 0; i < heartRate.size(); i++) {
                String id = ((DomainSummaryHeartRate) heartRate.get(i)).getId();
                Date dateDataItem = ((DomainSummaryHeartRate) heartRate.get(i)).getDate();
                double min = ((DomainSummaryHeartRate) heartRate.get(i)).getMin();
                double max = ((DomainSummaryHeartRate) heartRate.get(i)).getMax();
                double avg = ((DomainSummaryHeartRate) heartRate.get(i)).getAvg();
                Date edit = ((DomainSummaryHeartRate) heartRate.get(i)).getEdit();
                Date insert = ((DomainSummaryHeartRate) heartRate.get(i)).getInsert();
                String source = ((DomainSummaryHeartRate) heartRate.get(i)).getSource();

                String insertString = "";
                // A null insert or edit date throws in format and leaves that field empty, while a
                // null entry date throws outside these guards and makes the whole method return
                // null.
                try {
                    insertString = sdf.format(insert);
                } catch (Exception e) {
                    // keep the empty string when the date is missing
                }
                String editString = "";
                try {
                    editString = sdf.format(edit);
                } catch (Exception e) {
                    // keep the empty string when the date is missing
                }
                // Each entry is a multi-line block with one labelled line per field.
                results.add("ID: " + id + "\n" +
                        "Date: " + sdf.format(dateDataItem) + "\n" +
                        "Min: " + min + "\n" +
                        "Max: " + max + "\n" +
                        "Avg: " + avg + "\n" +
                        "Edit: " + editString + "\n" +
                        "Insert: " + insertString + "\n" +
                        "Source: " + source + " \n");
            }
            realm.commitTransaction();
            return results;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the Realm on success and failure alike; a failure returns null rather than a
            // partial list.
            realm.close();
        }
        return null;
    }

    /**
     * returns an ArrayList of Strings - the stored heart rate summaries for the given date, sorted by
     * the given field ("ASC" for ascending, anything else for descending), each formatted as a string.
     *
     * @return the formatted entries, or null on failure
     */
    public ArrayList<String> getDataToArraylist(Date date, String fieldName, String sort) {
        ArrayList<String> results = new ArrayList<String>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            // Only the exact string "ASC" gives ascending order; "asc" or any other value sorts
            // descending, and a null sort throws and makes the method return null.
            Sort sort2 = sort.equals("ASC") ? Sort.ASCENDING : Sort.DESCENDING;
            RealmQuery query = realm.where(DomainSummaryHeartRate.class);
            query.greaterThanOrEqualTo("date", DateConversion.atStartOfDay(date));
            // The upper bound is exclusive here, unlike the one-argument overload, so a summary
            // dated exactly at DateConversion.atEndOfDay is left out.
            query.lessThan("date", DateConversion.atEndOfDay(date));
            // fieldName must name a field of DomainSummaryHeartRate; an unknown name throws and
            // the method returns null.
            query.sort(fieldName, sort2);
            RealmResults dataList = query.findAll();
            for (int i = 0; i < dataList.size(); i++) {
                String id = ((DomainSummaryHeartRate) dataList.get(i)).getId();
                Date dateDataItem = ((DomainSummaryHeartRate) dataList.get(i)).getDate();
                double min = ((DomainSummaryHeartRate) dataList.get(i)).getMin();
                double max = ((DomainSummaryHeartRate) dataList.get(i)).getMax();
                double avg = ((DomainSummaryHeartRate) dataList.get(i)).getAvg();
                Date edit = ((DomainSummaryHeartRate) dataList.get(i)).getEdit();
                Date insert = ((DomainSummaryHeartRate) dataList.get(i)).getInsert();
                String source = ((DomainSummaryHeartRate) dataList.get(i)).getSource();

                String insertString = "";
                try {
                    insertString = sdf.format(insert);
                } catch (Exception e) {
                    // keep the empty string when the date is missing
                }
                String editString = "";
                try {
                    editString = sdf.format(edit);
                } catch (Exception e) {
                    // keep the empty string when the date is missing
                }
                results.add("ID: " + id + "\n" +
                        "Date: " + sdf.format(dateDataItem) + "\n" +
                        "Min: " + min + "\n" +
                        "Max: " + max + "\n" +
                        "Avg: " + avg + "\n" +
                        "Edit: " + editString + "\n" +
                        "Insert: " + insertString + "\n" +
                        "Source: " + source + " \n");
            }
            realm.commitTransaction();
            return results;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        return null;
    }

    /**
     * Replaces the matched heart rate entries with one summary per day holding the
     * minimum, maximum and average value, and updates the heart rate goal with each daily average.
     */
    public static void generateMinMaxAvg(Realm realm,final RealmGoal realmGoal,Date d) {
        // Formatting and reparsing with this pattern reduces each date to midnight of its day, so
        // the entries of one day share an equal Date key in the maps below.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        RealmQuery query = realm.where(DomainSummaryHeartRate.class);
        query.greaterThanOrEqualTo("date", DateConversion.atStartOfDay(d));
        // Needs a write transaction on realm, since matched rows are deleted and new ones created;
        // populate calls it inside its caller's transaction.
        RealmResults heartRateResults = query.findAll();
        try {
            HashMap<Date, Double> minOnDate = new HashMap<>();
            HashMap<Date, Double> maxOnDate = new HashMap<>();
            HashMap<Date, ArrayList<Double>> avgOnDate = new HashMap<>();

            for (int i = 0; i < heartRateResults.size(); i++) {
                Date currentDateMinMax = sdf.parse(sdf.format(((DomainSummaryHeartRate) Objects.requireNonNull(heartRateResults.get(i))).getDate()));
                // Every row's avg is taken as one sample, since raw rows from
                // updateDataWithGivenRealm keep their reading there.
                double currentMaxValue = ((DomainSummaryHeartRate) Objects.requireNonNull(heartRateResults.get(i))).getAvg();
                // index 0 holds the count, index 1 the sum
                if (!avgOnDate.containsKey(currentDateMinMax)) {
                    ArrayList<Double> list = new ArrayList<>();
                    list.add(0, 1.0);
                    list.add(1, currentMaxValue);
                    avgOnDate.put(currentDateMinMax, list);
                } else {
                    ArrayList<Double> list = avgOnDate.get(currentDateMinMax);
                    list.set(0, list.get(0) + 1);
                    list.set(1, list.get(1) + currentMaxValue);
                    avgOnDate.put(currentDateMinMax, list);
                }
                if (!minOnDate.containsKey(currentDateMinMax)) {
                    minOnDate.put(currentDateMinMax, currentMaxValue);
                } else if (Objects.requireNonNull(minOnDate.get(currentDateMinMax)) > currentMaxValue) {
                    minOnDate.replace(currentDateMinMax, currentMaxValue);
                }
                if (!maxOnDate.containsKey(currentDateMinMax)) {
                    maxOnDate.put(currentDateMinMax, currentMaxValue);
                } else if (Objects.requireNonNull(maxOnDate.get(currentDateMinMax)) < currentMaxValue) {
                    maxOnDate.replace(currentDateMinMax, currentMaxValue);
                }
            }
            // All matched rows are removed before the daily rows are written, so the new rows
            // replace them rather than join them.
            heartRateResults.deleteAllFromRealm();
            // Removing each entry once its row is written empties avgOnDate by the end of the
            // loop.
            Iterator it = avgOnDate.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                ArrayList<Double> values = (ArrayList<Double>) pair.getValue();
                double avg = values.get(1) / values.get(0);
                Log.e("HeartRate AVG", pair.getKey() + " = " + avg);
                Log.d("count","count: "+values.get(0));
                Log.d("count","sum: "+values.get(1));
                String uniqueID = UUID.randomUUID().toString();
                DomainSummaryHeartRate domainSummaryHeartRate = realm.createObject(DomainSummaryHeartRate.class, uniqueID);
                domainSummaryHeartRate.setDate((Date) pair.getKey());
                domainSummaryHeartRate.setAvg(avg);

                // The same loop fills all three maps for each date, so these checks find every day
                // taken from avgOnDate.
                if(minOnDate.containsKey(domainSummaryHeartRate.getDate()))
                    domainSummaryHeartRate.setMin(minOnDate.get(domainSummaryHeartRate.getDate()));
                if(maxOnDate.containsKey(domainSummaryHeartRate.getDate()))
                    domainSummaryHeartRate.setMax(maxOnDate.get(domainSummaryHeartRate.getDate()));
                domainSummaryHeartRate.setEdit(new Date());
                domainSummaryHeartRate.setInsert(new Date());
                domainSummaryHeartRate.setSource(Constants.SOURCE_EXTERNAL);

                Log.e("HeartRate MAX", pair.getKey() + " = " + domainSummaryHeartRate.getMax());
                Log.e("HeartRate MIN", pair.getKey() + " = " + domainSummaryHeartRate.getMin());
                DomainHealth health = new DomainHealth();
                health.setStart((Date) pair.getKey());
                health.setEnd((Date) pair.getKey());
                health.setValue(avg);
                health.setField("heart rate");
                health.setSource(Constants.SOURCE_EXTERNAL);
                // Each daily average is passed to RealmGoal as a heart rate DomainHealth for that
                // day, together with Constants.HEART_RATE_GOAL and 70.
                realmGoal.updateDataWithGivenRealm(realm,health, Constants.HEART_RATE_GOAL, 70);

                it.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Realm.Transaction that runs updateDataWithGivenRealm for one health reading, so a caller can
     * hand it to a transaction method that provides the write transaction createObject needs.
     */
    static class UpdateTransaction implements Realm.Transaction {
        public final RealmSummaryHeartRate owner;
        public final DomainHealth fit;

        public UpdateTransaction(RealmSummaryHeartRate owner, DomainHealth fit) {
            this.owner = owner;
            this.fit = fit;
        }

        @Override
        public void execute(Realm transactionRealm) {
            // Failures are printed and not rethrown, so the transaction still ends normally.
            try {
                owner.updateDataWithGivenRealm(transactionRealm, fit);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Realm.Transaction that keeps one copy of a summary: rows on the same day with the same min,
     * max and avg are deleted, and a copy with a new random id is created.
     */
    static class CopyWithoutDuplicatesTransaction implements Realm.Transaction {
        public final RealmSummaryHeartRate owner;
        public final DomainSummaryHeartRate domainSummaryHeartRate;

        public CopyWithoutDuplicatesTransaction(RealmSummaryHeartRate owner, DomainSummaryHeartRate domainSummaryHeartRate) {
            this.owner = owner;
            this.domainSummaryHeartRate = domainSummaryHeartRate;
        }

        @Override
        public void execute(Realm transactionRealm) {
            try {

                // remove existing duplicates
                RealmQuery query = transactionRealm.where(DomainSummaryHeartRate.class);
                // Matching uses exact double equality on all three values; a row that differs in
                // any of them on that day is kept.
                query.equalTo("min", Double.valueOf(domainSummaryHeartRate.getMin()));
                query.equalTo("max", Double.valueOf(domainSummaryHeartRate.getMax()));
                query.equalTo("avg", Double.valueOf(domainSummaryHeartRate.getAvg()));
                query.greaterThanOrEqualTo("date", DateConversion.atStartOfDay(domainSummaryHeartRate.getDate()));
                // Day range with the start inclusive and the end exclusive.
                query.lessThan("date", DateConversion.atEndOfDay(domainSummaryHeartRate.getDate()));
                RealmResults individualHeartRate = query.findAll();
                individualHeartRate.deleteAllFromRealm();

                String uniqueID = UUID.randomUUID().toString();
                // This local variable shadows the field, so the lines below read the given summary
                // through this.domainSummaryHeartRate.
                DomainSummaryHeartRate domainSummaryHeartRate = transactionRealm.createObject(DomainSummaryHeartRate.class, uniqueID);
                domainSummaryHeartRate.setDate(this.domainSummaryHeartRate.getDate());
                // Only date, min, max and avg are copied; edit, insert and source stay at their
                // defaults on the new row.
                domainSummaryHeartRate.setMin(this.domainSummaryHeartRate.getMin());
                domainSummaryHeartRate.setMax(this.domainSummaryHeartRate.getMax());
                domainSummaryHeartRate.setAvg(this.domainSummaryHeartRate.getAvg());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
