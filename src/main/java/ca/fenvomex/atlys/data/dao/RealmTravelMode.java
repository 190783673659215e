/*
 * Stores, lists, prunes, exports and imports travel-mode records in the default Realm. The
 * constructor loads encrypted shared preferences, starts Realm through RealmBackupRestore and
 * reads the user's DomainPreferences once; the two listing methods use those preferences to
 * convert distance and duration. Each method opens its own default Realm instance and closes it in
 * a finally block. The listing and export methods read inside a write transaction and return null
 * on any failure. The CSV export writes a row layout that importCSV parses back, including the
 * literal "null" for missing edit or insert dates.
 */
package ca.fenvomex.atlys.data.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.model.DomainTravelMode;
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

public class RealmTravelMode {

    /**
     * Log tag used by the success message in update.
     */
    public String TAG = "RealmTravelMode";
    public SharedPreferences preferences;
    public Context context;
    /**
     * Read once in the constructor and used when formatting distance and duration in both listing
     * methods.
     */
    public DomainPreferences domainPreferences;

    /**
     * Realm is started before RealmPreferences is constructed and queried, so the preference
     * lookup runs against a started Realm.
     */
    public RealmTravelMode(Context mcontext){
        context = mcontext;
        preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        RealmBackupRestore.startRealm(context, preferences);

        //let's grab our preferences
        RealmPreferences x = new RealmPreferences(context);
        domainPreferences = x.getPreferences();
    }

