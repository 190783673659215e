/*
 * Keeps phone-usage sessions (DomainPhoneActivity rows) in Realm: it imports them from a CSV file,
 * replaces a session's stored record on update, deletes today's rows whose edit and insert times
 * lie close together, renders one day's rows as labelled text blocks and exports every row back to
 * CSV. The constructor starts Realm and reads the display preferences once, before any other call.
 * Querying methods open the default Realm and close it in finally. An update is followed by
 * populateSubTables, which rebuilds the screen-time summary on a separate thread.
 */
package ca.fenvomex.atlys.data.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import ca.fenvomex.atlys.data.model.DomainPhoneActivity;
import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.DateConversion;
import ca.fenvomex.atlys.data.utils.FileUtils;
import ca.fenvomex.atlys.domain.model.Constants;

import io.realm.RealmModel;
import io.realm.RealmResults;
import io.realm.Sort;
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
import java.util.UUID;

public class RealmPhone {


    public String TAG = "RealmPhone";
    public Context context;
    /**
     * Encrypted shared preferences, handed to RealmBackupRestore.startRealm when Realm is started.
     */
    public SharedPreferences preferences;
    /**
     * Read once in the constructor and used only to render durations in getDataToArrayList, so
     * preference changes made later are not seen by this instance.
     */
    public DomainPreferences domainPreferences;
    /**
     * Replaced by a fresh instance on every populateSubTables call; the background transaction
     * reads it from this field.
     */
    public RealmSummaryScreenTime realmSummaryScreenTime;

    /**
     * Realm is started before RealmPreferences is created, so the domain preferences are loaded
     * after startRealm has run.
     */
    public RealmPhone(Context context){
        this.context = context;
        preferences= PreferenceMethods.getEncryptedSharedPreferences(context);
        RealmBackupRestore.startRealm(context,preferences);
        domainPreferences = new RealmPreferences(context).getPreferences();
    }

