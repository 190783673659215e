/*
 * Stores, reads, exports and imports DomainHealth rows in the default Realm. Fitness API buckets
 * or data sets are flattened into one row per data point field, each keyed by a fresh random UUID
 * and marked as external, inside an async transaction. After those bulk writes, populateSubTables
 * rebuilds the summary, goal and challenge tables on its own thread. Read methods turn one day's
 * rows into readable strings, optionally sorted; export writes every row to a CSV file that the
 * import method can parse back. The constructor must run first, because it starts Realm and loads
 * the preferences used to convert speed values.
 */
package ca.fenvomex.atlys.data.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import ca.fenvomex.atlys.data.model.DomainHealth;
import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.DateConversion;
import ca.fenvomex.atlys.data.utils.FileUtils;
import ca.fenvomex.atlys.domain.model.Constants;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;

import com.google.android.gms.fitness.data.Field;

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
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The RealmHealth class is the analogue of a normal relational database Dao, for the
 * DomainHealth entries stored in Realm.
 */
public class RealmHealth {

    /**
     * Used to build the helper objects, and by the CSV import for the cache directory and content
     * resolver.
     */
    public Context context;

    /**
     * Encrypted preferences, obtained in the constructor and handed to
     * RealmBackupRestore.startRealm; no other method here reads them.
     */
    public SharedPreferences preferences;

    /**
     * These helpers stay null until populateSubTables runs, and every call to it replaces them
     * with new instances.
     */
    public RealmSummarySleep realmSummarySleep;
    public RealmSummaryHeartRate realmSummaryHeartRate;
    public RealmSummaryWeight realmSummaryWeight;
    public RealmSummarySteps realmSummarySteps;
    public RealmSummaryCalories realmSummaryCalories;
    public RealmGoal realmGoal;
    public RealmFitnessChallenge realmFitnessChallenge;
    /**
     * Loaded once in the constructor, so later preference changes are not seen by this instance;
     * used only to convert speed summary values for display.
     */
    public DomainPreferences domainPreferences;

    public String TAG ="RealmHealth";

    /**
     * The encrypted preferences are fetched before Realm is started because startRealm takes them
     * as an argument; the preferences object is loaded after that.
     */
    public RealmHealth(Context context) {
        this.context = context;
        this.preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        RealmBackupRestore.startRealm(context, preferences);
        this.domainPreferences = new RealmPreferences(context).getPreferences();
    }



