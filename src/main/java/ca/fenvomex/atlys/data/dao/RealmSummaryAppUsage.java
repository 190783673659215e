/*
 * Keeps one usage summary row per app and day in Realm. Rows are exported to a CSV file and read
 * back from one, listed for a single day as display strings, and rebuilt from app sessions. The
 * constructor loads the encrypted preferences and the domain preferences and starts Realm, so it
 * must run before any other method. populate drops unedited summaries from the newest summary day
 * onward and then merges each later DomainApps session through updateDataWithGivenRealm, which
 * updateData also runs asynchronously. The display methods convert durations with the
 * domainPreferences captured at construction, so later preference changes need a new instance.
 */
package ca.fenvomex.atlys.data.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import ca.fenvomex.atlys.data.model.DomainApps;
import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.model.DomainSummaryAppUsage;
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
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

public class RealmSummaryAppUsage {

    public String TAG = RealmSummaryAppUsage.class.getSimpleName();
    /**
     * Used for the package manager, the cache directory and the content resolver.
     */
    public Context context;
    public SharedPreferences preferences;
    /**
     * Read once here and passed to RealmPreferences.originalTimeToPreference when durations are
     * formatted for display.
     */
    public DomainPreferences domainPreferences;

    public RealmSummaryAppUsage(Context context){
        super();
        this.context = context;
        preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        domainPreferences = new RealmPreferences(context).getPreferences();
        RealmBackupRestore.startRealm(context, preferences);
    }

