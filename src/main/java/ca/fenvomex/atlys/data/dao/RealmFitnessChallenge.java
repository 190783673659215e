/*
 * Keeps the DomainFitnessChallenge table in the default Realm. It exports all rows to a CSV file
 * and reads such a file back, formats one day's rows as readable text blocks, deletes rows whose
 * edit time is too close to their insert time, and rebuilds the user's own rows (nickname "you")
 * from the daily step, calorie and heart-rate summaries. The constructor must run first, because
 * it fetches the encrypted preferences, starts Realm and loads the display preferences and program
 * metadata helper that the formatters and populate rely on. The export, the day cleanup and both
 * text formatters open and close their own default instance. populate, updateDataWithGivenRealm
 * and dropEntriesIfNotEditedOrTheUsers work inside the caller's Realm and leave the transaction to
 * it.
 */
package ca.fenvomex.atlys.data.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import ca.fenvomex.atlys.data.model.DomainFitnessChallenge;
import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.model.DomainProgramMetaData;
import ca.fenvomex.atlys.data.model.DomainSummaryCalories;
import ca.fenvomex.atlys.data.model.DomainSummaryHeartRate;
import ca.fenvomex.atlys.data.model.DomainSummarySteps;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.DateConversion;
import ca.fenvomex.atlys.data.utils.FileUtils;
import ca.fenvomex.atlys.domain.model.Constants;

