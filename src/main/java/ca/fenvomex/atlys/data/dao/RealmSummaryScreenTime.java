/*
 * Keeps one screen-time summary row per day in Realm, built from phone-activity records, and moves
 * those rows to and from CSV. Each activity is merged into its day's row by
 * updateDataWithGivenRealm, either as a background transaction (updateData) or inside a caller's
 * write transaction (populate). populate first deletes unedited rows from the latest summary day
 * onward with dropEntriesIfNotEdited, then merges the activity again. dataToCSVFile writes dates
 * with Date.toString, and CSVtoSummaryScreenTime parses them back with a matching US-locale
 * pattern. The list methods return human-readable text, with durations converted through the
 * preferences loaded in the constructor.
 */
package ca.fenvomex.atlys.data.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import ca.fenvomex.atlys.data.model.DomainPhoneActivity;
import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.model.DomainSummaryScreenTime;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.DateConversion;
import ca.fenvomex.atlys.data.utils.FileUtils;
import ca.fenvomex.atlys.domain.model.Constants;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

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
import java.util.UUID;

public class RealmSummaryScreenTime {

    public String TAG = "RealmSummaryScreenTime";
    public Context context;
    public SharedPreferences preferences;
    public DomainPreferences domainPreferences;

    public RealmSummaryScreenTime(Context context) {
        this.context = context;
        // Realm is started only after the encrypted preferences are loaded, and the user
        // preferences are read only after Realm is started.
        preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        RealmBackupRestore.startRealm(context, preferences);
        RealmPreferences realmPreferences = new RealmPreferences(context);
        // Held for the object's lifetime and used only to convert durations in the two list
        // methods, so later preference changes are not seen by this instance.
        domainPreferences = realmPreferences.getPreferences();
    }