    /**
     * Returns false only when reading or copying the file fails; per-row parse errors are printed
     * and the loop moves on to the next line.
     */
    public boolean CSVtoPhoneActivity(File csvFile) {


        try {
            // The pattern matches the text Date.toString() produces. Day and month names are
            // parsed in English, as Date.toString() writes them.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
            // The whole file is read into memory and written to the app cache under the same name,
            // then read back from that copy.
            String fileContent = FileUtils.convertStreamToString(new FileInputStream(csvFile));
            String fileName = csvFile.getName();

            File internalCSVFile = new File(context.getCacheDir(), fileName);
            try (PrintWriter out = new PrintWriter(internalCSVFile)) {
                out.write(fileContent);
                System.out.println("done!");
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
            }


            // If the cache copy could not be written, only the message is printed; opening this
            // Uri then throws and the outer catch returns false.
            Uri path = Uri.fromFile(internalCSVFile);
            InputStream is = context.getContentResolver().openInputStream(path);
            BufferedReader b = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            String line;
            while ((line = b.readLine()) != null) {
                // String.split drops trailing empty fields, so a row ending in an empty value
                // yields fewer than seven entries. It is skipped along with any row of another
                // length.
                String[] cols = line.split(",");
                if (cols.length != 7) {
                    Log.d("CSVParser", "Skipping Bad CSV Row");
                    continue;
                }
                try {
                    // A header row such as the one dataToCSVFile writes has seven fields but fails
                    // to parse as dates, so it lands in the catch and is skipped; the same happens
                    // for a row holding "null" dates.
                    DomainPhoneActivity phoneActivity = new DomainPhoneActivity();
                    phoneActivity.setOpen(simpleDateFormat.parse(cols[1].trim()));
                    phoneActivity.setClose(simpleDateFormat.parse(cols[2].trim()));
                    phoneActivity.setDuration(Long.parseLong(cols[3].trim()));
                    phoneActivity.setEdit(simpleDateFormat.parse(cols[4].trim()));
                    phoneActivity.setInsert(simpleDateFormat.parse(cols[5].trim()));
                    // The id column and the source column are ignored: every imported row gets the
                    // sensor source and whatever id the insert assigns.
                    phoneActivity.setSource(Constants.SOURCE_SENSOR);
                    BasicRealm.basicInsertAsync(phoneActivity);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d("Table Phone Activity", "CSV added to DB");
            // True means the file was read to the end, not that every row was parsed and inserted.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each call starts a new thread, so two quick calls can run two summary rebuilds at the same
     * time.
     */
    public void populateSubTables() {
        this.realmSummaryScreenTime = new RealmSummaryScreenTime(context);

        Thread thread = new Thread() {
            @Override
            public void run() {
                // Realm's async transactions need a Looper on the calling thread, and a thread may
                // prepare its Looper only once, hence the check.
                if (Looper.myLooper() == null) {
                    Looper.prepare(); //prepare looper in a newly created thread
                }
                Realm realm = Realm.getDefaultInstance();
                try {
                    realm.executeTransactionAsync(realm1 -> {
                        // An exception from populate is printed here rather than thrown, so the
                        // transaction still commits whatever populate wrote before failing.
                        try {
                            realmSummaryScreenTime.populate(realm1);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, () -> Log.d(TAG, "Insertion Successful"), Throwable::printStackTrace);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The instance is closed right after the async transaction is scheduled, not
                    // after it finishes.
                    realm.close();
                }
            }
        };
        thread.start();
    }

    /**
     * Only rows whose open time is at or after the start of the current day are examined; earlier
     * days are never deleted here.
     */
    public boolean dropEntriesIfNotEdited() {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmQuery<DomainPhoneActivity> query = realm.where(DomainPhoneActivity.class);
            query.greaterThanOrEqualTo("open", DateConversion.atStartOfDay(new Date()));
            RealmResults<DomainPhoneActivity> data = query.findAll();
            // Walking from the last index down means a deletion never shifts the index of a row
            // still to be visited.
            for (int i = data.size() - 1; i >= 0; i--) {
                try {

                    Date insert = data.get(i).getInsert();
                    Date edit = data.get(i).getEdit();
                    // A missing insert or edit time is taken as now; with both missing the
                    // difference is close to zero.
                    if (insert == null) {
                        insert = new Date();
                    }
                    if (edit == null) {
                        edit = new Date();
                    }
                    // The difference is in milliseconds, e.g. insert at 10:00:00.000 and edit at
                    // 10:00:02.000 give 2000, and the row is deleted only if that is below
                    // Constants.EDIT_INSERT_TIME_DIFFERENCE; an edit before the insert gives a
                    // negative value.
                    long diff = (edit.getTime() - insert.getTime());
                    if (diff < Constants.EDIT_INSERT_TIME_DIFFERENCE) {
                        data.get(i).deleteFromRealm();
                    }
                } catch (Exception e) {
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
     * Runs the replacement synchronously on the calling thread.
     */
    public boolean update(DomainPhoneActivity phoneActivity) {
        Realm realm = Realm.getDefaultInstance();

        boolean load = false;
        try {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            realm.executeTransaction(realm1 -> {
                // updateDataWithGivenRealm catches its own errors and its result is ignored, so
                // load becomes true whenever the transaction itself completes.
                try {
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    updateDataWithGivenRealm(realm1, phoneActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            Log.d(TAG, "Insertion Successful");

            load = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
            // This runs in finally, once the update has been committed, so the summary is rebuilt
            // on a background thread even when the update threw.
            populateSubTables();
        }
        return load;
    }

    /**
     * Must be called inside a write transaction on the given Realm, since it deletes and creates
     * objects.
     */
    public boolean updateDataWithGivenRealm(Realm realm, DomainPhoneActivity phoneActivity) {
        try {

            RealmQuery<DomainPhoneActivity> query = realm.where(DomainPhoneActivity.class);
            long duration = phoneActivity.getDuration();
            // An earlier record of the same session (same open, duration <= the given one's) is
            // replaced; the day's other sessions stay.
            query.lessThanOrEqualTo("duration", duration);
            query.equalTo("open", phoneActivity.getOpen());
            RealmResults<DomainPhoneActivity> data = query.findAll();

            // Example: a stored row with the same open and duration 300000 is deleted before a
            // 420000 one is added, but a stored row with duration 600000 stays, leaving two rows
            // with that open time.
            data.deleteAllFromRealm();

            // The replacement gets a new random primary key instead of reusing the deleted row's
            // id, so callers holding the old id no longer find it.
            String idd = UUID.randomUUID().toString();
            DomainPhoneActivity retStats = realm.createObject(DomainPhoneActivity.class, idd);
            retStats.setOpen(phoneActivity.getOpen());
            retStats.setClose(phoneActivity.getClose());
            retStats.setDuration(phoneActivity.getDuration());
            retStats.setEdit(phoneActivity.getEdit());
            retStats.setInsert(phoneActivity.getInsert());
            retStats.setSource(Constants.SOURCE_SENSOR);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null if any step throws, otherwise one seven-line text block per row, in Realm's
     * default order.
     */
    public ArrayList<String> getDataToArrayList(Date date) {
        SimpleDateFormat outputTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outputDate = new SimpleDateFormat("yyyy-MM-dd");
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmQuery<DomainPhoneActivity> query = realm.where(DomainPhoneActivity.class);
            // Both bounds are strict, so a row whose open equals the value atStartOfDay returns is
            // left out here, unlike in dropEntriesIfNotEdited.
            query.greaterThan("open", DateConversion.atStartOfDay(date));
            query.lessThan("open", DateConversion.atEndOfDay(date));
            RealmResults<DomainPhoneActivity> data = query.findAll();
            ArrayList<String> result = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                String id = data.get(i).getId();
                Date open = data.get(i).getOpen();
                Date close = data.get(i).getClose();
                long duration = data.get(i).getDuration();
                Date insert = data.get(i).getInsert();
                Date edit = data.get(i).getEdit();
                String source = data.get(i).getSource();
                String insertDate = "";
                try {
                    // Formatting with date and time and parsing back with the date-only pattern
                    // keeps just the yyyy-MM-dd part; a null time throws here and leaves an empty
                    // string.
                    insertDate = outputDate.format(outputDate.parse(outputTime.format(insert)));
                } catch (Exception ignored) {
                }
                String editDate = "";
                try {
                    editDate = outputDate.format(outputDate.parse(outputTime.format(edit)));
                } catch (Exception ignored) {
                }
                StringBuilder temp = new StringBuilder();
                temp.append("ID: ").append(id).append("\n");
                // Open and close have no local catch, so a null in either aborts the whole call
                // and it returns null.
                temp.append("Open: ").append(outputDate.format(outputDate.parse(outputTime.format(open)))).append("\n");
                temp.append("Close: ").append(outputDate.format(outputDate.parse(outputTime.format(close)))).append("\n");
                // The stored duration is converted into the unit chosen in the preferences read by
                // the constructor.
                temp.append("Duration: ").append(RealmPreferences.originalTimeToPreference(domainPreferences, duration)).append("\n");
                temp.append("Edit: ").append(editDate).append("\n");
                temp.append("Insert: ").append(insertDate).append("\n");
                temp.append("Source: ").append(source).append("\n");
                result.add(temp.toString());
            }
            realm.commitTransaction();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        return null;
    }

    /**
     * Same output as the single-argument version, but sorted by the named field.
     */
    public ArrayList<String> getDataToArrayList(Date date, String column, String order) {
        SimpleDateFormat outputTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outputDate = new SimpleDateFormat("yyyy-MM-dd");
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            // Only the exact string "ASC" sorts ascending; "asc" or any other value sorts
            // descending, and a null order throws and yields null.
            Sort sortOrder = order.equals("ASC") ? Sort.ASCENDING : Sort.DESCENDING;
            RealmQuery<DomainPhoneActivity> query = realm.where(DomainPhoneActivity.class);
            query.greaterThan("open", DateConversion.atStartOfDay(date));
            query.lessThan("open", DateConversion.atEndOfDay(date));
            // The column must name a field of DomainPhoneActivity, otherwise Realm throws and the
            // method returns null.
            query.sort(column, sortOrder);
            RealmResults<DomainPhoneActivity> data = query.findAll();
            ArrayList<String> result = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                String id = data.get(i).getId();
                Date open = data.get(i).getOpen();
                Date close = data.get(i).getClose();
                long duration = data.get(i).getDuration();
                Date insert = data.get(i).getInsert();
                Date edit = data.get(i).getEdit();
                String source = data.get(i).getSource();
                String insertDate = "";
                try {
                    insertDate = outputDate.format(outputDate.parse(outputTime.format(insert)));
                } catch (Exception ignored) {
                }
                String editDate = "";
                try {
                    editDate = outputDate.format(outputDate.parse(outputTime.format(edit)));
                } catch (Exception ignored) {
                }
                StringBuilder temp = new StringBuilder();
                temp.append("ID: ").append(id).append("\n");
                temp.append("Open: ").append(outputDate.format(outputDate.parse(outputTime.format(open)))).append("\n");
                temp.append("Close: ").append(outputDate.format(outputDate.parse(outputTime.format(close)))).append("\n");
                temp.append("Duration: ").append(RealmPreferences.originalTimeToPreference(domainPreferences, duration)).append("\n");
                temp.append("Edit: ").append(editDate).append("\n");
                temp.append("Insert: ").append(insertDate).append("\n");
                temp.append("Source: ").append(source).append("\n");
                result.add(temp.toString());
            }
            realm.commitTransaction();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        return null;
    }

    /**
     * Exports every stored row, of any day, to RealmPhone.csv in the given directory, replacing an
     * existing file of that name.
     */
    public File dataToCSVFile(String path) {
        StringBuffer csvText = new StringBuffer();
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            // query over all phone activity rows
            RealmResults<DomainPhoneActivity> data = realm.where(DomainPhoneActivity.class).findAll();

            csvText.append("id,open,close,duration,edit,insert,source").append("\n");
            for (int i = 0; i < data.size(); i++) {
                String id = data.get(i).getId();
                Date open = data.get(i).getOpen();
                Date close = data.get(i).getClose();
                long duration = data.get(i).getDuration();
                Date insert = data.get(i).getInsert();
                Date edit = data.get(i).getEdit();
                String source = data.get(i).getSource();
                // Dates are appended via Date.toString(), the text CSVtoPhoneActivity parses,
                // while a null date or source is written as "null".
                csvText.append(id).append(",").append(open).append(",").append(close)
                        .append(",").append(duration).append(",").append(edit)
                        .append(",").append(insert).append(",").append(source)
                        .append("\n");
            }
            realm.commitTransaction();

            File file = new File(path, "RealmPhone.csv");
            // If the file cannot be opened, only the message is printed and the File is still
            // returned, though nothing was written to it.
            try (PrintWriter out = new PrintWriter(file)) {
                out.write(csvText.toString());
                System.out.println("done!");
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        return null;
    }

}