import io.realm.Sort;
import io.realm.ImportFlag;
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
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public class RealmFitnessChallenge {
    public String TAG = RealmFitnessChallenge.class.getSimpleName();
    /**
     * Encrypted preferences from PreferenceMethods; the constructor passes them to
     * RealmBackupRestore.startRealm before any query runs.
     */
    public SharedPreferences preferences;
    public Context context;
    /**
     * User display preferences, loaded once in the constructor and used only to convert
     * sumDistance in the text rows, so a later preference change is not seen by this instance.
     */
    public DomainPreferences domainPreferences;
    /**
     * Helper that populate uses to look up the "Group Fitness Challenge" program record in the
     * caller's Realm.
     */
    public RealmProgramMetaData realmProgramMetaData;

    /**
     * Writes all fitness challenge rows to a csv file in the given directory
     *
     * @return the csv file, or null on failure
     */
    public File dataToCSVFile(String path) {
        StringBuffer buffer = new StringBuffer();
        // Each call gets its own default instance, and the finally block closes it on both success
        // and failure.
        Realm realm = Realm.getDefaultInstance();
        File exportDir = null;
        try {
            realm.beginTransaction();
            RealmQuery<DomainFitnessChallenge> query = realm.where(DomainFitnessChallenge.class);
            RealmResults<DomainFitnessChallenge> fitnessChallengeRealmResultList = query.findAll();
            // Ten columns with edit before insert; CSVtoFitnessChallenge reads the columns back in
            // this same order.
            String header = "id,nickname,dateDay,sumDistance,sumSteps,sumCalories,maxHR,edit,insert,source\n";
            buffer.append(header);
            for (int i = 0; i < fitnessChallengeRealmResultList.size(); i++) {
                String id = fitnessChallengeRealmResultList.get(i).getId();
                Date dateDay = fitnessChallengeRealmResultList.get(i).getDateDay();
                String nickname = fitnessChallengeRealmResultList.get(i).getNickname();
                double sumDistance = fitnessChallengeRealmResultList.get(i).getSumDistance();
                double sumSteps = fitnessChallengeRealmResultList.get(i).getSumSteps();
                double sumCalories = fitnessChallengeRealmResultList.get(i).getSumCalories();
                double maxHR = fitnessChallengeRealmResultList.get(i).getMaxHR();
                Date insert = fitnessChallengeRealmResultList.get(i).getInsert();
                Date edit = fitnessChallengeRealmResultList.get(i).getEdit();
                String source = fitnessChallengeRealmResultList.get(i).getSource();
                // Dates are concatenated through Date.toString, and a null date or string becomes
                // the text "null". A nickname containing a comma adds a column, so on import that
                // row splits into more than ten tokens and is skipped.
                String row = id + "," + nickname + "," + dateDay + "," + sumDistance + "," + sumSteps + "," + sumCalories + "," + maxHR + "," + edit + "," + insert + "," + source + "\n";
                buffer.append(row);
            }
            realm.commitTransaction();
            // The file name is fixed, so each export replaces the previous
            // RealmFitnessChallenge.csv in that directory.
            exportDir = new File(path, "RealmFitnessChallenge.csv");
            try (PrintWriter csvWriter = new PrintWriter(exportDir)) {
                csvWriter.write(buffer.toString());
                System.out.println("done!");
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            realm.close();
        }
        return exportDir;
    }

    /**
     * Deletes rows of any nickname dated from the start of today on whose edit time is not far
     * enough past their insert time. Returns false only when the query or transaction itself
     * throws.
     */
    public boolean dropEntriesIfNotEdited() {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            //get the records from the start of today on
            RealmQuery<DomainFitnessChallenge> query = realm.where(DomainFitnessChallenge.class);
            // There is only a lower bound, so rows dated later than today are checked as well.
            query.greaterThanOrEqualTo("dateDay", DateConversion.atStartOfDay(new Date()));
            // The loop walks the results from the end because the results are live, and a deleted
            // row drops out of them; counting down keeps the remaining indexes pointing at rows
            // not yet visited.
            RealmResults<DomainFitnessChallenge> fitnessChallengeRealmResultList = query.findAll();

            //delete the records that were never edited
            for (int i = fitnessChallengeRealmResultList.size() - 1; i >= 0; i--)
                try {
                    Date dbInsert, dbEdit;
                    dbInsert = fitnessChallengeRealmResultList.get(i).getInsert();
                    dbEdit = fitnessChallengeRealmResultList.get(i).getEdit();
                    // A missing date is replaced with the current time. If both are missing, both
                    // become now, their difference is about zero, and the row counts as unedited.
                    // A row built by updateDataWithGivenRealm has insert and edit set a moment
                    // apart, so its difference is a few milliseconds and it is deleted whenever
                    // the constant is larger than that.
                    if (dbInsert == null)
                        dbInsert = new Date();
                    if (dbEdit == null)
                        dbEdit = new Date();
                    //it was not edited so delete
                    if (dbEdit.getTime() - dbInsert.getTime() < Constants.EDIT_INSERT_TIME_DIFFERENCE)
                        fitnessChallengeRealmResultList.get(i).deleteFromRealm();
                } catch (Exception ex) {
                    // A failure on one row is only printed, and the loop continues with the
                    // earlier rows.
                    ex.printStackTrace();
                }
            realm.commitTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            realm.close();
        }
        return true;
    }

    /**
     * Deletes the user's records from the given date on that were never edited
     *
     * @param date
     * @param realm
     * @return success
     */
    public boolean dropEntriesIfNotEditedOrTheUsers(Date date, Realm realm) {
        // Works in the caller's realm and never closes it; unlike dropEntriesIfNotEdited it does
        // not call realm.commitTransaction() either, so that step is left to the caller. Only rows with nickname
        // "you" are touched, so other participants' rows are kept whatever their dates.
        try {
            // Like the method above, there is no upper date bound, so every "you" row from the
            // start of the given day onward is checked.
            RealmQuery<DomainFitnessChallenge> query = realm.where(DomainFitnessChallenge.class);
            query.equalTo("nickname", "you");
            query.greaterThanOrEqualTo("dateDay", DateConversion.atStartOfDay(date));
            RealmResults<DomainFitnessChallenge> fitnessChallengeRealmResultList = query.findAll();

            //delete the records that were never edited
            for (int i = fitnessChallengeRealmResultList.size() - 1; i >= 0; i--)
                try {

                    Date dbInsert, dbEdit;
                    dbInsert = fitnessChallengeRealmResultList.get(i).getInsert();
                    dbEdit = fitnessChallengeRealmResultList.get(i).getEdit();
                    // The null handling and the deletion threshold are the same as in
                    // dropEntriesIfNotEdited.
                    if (dbInsert == null)
                        dbInsert = new Date();
                    if (dbEdit == null)
                        dbEdit = new Date();
                    //it was not edited so delete
                    if (dbEdit.getTime() - dbInsert.getTime() < Constants.EDIT_INSERT_TIME_DIFFERENCE)
                        fitnessChallengeRealmResultList.get(i).deleteFromRealm();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Get Database copy that can be thrown around as string
     *
     * @param date
     * @return the rows of the given day, or null on failure
     */
    public ArrayList<String> getDataToArrayList(Date date) {
        // The first pattern formats a full timestamp; the second parses only its leading
        // year-month-day part, because SimpleDateFormat.parse stops once the pattern is matched
        // and ignores the trailing time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmQuery<DomainFitnessChallenge> query = realm.where(DomainFitnessChallenge.class);
            //WHERE DATE
            query.greaterThanOrEqualTo("dateDay", DateConversion.atStartOfDay(date));
            // Together with the lower bound, this selects the rows whose dateDay falls within the
            // given day as DateConversion defines its start and end.
            query.lessThan("dateDay", DateConversion.atEndOfDay(date));
            RealmResults<DomainFitnessChallenge> fitnessChallengeRealmResultList = query.findAll();

            ArrayList<String> rows = new ArrayList<>();
            for (int i = 0; i < fitnessChallengeRealmResultList.size(); i++) {
                String id = fitnessChallengeRealmResultList.get(i).getId();
                Date dateDay = fitnessChallengeRealmResultList.get(i).getDateDay();
                String nickname = fitnessChallengeRealmResultList.get(i).getNickname();
                double sumDistance = fitnessChallengeRealmResultList.get(i).getSumDistance();
                double sumSteps = fitnessChallengeRealmResultList.get(i).getSumSteps();
                double sumCalories = fitnessChallengeRealmResultList.get(i).getSumCalories();
                double maxHR = fitnessChallengeRealmResultList.get(i).getMaxHR();
                Date insert = fitnessChallengeRealmResultList.get(i).getInsert();
                Date edit = fitnessChallengeRealmResultList.get(i).getEdit();
                String source = fitnessChallengeRealmResultList.get(i).getSource();
                String editString = "";
                try {
                    // The edit date is formatted with time, cut back to its day and formatted
                    // again, giving a plain year-month-day string. A null edit makes format throw,
                    // and the row then shows an empty Edit Date.
                    editString = simpleDateFormat2.format(simpleDateFormat2.parse(simpleDateFormat.format(edit)));
                } catch (Exception ex) {
                    //ignore the field can be empty
                }
                // Date and Insert Date are printed as the parsed Date objects, that is
                // Date.toString at midnight of that day. A null dateDay or insert throws here,
                // which ends the whole loop and makes the method return null.
                String row = "ID: " + id + "\nNickname: " + nickname + "\nDate: " + simpleDateFormat2.parse(simpleDateFormat.format(dateDay)) + "\nDistance: " + RealmPreferences.originalDistanceToPreference(domainPreferences, sumDistance) + "\nSteps: " + sumSteps + "\nCalories: " + sumCalories + "\nHeart Rate: " + maxHR + "\nInsert Date: " + simpleDateFormat2.parse(simpleDateFormat.format(insert)) + "\nEdit Date: " + editString + "\nSource: " + source + "\n";
                rows.add(row);
            }
            realm.commitTransaction();
            return rows;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, including a single bad row, discards all rows built so far.
            return null;
        } finally {
            realm.close();
        }
    }

    /**
     * Rebuilds the user's challenge rows from the program start date on. Because createObject and
     * copyToRealmOrUpdate write, the caller must already have a write transaction open on the
     * given Realm. Every exception is caught and printed here, so the caller cannot tell a partial
     * rebuild from a full one.
     */
    public void populate(Realm realm) {
        try {
            Log.e(TAG, "Generating Group Fitness Challenge Table");
            //get challenge data, if null do nothing
            DomainProgramMetaData domainProgramMetaData = realmProgramMetaData.getProgram(realm, "Group Fitness Challenge");
            if (domainProgramMetaData == null) {
                Log.e(TAG, "No Program Set For Group Fitness");
                return;
            }

            //get start date
            Date fitnessStart = domainProgramMetaData.getStart();
            if (fitnessStart == null) {
                Log.e(TAG, "No Start Date For Group Fitness");
                return;
            }

            //drop the user's entries from the start date on that were not edited
            dropEntriesIfNotEditedOrTheUsers(fitnessStart, realm);

            //get the data from steps, calories and heart rate from the start date on
            RealmQuery<DomainSummarySteps> domainSummaryStepsRealmQuery = realm.where(DomainSummarySteps.class);
            // Before this query, dropEntriesIfNotEditedOrTheUsers has already removed the unedited
            // "you" rows from the start date on. Those rows are recreated below, while edited rows
            // survive and only have their sums overwritten.
            domainSummaryStepsRealmQuery.greaterThanOrEqualTo("date", DateConversion.atStartOfDay(domainProgramMetaData.getStart()));
            RealmResults<DomainSummarySteps> domainSummaryStepsRealmList = domainSummaryStepsRealmQuery.findAll();
            for (int i = 0; i < domainSummaryStepsRealmList.size(); i++) {

                // Each summary is detached with copyFromRealm before it is passed on, and
                // requireNonNull turns a missing element into an exception. That exception stops
                // populate for the remaining rows and the later summary types.
                DomainSummarySteps domainSummarySteps = realm.copyFromRealm(Objects.requireNonNull(domainSummaryStepsRealmList.get(i)));
                updateDataWithGivenRealm(realm, domainSummarySteps, null, null);
            }
            //calories
            RealmQuery<DomainSummaryCalories> domainSummaryCaloriesRealmQuery = realm.where(DomainSummaryCalories.class);
            domainSummaryCaloriesRealmQuery.greaterThanOrEqualTo("date", DateConversion.atStartOfDay(domainProgramMetaData.getStart()));
            RealmResults<DomainSummaryCalories> domainSummaryCaloriesRealmList = domainSummaryCaloriesRealmQuery.findAll();
            for (int i = 0; i < domainSummaryCaloriesRealmList.size(); i++) {
                DomainSummaryCalories domainSummaryCalories = realm.copyFromRealm(Objects.requireNonNull(domainSummaryCaloriesRealmList.get(i)));
                updateDataWithGivenRealm(realm, null, domainSummaryCalories, null);
            }
            //heart rate
            RealmQuery<DomainSummaryHeartRate> domainSummaryHeartRateRealmQuery = realm.where(DomainSummaryHeartRate.class);
            domainSummaryHeartRateRealmQuery.greaterThanOrEqualTo("date", DateConversion.atStartOfDay(domainProgramMetaData.getStart()));
            RealmResults<DomainSummaryHeartRate> domainSummaryHeartRateRealmList = domainSummaryHeartRateRealmQuery.findAll();
            for (int i = 0; i < domainSummaryHeartRateRealmList.size(); i++) {
                DomainSummaryHeartRate domainSummaryHeartRate = realm.copyFromRealm(Objects.requireNonNull(domainSummaryHeartRateRealmList.get(i)));
                updateDataWithGivenRealm(realm, null, null, domainSummaryHeartRate);
            }
            //update the last date that this population table was updated at
            domainProgramMetaData.setLastUpdate(new Date());
            // CHECK_SAME_VALUES_BEFORE_SET writes only the fields whose values differ from the
            // stored record, here at least the new lastUpdate.
            realm.copyToRealmOrUpdate(domainProgramMetaData, ImportFlag.CHECK_SAME_VALUES_BEFORE_SET);
            Log.e(TAG, "Done");
        } catch (Exception ex) {
            // The exception is only printed, so a caller that commits will keep whatever rows were
            // written before the failure.
            ex.printStackTrace();
        }
    }

    /**
     * Upserts the "you" row for one day from whichever summary is given. populate passes exactly
     * one non-null summary per call, and each call fills only that summary's fields. For example,
     * a steps pass creates the row with distance and steps, and a later calories pass finds the
     * same row and adds the calories. Returns false when no date can be taken or a write throws.
     */
    public boolean updateDataWithGivenRealm(Realm realm, DomainSummarySteps domainSummarySteps, DomainSummaryCalories domainSummaryCalories, DomainSummaryHeartRate domainSummaryHeartRate) {
        try {
            Date date = null;
            // If several summaries are passed, the last non-null one in the order steps, calories,
            // heart rate decides the date.
            if (domainSummarySteps != null)
                date = domainSummarySteps.getDate();
            if (domainSummaryCalories != null)
                date = domainSummaryCalories.getDate();
            if (domainSummaryHeartRate != null)
                date = domainSummaryHeartRate.getDate();
            if (date == null) {
                Log.e(TAG, "Data is null");
                return false;
            }

            RealmQuery<DomainFitnessChallenge> domainFitnessChallengeRealmQuery = realm.where(DomainFitnessChallenge.class);
            domainFitnessChallengeRealmQuery.equalTo("nickname", "you");
            // The match is on the exact Date value, so a summary whose date differs even slightly
            // from an existing row's dateDay creates a second row for the same day.
            domainFitnessChallengeRealmQuery.equalTo("dateDay", date);

            //get the entry if it was created or null if not
            DomainFitnessChallenge domainFitnessChallenge = domainFitnessChallengeRealmQuery.findFirst();
            //not created so create it below
            if (domainFitnessChallenge == null) {
                //create id
                String dbFitnessChallengeId = UUID.randomUUID().toString();
                // The random UUID is used as the primary key of the new managed object; this needs
                // the caller's write transaction.
                domainFitnessChallenge = realm.createObject(DomainFitnessChallenge.class, dbFitnessChallengeId);
                //set data
                domainFitnessChallenge.setInsert(new Date());
                domainFitnessChallenge.setDateDay(date);
                domainFitnessChallenge.setEdit(new Date());
                domainFitnessChallenge.setNickname("you");
            }
            // The values replace the stored ones rather than being added, so re-running populate
            // gives the same sums.
            if (domainSummarySteps != null) {
                domainFitnessChallenge.setSumDistance(domainSummarySteps.getDistance());
                domainFitnessChallenge.setSumSteps(domainSummarySteps.getCount());
            }
            if (domainSummaryCalories != null)
                domainFitnessChallenge.setSumCalories(domainSummaryCalories.getValue());
            if (domainSummaryHeartRate != null)
                domainFitnessChallenge.setMaxHR(domainSummaryHeartRate.getMax());
            // Set on every successful call, including when an existing row is overwritten.
            domainFitnessChallenge.setSource(Constants.SOURCE_EXTERNAL);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Get Database copy that can be thrown around as string
     *
     * @param date
     * @param sortBy  field to sort the data by
     * @param sortWay ASC = ascending, anything else = descending
     * @return the rows of the given day, or null on failure
     */
    public ArrayList<String> getDataToArrayList(Date date, String sortBy, String sortWay) {
        // Same formatting as the other getDataToArrayList, with ordering added.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            Sort sort;
            // Only the exact text "ASC" sorts ascending; "asc" or any other value sorts
            // descending. A null sortWay throws and makes the method return null.
            if (sortWay.equals("ASC"))
                sort = Sort.ASCENDING;
            else
                sort = Sort.DESCENDING;
            // sortBy must name a DomainFitnessChallenge field. If Realm rejects the name, the
            // outer catch returns null.
            RealmQuery<DomainFitnessChallenge> query = realm.where(DomainFitnessChallenge.class);
            //WHERE DATE
            query.greaterThanOrEqualTo("dateDay", DateConversion.atStartOfDay(date));
            query.lessThan("dateDay", DateConversion.atEndOfDay(date));
            //ORDER BY
            query.sort(sortBy, sort);
            RealmResults<DomainFitnessChallenge> fitnessChallengeRealmResultList = query.findAll();

            ArrayList<String> rows = new ArrayList<>();
            for (int i = 0; i < fitnessChallengeRealmResultList.size(); i++) {
                String id = fitnessChallengeRealmResultList.get(i).getId();
                Date dateDay = fitnessChallengeRealmResultList.get(i).getDateDay();
                String nickname = fitnessChallengeRealmResultList.get(i).getNickname();
                double sumDistance = fitnessChallengeRealmResultList.get(i).getSumDistance();
                double sumSteps = fitnessChallengeRealmResultList.get(i).getSumSteps();
                double sumCalories = fitnessChallengeRealmResultList.get(i).getSumCalories();
                double maxHR = fitnessChallengeRealmResultList.get(i).getMaxHR();
                Date insert = fitnessChallengeRealmResultList.get(i).getInsert();
                Date edit = fitnessChallengeRealmResultList.get(i).getEdit();
                String source = fitnessChallengeRealmResultList.get(i).getSource();
                String editString = "";
                try {
                    editString = simpleDateFormat2.format(simpleDateFormat2.parse(simpleDateFormat.format(edit)));
                } catch (Exception ex) {
                    //ignore the field can be empty
                }
                // Same row layout and null rules as in the unsorted getDataToArrayList.
                String row = "ID: " + id + "\nNickname: " + nickname + "\nDate: " + simpleDateFormat2.parse(simpleDateFormat.format(dateDay)) + "\nDistance: " + RealmPreferences.originalDistanceToPreference(domainPreferences, sumDistance) + "\nSteps: " + sumSteps + "\nCalories: " + sumCalories + "\nHeart Rate: " + maxHR + "\nInsert Date: " + simpleDateFormat2.parse(simpleDateFormat.format(insert)) + "\nEdit Date: " + editString + "\nSource: " + source + "\n";
                rows.add(row);
            }
            realm.commitTransaction();
            return rows;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            realm.close();
        }
    }

    /**
     * The order of the steps follows their inputs: the encrypted preferences are needed by
     * startRealm, and Realm is started before the preferences and program metadata helpers are
     * created.
     */
    public RealmFitnessChallenge(Context context) {
        this.context = context;
        this.preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        RealmBackupRestore.startRealm(this.context, this.preferences);
        this.domainPreferences = new RealmPreferences(this.context).getPreferences();
        this.realmProgramMetaData = new RealmProgramMetaData(context);
    }

    /**
     * Import CSV to DB from the FitnessChallenge realm
     * < coded to account for 10 column values for variables there will be 10 values>
     *
     * @param csvFile
     * @return true if the file was read, false on failure
     */
    public boolean CSVtoFitnessChallenge(File csvFile) {

        try {
            // This pattern matches the text that Date.toString produces in the export. Locale.US
            // is set so the English day and month names parse whatever the device locale is.
            SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);

            InputStream inputStream = null;
            String fileContent = "";
            String line = "";
            inputStream = new FileInputStream(csvFile);
            fileContent = FileUtils.convertStreamToString(inputStream);
            // The file content is first copied into the app cache under the same name, and that
            // copy is what gets parsed. An earlier file with that name in the cache is replaced.
            File exportDir = new File(context.getCacheDir(), csvFile.getName());
            try (PrintWriter pw = new PrintWriter(exportDir);) {
                pw.write(fileContent);
                System.out.println("done!");
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
            }
            Uri path = Uri.fromFile(exportDir);
            // The cache copy is opened through the content resolver with a file Uri and read line
            // by line as UTF-8.
            InputStream is = context.getContentResolver().openInputStream(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));

            while ((line = reader.readLine()) != null) {
                // split drops trailing empty strings, so a row that ends in an empty source column
                // yields nine tokens and is skipped below.
                String[] tokens = line.split(",");

                // The export header also has ten tokens, so it passes this check; it then fails in
                // the inner try when "dateDay" is parsed as a date, and is skipped there.
                if (tokens.length != 10) {
                    Log.d("CSVParser", "Skipping Bad CSV Row");
                    continue;
                }

                try {
                    DomainFitnessChallenge fitnessChallenge = new DomainFitnessChallenge();
                    // The id column, tokens[0], is not read, so the imported row does not carry
                    // the exported id.
                    fitnessChallenge.setNickname(tokens[1].trim());
                    fitnessChallenge.setDateDay(format.parse(tokens[2].trim()));
                    fitnessChallenge.setSumDistance(Double.parseDouble(tokens[3].trim()));
                    fitnessChallenge.setSumSteps(Double.parseDouble(tokens[4].trim()));
                    fitnessChallenge.setSumCalories(Double.parseDouble(tokens[5].trim()));
                    fitnessChallenge.setMaxHR(Double.parseDouble(tokens[6].trim()));
                    // Column 7 is edit and column 8 is insert, matching the export order. A date
                    // written as "null" fails to parse, and the row is skipped.
                    fitnessChallenge.setEdit(format.parse(tokens[7].trim()));
                    fitnessChallenge.setInsert(format.parse(tokens[8].trim()));
                    fitnessChallenge.setSource(tokens[9].trim());
                    // Each parsed row is handed to BasicRealm.basicInsertAsync one at a time; a
                    // failure there is printed and the next line is read.
                    BasicRealm.basicInsertAsync(fitnessChallenge);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d("Table Fitness Challenge", "CSV added to DB");
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        // True only means the file was read; it is returned even when every row was skipped.
        return true;
    }
}
