/*
 * Keeps sleep summaries in Realm: it builds them from stored health activity records, rolls them
 * into per-day totals that also feed the sleep goal, lists one day's entries as text, and exports
 * and imports CSV. The constructor loads encrypted preferences, starts Realm through
 * RealmBackupRestore and reads the display preferences used to format durations. The methods that
 * take a Realm (populate, dropEntriesIfNotEdited, generateTotals, updateDataWithGivenRealm) call
 * createObject or delete without opening a transaction, so the caller must already be inside a
 * write transaction. The listing and CSV export methods open the default instance, wrap their work
 * in their own transaction and close it. populate runs the drop, the inserts and then
 * generateTotals, in that order.
 */
package ca.fenvomex.atlys.data.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import ca.fenvomex.atlys.data.model.DomainHealth;
import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.model.DomainSummarySleep;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.DateConversion;
import ca.fenvomex.atlys.data.utils.FileUtils;
import ca.fenvomex.atlys.domain.model.Constants;

import io.realm.RealmModel;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.ImportFlag;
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
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class RealmSummarySleep {
    public String TAG = "RealmSummarySleep";
    public Context context;
    /**
     * Encrypted preferences, loaded before Realm is started because startRealm receives them.
     */
    public SharedPreferences preferences;
    /**
     * Passed to RealmPreferences.originalTimeToPreference when durations are turned into text for
     * the listing methods.
     */
    public DomainPreferences domainPreferences;

    public RealmSummarySleep(Context context) {
        this.context = context;
        preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        RealmBackupRestore.startRealm(context, preferences);
        domainPreferences = new RealmPreferences(context).getPreferences();
    }

    /**
     * Collapses every summary whose dateStart is after the start of the given day, on that day or
     * any later one, into one "Total" row per calendar day. It also reports each total to
     * realmGoal under SLEEP_GOAL with a target of 8 hours, which is 28,800,000 ms and fits in an
     * int. For example, two rows whose keys fall on the same day, with 3,600,000 and 1,800,000 ms,
     * become one Total of 5,400,000 ms. It must run inside the caller's write transaction.
     */
    public static void generateTotals(Realm realm, RealmGoal realmGoal, Date date) {
        // Uses the default locale and time zone, so the day boundaries used for keys follow the
        // device's zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        RealmQuery<DomainSummarySleep> query = realm.where(DomainSummarySleep.class);
        query.greaterThan("dateStart", DateConversion.atStartOfDay(date));
        RealmResults<DomainSummarySleep> sleepSummaries;
        sleepSummaries = query.findAll();
        try {
            String dateKey;
            HashMap<Date, Double> totals = new HashMap<>();

            for (int i = 0; i < sleepSummaries.size(); i++) {
                Date key = DateConversion.sleepDateConversion(Objects.requireNonNull(sleepSummaries.get(i)).getDateStart());
                // Formatting and reparsing drops the time of day, so 01:15 and 03:40 on one
                // calendar day give equal keys at 00:00 and their durations add up.
                key = simpleDateFormat.parse(simpleDateFormat.format(key));
                double value = Objects.requireNonNull(sleepSummaries.get(i)).getDuration();
                if (!totals.containsKey(key)) {
                    totals.put(key, value);
                } else {
                    totals.put(key, Objects.requireNonNull(totals.get(key)) + value);
                }
            }


            // Runs only after all durations are summed. Every matched row is removed whatever its
            // type, including rows already typed "Total", and is replaced by the rows created
            // below.
            sleepSummaries.deleteAllFromRealm();

            for (Iterator<HashMap.Entry<Date, Double>> it = totals.entrySet().iterator(); it.hasNext(); ) {
                HashMap.Entry pair = it.next();
                dateKey = UUID.randomUUID().toString();
                DomainSummarySleep domainSummarySleep = realm.createObject(DomainSummarySleep.class, dateKey);
                domainSummarySleep.setDateStart((Date) pair.getKey());
                domainSummarySleep.setDuration((Double) pair.getValue());
                domainSummarySleep.setType("Total");
                domainSummarySleep.setInsert(new Date());
                domainSummarySleep.setEdit(new Date());
                domainSummarySleep.setSource(Constants.SOURCE_EXTERNAL);


                // The goal record starts and ends at the day key, so its span is zero; the summed
                // milliseconds travel in its value instead.
                DomainHealth domainHealth = new DomainHealth();
                domainHealth.setStart((Date) pair.getKey());
                domainHealth.setEnd((Date) pair.getKey());
                domainHealth.setValue((Double) pair.getValue());
                domainHealth.setField("Total");
                domainHealth.setSource(Constants.SOURCE_EXTERNAL);
                realmGoal.updateDataWithGivenRealm(realm, domainHealth, Constants.SLEEP_GOAL, (int) TimeUnit.HOURS.toMillis(8));

                // Removing each entry as it is handled leaves the map empty once the loop
                // completes.
                it.remove();
            }
        } catch (Exception e) {
            // A failure here leaves any deletions and inserts already made inside the caller's
            // transaction.
            e.printStackTrace();
        }
    }

    /**
     * Writes all summaries to RealmSummarySleep.csv in basePath and returns that File. It returns
     * null only if an exception other than the writer's FileNotFoundException occurs. Each data
     * row has seven columns (id, dateStart, duration, type, edit, insert, source), with dates
     * written by Date.toString.
     */
    public File dataToCSVFile(String basePath) {

        StringBuffer data = new StringBuffer();
        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();
            // Query and load all sleep summaries
            RealmResults<DomainSummarySleep> list = realm.where(DomainSummarySleep.class).findAll();

            // The header names only four columns, so CSVtoSleep, which needs exactly seven fields,
            // skips it as a bad row.
            data.append("id" + "," + "dateStart" + "," + "duration" + "," + "type" +
                            "" + "\n");
            for (int x = 0; x < list.size(); x++) {
                String id = list.get(x).getId();
                Date dateStart = list.get(x).getDateStart();
                double duration = list.get(x).getDuration();
                String type = list.get(x).getType();
                Date edit = list.get(x).getEdit();
                Date insert = list.get(x).getInsert();
                String source = list.get(x).getSource();

                // Null dates or source appear as the text "null", which CSVtoSleep cannot parse
                // back, so it drops that row.
                data.append(id + "," + dateStart + "," + duration + "," + type + "," + edit +
                                "," + insert + "," + source + "\n");
            }

            realm.commitTransaction();

            File _file = new File(basePath, "RealmSummarySleep" + ".csv");
            try (PrintWriter out = new PrintWriter(_file)) {
                out.write(data.toString());
                System.out.println("done!");
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
                // The File is still returned when it could not be opened for writing, so callers
                // cannot tell a failed write from the returned value.
                return _file;
            }

            return _file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {

            realm.close();
        }

    }

    // Deletes the entries from the given day on whose edit time is close to their insert time
    public boolean dropEntriesIfNotEdited(Date d, Realm realm) {

        try {
            // Has no upper bound, so rows from the given day and every later day are checked.
            // Returns false only when the query itself fails; a failure on a single row is printed
            // and the loop continues.
            RealmQuery<DomainSummarySleep> query = realm.where(DomainSummarySleep.class);
            Date initialDate = DateConversion.atStartOfDay(d);
            query.greaterThanOrEqualTo("dateStart", initialDate);
            RealmResults<DomainSummarySleep> sleepSummaries = query.findAll();
            // Runs from the last index down because deleted objects drop out of the live results;
            // this keeps the lower indexes that are still to be visited valid.
            for (int i = sleepSummaries.size() - 1; i >= 0; i--) {
                try {
                    Date timeInsert = sleepSummaries.get(i).getInsert();
                    Date timeEdit = sleepSummaries.get(i).getEdit();
                    // A missing date is replaced with the current time. With both missing, the
                    // difference is near zero; with only insert missing it is negative; both cases
                    // count as unedited if the limit is positive. With only edit missing, it is
                    // now minus insert.
                    if (timeInsert == null) {
                        timeInsert = new Date();
                    }
                    if (timeEdit == null) {
                        timeEdit = new Date();
                    }
                    long difference = timeEdit.getTime() - timeInsert.getTime();
                    // For example, insert at 10:00:00 and edit at 10:00:02 give 2,000 ms, and the
                    // row is deleted when that is below EDIT_INSERT_TIME_DIFFERENCE.
                    if (difference < Constants.EDIT_INSERT_TIME_DIFFERENCE) {
                        sleepSummaries.get(i).deleteFromRealm();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }


        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * Returns one multi-line string per summary whose dateStart is within the given day, bounds
     * included, in the order the query yields them. It returns an empty list when there are none
     * and null if the query or loop throws. The Realm it opens is always closed in finally.
     */
    public ArrayList<String> getDataToArraylist(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Realm realm = Realm.getDefaultInstance();
        ArrayList<String> arr = null;

        try {
            realm.beginTransaction();
            RealmQuery<DomainSummarySleep> query = realm.where(DomainSummarySleep.class);
            Date initialDate = DateConversion.atStartOfDay(d);
            query.greaterThanOrEqualTo("dateStart", initialDate);
            Date endDate = DateConversion.atEndOfDay(d);
            query.lessThanOrEqualTo("dateStart", endDate);
            RealmResults<DomainSummarySleep> _sleeps = query.findAll();
            arr = new ArrayList<String>();
            for (int i = 0; i < _sleeps.size(); i++) {
                String id = _sleeps.get(i).getId();
                Date dateStart = _sleeps.get(i).getDateStart();
                double duration = _sleeps.get(i).getDuration();
                String type = _sleeps.get(i).getType();
                Date edit = _sleeps.get(i).getEdit();
                Date insert = _sleeps.get(i).getInsert();
                String source = _sleeps.get(i).getSource();

                String apiEdit = "";
                String apiInsert = "";
                try {
                    // Formats to yyyy-MM-dd; a null edit or insert date throws here and leaves the
                    // field as an empty string.
                    apiEdit = f.format(edit);
                } catch (Exception e) {
                }
                try {
                    apiInsert = f.format(insert);
                } catch (Exception e) {

                }
                arr.add("ID: " + id + "\nDate: " + dateStart + "\nDuration: " + RealmPreferences.originalTimeToPreference(domainPreferences,duration) + "\nType: " + type + "\nEdit: " + apiEdit + "\nInsert: " + apiInsert + "\nSource: " + source + " \n");
            }
            realm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();

            arr = null;
        } finally {
            realm.close();
        }

        return arr;
    }

    /**
     * Truncates the value to an int before matching, so 110.9 gives "Deep Sleep". 72 and any other
     * value fall to the default "Sleep".
     */
    public static String fieldToType(double value) {
        switch ((int) value) {
            case 109:
                return "Light Sleep";
            case 110:
                return "Deep Sleep";
            case 111:
                return "REM Sleep";
            default:
                return "Sleep";
        }
    }

    /**
     * Rebuilds summaries from the most recent stored dateStart onward. Unedited rows from that day
     * on are dropped, and a new summary is created for each matching health record starting that
     * day or later. generateTotals then folds everything from that day on into per-day totals. It
     * must run inside the caller's write transaction. It returns false only if a step outside the
     * per-record loop throws.
     */
    public boolean populate(Realm realm, RealmGoal realmGoal) {
        try {
            Date mostRecentEntryDate = new Date(BasicRealm.getMostRecentEntry(DomainSummarySleep.class, "dateStart", realm));
            dropEntriesIfNotEdited(mostRecentEntryDate, realm);
            RealmQuery<DomainHealth> query = realm.where(DomainHealth.class);
            query.beginGroup();
            // Matches activity summary or segment records whose field is "activity" and whose
            // value is 72, 109, 110 or 111; fieldToType maps these to the four sleep types.
            query.equalTo("type", "com.google.activity.summary");
            query.or();
            query.equalTo("type", "com.google.activity.segment");
            query.endGroup();
            query.equalTo("field", "activity");
            query.beginGroup();
            query.equalTo("value", 72.00);
            query.or();
            query.equalTo("value", 109.00);
            query.or();
            query.equalTo("value", 110.00);
            query.or();
            query.equalTo("value", 111.00);
            query.endGroup();
            Date initialDate = DateConversion.atStartOfDay(mostRecentEntryDate);
            query.greaterThanOrEqualTo("start", initialDate);
            RealmResults<DomainHealth> list = query.findAll();
            for (int i = 0; i < list.size(); i++) {
                try {
                    // Fields are read from an unmanaged copy of the matched record.
                    DomainHealth myDomainHealth = realm.copyFromRealm(Objects.requireNonNull((list.get(i))));
                    String dateKey = UUID.randomUUID().toString();
                    DomainSummarySleep domainSummarySleep = realm.createObject(DomainSummarySleep.class, dateKey);
                    domainSummarySleep.setDateStart(myDomainHealth.getStart());
                    // Duration is in milliseconds: a start of 23:00 and an end of 06:30 give
                    // 27,000,000. A null start or end throws, and that record is skipped.
                    domainSummarySleep.setDuration(myDomainHealth.getEnd().getTime() - myDomainHealth.getStart().getTime());
                    domainSummarySleep.setType(fieldToType(myDomainHealth.getValue()));
                    domainSummarySleep.setInsert(new Date());
                    domainSummarySleep.setEdit(new Date());
                    domainSummarySleep.setSource(Constants.SOURCE_EXTERNAL);
                    realm.copyToRealm(domainSummarySleep);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This also replaces the summaries just created, since their dateStart is on or after
            // the same day.
            generateTotals(realm, realmGoal, mostRecentEntryDate);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Single-record form of the loop in populate. It needs an open write transaction and returns
     * false if anything throws, for example a null start or end.
     */
    public boolean updateDataWithGivenRealm(Realm realm, DomainHealth fit) {
        try {
            String dateKey = UUID.randomUUID().toString();

            DomainSummarySleep domainSummarySleep = realm.createObject(DomainSummarySleep.class, dateKey);

            domainSummarySleep.setDateStart(fit.getStart());
            domainSummarySleep.setDuration(fit.getEnd().getTime() - fit.getStart().getTime());
            domainSummarySleep.setType(fieldToType(fit.getValue()));
            domainSummarySleep.setInsert(new Date());
            domainSummarySleep.setEdit(new Date());
            domainSummarySleep.setSource(Constants.SOURCE_EXTERNAL);
            realm.copyToRealm(domainSummarySleep);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


        return true;
    }


    /**
     * Same listing as getDataToArraylist(Date), sorted by the named field. "ASC" sorts ascending
     * and any other string sorts descending. A null order or a field that is not a
     * DomainSummarySleep property throws inside the try, so the method returns null.
     */
    public ArrayList<String> getDataToArraylist(Date d, String field, String order) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Realm realm = Realm.getDefaultInstance();
        ArrayList<String> arr = null;

        try {
            realm.beginTransaction();
            Sort sortOrder;
            if (order.equals("ASC")) {
                sortOrder = Sort.ASCENDING;
            } else {
                sortOrder = Sort.DESCENDING;
            }
            RealmQuery<DomainSummarySleep> query = realm.where(DomainSummarySleep.class);
            Date initialDate = DateConversion.atStartOfDay(d);
            query.greaterThanOrEqualTo("dateStart", initialDate);
            Date endDate = DateConversion.atEndOfDay(d);
            query.lessThanOrEqualTo("dateStart", endDate);
            query.sort(field, sortOrder);
            RealmResults<DomainSummarySleep> _sleeps = query.findAll();
            arr = new ArrayList<String>();
            for (int i = 0; i < _sleeps.size(); i++) {
                String id = _sleeps.get(i).getId();
                Date dateStart = _sleeps.get(i).getDateStart();
                double duration = _sleeps.get(i).getDuration();
                String type = _sleeps.get(i).getType();
                Date edit = _sleeps.get(i).getEdit();
                Date insert = _sleeps.get(i).getInsert();
                String source = _sleeps.get(i).getSource();

                String apiEdit = "";
                String apiInsert = "";
                try {
                    apiEdit = f.format(edit);
                } catch (Exception e) {
                }
                try {
                    apiInsert = f.format(insert);
                } catch (Exception e) {

                }
                arr.add("ID: " + id + "\nDate: " + dateStart + "\nDuration: " + RealmPreferences.originalTimeToPreference(domainPreferences,duration) + "\nType: " + type + "\nEdit: " + apiEdit + "\nInsert: " + apiInsert + "\nSource: " + source + " \n");
            }
            realm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();

            arr = null;
        } finally {
            realm.close();
        }

        return arr;
    }

    /**
     * Imports summaries from a CSV file in the layout dataToCSVFile writes. The file is copied
     * into the cache directory under the same name, replacing any file there, and read back line
     * by line as UTF-8. Rows without exactly seven comma-separated fields are skipped, and rows
     * that fail to parse are printed and skipped. Each good row goes to
     * BasicRealm.basicInsertAsync with its id from the file. It returns true once every line has
     * been read, even if rows were skipped, and false if reading fails.
     */
    public boolean CSVtoSleep(File file) {
        try {
            // Matches the Date.toString output written by dataToCSVFile; Locale.US keeps the day
            // and month names parseable on any device locale.
            SimpleDateFormat timeformat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);

            //Convert a file stream to cache dir
            String inputStream = FileUtils.convertStreamToString(new FileInputStream(file));
            File _file = new File(context.getCacheDir(), file.getName());
            try (PrintWriter out = new PrintWriter(_file)) {
                out.write(inputStream);
                System.out.println("done!");
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
            }

            Uri fileuri = Uri.fromFile(_file);
            InputStream is;
            is = context.getContentResolver().openInputStream(fileuri);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            String line;

            while ((line = reader.readLine()) != null) {
                String[] columns = line.split(",");

                // Also drops the four-field header line and any row whose values contain commas,
                // since a split on commas then yields a different count.
                if (columns.length != 7) {
                    Log.d("CSVParser", "Skipping Bad CSV Row");
                    continue;
                }
                try {
                    DomainSummarySleep realmDomainSummary = new DomainSummarySleep();

                    realmDomainSummary.setId(columns[0].trim());
                    realmDomainSummary.setDateStart(timeformat.parse(columns[1].trim()));
                    realmDomainSummary.setDuration(Double.parseDouble(columns[2].trim()));
                    realmDomainSummary.setType(columns[3].trim());
                    realmDomainSummary.setEdit(timeformat.parse(columns[4].trim()));
                    realmDomainSummary.setInsert(timeformat.parse(columns[5].trim()));
                    realmDomainSummary.setSource(columns[6].trim());
                    BasicRealm.basicInsertAsync(realmDomainSummary);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            Log.d("Table Sleep", "CSV values added to DB");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