    /**
     * Writes every summary row to RealmSummaryAppUsage.csv in the given directory, with one header
     * line and then eight comma-joined fields per row. Returns null only if the query or the loop
     * throws.
     */
    public File dataToCSVFile(String directory) {
        StringBuffer csvData = new StringBuffer();

        Realm realm = Realm.getDefaultInstance();
        try {
            File file;
            realm.beginTransaction();
            // Query over all DomainSummaryAppUsage entries
            RealmResults domainSummaryAppUsage = realm.where(DomainSummaryAppUsage.class).findAll();
            csvData.append("id,name,date,duration,count,edit,insert,source\n");
            for (int i = 0; i < domainSummaryAppUsage.size(); i++) {
                String id = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getId();
                String name = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getName();
                Date date = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getDate();
                long duration = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getDuration();
                int count = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getCount();
                Date edit = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getEdit();
                Date insert = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getInsert();
                String source = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getSource();
                // Dates go through Date.toString(), whose English "EEE MMM dd HH:mm:ss zzz yyyy"
                // form matches the pattern CSVtoSummaryAppUsage parses. A null edit or insert date
                // is written as "null", and the importer will then skip that row.
                csvData.append(id + "," + name + "," + date + "," + duration + "," + count + "," + edit + "," + insert + "," + source + "\n");
            }
            realm.commitTransaction();
            file = new File(directory, "RealmSummaryAppUsage.csv");
            // A failure to open the file is only printed, and the File is still returned
            // afterwards, whether it was written or not.
            try (PrintWriter pw = new PrintWriter(file);) {
                pw.write(csvData.toString());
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

    /**
     * Parses a CSV in the format written by dataToCSVFile and hands each valid row to
     * BasicRealm.basicInsertAsync. Returns true once the whole file has been read, even when every
     * row was skipped. Returns false only when reading or copying the file throws.
     */
    public boolean CSVtoSummaryAppUsage(File file) {
        try {
            // Locale.US is needed so the English day and month names written by Date.toString()
            // parse on devices set to any language.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
            String s = FileUtils.convertStreamToString(new FileInputStream(file));
            // The file is first copied into the app cache under the same name, then read back
            // through a file Uri. If this copy fails, the error is only printed and
            // openInputStream below throws, so the method returns false.
            File file2 = new File(context.getCacheDir(), file.getName());
            try (PrintWriter pw = new PrintWriter(file2);) {
                pw.write(s);
                System.out.println("done!");
            } catch (FileNotFoundException fnf) {
                System.out.println(fnf.getMessage());
            }

            Uri uri = Uri.fromFile(file2);
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String line;
            while ((line = r.readLine()) != null) {
                // The split takes no account of quotes, so an app name that contains a comma gives
                // more than 8 fields, and that row is skipped.
                String[] result = line.split(",");    //data is separated with comma
                if (result.length != 8)    //skipping the row if it doesn't have 8 cols
                {
                    Log.d("CSVParser", "Skipping Bad CSV Row");
                    continue;
                }
                // A row with 8 fields that still fails to parse is dropped here without stopping
                // the loop. The header line is an example: "date" is not a parsable date, so it
                // never reaches the database.
                try {
                    DomainSummaryAppUsage domainSummaryAppUsage = new DomainSummaryAppUsage();
                    domainSummaryAppUsage.setId(result[0].trim());
                    domainSummaryAppUsage.setName(result[1].trim());
                    domainSummaryAppUsage.setDate(simpleDateFormat.parse(result[2].trim()));
                    domainSummaryAppUsage.setDuration(Long.parseLong(result[3].trim()));
                    domainSummaryAppUsage.setCount(Integer.parseInt(result[4].trim()));
                    domainSummaryAppUsage.setEdit(simpleDateFormat.parse(result[5].trim()));
                    domainSummaryAppUsage.setInsert(simpleDateFormat.parse(result[6].trim()));
                    domainSummaryAppUsage.setSource(result[7].trim());
                    BasicRealm.basicInsertAsync(domainSummaryAppUsage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d("Table Summary App Usage", "CSV values added to DB");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lists the rows whose date equals the start of the given day, shortest duration first, each
     * as a multi-line label. Dates are shown as yyyy-MM-dd. Returns null if the query throws.
     */
    public ArrayList<String> getDataToArraylist(Date date) {
        String s;
        String e;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd");
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmQuery query = realm.where(DomainSummaryAppUsage.class);
            query.equalTo("date", DateConversion.atStartOfDay(date));
            query.sort("duration", Sort.ASCENDING);
            RealmResults domainSummaryAppUsage = query.findAll();
            ArrayList<String> arrayList = new ArrayList<>();
            for (int i = 0; i < domainSummaryAppUsage.size(); i++) {
                String id = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getId();
                String name = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getName();
                Date date1 = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getDate();
                long duration = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getDuration();
                int count = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getCount();
                Date insert = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getInsert();
                Date edit = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getEdit();
                String source = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getSource();
                try{
                    // Formatting a null insert or edit date throws, so the missing value is shown
                    // as an empty string.
                    s = simpleDateFormat.format(insert);
                }catch (Exception exception){
                    s = "";
                }
                try{
                    e = simpleDateFormat.format(edit);
                }catch (Exception exception){
                    e = "";
                }
                arrayList.add(
                        "ID: " + id + "\nName: " + name + "\nDate: " + simpleDateFormat.format(date1) + "\nDuration: " +
                                RealmPreferences.originalTimeToPreference(domainPreferences, duration) + "\nEdit: " + e + "\nInsert: " + s + "\nSource: " + source + " \n");
            }
            realm.commitTransaction();
            return arrayList;
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            realm.close();
        }
        return null;
    }
    /**
     * Same as the one-argument form, but the rows are sorted on the Realm field named by field,
     * and dates are shown with the time. Only the exact string "ASC" sorts ascending; any other
     * value sorts descending. A null order or an unknown field name throws inside the try, and the
     * method returns null.
     */
    public ArrayList<String> getDataToArraylist(Date date, String field, String order) {
        String s;
        String e;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            Sort mOrder = order.equals("ASC")?Sort.ASCENDING: Sort.DESCENDING;
            RealmQuery query = realm.where(DomainSummaryAppUsage.class);
            query.equalTo("date", DateConversion.atStartOfDay(date));
            query.sort(field, mOrder);
            RealmResults domainSummaryAppUsage = query.findAll();
            ArrayList<String> arrayList = new ArrayList<>();
            for (int i = 0; i < domainSummaryAppUsage.size(); i++) {
                String id = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getId();
                String name = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getName();
                Date date1 = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getDate();
                long duration = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getDuration();
                int count = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getCount();
                Date insert = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getInsert();
                Date edit = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getEdit();
                String source = ((DomainSummaryAppUsage) domainSummaryAppUsage.get(i)).getSource();
                try{
                    s = simpleDateFormat.format(insert);
                }catch (Exception exception){
                    s = "";
                }
                try{
                    e = simpleDateFormat.format(edit);
                }catch (Exception exception){
                    e = "";
                }
                arrayList.add(
                        "ID: " + id + "\nName: " + name + "\nDate: " + simpleDateFormat.format(date1) + "\nDuration: " +
                                RealmPreferences.originalTimeToPreference(domainPreferences, duration) + "\nEdit: " + e + "\nInsert: " + s + "\nSource: " + source + " \n");
            }
            realm.commitTransaction();
            return arrayList;
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            realm.close();
        }
        return null;
    }

    /**
     * Deletes each row dated on or after the start of the given day whose edit time is less than
     * Constants.EDIT_INSERT_TIME_DIFFERENCE after its insert time. Such a row counts as never
     * edited by hand. The caller supplies the Realm and must already be in a write transaction,
     * because deleteFromRealm needs one.
     */
    public boolean dropEntriesIfNotEdited(Date date, Realm realm) {
        try {
            RealmQuery query = realm.where(DomainSummaryAppUsage.class);
            query.greaterThanOrEqualTo("date", DateConversion.atStartOfDay(date));
            RealmResults domainSummaryAppUsageRealmQuery = query.findAll();
            // Walks from the end so that deleting a row does not shift the indexes still to be
            // visited.
            for (int i = domainSummaryAppUsageRealmQuery.size() - 1; i >= 0; i--) {
                try {
                    Date insert = ((DomainSummaryAppUsage) domainSummaryAppUsageRealmQuery.get(i)).getInsert();
                    Date edit = ((DomainSummaryAppUsage) domainSummaryAppUsageRealmQuery.get(i)).getEdit();
                    // A missing timestamp is taken as the current time. A row missing both
                    // therefore gives a difference of nearly zero, and that value is what gets
                    // compared with the constant.
                    if (insert == null) insert = new Date();
                    if (edit == null) edit = new Date();
                    if (edit.getTime() - insert.getTime() < Constants.EDIT_INSERT_TIME_DIFFERENCE) {
                        ((DomainSummaryAppUsage) domainSummaryAppUsageRealmQuery.get(i)).deleteFromRealm();
                    }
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
     * Rebuilds summaries from the day of the newest summary date. Rows from that day on that were
     * not edited by hand are dropped first. Then each DomainApps session starting after that
     * midnight is merged back in. Because the merge gives each row equal insert and edit times,
     * rows made by sensors are dropped again on the next run, while rows edited by hand are kept.
     */
    public boolean populate(Realm realm) {
        // The returned long is used as epoch milliseconds for the day to start from.
        long maxDate = BasicRealm.getMostRecentEntry(DomainSummaryAppUsage.class, "date", realm);
        Date date = new Date(maxDate);
        dropEntriesIfNotEdited(date, realm);
        try {
            RealmQuery query = realm.where(DomainApps.class);
            // The comparison is strictly after, so a session starting exactly at midnight of that
            // day is not picked up.
            query.greaterThan("start", DateConversion.atStartOfDay(date));
            RealmResults domainApps = query.findAll();
            for (int i = 0; i < domainApps.size(); i++) {
                try {
                    // Works on a detached copy of the session, so the merge below reads plain
                    // field values and does not touch the managed DomainApps row. A failure on one
                    // session is printed and the loop goes on.
                    DomainApps unmanaged = (DomainApps) realm.copyFromRealm((RealmModel) Objects.requireNonNull(domainApps.get(i)));
                    updateDataWithGivenRealm(realm, unmanaged);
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
     * Schedules the merge of one session in a background Realm transaction and returns true once
     * it is queued, not once it is written. A failure inside the transaction is printed, and it
     * does not change the value returned.
     */
    public boolean updateData(DomainApps domainApps) {
        boolean flag = false;
        Realm realm = Realm.getDefaultInstance();
        try {
            // Realm's async transaction API needs a Looper on the calling thread to deliver its
            // callbacks, so one is prepared if this thread has none.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            realm.executeTransactionAsync(realm1 -> {
                try {
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    updateDataWithGivenRealm(realm1, domainApps);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            },() -> {
                Log.d(TAG, "Insertion Successful");
            }, Throwable::printStackTrace);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        return flag;
    }

    /**
     * Merges one session into the summary for its app and for the day the session ends on. The
     * summary is keyed by the app's lowercase label, taken from the package name stored in
     * getName(). Returns false if that package is not installed, because getApplicationInfo
     * throws.
     */
    public boolean updateDataWithGivenRealm(Realm realm, DomainApps domainApps) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(domainApps.getName(), PackageManager.GET_META_DATA);
            String name = (String) packageManager.getApplicationLabel(applicationInfo);
            name = name.toLowerCase();

            // The existing rows for this app and day are looked up before the new row is added.
            RealmQuery query = realm.where(DomainSummaryAppUsage.class);
            query.equalTo("date", DateConversion.atStartOfDay(domainApps.getEnd()));
            query.equalTo("name", name);
            RealmResults domainSummaryAppUsageRealmQuery = query.findAll();

            // The new row holds only this session's duration with a count of 1. Its insert and
            // edit times are both set to now, so dropEntriesIfNotEdited treats it as not edited.
            DomainSummaryAppUsage domainSummaryAppUsage = new DomainSummaryAppUsage();
            domainSummaryAppUsage.setName(name);
            domainSummaryAppUsage.setDate(DateConversion.atStartOfDay(domainApps.getEnd()));
            domainSummaryAppUsage.setDuration(domainApps.getDuration());
            domainSummaryAppUsage.setCount(1);
            domainSummaryAppUsage.setInsert(new Date());
            domainSummaryAppUsage.setEdit(new Date());
            domainSummaryAppUsage.setSource(Constants.SOURCE_SENSOR);
            domainSummaryAppUsage = realm.copyToRealm(domainSummaryAppUsage);

            try {
                // keep only the entry with the longest duration for this app and day
                Iterator iterator = domainSummaryAppUsageRealmQuery.iterator();
                while (iterator.hasNext()) {
                    DomainSummaryAppUsage domainSummaryAppUsage1 = (DomainSummaryAppUsage) iterator.next();
                    // The id checks skip the new row itself. An existing row that is no longer
                    // than the candidate is deleted, so on equal durations the older row goes. A
                    // longer existing row deletes the candidate and becomes the new candidate. For
                    // example, with a stored 300 and a new 120, the new row is deleted and the 300
                    // row is kept.
                    if (domainSummaryAppUsage1.getDuration() <= domainSummaryAppUsage.getDuration() && !domainSummaryAppUsage.getId().equals(domainSummaryAppUsage1.getId())) {
                        domainSummaryAppUsage1.deleteFromRealm();
                    }
                    if (domainSummaryAppUsage1.getDuration() > domainSummaryAppUsage.getDuration() && !domainSummaryAppUsage.getId().equals(domainSummaryAppUsage1.getId())) {
                        domainSummaryAppUsage.deleteFromRealm();
                        domainSummaryAppUsage = domainSummaryAppUsage1;
                    }
                }
                // Any exception from the loop or from this save is swallowed, and the method still
                // returns true.
                realm.copyToRealmOrUpdate(domainSummaryAppUsage);
            } catch (Exception ignored) {

            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
