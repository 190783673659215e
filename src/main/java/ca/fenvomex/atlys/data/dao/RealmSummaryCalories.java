/*
 * Keeps one calorie total per day in Realm and reports on those totals. Health records are folded
 * into a day's DomainSummaryCalories by updateDataWithGivenRealm, which either creates the day's
 * row or adds to it, then hands the running total to RealmGoal. populate rebuilds the days from
 * the newest summary onward: it first drops the unedited rows, then replays the health records.
 * The other methods export every row to CSV, import rows from such a CSV, or render one day's rows
 * as text. The constructor starts Realm before any of these methods open a default instance.
 */
package ca.fenvomex.atlys.data.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import ca.fenvomex.atlys.data.model.DomainHealth;
import ca.fenvomex.atlys.data.model.DomainSummaryCalories;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.DateConversion;
import ca.fenvomex.atlys.data.utils.FileUtils;
import ca.fenvomex.atlys.domain.model.Constants;

import io.realm.Realm;
import io.realm.Sort;
import io.realm.RealmResults;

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
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * RealmSummaryCalories reads and writes the
 * DomainSummaryCalories objects in the Realm database.
 */
public class RealmSummaryCalories{
    public Context context;
    public SharedPreferences preferences;
    public String TAG = "RealmSummaryCalories";

    /**
     * Realm setup runs here with the encrypted preferences, before any method calls
     * Realm.getDefaultInstance.
     */
    public RealmSummaryCalories(Context context){
        this.context = context;
        this.preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        RealmBackupRestore.startRealm(context, preferences);
    }

