/*
 * Stores and reads per-app foreground usage rows (DomainApps) in the default Realm database. The
 * constructor gets encrypted preferences, starts Realm and loads display preferences. updateData
 * copies UsageStats into new rows on a background thread, then calls populateSubTables, which
 * rebuilds the summary tables through RealmSummaryAppUsage in an async transaction. CSVtoApps and
 * dataToCSVFile move rows between Realm and an eight-column CSV whose date columns use the
 * Date.toString form, so a file written by one can be read back by the other. The
 * getDataToArrayList overloads turn one day's rows into display strings, and
 * dropEntriesIfNotEdited deletes rows whose edit and insert times lie too close together.
 */
package ca.fenvomex.atlys.data.dao;

import android.app.usage.UsageStats;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import ca.fenvomex.atlys.data.model.DomainApps;
import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.DateConversion;
import ca.fenvomex.atlys.data.utils.FileUtils;
import ca.fenvomex.atlys.domain.model.Constants;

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

public class RealmApps {
    public Context context;
    public SharedPreferences preferences;
    /**
     * Loaded once in the constructor and read only to format durations in the getDataToArrayList
     * overloads, so later changes to the stored preferences are not seen by this instance.
     */
    public DomainPreferences domainPreferences;
    public String TAG = "RealmApps";
    public RealmSummaryAppUsage realmSummaryAppUsage;