    // Method to update an existing summary for screen time
    public boolean updateData(DomainPhoneActivity domainPhoneActivity) {

        boolean result = false;
        Realm realm = Realm.getDefaultInstance();

        try {
            // Realm's async transaction needs a Looper on the calling thread to deliver its
            // success and error callbacks, so one is prepared if this thread has none.
            if(Looper.myLooper() == null){
                Looper.prepare();
            }
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    try {
                        // The same guard, run on the thread executing the transaction.
                        if(Looper.myLooper() == null){
                            Looper.prepare();
                        }
                        updateDataWithGivenRealm(realm, domainPhoneActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, () -> Log.d(TAG, "Insertion Successful"), Throwable::printStackTrace);
            // True means the transaction was handed to Realm, not that it committed; later
            // failures reach only the error callback or the inner printStackTrace.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

        return result;
    }

    // Method to update data with a given realm instance
    public boolean updateDataWithGivenRealm(Realm realm, DomainPhoneActivity domainPhoneActivity) {

        boolean result = false;

        try {
            // get the data from the database
            RealmQuery<DomainSummaryScreenTime> query =
                    realm.where(DomainSummaryScreenTime.class)
                            .equalTo("date", DateConversion.atStartOfDay(domainPhoneActivity.getOpen()))
                            .sort("duration", Sort.DESCENDING);
            // Rows are matched on the start of the activity's open day. If several rows exist for
            // one day, the descending sort picks the one with the longest duration, and only that
            // row is updated.
            DomainSummaryScreenTime domainSummaryScreenTime = query.findFirst();

            // If no entry in the database for the valid day, then add one
            if (domainSummaryScreenTime == null) {
                // create an entry
                String id = UUID.randomUUID().toString();
                DomainSummaryScreenTime newEntry = realm.createObject(DomainSummaryScreenTime.class, id);
                newEntry.setDate(DateConversion.atStartOfDay(domainPhoneActivity.getOpen()));
                newEntry.setDuration(domainPhoneActivity.getDuration());
                // A new day counts this activity as its first unlock, and its first and last times
                // are this activity's open and close.
                newEntry.setUnlocks(1);
                newEntry.setEdit(domainPhoneActivity.getEdit());
                newEntry.setInsert(domainPhoneActivity.getInsert());
                newEntry.setFirst(domainPhoneActivity.getOpen());
                newEntry.setLast(domainPhoneActivity.getClose());
                newEntry.setSource(Constants.SOURCE_SENSOR);

            } else {
                // else, update the old entry in the database
                int unlocks = domainSummaryScreenTime.getUnlocks();
                long duration = domainSummaryScreenTime.getDuration();
                Date first = domainSummaryScreenTime.getFirst();
                Date last = domainSummaryScreenTime.getLast();

                // For example, with a stored duration of 600, unlocks of 3, first at 09:00 and
                // last at 17:00, an activity opened at 08:30, closed at 08:45, with duration 900
                // gives duration 1500, unlocks 4, first 08:30 and last still 17:00.
                domainSummaryScreenTime.setDuration(duration + domainPhoneActivity.getDuration());
                domainSummaryScreenTime.setUnlocks(unlocks + 1);
                domainSummaryScreenTime.setSource(Constants.SOURCE_SENSOR);

                // A null stored first or last throws here, after duration and unlocks are already
                // set, so the method returns false with those two changes applied.
                if (first.getTime() > domainPhoneActivity.getOpen().getTime()) {
                    domainSummaryScreenTime.setFirst(domainPhoneActivity.getOpen());
                }
                if (last.getTime() < domainPhoneActivity.getClose().getTime()) {
                    domainSummaryScreenTime.setLast(domainPhoneActivity.getClose());
                }
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // Method to drop entries that have not been edited
    public boolean dropEntriesIfNotEdited(Date date, Realm realm) {
        boolean result = false;

        try {
            // get the data from the database
            RealmQuery<DomainSummaryScreenTime> query =
                    realm.where(DomainSummaryScreenTime.class)
                            .greaterThanOrEqualTo("date", DateConversion.atStartOfDay(date));
            RealmResults<DomainSummaryScreenTime> realmResults = query.findAll();

            // Drop the entries that have not been edited
            for (int i = realmResults.size() - 1; i >= 0; i--) {
                try {
                    Date insert = realmResults.get(i).getInsert();
                    Date edit = realmResults.get(i).getEdit();

                    // Missing timestamps are replaced by the current time. With both missing, the
                    // difference is about zero, so the row counts as unedited. With only edit
                    // missing, edit becomes now, so an older insert usually gives a large
                    // difference.
                    if (insert == null) {
                        insert = new Date();
                    }
                    if (edit == null) {
                        edit = new Date();
                    }

                    long difference = edit.getTime() - insert.getTime();
                    // A row is deleted when its edit comes less than EDIT_INSERT_TIME_DIFFERENCE
                    // after its insert, and this includes an edit that comes before the insert.
                    // Rows edited later than that are kept.
                    if (difference < Constants.EDIT_INSERT_TIME_DIFFERENCE) {
                        realmResults.get(i).deleteFromRealm();
                    }
                } catch (Exception e1) {
                    // A failure on one row is printed and the loop continues with the rest.
                    e1.printStackTrace();
                }
            }

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    //Get Data from DB to String ArrayList

    public ArrayList<String> getDataToArraylist(Date date) {

        ArrayList<String> list = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Realm realm = Realm.getDefaultInstance();

        try {
            // The transaction is opened and committed without any writes, so the rows are read
            // under a write lock.
            realm.beginTransaction();
            // Build the query for the given day:
            RealmQuery<DomainSummaryScreenTime> query = realm.where(DomainSummaryScreenTime.class)
                    .equalTo("date", DateConversion.atStartOfDay(date))
                    .sort("duration");
            // Execute the query:
            RealmResults<DomainSummaryScreenTime> listResults = query.findAll();
            list = new ArrayList<String>();

            for (int i = 0; i < listResults.size(); i++) {
                String id = listResults.get(i).getId();
                Date dateTime = listResults.get(i).getDate();
                long duration = listResults.get(i).getDuration();
                int unlocks = listResults.get(i).getUnlocks();
                Date edit = listResults.get(i).getEdit();
                Date insert = listResults.get(i).getInsert();
                Date first = listResults.get(i).getFirst();
                Date last = listResults.get(i).getLast();
                String source = listResults.get(i).getSource();
                String formatInsert = "";
                String formatEdit = "";
                String formatFirst = "";
                String formatLast = "";

                // A null timestamp makes format throw, and the field is then printed as an empty
                // string.
                try {
                    formatInsert = formatter.format(insert);
                } catch (Exception e) {

                }
                try {
                    formatEdit = formatter.format(edit);
                } catch (Exception e) {

                }

                try {
                    formatFirst = formatter.format(first);
                } catch (Exception e) {

                }

                try {
                    formatLast = formatter.format(last);
                } catch (Exception e) {

                }

                // The row's date is formatted outside the guarded blocks, so a null date fails the
                // whole call and gives a null list.
                list.add("ID: " + id + "\nDate: " + formatter.format(dateTime) + "\nDuration: " +
                        RealmPreferences.originalTimeToPreference(domainPreferences, duration) + "\nUnlocks: " + unlocks
                        + "\nEdit: " + formatEdit + "\nInsert: " + formatInsert + "\nFirst: " + formatFirst +
                        "\nLast: " + formatLast + "\nSource: " + source + " \n");
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            realm.close();
        }

        return list;
    }

    //Get Data from DB to String ArrayList

    public ArrayList<String> getDataToArrayList(Date date, String sortOrderByCreatedAt,
                                                String asc) {

        ArrayList<String> list = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();
            Sort sortOrder = Sort.DESCENDING;

            if (asc.equals("ASC")) {
                sortOrder = Sort.ASCENDING;
            }
            // Build the query for the given day:
            RealmQuery<DomainSummaryScreenTime> query =
                    realm.where(DomainSummaryScreenTime.class)
                            .equalTo("date", DateConversion.atStartOfDay(date))
                            .sort(sortOrderByCreatedAt, sortOrder);
            // Execute the query:
            RealmResults<DomainSummaryScreenTime> listResults = query.findAll();
            list = new ArrayList<String>();

            for (int i = 0; i < listResults.size(); i++) {
                String id = listResults.get(i).getId();
                Date dateTime = listResults.get(i).getDate();
                long duration = listResults.get(i).getDuration();
                int unlocks = listResults.get(i).getUnlocks();
                Date edit = listResults.get(i).getEdit();
                Date insert = listResults.get(i).getInsert();
                Date first = listResults.get(i).getFirst();
                Date last = listResults.get(i).getLast();
                String source = listResults.get(i).getSource();

                String formatInsert = "";
                String formatEdit = "";
                String formatFirst = "";
                String formatLast = "";

                try {
                    formatInsert = formatter.format(insert);
                } catch (Exception e) {

                }
                try {
                    formatEdit = formatter.format(edit);
                } catch (Exception e) {

                }

                try {
                    formatFirst = formatter.format(first);
                } catch (Exception e) {

                }

                try {
                    formatLast = formatter.format(last);
                } catch (Exception e) {

                }

                list.add("ID: " + id + "\nDate: " + formatter.format(dateTime) + "\nDuration: " +
                        RealmPreferences.originalTimeToPreference(domainPreferences, duration) + "\nUnlocks: " +
                        unlocks + "\nEdit: " + formatEdit + "\nInsert: " + formatInsert +
                        "\nFirst: " + formatFirst + "\nLast: " + formatLast + "\nSource: " + source + " \n");
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            realm.close();
        }

        return list;
    }

    //CSV to App data transfer

    public boolean CSVtoSummaryScreenTime(File csvPath) {
        boolean result = false;

        try {
            // This pattern matches Date.toString output, which is how dataToCSVFile writes each
            // date, for example "Mon Jan 06 00:00:00 EST 2020". The US locale keeps the day and
            // month names in English.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
            String systemInstalledDir = FileUtils.convertStreamToString(new FileInputStream(csvPath));
            // The content is first copied under the same file name into the app cache directory,
            // and that copy is what is parsed, through a file Uri and the content resolver.
            File backUpFile = new File(context.getCacheDir(), csvPath.getName());
            try (PrintWriter out = new PrintWriter(backUpFile)) {
                out.write(systemInstalledDir);
                System.out.println("done!");
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
            }
            Uri uri = Uri.fromFile(backUpFile);
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String line;

            while ((line = reader.readLine()) != null) {
                // String.split drops trailing empty fields, so the exported header
                // "id,...,source," yields 9 values. It reaches the parse step, fails on "date" and
                // is skipped there. A source containing a comma gives more than 9 values, and the
                // row is skipped.
                String values[] = line.split(",");
                if (values.length != 9) {
                    Log.d("CSVParser", "Skipping Bad CSV Row");
                    continue;
                }
                try {
                    DomainSummaryScreenTime domainSummaryScreenTime = new DomainSummaryScreenTime();
                    domainSummaryScreenTime.setId(values[0].trim());
                    domainSummaryScreenTime.setDate(sdf.parse(values[1].trim()));
                    domainSummaryScreenTime.setDuration(Long.parseLong(values[2].trim()));
                    domainSummaryScreenTime.setUnlocks(Integer.parseInt(values[3].trim()));
                    // The text "null", which is how StringBuffer writes a null Date, is read back
                    // as null.
                    domainSummaryScreenTime.setEdit("null".equals(values[4].trim()) ? null : sdf.parse(values[4].trim()));
                    domainSummaryScreenTime.setInsert("null".equals(values[5].trim()) ? null : sdf.parse(values[5].trim()));
                    domainSummaryScreenTime.setFirst("null".equals(values[6].trim()) ? null : sdf.parse(values[6].trim()));
                    domainSummaryScreenTime.setLast("null".equals(values[7].trim()) ? null : sdf.parse(values[7].trim()));
                    domainSummaryScreenTime.setSource(values[8].trim());
                    // Each row is handed to BasicRealm separately, with the id taken from the
                    // file.
                    BasicRealm.basicInsertAsync(domainSummaryScreenTime);
                } catch (Exception e) {
                    // A row with an unparsable date or number is printed and skipped, and reading
                    // goes on with the next line.
                    e.printStackTrace();
                }
            }
            Log.d("Table Summary Screen Time", "CSV values added to DB");
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    //Data to CSV Data Handler

    public File dataToCSVFile(String path) {

        File description = null;
        StringBuffer tempBuffer = new StringBuffer();
        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();
            // Build the query looking at all entries:
            RealmQuery<DomainSummaryScreenTime> query = realm.where(DomainSummaryScreenTime.class);
            // Execute the query:
            RealmResults<DomainSummaryScreenTime> listResults = query.findAll();
            //Append Header in String Buffer
            tempBuffer.append("id");
            tempBuffer.append(",");
            tempBuffer.append("date");
            tempBuffer.append(",");
            tempBuffer.append("duration");
            tempBuffer.append(",");
            tempBuffer.append("unlocks");
            tempBuffer.append(",");
            tempBuffer.append("edit");
            tempBuffer.append(",");
            tempBuffer.append("insert");
            tempBuffer.append(",");
            tempBuffer.append("first");
            tempBuffer.append(",");
            tempBuffer.append("last");
            tempBuffer.append(",");
            tempBuffer.append("source");
            tempBuffer.append(",");
            // The header ends with an extra comma before its newline, while data rows do not.
            tempBuffer.append("\n");
            //Append Rows From Results
            for (int i = 0; i < listResults.size(); i++) {
                String id = listResults.get(i).getId();
                Date dateTime = listResults.get(i).getDate();
                long duration = listResults.get(i).getDuration();
                int unlocks = listResults.get(i).getUnlocks();
                Date edit = listResults.get(i).getEdit();
                Date insert = listResults.get(i).getInsert();
                Date first = listResults.get(i).getFirst();
                Date last = listResults.get(i).getLast();
                String source = listResults.get(i).getSource();

                tempBuffer.append(id);
                tempBuffer.append(",");
                // Dates go in through Date.toString, and nulls are written as "null". These are
                // the two forms the importer parses back.
                tempBuffer.append(dateTime);
                tempBuffer.append(",");
                tempBuffer.append(duration);
                tempBuffer.append(",");
                tempBuffer.append(unlocks);
                tempBuffer.append(",");
                tempBuffer.append(edit);
                tempBuffer.append(",");
                tempBuffer.append(insert);
                tempBuffer.append(",");
                tempBuffer.append(first);
                tempBuffer.append(",");
                tempBuffer.append(last);
                tempBuffer.append(",");
                tempBuffer.append(source);
                tempBuffer.append("\n");
            }
            // Committed before the file is written, so the lock is not held during file I/O.
            realm.commitTransaction();
            description = new File(path, "RealmSummaryScreenTime.csv");
            // If the file cannot be opened, the message is printed, but the File object is still
            // returned.
            try (PrintWriter out = new PrintWriter(description)) {
                out.write(tempBuffer.toString());
                System.out.println("done!");
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            description = null;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return description;
    }

    /**
     * This rebuilds summaries from the most recent summary day onward and must run inside a write
     * transaction. Unedited rows from that day on are deleted first, then the activity of the days
     * without a kept row is merged again.
     */
    public boolean populate(Realm realmInstance) {
        boolean result = false;

        // The timestamp comes from BasicRealm as the latest value of the date field.
        long timestamp = BasicRealm.getMostRecentEntry(DomainSummaryScreenTime.class, "date", realmInstance);
        Date date = new Date(timestamp);

        // Rows kept because they were edited are not reset, and their day's activity is not
        // merged onto them again.
        dropEntriesIfNotEdited(date, realmInstance);

        try {
            Date from = DateConversion.atStartOfDay(date);
            // If a row for that day was kept as edited, activity is taken only after that day's
            // end. Otherwise it starts after the day's start. The comparison is strict, so
            // activity opened exactly at midnight is not included.
            if (realmInstance.where(DomainSummaryScreenTime.class).equalTo("date", from).findFirst() != null) {
                from = DateConversion.atEndOfDay(date);
            }
            // get the data from the database
            RealmQuery<DomainPhoneActivity> query =
                    realmInstance.where(DomainPhoneActivity.class).greaterThan("open", from);
            RealmResults<DomainPhoneActivity> realmResults = query.findAll();

            // iterate results
            for (int i = 0; i < realmResults.size(); i++) {
                try {
                    // An unmanaged copy is passed, so the merge reads plain field values, not the
                    // live managed record. A null result makes requireNonNull throw, and only that
                    // record is skipped.
                    DomainPhoneActivity domainPhoneActivity = realmInstance.copyFromRealm(Objects.requireNonNull(realmResults.get(i)));
                    updateDataWithGivenRealm(realmInstance, domainPhoneActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