    /**
     * Returns true as soon as the transaction is queued, not when it finishes. An exception inside
     * the lambda is printed and swallowed, so the transaction still commits and the success
     * callback still logs.
     */
    public boolean updateData(final DomainHealth fit, final RealmGoal realmGoal) {
        Realm realm = Realm.getDefaultInstance();

        try {
            // Realm's async transactions need a Looper on the calling thread to deliver their
            // callbacks, so one is prepared when this runs off the main thread.
            if(Looper.myLooper() == null) {
                Looper.prepare();
            }

            realm.executeTransactionAsync(
                    transactionRealm -> {
                        try {
                            if(Looper.myLooper() == null) {
                                Looper.prepare();
                            }
                            updateDataWithGivenRealm(transactionRealm, fit, realmGoal);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    },
                    () -> Log.d(TAG, "Insertion Successful"),
                    Throwable::printStackTrace
            );
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        return false;
    }

    /**
     * The given realm must already be in a write transaction, because this method deletes and
     * inserts rows. Rows from the newest summary's day onward that look unedited are dropped
     * first, so replaying that day's health records does not add the same values twice.
     */
    public boolean populate(Realm realm, RealmGoal goal) {
        Date date = new Date(BasicRealm.getMostRecentEntry(DomainSummaryCalories.class, "date", realm));
        dropEntriesIfNotEdited(date, realm);
        try {
            RealmQuery<DomainHealth> query = realm.where(DomainHealth.class);
            query.equalTo("type", "com.google.calories.expended");
            // The start bound is inclusive at the start of the day, so every record from the
            // newest summary's day is replayed, even records earlier than that summary's own time.
            query.greaterThanOrEqualTo("start", DateConversion.atStartOfDay(date));
            RealmResults<DomainHealth> results = query.findAll();
            for(int i=0;i<results.size();i++){
                try {
                    // Each record is copied out of Realm before use, because
                    // updateDataWithGivenRealm overwrites the record's value with the running
                    // total. On an unmanaged copy that change never reaches the stored health
                    // record.
                    DomainHealth datum = realm.copyFromRealm(Objects.requireNonNull(results.get(i)));
                    updateDataWithGivenRealm(realm, datum, goal);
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
     * Summaries are keyed by the start of the record's day. For example, two records of 200 and
     * 150 on the same day first create a row of 200. The second record then raises that row to 350
     * and is itself set to 350 before it goes to the goal.
     */
    public boolean updateDataWithGivenRealm(Realm realm, DomainHealth fit, RealmGoal goal){
        try {
            RealmQuery<DomainSummaryCalories> query = realm.where(DomainSummaryCalories.class);
            query.equalTo("date", DateConversion.atStartOfDay(fit.getStart()));
            DomainSummaryCalories domainSummarySteps = query.findFirst();
            if(domainSummarySteps == null){
                domainSummarySteps = new DomainSummaryCalories();
                domainSummarySteps.setDate(DateConversion.atStartOfDay(fit.getStart()));
                domainSummarySteps.setValue(fit.getValue());
                // Edit and insert get the same timestamp, which is what dropEntriesIfNotEdited
                // later reads as an entry that was never edited.
                domainSummarySteps.setEdit(new Date());
                domainSummarySteps.setInsert(new Date());
                domainSummarySteps.setSource(Constants.SOURCE_EXTERNAL);
                // insertOrUpdate stores a copy of the object. On this first record of the day the
                // stored value already equals fit's value, so fit goes to the goal unchanged.
                realm.insertOrUpdate(domainSummarySteps);
                goal.updateDataWithGivenRealm(realm, fit, Constants.CALORIE_GOAL, 3600);
                return true;
            } else {
                try {
                    // Changing a managed object requires the caller's realm to be in a write
                    // transaction.
                    domainSummarySteps.setValue(domainSummarySteps.getValue()+fit.getValue());
                    fit.setValue(domainSummarySteps.getValue());
                    goal.updateDataWithGivenRealm(realm, fit, Constants.CALORIE_GOAL, 3600);
                } catch (Exception ignored){}
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes every summary row to RealmSummaryCalories.csv in the given directory. Dates are
     * written as Date.toString output, which is the pattern CSVtoCalories parses. If the file
     * cannot be opened, the message is printed and the File is still returned. On any other error
     * the method returns null.
     */
    public File dataToCSVFile(String path){
        StringBuffer data = new StringBuffer();
        String sep=",";
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmQuery<DomainSummaryCalories> realmQuery = realm.where(DomainSummaryCalories.class);

            RealmResults<DomainSummaryCalories> data1 = realmQuery.findAll();
            // Each line, including the header, ends with a separator. String.split drops the
            // trailing empty field, so each line reads back as six columns.
            data.append("id"+sep+"date"+sep+"value"+sep+"edit"+sep+"insert"+sep+"source"+sep+"\n");
            for (int i=0;i<data1.size();i++){
                    String id = data1.get(i).getId();
                    Date date = data1.get(i).getDate();
                    double value = data1.get(i).getValue();
                    Date edit = data1.get(i).getEdit();
                    Date insert = data1.get(i).getInsert();
                    String source = data1.get(i).getSource();
                    data.append(id+sep+date+sep+value+sep+edit+sep+insert+sep+source+sep+"\n");
            }

            realm.commitTransaction();

            File textFile = new File(path,"RealmSummaryCalories.csv");
            try (PrintWriter pw = new PrintWriter(textFile)) {
                pw.write(data.toString());
                System.out.println("done!");
            } catch (FileNotFoundException ex) {
                System.out.println(ex.getMessage());
            }

            return textFile;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();

        }
        return null;

    }

    /**
     * Deletes rows dated on or after the start of date's day whose edit time is less than
     * EDIT_INSERT_TIME_DIFFERENCE after their insert time. The caller must hold a write
     * transaction on the given realm.
     */
    public boolean dropEntriesIfNotEdited(Date date, Realm realm){
        try {
            RealmQuery<DomainSummaryCalories> query = realm.where(DomainSummaryCalories.class);
            query.greaterThanOrEqualTo("date", DateConversion.atStartOfDay(date));
            RealmResults<DomainSummaryCalories> datas = query.findAll();
            // Walking from the last index down keeps each remaining index valid even if deletions
            // shrink the results.
            for(int i=datas.size()-1;i>=0;i--){
                try {
                    Date insert = datas.get(i).getInsert();
                    Date edit = datas.get(i).getEdit();
                    // Missing timestamps become the current time. A row with neither timestamp
                    // therefore has a difference of about zero, and it is deleted whenever the
                    // constant is positive. A row missing only insert gets a negative difference
                    // and is deleted as well.
                    if (insert == null)
                        insert = new Date();
                    if (edit == null)
                        edit = new Date();
                    if (edit.getTime() - insert.getTime() < Constants.EDIT_INSERT_TIME_DIFFERENCE) {
                        datas.get(i).deleteFromRealm();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the given CSV file into the cache directory and inserts each valid row
     * as a DomainSummaryCalories object.
     * @param csvFile CSV file containing the calorie rows
     * @return true if the file was read, false on error
     */
    public boolean CSVtoCalories(File csvFile) {
        // This pattern matches Date.toString output. Locale.US lets day and month names parse
        // whatever the device locale is.
        SimpleDateFormat calCsvFormat = new SimpleDateFormat(
                "EEE MMM dd HH:mm:ss z yyyy", Locale.US);
        try {

        // The whole file is read into memory and copied into the cache directory under the same
        // name. The copy is then read back line by line.
        String content  = FileUtils.convertStreamToString(new FileInputStream(csvFile));

            File textFile = new File(this.context.getCacheDir(),csvFile.getName());
            try (PrintWriter pw = new PrintWriter(textFile)) {
                pw.write(content);
                System.out.println("done!");
            } catch (FileNotFoundException ex) {
                System.out.println(ex.getMessage());
            }




            Uri textFile1= Uri.fromFile(textFile);

            // If the copy failed, opening it throws here, and the outer catch makes the method
            // return false.
            InputStream inputStream = context.getContentResolver().openInputStream(textFile1);
            BufferedReader csvReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String records;
            while ((records = csvReader.readLine()) != null) {
                // Data found now split on commas and add data to table

                final String[] columns = records.split(",");
                // Make sure to check properly that the data is valid and try catch to stop issues
                if (columns.length == 6) {
                    try
                    {
                        DomainSummaryCalories domainSummarySteps1 = new DomainSummaryCalories();
                        domainSummarySteps1.setId(columns[0].trim());
                        domainSummarySteps1.setDate(calCsvFormat.parse(columns[1].trim()));
                        domainSummarySteps1.setValue(Double.parseDouble(columns[2].trim()));
                        domainSummarySteps1.setEdit(calCsvFormat.parse(columns[3].trim()));
                        domainSummarySteps1.setInsert(calCsvFormat.parse(columns[4].trim()));
                        domainSummarySteps1.setSource(columns[5].trim());

                        // A row that fails to parse is skipped on its own. The exported header
                        // line also has six columns and lands here, where parsing the text "date"
                        // throws. The return value only says that the file was read through, not
                        // that each row was stored.
                        BasicRealm.basicInsertAsync(domainSummarySteps1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A field containing a comma changes the column count, so that row is skipped.
                    Log.d("CSVParser", "Skipping Bad CSV Row");
                }
            }
            Log.d("Table Health","CSV values added to DB");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Renders the rows dated exactly at the start of date's day, sorted by ascending value, as
     * labelled text with yyyy-MM-dd dates. It returns an empty list when there are no rows and
     * null on any error.
     */
    public ArrayList<String> getDataToArraylist(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Realm realm = Realm.getDefaultInstance();
        ArrayList<String> queryResults = null;
        try {
            realm.beginTransaction();
            RealmQuery<DomainSummaryCalories> realmQuery = realm.where(DomainSummaryCalories.class);
            realmQuery.equalTo("date", DateConversion.atStartOfDay(date));
            realmQuery.sort("value", Sort.ASCENDING);
            RealmResults<DomainSummaryCalories> data = realmQuery.findAll();
            queryResults = new ArrayList<>();
            for (int i=0;i<data.size();i++){
                String id = data.get(i).getId();
                Date date1 = data.get(i).getDate();
                double value = data.get(i).getValue();
                Date edit = data.get(i).getEdit();
                Date insert = data.get(i).getInsert();
                String source = data.get(i).getSource();
                String insertConversion = "";
                String editConversion = "";
                try {
                    // A null insert or edit date makes format throw, and that field is left empty.
                    // A null row date is not guarded, so it fails the whole call with null.
                    insertConversion = df.format(insert);
                } catch (Exception e) {
                    //ignored
                }
                try {
                    editConversion = df.format(edit);
                } catch (Exception e) {
                    //ignored
                }
                String result = "ID: " + id + "\nDate: " + df.format(date1)
                        + "\nValue: " + value + "\nEdit: " + editConversion
                        + "\nInsert: " + insertConversion + "\nSource: " + source + " \n";
                queryResults.add(result);
            }

            realm.commitTransaction();
            return queryResults;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        return null;
    }

    /**
     * Same rendering as the other overload, but with time of day and a caller-chosen sort. A
     * fieldName unknown to Realm throws, and the method returns null.
     */
    public ArrayList<String> getDataToArraylist(Date date, String fieldName, String orderString) {
        SimpleDateFormat tsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Realm realm = Realm.getDefaultInstance();
        ArrayList<String> queryResults = null;
        try {
            realm.beginTransaction();
            Sort sortOrder;
            // The check is exact and case-sensitive. Any value other than "ASC", such as "asc",
            // sorts descending, and a null orderString makes the method return null.
            if (orderString.equals("ASC")) {
                sortOrder = Sort.ASCENDING;
            } else {
                sortOrder = Sort.DESCENDING;
            }

            RealmQuery<DomainSummaryCalories> realmQuery = realm.where(DomainSummaryCalories.class);
            realmQuery.equalTo("date", DateConversion.atStartOfDay(date));
            realmQuery.sort(fieldName, sortOrder);
            RealmResults<DomainSummaryCalories> data = realmQuery.findAll();
            queryResults = new ArrayList<>();
            for (int i=0;i<data.size();i++){
                String id = data.get(i).getId();
                Date date1 = data.get(i).getDate();
                double value = data.get(i).getValue();
                Date edit = data.get(i).getEdit();
                Date insert = data.get(i).getInsert();
                String source = data.get(i).getSource();
                String insertConversion = "";
                String editConversion = "";
                try {
                    insertConversion = tsdf.format(insert);
                } catch (Exception e) {
                    //ignored
                }
                try {
                    editConversion = tsdf.format(edit);
                } catch (Exception e) {
                    //ignored
                }
                String result = "ID: " + id + "\nDate: " + tsdf.format(date1)
                        + "\nValue: " + value + "\nEdit: " + editConversion
                        + "\nInsert: " + insertConversion + "\nSource: " + source + " \n";
                queryResults.add(result);
            }

            // The list holds plain strings, so it stays usable after the realm is closed in
            // finally.
            realm.commitTransaction();
            return queryResults;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        return null;
    }
}
