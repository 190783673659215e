/*
 * Keeps per-day goal rows in the default Realm and moves them to and from readable text and CSV.
 * The constructor gets encrypted preferences and starts Realm through RealmBackupRestore before
 * anything else, so later calls to Realm.getDefaultInstance() find it configured. The two listing
 * methods turn one day's rows into multi-line strings. getGoal, updateGoal and
 * updateDataWithGivenRealm read or replace goal values. CSVtoGoal reads the column layout and
 * Date.toString timestamps that dataToCSVFile writes.
 */
package ca.fenvomex.atlys.data.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import ca.fenvomex.atlys.data.model.DomainGoal;
import ca.fenvomex.atlys.data.model.DomainHealth;
import ca.fenvomex.atlys.data.model.DomainPreferences;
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
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

/**
 * Data access for DomainGoal rows: per-day listings, goal lookup and update, pruning of unedited
 * rows, and CSV import and export. Each method except updateDataWithGivenRealm opens its own
 * instance from Realm.getDefaultInstance() and closes it in a finally block.
 */
public class RealmGoal {
    /**
     * Encrypted preferences; the constructor passes them to RealmBackupRestore.startRealm.
     */
    public SharedPreferences preferences;
    public Context context;
    public String TAG = "RealmGoals";
    /**
     * Read once in the constructor; later preference changes are not picked up by this instance.
     */
    public DomainPreferences domainPreferences;

    /**
     * The order matters: startRealm needs the preferences, and RealmPreferences is built only
     * after Realm has been started.
     */
    public RealmGoal(Context context) {
        this.context = context;
        this.preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        RealmBackupRestore.startRealm(context, preferences);
        RealmPreferences realmPreferences = new RealmPreferences(context);
        this.domainPreferences = realmPreferences.getPreferences();

    }