    /**
     * Returns true as soon as the async transaction is submitted without throwing; the delete and
     * insert finish later on a background instance, and any failure there reaches only the onError
     * callback.
     */
    public boolean update(DomainTravelMode mObject){
        boolean state;
        Realm sentryRealm = Realm.getDefaultInstance();
        try{
            sentryRealm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Exceptions caught here are rethrown, so the transaction is cancelled and
                    // OnError is called for them.
                    try{
                        //remove the entries stored under the same date
                        RealmQuery<DomainTravelMode> query = realm.where(DomainTravelMode.class);
                        // Matching is on the exact date value, so records that share mObject's
                        // timestamp are replaced. If two stored records share that date, both are
                        // deleted and only mObject remains.
                        query.equalTo("date", mObject.getDate());
                        RealmResults<DomainTravelMode> result = query.findAll();

                        result.deleteAllFromRealm();

                        //add the edited to db
                        realm.insertOrUpdate(mObject);

                    } catch(Exception e){
                        e.printStackTrace();
                        // Rethrowing makes Realm cancel the whole transaction, so the delete is
                        // not committed without the insert.
                        throw new RuntimeException(e);
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "Insertion Successful");
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    error.printStackTrace();
                }
            });

            state = true;
        } catch (Exception e){
            e.printStackTrace();
            state=false;
        } finally {
            sentryRealm.close();
        }
        return state;
    }

    /**
     * Returns one multi-line text block per record whose date falls on the given day. Results come
     * in query order without an explicit sort.
     */
    public ArrayList<String> getDataToArraylist(Date thisDate) {

        //Date format for output set
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Realm sentryRealm = Realm.getDefaultInstance();
        ArrayList<String> y;

        try{
            //start the transaction
            sentryRealm.beginTransaction();

            //retrieve query result
            RealmQuery<DomainTravelMode> query = sentryRealm.where(DomainTravelMode.class);

            //limit to the given day
            query.greaterThanOrEqualTo("date", DateConversion.atStartOfDay(thisDate));
            query.and();
            // The range is half-open from atStartOfDay up to atEndOfDay, so a record stamped
            // exactly at the end bound is excluded.
            query.lessThan("date", DateConversion.atEndOfDay(thisDate));

            RealmResults<DomainTravelMode> result = query.findAll();

            y = new ArrayList<>();
            for(int x=0; x<result.size();x++){
                String id = result.get(x).getId();
                String mode = result.get(x).getMode();
                double distance = result.get(x).getDistance();
                Date date = result.get(x).getDate();
                double duration = result.get(x).getDuration();
                Date edit = result.get(x).getEdit();
                Date insert = result.get(x).getInsert();
                String source = result.get(x).getSource();

                //date edit and insert
                String formattedDateI;
                String formattedDateE;
                String dateEdit;
                try{
                    // A null insert date makes format throw, and the catch turns it into an empty
                    // string. A record never inserted through the app therefore shows "Insert: "
                    // with nothing after it.
                    formattedDateI = mFormat.format(insert);
                } catch(Exception e){
                    formattedDateI = "";
                }
                try{
                    formattedDateE = mFormat.format(edit);
                } catch(Exception e){
                    formattedDateE = "";
                }

                //get the odd edit date
                dateEdit = "\nEdit: "+formattedDateE;

                // Distance is converted to the user's unit and followed by that unit's label.
                // Duration is converted by originalTimeToPreference. The record date itself is
                // printed with Date.toString, not mFormat.
                y.add("ID: "+id+"\nMode: "+mode+"\nDistance: "+RealmPreferences.originalDistanceToPreference(domainPreferences,distance)+" "+domainPreferences.getDistance()+"\nDate: "+date+"\nDuration: "+RealmPreferences.originalTimeToPreference(domainPreferences,duration)+dateEdit+"\nInsert: "+formattedDateI+"\nSource: "+source+" \n");
            }
            // The transaction only reads; it is committed without changes.
            sentryRealm.commitTransaction();
        } catch (Exception e){
            e.printStackTrace();
            return null;
        } finally{
            sentryRealm.close();
        }
        return y;
    }

    /**
     * note that the query will only work if the parameters passed into [getDataToArrayList] are
     * OBJECT DATA FIELDS
     */
    public ArrayList<String> getDataToArrayList(Date mDate, String ArrangeBy, String order) {

        ArrayList<String> y;
        Realm realm = Realm.getDefaultInstance();
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try{
            //start the transaction
            realm.beginTransaction();

            Sort descending;
            // Only the exact string "ASC" sorts ascending, and any other value, including "asc",
            // sorts descending. A null order throws here, and the outer catch returns null.
            if (order.equals("ASC")){
                descending = Sort.ASCENDING;
            } else descending = Sort.DESCENDING;

            //query the travel modes of the given day
            RealmQuery<DomainTravelMode> query = realm.where(DomainTravelMode.class);

            query.greaterThanOrEqualTo("date", DateConversion.atStartOfDay(mDate));
            query.and();
            query.lessThan("date", DateConversion.atEndOfDay(mDate));

            // ArrangeBy must name a DomainTravelMode field. An unknown name throws, and the method
            // then returns null.
            query.sort(ArrangeBy, descending);
            RealmResults<DomainTravelMode> result = query.findAll();

            //create a string array for storing
            y = new ArrayList<String>();
            for(int x=0; x<result.size();x++){
                String id = result.get(x).getId();
                String mode = result.get(x).getMode();
                double distance = result.get(x).getDistance();
                Date date = result.get(x).getDate();
                double duration = result.get(x).getDuration();
                Date edit = result.get(x).getEdit();
                Date insert = result.get(x).getInsert();
                String source = result.get(x).getSource();

                //date edit and insert
                String formattedDateI, formattedDateE, dateEdit;
                try {
                    formattedDateI = mFormat.format(insert);
                } catch (Exception e) { formattedDateI= ""; }

                try {
                    formattedDateE = mFormat.format(edit);
                } catch (Exception e) { formattedDateE = ""; }

                dateEdit = "\nEdit: "+formattedDateE;

                y.add("ID: "+id+"\nMode: "+mode+"\nDistance: "+RealmPreferences.originalDistanceToPreference(domainPreferences,distance)+" "+domainPreferences.getDistance()+"\nDate: "+date+"\nDuration: "+RealmPreferences.originalTimeToPreference(domainPreferences,duration)+dateEdit+"\nInsert: "+formattedDateI+"\nSource: "+source+" \n");
            }
            realm.commitTransaction();
        } catch(Exception e){
            e.printStackTrace();
            return null;
        } finally {
            realm.close();
        }
        return y;
    }

    /**
     * Assuming that the Date "edit" load and "insert" load are two different events - today's
     * entries whose edit and insert times are closer than Constants.EDIT_INSERT_TIME_DIFFERENCE
     * are dropped
     */
    public boolean dropEntriesIfNotEdited(){
        boolean myBool;
        Realm realm = Realm.getDefaultInstance();

        try{
            realm.beginTransaction();

            RealmQuery<DomainTravelMode> query = realm.where(DomainTravelMode.class);
            //converting the date to 00:00:00 time over the granularity
            query.equalTo("date", DateConversion.atStartOfDay(new Date()));

            RealmResults<DomainTravelMode> result = query.findAll();

            // Iterating from the last index down keeps deletions from shifting the indices still
            // to be visited.
            for(int i=result.size()-1; i >= 0; i--){
                try {
                    Date i_d, e_d;
                    long l_ne, l_ni, differential_time;

                    //first we'll grab our dates
                    i_d = result.get(i).getInsert();
                    e_d = result.get(i).getEdit();

                    //now we'll keep null pointers off our back
                    if (i_d == null) i_d = new Date();
                    // A missing date is replaced by the current time. When both dates are null,
                    // the difference is only the few milliseconds between the two new Date calls,
                    // so the entry counts as unedited.
                    if (e_d == null) e_d = new Date();

                    //now we'll get the long value of the date
                    l_ni = i_d.getTime();
                    l_ne = e_d.getTime();

                    //now to the millisecond differential between the edit and insert
                    differential_time = l_ne - l_ni;

                    if (differential_time < Constants.EDIT_INSERT_TIME_DIFFERENCE){
                        result.get(i).deleteFromRealm();
                    }

                } catch (Exception e) {
                    // A failure on one entry is logged, and the loop goes on with the remaining
                    // entries inside the same transaction.
                    e.printStackTrace();
                }
            }

            realm.commitTransaction();

            myBool = true;

        } catch(Exception e){
            e.printStackTrace();
            myBool = false;
        } finally {
            realm.close();
        }

        return myBool;
    }

    /**
     * Writes every record, not just one day's, to TableTravelMode.csv under path and replaces any
     * existing file of that name.
     */
    public File dataToCSVFile(String path) {

        StringBuffer data = new StringBuffer();
        File file = null;

        Realm realm = Realm.getDefaultInstance();
        try{
            //start the transaction
            realm.beginTransaction();

            //select all travel modes
            RealmQuery<DomainTravelMode> query = realm.where(DomainTravelMode.class);
            RealmResults<DomainTravelMode> result = query.findAll();

            // The header has a trailing comma, as every data row does.
            data.append("id"+','+"mode"+','+"distance"+','+"date"+','+"duration"+','+"edit"+','+"insert"+','+"source"+','+"\n");
            for(int x=0; x<result.size();x++){
                String id = result.get(x).getId();
                String mode = result.get(x).getMode();
                double distance = result.get(x).getDistance();
                Date date = result.get(x).getDate();
                double duration = result.get(x).getDuration();
                Date edit = result.get(x).getEdit();
                Date insert = result.get(x).getInsert();
                String source = result.get(x).getSource();

                // Dates are written with Date.toString, which matches the "EEE MMM dd HH:mm:ss z
                // yyyy" pattern importCSV parses. Null edit or insert dates become the text
                // "null". The trailing comma yields no ninth token on import, because String.split
                // drops trailing empty strings.
                data.append(id+","+mode+","+distance+","+date+","+duration+","+edit+","+insert+","+source+ ",\n");
            }
            realm.commitTransaction();
            file = new File(path, "TableTravelMode.csv");
            try (PrintWriter out = new PrintWriter(file)) {
                out.write(data.toString());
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
        return file;
    }

    //import CSV into the Realm DB
    public boolean importCSV(File file) {
        try{
            // Locale.US keeps English day and month names, which Date.toString always produces,
            // parseable whatever the device locale is.
            SimpleDateFormat mFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
            String data=null;

            //Read text from file
            try {
                data = FileUtils.convertStreamToString(new FileInputStream(file));
            } catch (Exception e){
                e.printStackTrace();
                // Only a failure to read the source file returns false here. Later row-level
                // failures still end with true.
                return false;
            }

            // The contents are copied to a file of the same name in the cache directory, which is
            // then read back through the content resolver.
            File f = new File(context.getCacheDir(), file.getName());
            try (PrintWriter out = new PrintWriter(f)) {
                out.write(data);
                System.out.println("done!");
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
            }

            Uri uri = Uri.fromFile(f);

            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream , StandardCharsets.UTF_8));

            String line;

            while((line = reader.readLine()) != null)
            {
                String[] tokens = line.split(",");
                // A row with a comma inside a field, or with missing fields, splits into a count
                // other than eight and is skipped. The exported header also has eight tokens, so
                // it passes this check.
                if(tokens.length != 8)
                {
                    Log.d("CSVParser", "Skipping Bad CSV Row");
                    continue;
                }
                try {

                    DomainTravelMode csvData = new DomainTravelMode();
                    csvData.setId(tokens[0].trim());
                    csvData.setMode(tokens[1].trim());
                    // The header row fails here because "distance" is not a number. The catch
                    // below logs it, and that row is dropped.
                    csvData.setDistance(Double.parseDouble(tokens[2].trim()));
                    csvData.setDate(mFormat.parse(tokens[3].trim()));
                    // Exported durations look like "90.0", so they are parsed as double and
                    // truncated. For example, 90.7 becomes 90.
                    csvData.setDuration((long)Double.parseDouble(tokens[4].trim()));
                    // The literal "null" written by dataToCSVFile maps back to a null date.
                    csvData.setEdit("null".equals(tokens[5].trim()) ? null : mFormat.parse(tokens[5].trim()));
                    csvData.setInsert("null".equals(tokens[6].trim()) ? null : mFormat.parse(tokens[6].trim()));
                    csvData.setSource(tokens[7].trim());

                    // Each row is queued separately, so the method returns before all the inserts
                    // have finished.
                    BasicRealm.basicInsertAsync(csvData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d("Table Travel Mode", "CSV values added to DB");
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