    /**
     * The helpers are built on the calling thread, while their populate calls run later inside a
     * single async transaction started from a new thread. Exceptions thrown by a helper are caught
     * inside execute, so the transaction still commits whatever the earlier helpers wrote.
     */
    public void populateSubTables(){
        Log.e("History","Generating Health Sub-tables");
        realmSummarySleep = new RealmSummarySleep(context);
        realmSummaryHeartRate = new RealmSummaryHeartRate(context);
        realmSummaryWeight = new RealmSummaryWeight(context);
        realmSummarySteps = new RealmSummarySteps(context);
        realmSummaryCalories = new RealmSummaryCalories(context);
        realmGoal = new RealmGoal(context);
        realmFitnessChallenge = new RealmFitnessChallenge(context);

        Thread syncThread = new Thread() {
            @Override
            public void run() {
                // Realm's executeTransactionAsync needs a Looper on the calling thread, and a
                // freshly started Thread has none; the null check avoids calling Looper.prepare
                // twice, which would throw.
                if (Looper.myLooper() == null){
                    Looper.prepare();
                }

                Realm transactionRealm = Realm.getDefaultInstance();
                try {
                    // The body runs on Realm's background executor with its own Realm instance,
                    // passed in as realm, so the helpers must write through that argument rather
                    // than through transactionRealm.
                    transactionRealm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                // The helpers run in this order; each summary helper receives the
                                // same realmGoal, and the challenge helper runs last without a
                                // goal.
                                realmSummarySleep.populate(realm, realmGoal);
                                realmSummaryHeartRate.populate(realm, realmGoal);
                                realmSummaryWeight.populate(realm, realmGoal);
                                realmSummarySteps.populate(realm, realmGoal);
                                realmSummaryCalories.populate(realm, realmGoal);
                                realmSummaryWeight.populate(realm, realmGoal);
                                realmFitnessChallenge.populate(realm);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, ()->{
                        Log.d(TAG, "Insertion Successful");
                    }, Throwable::printStackTrace);

                }catch (Exception e){
                    e.printStackTrace();
                } finally {
                    // The thread's instance is closed on every path, including when scheduling the
                    // transaction throws.
                    transactionRealm.close();
                }
            }
        };
        syncThread.start();
    }

    /**
     * Walks bucket → data set → data point → field and creates one row for each field. For
     * example, one bucket holding one data set with 2 points whose data type has 3 fields produces
     * 6 rows. A true result only means the transaction was queued, not that it has been written.
     * Because populateSubTables sits in the finally block, it starts whether or not queuing
     * succeeded.
     */
    public boolean updateDataWithBuckets(List<Bucket> buckets) {

        Realm transactionRealm = Realm.getDefaultInstance();
        try {

            // Lets this thread's instance pick up commits automatically while it stays open.
            transactionRealm.setAutoRefresh(true);

            transactionRealm.executeTransactionAsync(realm -> {
                try {

                    for (Bucket bucket : buckets) {
                        List<DataSet> dataSetsList = bucket.getDataSets();

                        for (DataSet dataSet : dataSetsList) {
                            for (DataPoint dp : dataSet.getDataPoints()) {
                                for (Field field : dp.getDataType().getFields()) {

                                    // The values are first gathered in an unmanaged object and
                                    // then copied onto a managed object created with the UUID
                                    // primary key. Because the key is random, importing the same
                                    // data twice adds duplicate rows instead of replacing the old
                                    // ones.
                                    DomainHealth fit = new DomainHealth();
                                    fit.setType(dp.getDataType().getName());
                                    fit.setStart(new Date(dp.getStartTime(TimeUnit.MILLISECONDS)));
                                    fit.setEnd(new Date(dp.getEndTime(TimeUnit.MILLISECONDS)));
                                    fit.setField(field.getName());
                                    // Each value goes through toString and parseDouble, so an
                                    // integer 1200 is stored as 1200.0. A non-numeric value
                                    // throws; the catch below ends the loops, and rows created
                                    // before the failure are still committed.
                                    fit.setValue(Double.parseDouble(dp.getValue(field).toString()));
                                    fit.setSource(Constants.SOURCE_EXTERNAL);

                                    String uuid = UUID.randomUUID().toString();

                                    DomainHealth fitUuid = realm.createObject(DomainHealth.class, uuid);
                                    fitUuid.setType(fit.getType());
                                    fitUuid.setStart(fit.getStart());
                                    fitUuid.setEnd(fit.getEnd());
                                    fitUuid.setField(fit.getField());
                                    fitUuid.setValue(fit.getValue());
                                    fitUuid.setSource(fit.getSource());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }, ()->{
                Log.d(TAG, "Insertion Successful");
            }, Throwable::printStackTrace);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            transactionRealm.close();
            populateSubTables();
        }

        return true;
    }

    /**
     * Same flattening as updateDataWithBuckets, but for data sets not wrapped in buckets: one row
     * per data point field, a queued async write, then a sub-table rebuild from the finally block.
     */
    public boolean updateDataWithDataSets(List<DataSet> dataSets) {

        Realm transactionRealm = Realm.getDefaultInstance();
        try {

            transactionRealm.setAutoRefresh(true);

            transactionRealm.executeTransactionAsync(realm -> {
                try {

                    for (DataSet dataSet : dataSets) {
                        for (DataPoint dp : dataSet.getDataPoints()) {
                            for (Field field : dp.getDataType().getFields()) {

                                DomainHealth fit = new DomainHealth();
                                fit.setType(dp.getDataType().getName());
                                fit.setStart(new Date(dp.getStartTime(TimeUnit.MILLISECONDS)));
                                fit.setEnd(new Date(dp.getEndTime(TimeUnit.MILLISECONDS)));
                                fit.setField(field.getName());
                                fit.setValue(Double.parseDouble(dp.getValue(field).toString()));
                                fit.setSource(Constants.SOURCE_EXTERNAL);

                                String uuid = UUID.randomUUID().toString();

                                DomainHealth fitUuid = realm.createObject(DomainHealth.class, uuid);
                                fitUuid.setType(fit.getType());
                                fitUuid.setStart(fit.getStart());
                                fitUuid.setEnd(fit.getEnd());
                                fitUuid.setField(fit.getField());
                                fitUuid.setValue(fit.getValue());
                                fitUuid.setSource(fit.getSource());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }, ()->{
                Log.d(TAG, "Insertion Successful");
            }, Throwable::printStackTrace);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            transactionRealm.close();
            populateSubTables();
        }

        return true;
    }

    /**
     * Replaces matching rows with fit. It deletes rows with the same type, field and exact value,
     * whose start is at or after DateConversion.atStartOfDay of fit's start and whose end is
     * before atEndOfDay of fit's end. It then inserts fit as a new row with a fresh UUID. For
     * example, a stored value of 500.0 for the same type and field on that day is removed, while
     * 501.0 stays. The source is always set to external, and sub-tables are not rebuilt here.
     */
    public boolean updateData(DomainHealth fit) {

        boolean result;
        Realm transactionRealm = Realm.getDefaultInstance();
        try {

            // Prepares a Looper so executeTransactionAsync can run on this thread. fit is read on
            // Realm's background thread, so it must be unmanaged; a managed object from another
            // thread would throw there, and that exception is only printed.
            if (Looper.myLooper() == null){
                Looper.prepare();
            }

            transactionRealm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    try {
                        RealmQuery query = realm.where(DomainHealth.class);
                        query.equalTo("type", fit.getType());
                        query.equalTo("field", fit.getField());
                        query.greaterThanOrEqualTo("start", DateConversion.atStartOfDay(fit.getStart()));
                        query.lessThan("end", DateConversion.atEndOfDay(fit.getEnd()));
                        query.equalTo("value", fit.getValue().doubleValue());
                        RealmResults<DomainHealth> queryResults = query.findAll();
                        queryResults.deleteAllFromRealm();

                        String uuid = UUID.randomUUID().toString();

                        DomainHealth fitUuid = realm.createObject(DomainHealth.class, uuid);
                        fitUuid.setType(fit.getType());
                        fitUuid.setStart(fit.getStart());
                        fitUuid.setEnd(fit.getEnd());
                        fitUuid.setField(fit.getField());
                        fitUuid.setValue(fit.getValue());
                        fitUuid.setSource(Constants.SOURCE_EXTERNAL);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, ()->{
                Log.d(TAG, "Insertion Successful");
            }, Throwable::printStackTrace);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            transactionRealm.close();
        }

        return result;
    }


    /**
     * Runs synchronously and deletes every row whose start is at or after the start of the given
     * day, with no upper bound and no check of source. A date on day D removes rows starting on D
     * and on every later day. Returns false if anything throws.
     */
    public boolean dropEntriesIfNotEdited(Date date) {

        boolean result;

        Realm transactionRealm = Realm.getDefaultInstance();
        try {
            transactionRealm.beginTransaction();
            RealmQuery query = transactionRealm.where(DomainHealth.class);
            query.greaterThanOrEqualTo("start", DateConversion.atStartOfDay(date));
            query.findAll().deleteAllFromRealm();

            transactionRealm.commitTransaction();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }finally {
            transactionRealm.close();
        }

        return result;
    }

    /**
     * This method gets all DomainHealth data that starts on the given date, and returns it as a
     * list of readable strings, one entry per item.
     *
     * @param date The date for which we should return the data
     * @return A list of strings describing the health data for the day in question, or null on error.
     */
    public ArrayList<String> getDataToArraylist(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        // Open a connection to Realm for this query
        Realm transactionRealm = Realm.getDefaultInstance();
        // Stays null when an exception occurs, so callers can tell a failure (null) apart from a
        // day with no rows (an empty list).
        ArrayList<String> list = null;
        try {
            // The read runs inside a write transaction that is committed with no changes, so it
            // waits for any other write transaction to finish first.
            transactionRealm.beginTransaction();


            // Query the entries that start on the given day
            RealmQuery query = transactionRealm.where(DomainHealth.class);
            // Selects rows whose start lies in [atStartOfDay(date), atEndOfDay(date)); the end
            // time is not checked.
            query.greaterThanOrEqualTo("start", DateConversion.atStartOfDay(date));
            query.lessThan("start", DateConversion.atEndOfDay(date));
            RealmResults<DomainHealth> queryResults = query.findAll();

            list = new ArrayList<String>();

            // Format the data correctly, and append each value to the final list
            for (int i = 0; i < queryResults.size(); i++) {
                String uuid = queryResults.get(i).getId();
                String type = queryResults.get(i).getType();
                Date startDate = queryResults.get(i).getStart();
                Date endDate = queryResults.get(i).getEnd();
                String field = queryResults.get(i).getField();
                double value = queryResults.get(i).getValue();
                String source = queryResults.get(i).getSource();

                // Only speed summary values are converted to the user's preferred unit; every
                // other type is shown as stored.
                if(type.equals("com.google.speed.summary")){
                    value = RealmPreferences.originalSpeedToPreference(domainPreferences, value);
                }

                // Dates are appended with Date.toString, and each entry ends with " \n" after the
                // source.
                String item = new StringBuilder()
                        .append("ID: ").append(uuid).append("\n")
                        .append("Type: ").append(type).append("\n")
                        .append("Start: ").append(startDate).append("\n")
                        .append("End: ").append(endDate).append("\n")
                        .append("Field: ").append(field).append("\n")
                        .append("Value: ").append(value).append("\n")
                        .append("Source: ").append(source)
                        .append(" \n")
                        .toString();
                list.add(item);
            }
            transactionRealm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            transactionRealm.close();
        }
        return list;
    }

    /**
     * This method gets all DomainHealth data that starts on the given date, and returns it as a
     * list of readable strings, one entry per item.
     * This method also allows for sorting by the given field and order.
     *
     * @param date The date for which we should return the data
     * @param field The field for ordering the sort query
     * @param order Can be either ASC or DESC for Ascending and Descending. If any other value is given, DESC is used by default
     * @return A list of strings describing the health data for the day in question, or null on error.
     */
    public ArrayList<String> getDataToArraylist(Date date, String field, String order) {
        // This overload matches the one above except for the sort. A null order throws inside the
        // try, and the method returns null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Open a connection to Realm for this query
        Realm transactionRealm = Realm.getDefaultInstance();
        ArrayList<String> list = null;

        try {
            transactionRealm.beginTransaction();

            // Determine the sort order by comparing the local order variable
            Sort sortOrder;
            // The comparison is case-sensitive: "asc" or any other value gives descending order.
            if(order.equals("ASC")){
                sortOrder = Sort.ASCENDING;
            }else{
                sortOrder = Sort.DESCENDING;
            }


            // Query the entries that start on the given day, sorted as requested
            RealmQuery query = transactionRealm.where(DomainHealth.class);
            query.greaterThanOrEqualTo("start", DateConversion.atStartOfDay(date));
            query.lessThan("start", DateConversion.atEndOfDay(date));
            // field must name a DomainHealth field; Realm throws on an unknown name, the catch
            // below prints it, and the method returns null.
            query.sort(field, sortOrder);
            RealmResults<DomainHealth> queryResults = query.findAll();

            list = new ArrayList<>();

            // Format the data correctly, and append each value to the final list
            for (int i = 0; i < queryResults.size(); i++) {
                String uuid = queryResults.get(i).getId();
                String type = queryResults.get(i).getType();
                Date startDate = queryResults.get(i).getStart();
                Date endDate = queryResults.get(i).getEnd();
                String fieldResult = queryResults.get(i).getField();
                double value = queryResults.get(i).getValue();
                String source = queryResults.get(i).getSource();

                // Speed summary values are converted with the stored preferences, exactly as in
                // the unsorted overload.
                if(type.equals("com.google.speed.summary") && type.equals("com.google.speed.summary")){
                    value = RealmPreferences.originalSpeedToPreference(domainPreferences, value);
                }

                String item = new StringBuilder()
                        .append("ID: ").append(uuid).append("\n")
                        .append("Type: ").append(type).append("\n")
                        .append("Start: ").append(startDate).append("\n")
                        .append("End: ").append(endDate).append("\n")
                        .append("Field: ").append(fieldResult).append("\n")
                        .append("Value: ").append(value).append("\n")
                        .append("Source: ").append(source)
                        .append(" \n")
                        .toString();
                list.add(item);
            }
            transactionRealm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            transactionRealm.close();
        }
        return list;
    }


    /**
     * filename is used as the parent directory, and the file inside it is always named
     * RealmHealth.csv. Every row is exported. Values are not quoted, so a comma inside any string
     * field adds a column, and CSVtoHealth would then skip that row. If the PrintWriter cannot
     * open the file, the message is printed and the File object is still returned; null comes back
     * only when the Realm step throws.
     */
    public File dataToCSVFile(String filename ) {
        File csvFile = null ;

        // The header also splits into seven parts on import, but "start" fails date parsing there,
        // so that row is skipped by the per-row catch.
        StringBuffer data = new StringBuffer("id,type,start,end,field,value,source\n");
        Realm transactionRealm = Realm.getDefaultInstance();
        try {

            transactionRealm.beginTransaction();
            RealmQuery query = transactionRealm.where(DomainHealth.class);

            RealmResults<DomainHealth> getDomainHealthData = query.findAll();
            for (int i = 0; i < getDomainHealthData.size(); i++) {
                String id = getDomainHealthData.get(i).getId();
                String type = getDomainHealthData.get(i).getType();
                Date start = getDomainHealthData.get(i).getStart();
                Date end = getDomainHealthData.get(i).getEnd();
                String field = getDomainHealthData.get(i).getField();
                double value = getDomainHealthData.get(i).getValue();
                String source = getDomainHealthData.get(i).getSource();

                // Start and end are written with Date.toString, which is the pattern CSVtoHealth
                // parses them with.
                data.append(id).append(",").append(type).append(",")
                        .append(start).append(",").append(end).append(",")
                        .append(field).append(",").append(value).append(",")
                        .append(source).append( "\n");
            }

            transactionRealm.commitTransaction();
            // The file is created only after the transaction is committed, so the Realm read is
            // complete before any disk write happens.
            csvFile = new File(filename, "RealmHealth.csv");

            try (PrintWriter out = new PrintWriter(csvFile)) {
                out.write(data.toString());
                System.out.println("done!");
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
            }

        }catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {

            transactionRealm.close();
        }
        return csvFile;
    }

    /**
     * Copies the whole file into the cache directory under the same name, then reads that copy
     * line by line. Each row with exactly seven comma-separated parts is parsed, keeps its id from
     * the file, and is handed to BasicRealm.basicInsertAsync. Returns true once every line has
     * been read, even if some rows were skipped, and false if opening or reading fails.
     */
    public boolean CSVtoHealth(File cvsFile) {
        try {

            // Matches Date.toString output such as the format written by dataToCSVFile. Locale.US
            // keeps day and month names in English, as Date.toString always writes them, and z
            // reads the zone abbreviation.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
            FileInputStream is = new FileInputStream(cvsFile);

            String line = FileUtils.convertStreamToString(is);
            // If writing the copy fails, the message is only printed; opening the copy below then
            // throws, and the method returns false.
            File file = new File(context.getCacheDir(), cvsFile.getName());
            try (PrintWriter out = new PrintWriter(file)) {
                out.write(line);
                System.out.println("done!");
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
            }

            // Read the cached copy back line by line
            Uri Saveuri = Uri.fromFile(file);
            InputStream inStream = null;

            inStream = context.getContentResolver().openInputStream(Saveuri);

            BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, StandardCharsets.UTF_8));
            String nextLine = "";

            while ((nextLine = reader.readLine()) != null) {
                // Split the row into its comma separated values
                String[] domainValue = nextLine.split(",");

                // String.split drops trailing empty strings, so a row such as "a,b,c,d,e,f,"
                // yields six parts and is skipped here.
                if (domainValue.length != 7) { // id, type, start, end, field, value, source
                    Log.d("CSVParser", "Skipping Bad CSV Row");
                    continue;
                } else {
                    // A parse failure in one row is printed and skips only that row; the loop
                    // continues with the next line.
                    try {

                        DomainHealth newCSV = new DomainHealth();
                        newCSV.setId(domainValue[0].trim());
                        newCSV.setType(domainValue[1].trim());
                        newCSV.setStart(sdf.parse((domainValue[2].trim())));
                        newCSV.setEnd(sdf.parse((domainValue[3].trim())));
                        newCSV.setField(domainValue[4].trim());
                        newCSV.setValue(Double.parseDouble(domainValue[5].trim()));
                        newCSV.setSource(domainValue[6].trim());

                        BasicRealm.basicInsertAsync(newCSV);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d("Table Health", "CSV values added to DB");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }


}