    /*
        Constructor
     */
    public RealmApps(Context context){
        // The encrypted preferences are fetched first because startRealm takes them as an
        // argument, and RealmPreferences is built only after Realm has been started.
        this.context = context;
        //Crypto
        preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        //Realm database
        RealmBackupRestore.startRealm(context,preferences);

        //Preferences
        RealmPreferences realmPreferences = new RealmPreferences(context);
        domainPreferences = realmPreferences.getPreferences();


    }
    /**
     * Returns true as soon as the worker thread starts, before any row is written, so the result
     * does not say whether the insert worked. Each UsageStats becomes a new row keyed by a random
     * UUID, so passing the same stats twice stores them twice.
     */
    public boolean updateData(List<UsageStats> resultUsageStats){

        new Thread() {
            @Override
            public void run() {
                // a handler requires a looper to execute
                // check if this thread has a looper associated with it
                // a looper is needed for using the handler
                if (Looper.myLooper() == null) {
                    // Prepared only when the thread has no looper yet, because calling
                    // Looper.prepare twice on one thread throws.
                    Looper.prepare();
                }
                Realm realmInstance = Realm.getDefaultInstance();
                try {
                    // executeTransaction blocks until commit. The inner catch swallows errors from
                    // the loop, so rows created before a failing element are still committed.
                    realmInstance.executeTransaction(realm -> {
                        try {
                            if (Looper.myLooper() == null) {
                                Looper.prepare();
                            }
                            for (UsageStats usageStats : resultUsageStats) {
                                String id = UUID.randomUUID().toString();
                                Date start = new Date(usageStats.getFirstTimeStamp());
                                Date end = new Date(usageStats.getLastTimeStamp());
                                long duration = usageStats.getTotalTimeInForeground();
                                DomainApps domainApps = realm.createObject(DomainApps.class, id);
                                domainApps.setName(usageStats.getPackageName());
                                domainApps.setStart(start);
                                domainApps.setEnd(end);
                                domainApps.setDuration(duration);
                                // Insert and edit are both set to the current time by separate
                                // Date objects, so they differ by zero or about a millisecond;
                                // dropEntriesIfNotEdited compares exactly this difference.
                                domainApps.setInsert(new Date());
                                domainApps.setEdit(new Date());
                                domainApps.setSource(Constants.SOURCE_SENSOR);
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    });
                    Log.d(TAG, "Insertion Successful");

                } catch (Exception e){
                    e.printStackTrace();
                }
                finally {
                    // The instance is closed before populateSubTables is called. populateSubTables
                    // runs even when the insert threw, and it starts its own thread.
                    realmInstance.close();
                    populateSubTables();
                }
            }

        }.start();
         return true;
    }
    public void populateSubTables(){
        // A new summary helper is made on each call and stored in the shared field, which the
        // async transaction below reads when it runs.
        realmSummaryAppUsage = new RealmSummaryAppUsage(context);

        new Thread() {
            @Override
            public void run() {
                // a handler requires a looper to execute
                // check if this thread has a looper associated with it
                // a looper is needed for using the handler
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                Realm realmInstance = Realm.getDefaultInstance();
                try {
                    // Realm's async transaction needs a looper on the calling thread, hence the
                    // prepare above. The body runs on a Realm background thread; on success the
                    // callback logs, and on error the stack trace is printed.
                    realmInstance.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                // Errors from populate are caught here, so the async transaction
                                // still commits and the success callback still runs.
                                realmSummaryAppUsage.populate(realm);

                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, () -> {
                        Log.d(TAG, "Insertion Successful");
                    }, Throwable::printStackTrace );
                } catch (Exception e){
                    e.printStackTrace();
                }
                finally {
                    realmInstance.close();
                }
            }
        }.start();
    }
    /**
     * Converts a CSV file into a set of DomainApps and inserts
     * them into the database.
     * @param FullPath The location where the CSV file can be found.
     * @return true if the file was read, false otherwise.
     */
    public boolean CSVtoApps(File FullPath){

        try{
            // Matches the text Date.toString produces (weekday, month, day, time, zone, year),
            // which is how dataToCSVFile writes its date columns; Locale.US keeps the day and
            // month names in English.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
            InputStream inputStream = new FileInputStream(FullPath);

            String unCryptedData = FileUtils.convertStreamToString(inputStream);
            String outputPath = FullPath.getName();

            // The whole file is read into memory and written as a copy with the same name in the
            // app cache directory, overwriting any file of that name already there.
            File file = new File(context.getCacheDir(), outputPath);
            try(PrintWriter out = new PrintWriter(file))
            {
                out.write(unCryptedData);
                System.out.println("done!");

            } catch (FileNotFoundException e) { System.out.println(e.getMessage());}
            // If the cache copy could not be written, that error is only printed; opening the copy
            // here then throws, and the method returns false.
            Uri fileUri = Uri.fromFile(file);
            InputStream stream = context.getContentResolver().openInputStream(fileUri);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));

            String line;
            while ((line = reader.readLine()) != null) {
                // split drops trailing empty strings, so a row whose source field is empty has
                // seven items and is skipped; a value that contains a comma also changes the
                // count.
                String[] rowItems = line.split(",");
                if(rowItems.length != 8){
                    Log.d("CSVParser", "Skipping Bad CSV Row");
                    continue;
                }
                // The header row written by dataToCSVFile also has eight items, so it passes the
                // length check and is then dropped when parsing the text start as a date throws.
                try {
                    DomainApps domainApps = new DomainApps();
                    domainApps.setId(rowItems[0].trim());
                    domainApps.setName(rowItems[1].trim());
                    domainApps.setStart(sdf.parse(rowItems[2].trim()));
                    domainApps.setEnd(sdf.parse(rowItems[3].trim()));
                    domainApps.setDuration(Long.parseLong(rowItems[4].trim()));
                    // A null date written by dataToCSVFile appears as the text null, which fails
                    // to parse, so that row is skipped without stopping the loop.
                    domainApps.setEdit(sdf.parse(rowItems[5].trim()));
                    domainApps.setInsert(sdf.parse(rowItems[6].trim()));
                    domainApps.setSource(rowItems[7].trim());
                    // The row keeps the id read from the file and is handed to
                    // BasicRealm.basicInsertAsync.
                    BasicRealm.basicInsertAsync(domainApps);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            Log.d("Table Usage Stats", "CSV values added to DB");
            // True means only that the whole file was read; it is returned even if every row was
            // skipped.
            return true;

        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds one display string per row whose end falls strictly between
     * DateConversion.atStartOfDay and atEndOfDay of the given date, in Realm's default order. Any
     * failure returns null.
     */
    public ArrayList<String> getDataToArrayList(Date _startDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Realm realmInstance = Realm.getDefaultInstance();
        try{
            realmInstance.beginTransaction();
            ArrayList<String> arrayList = new ArrayList<>();
            RealmQuery<DomainApps> query = realmInstance.where(DomainApps.class);
            query.greaterThan("end", DateConversion.atStartOfDay(_startDate));
            query.lessThan("end", DateConversion.atEndOfDay(_startDate));
            RealmResults realmResults = query.findAll();
            for (int i = 0; i < realmResults.size(); i++) {
                String id = ((DomainApps) realmResults.get(i)).getId();
                String name = ((DomainApps) realmResults.get(i)).getName();
                Date start = ((DomainApps) realmResults.get(i)).getStart();
                Date end = ((DomainApps) realmResults.get(i)).getEnd();
                long origTime = ((DomainApps) realmResults.get(i)).getDuration();
                Date edit = ((DomainApps) realmResults.get(i)).getEdit();
                Date insert = ((DomainApps) realmResults.get(i)).getInsert();
                String source = ((DomainApps) realmResults.get(i)).getSource();
                String insertDate;
                // A null insert or edit date makes format throw, and that field is shown empty
                // instead. Start and end have no such guard, so a null there ends the loop and the
                // method returns null.
                try {
                    insertDate = sdf.format(insert);
                } catch (Exception e){
                    insertDate = "";
                }
                String editDate;
                try {
                    editDate = sdf.format(edit);
                } catch (Exception e){
                    editDate = "";
                }
                // Zero-duration rows are left out of the list. Durations are shown through
                // originalTimeToPreference using domainPreferences.
                if(origTime != 0) {
                    arrayList.add("ID: " + id
                            + "\nName: " + name
                            + "\nStart: " + sdf.format(start)
                            + "\nEnd: " + sdf.format(end)
                            + "\nTotal Time In Foreground: " + RealmPreferences.originalTimeToPreference(domainPreferences, origTime)
                            + "\nEdit: " + editDate
                            + "\nInsert: " + insertDate
                            + "\nSource: " + source
                            + " \n"
                    );
                }
            }
            realmInstance.commitTransaction();
            realmInstance.close();
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realmInstance.close();
        }
        return null;
    }
    /**
     * Gives the same output as the one-date overload, sorted by orderCol, which must name a
     * DomainApps field or the sort throws and null is returned. Only the exact text ASC sorts
     * ascending; asc or any other value sorts descending, and a null sortAscOrDesc throws and
     * returns null.
     */
    public ArrayList<String> getDataToArrayList(Date _startDate, String orderCol, String sortAscOrDesc) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Realm realmInstance = Realm.getDefaultInstance();
        try{
            realmInstance.beginTransaction();
            Sort sortOrder = (sortAscOrDesc.equals("ASC") ? Sort.ASCENDING : Sort.DESCENDING);
            ArrayList<String> arrayList = new ArrayList<>();
            RealmQuery<DomainApps> query = realmInstance.where(DomainApps.class);
            query.greaterThan("end", DateConversion.atStartOfDay(_startDate));
            query.lessThan("end", DateConversion.atEndOfDay(_startDate));
            query.sort(orderCol, sortOrder);
            RealmResults realmResults = query.findAll();
            for (int i = 0; i < realmResults.size(); i++) {
                String id = ((DomainApps) realmResults.get(i)).getId();
                String name = ((DomainApps) realmResults.get(i)).getName();
                Date start = ((DomainApps) realmResults.get(i)).getStart();
                Date end = ((DomainApps) realmResults.get(i)).getEnd();
                long origTime = ((DomainApps) realmResults.get(i)).getDuration();
                Date edit = ((DomainApps) realmResults.get(i)).getEdit();
                Date insert = ((DomainApps) realmResults.get(i)).getInsert();
                String source = ((DomainApps) realmResults.get(i)).getSource();
                String insertDate;
                try {
                    insertDate = sdf.format(insert);
                } catch (Exception e){
                    insertDate = "";
                }
                String editDate;
                try {
                    editDate = sdf.format(edit);
                } catch (Exception e){
                    editDate = "";
                }
                if(origTime != 0) {
                    arrayList.add("ID: " + id
                            + "\nName: " + name
                            + "\nStart: " + sdf.format(start)
                            + "\nEnd: " + sdf.format(end)
                            + "\nTotal Time In Foreground: " + RealmPreferences.originalTimeToPreference(domainPreferences, origTime)
                            + "\nEdit: " + editDate
                            + "\nInsert: " + insertDate
                            + "\nSource: " + source
                            + " \n"
                    );
                }
            }
            realmInstance.commitTransaction();
            realmInstance.close();
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realmInstance.close();
        }
        return null;
    }
    /**
     * Drop any DomainApps entries where the edit and insert
     * dates are less than EDIT_INSERT_TIME_DIFFERENCE apart.
     * @param _start Date whose start of day is used to filter
     *               the entries by their start.
     * @return False if the query or transaction fails, true otherwise.
     */
    public boolean dropEntriesIfNotEdited(Date _start) {
        Realm realmInstance = Realm.getDefaultInstance();
        try{
            realmInstance.beginTransaction();
            RealmQuery<DomainApps> queryApps = realmInstance.where(DomainApps.class);
            // Only rows whose start is at or after the start of the given day are checked. There
            // is no upper bound, so later days are included too.
            queryApps.greaterThanOrEqualTo("start", DateConversion.atStartOfDay(_start));
            RealmResults realmResults = queryApps.findAll();
            // Walks backwards so that deleting the row at i does not shift rows not yet visited in
            // the live results.
            for(int i = realmResults.size() - 1; i >= 0; i--) {
                try {
                    Date insertDate = ((DomainApps) realmResults.get(i)).getInsert();
                    Date editDate = ((DomainApps) realmResults.get(i)).getEdit();
                    // A missing date is replaced by the current time. A row lacking both dates
                    // therefore gets a difference of about zero, and a row lacking one is compared
                    // against now.
                    if (insertDate == null) insertDate = new Date();
                    if (editDate == null) editDate = new Date();
                    long milliDiff = editDate.getTime() - insertDate.getTime();
                    // Rows from updateData start with edit and insert about a millisecond apart,
                    // so they are deleted whenever the constant exceeds that gap, unless their
                    // edit date was later moved forward.
                    if (milliDiff < Constants.EDIT_INSERT_TIME_DIFFERENCE) {
                        ((DomainApps) realmResults.get(i)).deleteFromRealm();
                    }
                } catch (Exception f) {
                    // Per-row errors are caught so the other rows are still checked and the
                    // transaction still commits.
                    f.printStackTrace();
                }
            }
            realmInstance.commitTransaction();
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }finally{
            realmInstance.close();
        }
        return true;
    }
    /**
     * Writes a header and every DomainApps row to RealmApps.csv in the given folder, replacing any
     * file of that name, and returns that File. It returns null if the query fails.
     */
    public File dataToCSVFile(String _outputFolder){
        String outputFile = "RealmApps.csv";
        StringBuffer data = new StringBuffer();
        Realm realmInstance = Realm.getDefaultInstance();
        try{
            realmInstance.beginTransaction();
            RealmQuery<DomainApps> queryApps = realmInstance.where(DomainApps.class);
            RealmResults realmResults = queryApps.findAll();
            data.append("id").append(",")
                    .append("name").append(",")
                    .append("start").append(",")
                    .append("end").append(",")
                    .append("duration").append(",")
                    .append("edit").append(",")
                    .append("insert").append(",")
                    .append("source").append("\n");
            for(int i = 0; i < realmResults.size(); i++){
                String id = ((DomainApps) realmResults.get(i)).getId();
                String name = ((DomainApps) realmResults.get(i)).getName();
                Date start = ((DomainApps) realmResults.get(i)).getStart();
                Date end = ((DomainApps) realmResults.get(i)).getEnd();
                long duration = ((DomainApps) realmResults.get(i)).getDuration();
                Date edit = ((DomainApps) realmResults.get(i)).getEdit();
                Date insert = ((DomainApps) realmResults.get(i)).getInsert();
                String source = ((DomainApps) realmResults.get(i)).getSource();
                // Dates are appended through Date.toString and nulls as the text null. No field is
                // quoted, so a comma inside a name or source shifts the columns when CSVtoApps
                // reads the file back.
                data.append(id).append(",")
                        .append(name).append(",")
                        .append(start).append(",")
                        .append(end).append(",")
                        .append(duration).append(",")
                        .append(edit).append(",")
                        .append(insert).append(",")
                        .append(source).append("\n");
            }
            realmInstance.commitTransaction();
            realmInstance.close();

            File file = new File(_outputFolder, outputFile);
            try(PrintWriter out = new PrintWriter(file))
            {
                out.write(data.toString());
                System.out.println("done!");

            } catch (FileNotFoundException e) { System.out.println(e.getMessage()); }
            // If the file could not be created, the error is only printed and this File object is
            // still returned, although nothing was written to it.
            return file;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }finally{
            realmInstance.close();
        }
    }
}