    /**
     * Matches rows whose date lies in the half-open range from atStartOfDay(date) up to but not
     * including atEndOfDay(date). Any exception inside the inner try makes the method return null
     * instead of a partial list. The outer catch of Throwable only rethrows.
     */
    public ArrayList<String> getDataToArrayList(Date date) {
        try{

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");

        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmQuery query = realm.where(DomainGoal.class);
            query.greaterThanOrEqualTo("date", DateConversion.atStartOfDay(date));
            query.lessThan("date", DateConversion.atEndOfDay(date));
            RealmResults results = query.findAll();

            ArrayList<String> dataStrings = new ArrayList<>();


            // Each row becomes one block of "Label: value" lines ending in a newline, in the order
            // the query returns them.
            for (int i = 0; i < results.size(); i++) {

                String id = ((DomainGoal) results.get(i)).getId();
                Date date1 = ((DomainGoal) results.get(i)).getDate();
                Date insert_date = ((DomainGoal) results.get(i)).getInsertDate();
                String attribute = ((DomainGoal) results.get(i)).getAttribute();
                double value = ((DomainGoal) results.get(i)).getValue();
                double goal = ((DomainGoal) results.get(i)).getGoal();
                Date edit_date = ((DomainGoal) results.get(i)).getEditDate();
                String source = ((DomainGoal) results.get(i)).getSource();
                // Formatting with the full pattern and then parsing with the date-only pattern
                // drops the time of day, so edit holds just the yyyy-MM-dd text.
                String edit = "";
                try {
                    String inputText = sf.format(edit_date);
                    Date date11 = format1.parse(inputText);
                    edit = format1.format(date11);

                } catch (Exception e) {
                    edit = "";
                }

                // Date and Insert Date get the same day-only parse but are concatenated as Date
                // objects. They therefore print in Date.toString form at midnight, unlike Edit. A
                // null date or insert date throws here, and the whole method returns null.
                dataStrings.add("ID: " + id +
                                "\nDate: " + format1.parse(sf.format(date1)) +
                                "\nInsert Date: " + format1.parse(sf.format(insert_date)) +
                                "\nAttribute: " + attribute + "\nValue: " + value + "\nGoal: " + goal + "\nEdit: " + edit +
                                "\nSource: " + source + "\n");


            }
            // The transaction only wraps reads; it is committed before the list is returned.
            realm.commitTransaction();

            return dataStrings;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            realm.close();
        }
        // Reached only after an exception has been caught and printed.
        return null;
    } catch (Throwable th){
        throw th;
    }
    }

    /**
     * Same listing as the one-argument version, sorted by the field named in orderBy. If orderBy
     * does not name a DomainGoal field, sort throws and null is returned.
     */
    public ArrayList<String> getDataToArrayList(Date date, String orderBy, String order) {
        try{
        Sort sortOrder;
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");

        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            // Only the exact, case-sensitive text "ASC" gives ascending order. "asc" or any other
            // value gives descending. A null order throws inside the try, so null is returned.
            if(order.equals("ASC")){
                sortOrder = Sort.ASCENDING;
            } else {
                sortOrder = Sort.DESCENDING;
            }
            RealmQuery query = realm.where(DomainGoal.class);
            query.greaterThanOrEqualTo("date", DateConversion.atStartOfDay(date));
            query.lessThan("date", DateConversion.atEndOfDay(date));
            query.sort(orderBy, sortOrder);
            RealmResults results = query.findAll();

            ArrayList<String> dataStrings = new ArrayList<>();


            for (int i = 0; i < results.size(); i++) {

                String id = ((DomainGoal) results.get(i)).getId();
                Date date1 = ((DomainGoal) results.get(i)).getDate();
                Date insert_date = ((DomainGoal) results.get(i)).getInsertDate();
                String attribute = ((DomainGoal) results.get(i)).getAttribute();
                double value = ((DomainGoal) results.get(i)).getValue();
                double goal = ((DomainGoal) results.get(i)).getGoal();
                Date edit_date = ((DomainGoal) results.get(i)).getEditDate();
                String source = ((DomainGoal) results.get(i)).getSource();
                String edit = "";
                try {
                    String inputText = sf.format(edit_date);
                    Date date11 = format1.parse(inputText);
                    edit = format1.format(date11);

                } catch (Exception e) {
                    edit = "";
                }

                dataStrings.add("ID: " + id +
                                "\nDate: " + format1.parse(sf.format(date1)) +
                                "\nInsert Date: " + format1.parse(sf.format(insert_date)) +
                                "\nAttribute: " + attribute + "\nValue: " + value + "\nGoal: " + goal + "\nEdit: " + edit +
                                "\nSource: " + source + "\n");


            }
            realm.commitTransaction();

            return dataStrings;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            realm.close();
        }
        return null;
        } catch (Throwable th){
            throw th;
        }
    }


    /**
     * Deletes rows dated from the start of today onward whose edit came too soon after their
     * insert. There is no upper bound on date, so future-dated rows are also checked. Returns
     * false only if opening the query or committing fails.
     */
    public boolean dropEntriesIfNotEdited(){
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmQuery query = realm.where(DomainGoal.class);
            query.greaterThanOrEqualTo("date", DateConversion.atStartOfDay(new Date()));
            RealmResults results = query.findAll();



            // Walking from the last index down means a deletion cannot shift the indices still to
            // be visited, even if the live results shrink.
            for (int i = results.size() - 1; i >= 0; i--) {
                try{
                    Date insertDate = ((DomainGoal) results.get(i)).getInsertDate();
                    Date editDate = ((DomainGoal) results.get(i)).getEditDate();
                    // A missing date is replaced by the current time. If both are null, diff is
                    // close to zero. If only the edit date is null, diff is now minus the insert
                    // time.
                    if(insertDate == null){
                        insertDate = new Date();
                    } if (editDate == null){
                        editDate = new Date();
                    }
                    long diff = editDate.getTime() - insertDate.getTime();


                    // Example: with an insert at t and an edit at t plus 500 ms, diff is 500. The
                    // row is deleted when 500 is below Constants.EDIT_INSERT_TIME_DIFFERENCE.
                    if(diff < Constants.EDIT_INSERT_TIME_DIFFERENCE){
                        ((DomainGoal) results.get(i)).deleteFromRealm();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            realm.commitTransaction();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            realm.close();
        }

    }

    /**
     * Returns the row for this attribute with the latest insertDate. The row is copied with
     * copyFromRealm, so it stays readable after the Realm is closed.
     */
    public DomainGoal getGoal(String attribute, int defaultValue){
        Realm realm = Realm.getDefaultInstance();
        DomainGoal domainGoal;
        try {
            realm.beginTransaction();
            RealmQuery query = realm.where(DomainGoal.class);
            query.equalTo("attribute", attribute);
            query.sort("insertDate", Sort.DESCENDING);

            // When no row matches, findFirst gives null and requireNonNull throws, which sends
            // control to the fallback below.
            domainGoal = realm.copyFromRealm(Objects.requireNonNull((DomainGoal) query.findFirst()));
            realm.commitTransaction();


        } catch (Exception e) {
            e.printStackTrace();
            // The fallback is an unsaved object dated now, with defaultValue as its goal and
            // SOURCE_SENSOR as its source. It is never written to the Realm.
            domainGoal = new DomainGoal();
            domainGoal.setDate(new Date());
            domainGoal.setInsertDate(new Date());
            domainGoal.setAttribute(attribute);
            domainGoal.setGoal(defaultValue);
            domainGoal.setEditDate(new Date());
            domainGoal.setSource(Constants.SOURCE_SENSOR);
        } finally {
            realm.close();
        }
        return domainGoal;
    }

    /**
     * Schedules the write and returns true once it is scheduled, not once it is done. The outcome
     * of the write is only logged, by the success or error callback. false means scheduling itself
     * threw.
     */
    public boolean updateGoal(String attribute, int goal) {
        Realm realm = Realm.getDefaultInstance();
        boolean success;

        try {

            realm.executeTransactionAsync(
                    r -> {
                        RealmQuery query = r.where(DomainGoal.class);
                        query.equalTo("attribute", attribute);
                        RealmResults results = query.findAll();
                        try {
                            // With no row for the attribute, a single new row is created under a
                            // random UUID key. Only goal, insert date, attribute, edit date and
                            // source are set on it.
                            if(results.size() == 0){
                                String uuid = UUID.randomUUID().toString();
                                DomainGoal domainGoal = r.createObject(DomainGoal.class, uuid);
                                domainGoal.setGoal(goal);
                                domainGoal.setInsertDate(new Date());
                                domainGoal.setAttribute(attribute);
                                domainGoal.setEditDate(new Date());
                                domainGoal.setSource(Constants.SOURCE_SENSOR);
                            }

                            // Every row with this attribute, across all days, gets the new goal
                            // and a fresh edit date.
                            for (int i = 0; i < results.size(); i++) {
                                ((DomainGoal) Objects.requireNonNull(results.get(i))).setGoal(goal);
                                ((DomainGoal) Objects.requireNonNull(results.get(i))).setEditDate(new Date());
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    },
                    () -> Log.d(TAG, "Insertion Successful"),
                    Throwable::printStackTrace
            );
            success = true;

        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            realm.close();
        }
        return success;
    }


    /**
     * The caller owns the Realm and must already be inside a write transaction, because
     * deleteFromRealm and copyToRealm need one. The Realm is neither committed nor closed here.
     */
    public boolean updateDataWithGivenRealm(Realm realm, DomainHealth domainHealth, String methodName, int goalDefault) {
        try {
            // The day's existing row is found by the exact start-of-day timestamp and the
            // attribute name, taking the latest insertDate first.
            Date dayStart = DateConversion.atStartOfDay(domainHealth.getStart());
            RealmQuery query = realm.where(DomainGoal.class);
            query.equalTo("date", dayStart);
            query.equalTo("attribute", methodName);
            query.distinct("goals");
            query.sort("insertDate", Sort.DESCENDING);
            DomainGoal dg = (DomainGoal) query.findFirst();
            DomainGoal domainGoal = new DomainGoal();
            domainGoal.setDate(DateConversion.atStartOfDay(domainHealth.getStart()));
            domainGoal.setAttribute(methodName);
            // Math.round followed by an int cast: 1234.5 becomes 1235, and -2.5 becomes -2.
            int value = (int) Math.round(domainHealth.getValue());
            domainGoal.setValue(value);
            domainGoal.setSource(Constants.SOURCE_SENSOR);

            // A replacement keeps the old row's insert date and goal. The old row is deleted
            // before the new one is copied in. Without an old row, goalDefault becomes the goal.
            if (dg != null) {
                domainGoal.setInsertDate(dg.getInsertDate());
                domainGoal.setEditDate(new Date());
                domainGoal.setGoal(dg.getGoal());
                dg.deleteFromRealm();

            } else {
                domainGoal.setInsertDate(new Date());
                domainGoal.setEditDate(new Date());
                domainGoal.setGoal(goalDefault);
            }

            realm.copyToRealm(domainGoal);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * The source file is first copied into the cache directory under the same name, then read back
     * line by line as UTF-8 through the content resolver. Returns true after all lines have been
     * handed off, even if some rows were skipped.
     */
    public boolean CSVtoGoal(File file) {
        try{
            String fileString;
            SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
            InputStream inputStream = new FileInputStream(file);
            fileString = FileUtils.convertStreamToString(inputStream);
            File tmpfile = new File(context.getCacheDir(), file.getName());
            try (PrintWriter out = new PrintWriter(tmpfile)) {
                out.write(fileString);
                System.out.println("done!");
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
            }
            Uri uri = Uri.fromFile(tmpfile);
            InputStream stream = context.getContentResolver().openInputStream(uri);
            BufferedReader br = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            String line = "";
            // Lines are split on every comma, so a comma inside a field changes the token count.
            // String.split also drops trailing empty fields, so a row with an empty last column
            // yields 7 tokens and is skipped.
            while ((line = br.readLine()) != null) {
                String[] tokens = line.split(",");
                // The header line also has 8 tokens and passes this check. It is then dropped
                // because parsing "date" as a timestamp throws in the try below.
                if (tokens.length != 8) {
                    Log.d("CSVParser", "Skipping Bad CSV Row");
                    continue;
                }

                try {
                    // Columns follow the export order: id,insertDate,date,attribute,value,goal,edit,source
                    DomainGoal domainGoal = new DomainGoal();
                    // The pattern with Locale.US reads the Date.toString text written by
                    // dataToCSVFile. A "null" field fails to parse, so that row is skipped. The id
                    // column, tokens[0], is not read.
                    domainGoal.setDate(format.parse(tokens[2].trim()));
                    domainGoal.setInsertDate(format.parse(tokens[1].trim()));
                    domainGoal.setAttribute(tokens[3].trim());
                    domainGoal.setValue(Double.parseDouble(tokens[4].trim()));
                    // The export writes goal as a double, such as "8000.0", so it is parsed as a
                    // double and truncated to 8000.
                    domainGoal.setGoal((int) Double.parseDouble(tokens[5].trim()));
                    domainGoal.setEditDate(format.parse(tokens[6].trim()));
                    domainGoal.setSource(tokens[7].trim());
                    // Each row is queued as its own asynchronous insert, so rows may not be stored
                    // yet when the method returns.
                    BasicRealm.basicInsertAsync(domainGoal);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d("Table Goal", "CSV added to DB");
            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Writes every goal row to RealmGoal.csv in outputDirectory, replacing any existing file
     * there. Returns null if reading the rows fails.
     */
    public File dataToCSVFile(String outputDirectory) {
        File data;
        StringBuffer sb = new StringBuffer();
        Realm realm = Realm.getDefaultInstance();

        try {

            realm.beginTransaction();
            RealmResults Threads = realm.where(DomainGoal.class).findAll();


            sb.append("id,insertDate,date,attribute,value,goal,edit,source\n");

            for (int i = 0; i < Threads.size(); i++) {
                String id = ((DomainGoal) Threads.get(i)).getId();
                Date insertDate = ((DomainGoal) Threads.get(i)).getInsertDate();
                Date date = ((DomainGoal) Threads.get(i)).getDate();
                String attribute = ((DomainGoal) Threads.get(i)).getAttribute();
                double value = ((DomainGoal) Threads.get(i)).getValue();
                double goal = ((DomainGoal) Threads.get(i)).getGoal();
                Date edit = ((DomainGoal) Threads.get(i)).getEditDate();
                String source = ((DomainGoal) Threads.get(i)).getSource();

                // Dates are written with Date.toString, a null field becomes the text "null", and
                // goal is written as a double, such as 8000.0. A comma inside attribute or source
                // adds a column, and CSVtoGoal would then skip that row.
                sb.append(id + ',' +
                        insertDate + ',' +
                        date + ',' +
                        attribute + ',' +
                        value + ',' +
                        goal + ',' +
                        edit + ',' +
                        source +
                        '\n');
            }
            realm.commitTransaction();
            data = new File(outputDirectory, "RealmGoal.csv");
            try (PrintWriter out = new PrintWriter(data)) {
                out.write(sb.toString());
                System.out.println("done!");
            } catch (FileNotFoundException e) {
                // If the file cannot be opened, the message is printed and the File is still
                // returned, although nothing was written to it.
                System.out.println(e.getMessage());
                return data;
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            realm.close();
        }
        return null;
    }

}
