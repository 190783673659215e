/*
 * Moves program metadata rows (DomainProgramMetaData) in and out of the default Realm. It imports
 * them from a CSV file and exports them to one, looks them up by name or room ID, deletes or
 * updates them, drops rows from today whose edit came too soon after their insert, and renders one
 * day's rows as display strings. packageProgram builds a separate encrypted realm holding the
 * user's fitness challenge entries for one program. The constructor sets up encrypted preferences
 * and the Realm through RealmBackupRestore. Most methods open the default realm and close it in
 * finally, while getProgram and getProgramByRoomID use a realm the caller owns. Failures are
 * printed and returned as null or false rather than thrown.
 */
package ca.fenvomex.atlys.data.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import ca.fenvomex.atlys.data.model.DomainFitnessChallenge;
import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.model.DomainProgramMetaData;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.AutoMigration;
import ca.fenvomex.atlys.data.utils.DateConversion;
import ca.fenvomex.atlys.data.utils.FileUtils;
import ca.fenvomex.atlys.domain.model.Constants;

import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmModel;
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

public class RealmProgramMetaData {

    public Context context;
    public SharedPreferences preferences;
    /**
     * Read once in the constructor; later changes to the stored preferences are not reflected in
     * this field.
     */
    public DomainPreferences domainPreferences;
    public String TAG = "RealmProgramMetaData";

    /**
     * Encrypted preferences are fetched first because startRealm takes them as an argument, and
     * RealmPreferences is only created after startRealm has run.
     */
    public RealmProgramMetaData(Context context) {
        this.context = context;
        preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        RealmBackupRestore.startRealm(context, preferences);

        //Open the preference realm database and read the preferences
        RealmPreferences realmPreferences = new RealmPreferences(context);
        domainPreferences = realmPreferences.getPreferences();
    }

    /**
     * Imports rows in the shape dataToCSVFile writes. The source is first copied into the app
     * cache directory under the same file name and then read back line by line. Each line that
     * splits into exactly 16 values becomes a new DomainProgramMetaData and is passed to
     * BasicRealm.basicInsertAsync. Other lines are skipped. Returns false only when the copy or
     * the reading fails outright; bad rows are logged or printed and the result is still true.
     */
    public boolean CSVtoProgramMetadata(File csvFile){
        try{
            File cacheFile;

            // This pattern matches the text Date.toString() produces. Day and month names are
            // parsed in English, as Date.toString() writes them.
            SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);

            // The whole file is loaded into one string before any parsing, and a missing csvFile
            // throws here, so the method returns false.
            String data = FileUtils.convertStreamToString(new FileInputStream(csvFile));

            //write the converted contents to the csv file
            cacheFile = new File(context.getCacheDir(), csvFile.getName());
            // If the cache file cannot be opened for writing, the error is only printed and
            // reading goes on with whatever is at that path.
            try (PrintWriter out = new PrintWriter(cacheFile))
            {
                out.write(data);
                System.out.println("done!");
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
            }

            Uri uri = Uri.fromFile(cacheFile);

            // The copy is reopened as a file Uri through the ContentResolver and decoded as UTF-8.
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            BufferedReader csvReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String row = null;
            while ((row = csvReader.readLine()) != null) {
                // split(",") drops trailing empty strings, so an exported row, which ends in a
                // comma, yields exactly 16 values. A value that itself contains a comma raises the
                // count and the row is skipped by the check below.
                String[] rows = row.split(",");

                // The header row also splits into 16 names and passes this check; parsing "start"
                // as a date then throws, and the inner catch skips that row.
                if(rows.length != 16){
                    Log.d("CSVParser", "Skipping Bad CSV Row");
                    continue;
                }

                try{
                    DomainProgramMetaData program = new DomainProgramMetaData();

                    // Column 0 (id) and column 5 are not read here. The room ID is taken from
                    // column 8, which the exporter fills with the same value as column 5.
                    program.setStart(format.parse(rows[1].trim()));
                    program.setLastUpdate(format.parse(rows[2].trim()));
                    program.setProgramName(rows[3].trim());
                    program.setCode(rows[4].trim());

                    //handle the realm list for fields
                    String[] fields = rows[6].trim().split("/");
                    program.setFields(new RealmList<>(fields));

                    //handle the realm list for nicknames
                    String[] nicknames = rows[7].trim().split("/");
                    program.setNicknames(new RealmList<>(nicknames));

                    program.setRoomID(rows[8].trim());
                    program.setSync(rows[9].trim());
                    program.setUser(rows[10].trim());

                    // dataToCSVFile writes a null Date as the text "null", so that text is mapped
                    // back to null; any other text must match format or the catch drops the row.
                    program.setEdit(rows[11].trim().equals("null") ? null : format.parse(rows[11].trim()));
                    program.setInsert(rows[12].trim().equals("null") ? null : format.parse(rows[12].trim()));
                    program.setSource(rows[13].trim());
                    program.setSendDate(rows[14].trim().equals("null") ? null : format.parse(rows[14].trim()));
                    program.setReceiveDate(rows[15].trim().equals("null") ? null : format.parse(rows[15].trim()));

                    // Each row is passed on by itself, so a parse failure in one row does not stop
                    // the rows after it.
                    BasicRealm.basicInsertAsync(program);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log.d("Table Program Meta Data", "CSV added to DB");


        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Writes every DomainProgramMetaData row of the default realm to RealmProgramMetaData.csv in
     * folderPath, replacing a file of that name. Dates are written with Date.toString(), nulls as
     * "null", and list fields with '/' after each element, which is the shape CSVtoProgramMetadata
     * reads. Returns the file even when writing it failed and the error was only printed; returns
     * null if the query throws.
     */
    public File dataToCSVFile(String folderPath)  {

        String fileName = "RealmProgramMetaData.csv";

        StringBuffer stringBuffer = new StringBuffer();

        // Opened here and closed in finally on every path, including the early null return.
        Realm defaultBgRealm = Realm.getDefaultInstance();

        try {
            //let's try to run a query
            defaultBgRealm.beginTransaction();
            RealmQuery programRealmQuery = defaultBgRealm.where(DomainProgramMetaData.class);
            RealmResults queryValues = programRealmQuery.findAll();

            //write the headers for the saved data
            stringBuffer.append("id,start,lastUpdate,programName,code,roomID," +
                    "fields,nicknames,roomID,sync,user,edit," +
                    "insert,source,sendDate,receiveDate,"
                    + "\n");

            for(int i=0; i < queryValues.size(); i++){

                String id = ((DomainProgramMetaData) queryValues.get(i)).getId();
                Date start = ((DomainProgramMetaData) queryValues.get(i)).getStart();
                Date lastUpdate = ((DomainProgramMetaData) queryValues.get(i)).getLastUpdate();
                String programName = ((DomainProgramMetaData) queryValues.get(i)).getProgramName();
                String code = ((DomainProgramMetaData) queryValues.get(i)).getCode();

                RealmList<String> fields = ((DomainProgramMetaData) queryValues.get(i)).getFields();
                StringBuilder fieldsBuilder = new StringBuilder();
                // Every element gets a trailing '/', so [run, swim] becomes "run/swim/", and an
                // empty list gives an empty cell.
                for (int j = 0; j < fields.size(); j++) {
                    fieldsBuilder.append(fields.get(j) + "/");
                }
                RealmList<String> nicknames = ((DomainProgramMetaData) queryValues.get(i)).getNicknames();
                StringBuilder nicknamesBuilder = new StringBuilder();
                for (int j = 0; j < nicknames.size(); j++) {
                    nicknamesBuilder.append(nicknames.get(j) + "/");
                }

                String roomID = ((DomainProgramMetaData) queryValues.get(i)).getRoomID();
                String sync = ((DomainProgramMetaData) queryValues.get(i)).getSync();
                String user = ((DomainProgramMetaData) queryValues.get(i)).getUser();
                Date edit = ((DomainProgramMetaData) queryValues.get(i)).getEdit();
                Date insert = ((DomainProgramMetaData) queryValues.get(i)).getInsert();
                String source = ((DomainProgramMetaData) queryValues.get(i)).getSource();
                Date sendDate = ((DomainProgramMetaData) queryValues.get(i)).getSendDate();
                Date receiveDate = ((DomainProgramMetaData) queryValues.get(i)).getReceiveDate();

                // Values are joined without escaping, so a comma inside a string value changes the
                // number of values and the importer skips that row.
                stringBuffer.append(id + "," + start + "," + lastUpdate + ","
                        + programName + "," + code + "," + roomID + ","+ fieldsBuilder + ","
                        + nicknamesBuilder + "," + roomID + ","+ sync + ","
                        + user + "," + edit + "," + insert + "," + source + ","
                        + sendDate + "," + receiveDate +",\n");
            }
            defaultBgRealm.commitTransaction();

            File file = new File(folderPath, fileName);
            // write mode
            try (PrintWriter out = new PrintWriter(file)) {
                out.write(stringBuffer.toString());
                System.out.println("done!");
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
            }

            return file;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        } finally {
            defaultBgRealm.close();
        }
    }

    /**
     * Looks up by program name, with results sorted by start ascending before findFirst() is called. The
     * realm belongs to the caller and is not closed here. If findFirst() gives null, requireNonNull throws
     * and the method returns null, as it does on any other exception.
     */
    public DomainProgramMetaData getProgram(Realm realm, final String programName) {
        try{

            RealmQuery query = realm.where(DomainProgramMetaData.class);
            query.equalTo("programName", programName);
            query.sort("start", Sort.ASCENDING);
            return (DomainProgramMetaData) realm.copyFromRealm((RealmModel) Objects.requireNonNull(query.findFirst()));
        } catch (Exception e){
            return null;
        }
    }

    /**
     * Returns unmanaged copies of every row whose programName equals the argument, so they stay
     * usable after the realm is closed in finally. Returns null on any exception, and an empty
     * list when nothing matches.
     */
    public ArrayList<DomainProgramMetaData> getProgramAll(final String programName) {

        ArrayList<DomainProgramMetaData> domainProgramMetaDataArrayList;

        Realm realm = Realm.getDefaultInstance();

        try{
            //begin realm transaction
            realm.beginTransaction();

            RealmQuery query = realm.where(DomainProgramMetaData.class);
            query.equalTo("programName", programName);
            RealmResults results = query.findAll();

            // The cast is unchecked. If copyFromRealm(...) returns another list type, the ClassCastException
            // is caught and null is returned.
            domainProgramMetaDataArrayList = (ArrayList<DomainProgramMetaData>) realm.copyFromRealm((Iterable) results);
            realm.commitTransaction();
        } catch (Exception e){
            e.printStackTrace();
            return null;
        } finally {
            realm.close();
        }

        return domainProgramMetaDataArrayList;
    }

    /**
     * Same lookup as getProgram, matched on roomID: when several rows share the room ID, the one
     * with the earliest start is returned as an unmanaged copy. No match or any other exception
     * gives null, and the caller's realm stays open.
     */
    public DomainProgramMetaData getProgramByRoomID(Realm realm, final String roomID) {
        try{

            RealmQuery query = realm.where(DomainProgramMetaData.class);
            query.equalTo("roomID", roomID);
            query.sort("start", Sort.ASCENDING);
            return (DomainProgramMetaData) realm.copyFromRealm((RealmModel) Objects.requireNonNull(query.findFirst()));
        } catch (Exception e){
            return null;
        }
    }

    /**
     * Builds temp.realm in the app files directory, encrypted with the bytes of the program's room
     * ID, and returns that file. For the program named "Group Fitness Challenge" it copies the
     * user's DomainFitnessChallenge rows from the default realm into the file. For any other name
     * the temp realm is created but nothing is copied. Returns null, after a toast and a log line,
     * if setup fails; errors while copying are only printed and the file is still returned.
     */
    public File packageProgram(DomainProgramMetaData program) {

        // Realm setup is repeated here so startRealm has run before the default realm is opened
        // below.
        SharedPreferences preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        RealmBackupRestore.startRealm(context, preferences);

        final File exportRealmFile;

        Context context = this.context;

        Realm fileDBInstance = Realm.getDefaultInstance();

        Log.d(TAG, "Realm DB Path = " + fileDBInstance.getPath());

        try {
            exportRealmFile = new File(context.getFilesDir() + "/temp.realm");

            // if file already exists, will delete file
            if (exportRealmFile.exists()) {
                exportRealmFile.delete();
            }
            exportRealmFile.createNewFile();

            // getBytes() uses the platform default charset. Realm accepts only a 64-byte
            // encryption key, so a room ID whose bytes are not 64 long makes the builder throw,
            // and the method returns null after the toast. A null room ID also ends in null.
            final byte[] key = program.getRoomID().getBytes();

            //the temporary database is encrypted with the room id
            RealmConfiguration.Builder tempDbConfigBuilder = new RealmConfiguration.Builder();

            tempDbConfigBuilder.encryptionKey(key);
            tempDbConfigBuilder.name("temp.realm");
            // Uses the same schema version constant and AutoMigration as RealmBackupRestore, so
            // the exported file carries that version.
            tempDbConfigBuilder.schemaVersion(RealmBackupRestore.CURRENT_SCHEMA_VERSION);
            tempDbConfigBuilder.migration(new AutoMigration());

            RealmConfiguration builtTempDbConfig = tempDbConfigBuilder.build();

            Realm tempDbInstance = Realm.getInstance(builtTempDbConfig);

            try {
                // A write transaction is begun on the default realm even though this block only
                // reads from it. Both transactions are committed below, the default realm first.
                fileDBInstance.beginTransaction();
                tempDbInstance.beginTransaction();

                //check the program name and then pick the query based off the program
                if(program.getProgramName().equals("Group Fitness Challenge")){

                    //query the entries for group fitness challenge
                    try{
                        RealmQuery fitnessChallengeRealmQuery = fileDBInstance.where(DomainFitnessChallenge.class);
                        RealmResults results = fitnessChallengeRealmQuery.findAll();

                        //alter the nicknames and copy the entries to the temporary database
                        for (int i = 0; i < results.size(); i++){

                            // requireNonNull turns a null element into an exception. The catch
                            // below then ends the loop, and rows already copied stay in the temp
                            // transaction.
                            final DomainFitnessChallenge fitnessChallenge = (DomainFitnessChallenge) Objects.requireNonNull(results.get(i));

                            // Only rows whose nickname is "you" or already equals the program user
                            // are exported. A null nickname throws and ends the loop through the
                            // same catch.
                            if(fitnessChallenge.getNickname().equals("you") ||
                                    fitnessChallenge.getNickname().equals(program.getUser()))
                            {
                                // copyFromRealm gives an unmanaged copy, so renaming it leaves the
                                // row in the default realm unchanged. For example, a row with
                                // nickname "you" and program user "user1" is stored in temp.realm
                                // with nickname "user1".
                                final DomainFitnessChallenge exportCopy = fileDBInstance.copyFromRealm(fitnessChallenge);
                                exportCopy.setNickname(program.getUser());

                                // copyToRealmOrUpdate replaces a temp row with the same primary
                                // key instead of adding a second one. CHECK_SAME_VALUES_BEFORE_SET
                                // skips setting fields whose values are unchanged.
                                tempDbInstance.copyToRealmOrUpdate(exportCopy, ImportFlag.CHECK_SAME_VALUES_BEFORE_SET);
                            }
                        }

                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                fileDBInstance.commitTransaction();
                tempDbInstance.commitTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                tempDbInstance.close();
            }


        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Toast.makeText needs a thread with a Looper, so it is tried in its own try; a
                // failure there is ignored and the null return still happens.
                Toast.makeText(context, "Error exporting database", Toast.LENGTH_LONG).show();
            } catch (Exception ex) {

            }
            Log.d(TAG, "Error exporting database");
            return null;
        } finally {
            fileDBInstance.close();
        }


        return exportRealmFile;
    }

    /**
     * Removes every row with this program name inside the callback passed to executeTransactionAsync(...). Returns true
     * whenever executeTransactionAsync(...) itself does not throw; exceptions inside execute are only printed.
     */
    public boolean removeProgram(String programName) {
        // executeTransactionAsync runs the delete on a background realm (bgRealm) and needs to be
        // called from a Looper thread. A true result means only that the transaction was
        // scheduled, not that rows were already deleted.
        Realm defaultBgRealm = Realm.getDefaultInstance();
        try{

            defaultBgRealm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm bgRealm) {
                    try{
                        RealmQuery programRealmQuery = bgRealm.where(DomainProgramMetaData.class);
                        programRealmQuery.equalTo("programName", programName);
                        RealmResults programList = programRealmQuery.findAll();

                        programList.deleteAllFromRealm();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            },()->{
                Log.d("BasicRealm", "Insertion Successful");
            }, Throwable::printStackTrace);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            defaultBgRealm.close();
        }

        return true;
    }

    /**
     * Deletes rows whose start is at or after DateConversion.atStartOfDay(now) and whose edit time
     * is less than Constants.EDIT_INSERT_TIME_DIFFERENCE milliseconds after their insert time.
     * Rows starting later today or on later days are candidates too. Returns false if the query or
     * the commit throws; an error on a single row is printed and the loop goes on.
     */
    public boolean dropEntriesIfNotEdited(){

        Date timeStart = new Date();
        Realm defaultBgRealm = Realm.getDefaultInstance();

        try {

            defaultBgRealm.beginTransaction();

            RealmQuery programRealmQuery = defaultBgRealm.where(DomainProgramMetaData.class);
            programRealmQuery.greaterThanOrEqualTo("start", DateConversion.atStartOfDay(timeStart));
            RealmResults chartData = programRealmQuery.findAll();

            // Walks from the end because deleting an element from a live RealmResults inside the
            // transaction shifts the later indices; going backwards leaves the indices not yet
            // visited intact.
            for (int i = chartData.size() - 1; i >= 0; i--){
                try{

                    Date insert = ((DomainProgramMetaData) chartData.get(i)).getInsert();
                    Date edit = ((DomainProgramMetaData) chartData.get(i)).getEdit();

                    // A missing insert or edit is replaced by the current time. With both missing,
                    // the difference is about 0 ms. With only edit missing, it is the time since
                    // insert: an insert 500 ms ago gives 500, and the row is deleted if the
                    // constant is larger than 500.
                    if (insert == null){
                        insert = new Date();
                    }
                    if (edit == null){
                        edit = new Date();
                    }

                    //delete the entry if it was not edited long enough after it was inserted
                    if (edit.getTime() - insert.getTime() < Constants.EDIT_INSERT_TIME_DIFFERENCE){
                        ((DomainProgramMetaData) chartData.get(i)).deleteFromRealm();
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            defaultBgRealm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally {
            defaultBgRealm.close();
        }

        return true;
    }

    /**
     * Sets the room ID on the program matched by name. Any exception in the lookup or update,
     * including a null from findFirst(), falls through to creating a new row. That row gets a random UUID
     * id, this name and room ID, and start and lastUpdate set to now. Returns true whenever executeTransactionAsync(...)
     * itself does not throw.
     */
    public boolean setProgramRoomID(String programName, String roomID) {

        // As in removeProgram, true means only that the asynchronous transaction was scheduled.
        Realm defaultBgRealm = Realm.getDefaultInstance();
        try{

            defaultBgRealm.executeTransactionAsync(new Realm.Transaction() {
                                 @Override
                                 public void execute(Realm bgRealm) {
                                     try{
                                         RealmQuery programRealmQuery = bgRealm.where(DomainProgramMetaData.class);
                                         programRealmQuery.equalTo("programName", programName);
                                         // Only the first matching row gets the new room ID; other
                                         // rows with the same name keep theirs.
                                         DomainProgramMetaData program = (DomainProgramMetaData) programRealmQuery.findFirst();
                                         program.setRoomID(roomID);
                                     } catch (Exception e){
                                         e.printStackTrace();

                                         //create a new realm program meta data
                                         String id;
                                         id = UUID.randomUUID().toString();
                                         // The id passed to createObject is used as the primary
                                         // key value, and a fresh random UUID does not repeat an
                                         // existing one in practice. Fields not set below keep
                                         // their defaults.
                                         DomainProgramMetaData domainProgramMetaData = bgRealm.createObject(DomainProgramMetaData.class, id);
                                         domainProgramMetaData.setProgramName(programName);
                                         domainProgramMetaData.setLastUpdate(new Date());
                                         domainProgramMetaData.setStart(new Date());
                                         domainProgramMetaData.setRoomID(roomID);
                                     }
                                 }
                             },()->{
                                        Log.d("BasicRealm", "Insertion Successful");
                                    }, Throwable::printStackTrace);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            defaultBgRealm.close();
        }

        return true;
    }

    /**
     * Renders each row whose start is from DateConversion.atStartOfDay(timeStart) up to, but not
     * including, atEndOfDay(timeStart) as a multi-line label and value string. Returns an empty
     * list when nothing matches, and null if anything outside the per-date try blocks throws.
     */
    public ArrayList<String> getDataToArrayList(Date timeStart)  {


        // Both formats use the default locale and time zone. Together they reduce a Date to its
        // day: format with the time, parse with the date-only pattern, which reads only the
        // leading yyyy-MM-dd and ignores the rest, then format again. A time of 14:30 on some day
        // becomes that day's yyyy-MM-dd text.
        SimpleDateFormat oneWayDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        ArrayList<String> stringArrayList = new ArrayList<>();
        Realm defaultBgRealm = Realm.getDefaultInstance();

        try {
            //this represents the 24 hours for the day
            defaultBgRealm.beginTransaction();
            RealmQuery query = defaultBgRealm.where(DomainProgramMetaData.class);
            query.greaterThanOrEqualTo("start", DateConversion.atStartOfDay(timeStart));
            //make sure the realm is still valid before adding the next condition
            query.and();
            query.lessThan("start", DateConversion.atEndOfDay(timeStart));
            RealmResults queryValues = query.findAll();

            for(int i=0; i<queryValues.size(); i++){

                String id = ((DomainProgramMetaData) queryValues.get(i)).getId();
                Date lastUpdate = ((DomainProgramMetaData) queryValues.get(i)).getLastUpdate();
                String programName = ((DomainProgramMetaData) queryValues.get(i)).getProgramName();
                String code = ((DomainProgramMetaData) queryValues.get(i)).getCode();

                RealmList<String> fields = ((DomainProgramMetaData) queryValues.get(i)).getFields();
                StringBuilder fieldsBuilder = new StringBuilder();
                for (int j = 0; j < fields.size(); j++) {
                    // Here each list element is followed by ',' instead of the '/' used for the
                    // CSV file, so [a, b] shows as "a,b,".
                    fieldsBuilder.append(fields.get(j) + ",");
                }
                RealmList<String> nicknames = ((DomainProgramMetaData) queryValues.get(i)).getNicknames();
                StringBuilder nicknamesBuilder = new StringBuilder();
                for (int j = 0; j < nicknames.size(); j++) {
                    nicknamesBuilder.append(nicknames.get(j) + ",");
                }

                String roomID = ((DomainProgramMetaData) queryValues.get(i)).getRoomID();
                String sync = ((DomainProgramMetaData) queryValues.get(i)).getSync();
                String user = ((DomainProgramMetaData) queryValues.get(i)).getUser();
                Date edit = ((DomainProgramMetaData) queryValues.get(i)).getEdit();
                Date insert = ((DomainProgramMetaData) queryValues.get(i)).getInsert();
                String source = ((DomainProgramMetaData) queryValues.get(i)).getSource();
                Date sendDate = ((DomainProgramMetaData) queryValues.get(i)).getSendDate();
                Date receiveDate = ((DomainProgramMetaData) queryValues.get(i)).getReceiveDate();

                String editString = "";
                try {
                    // A null edit makes format throw, and the catch leaves the empty string, so a
                    // missing date shows as a blank value; the three blocks below behave the same
                    // way.
                    editString = formatter.format(formatter.parse(oneWayDateFormat.format(edit)));
                } catch (Exception e) {
                    //do nothing
                }

                String insertString = "";
                try {
                    insertString = formatter.format(formatter.parse(oneWayDateFormat.format(insert)));
                } catch (Exception e) {
                    //do nothing
                }

                String sendDateString = "";
                try {
                    sendDateString = formatter.format(formatter.parse(oneWayDateFormat.format(sendDate)));
                } catch (Exception e) {
                    //do nothing
                }

                String receiveDateString = "";
                try {
                    receiveDateString = formatter.format(formatter.parse(oneWayDateFormat.format(receiveDate)));
                } catch (Exception e) {
                    //do nothing
                }



                // Last Update shows the parsed Date itself, which prints through Date.toString()
                // as that day at midnight in the default zone, not as yyyy-MM-dd text. A null
                // lastUpdate throws here and makes the whole method return null.
                stringArrayList.add("ID: " + id + "\n" +
                        "Program Name: " + programName + "\n" +
                        "Last Update: " + formatter.parse(oneWayDateFormat.format(lastUpdate)) + "\n" +
                        "Code: " + code + "\n" +
                        "Fields: " + fieldsBuilder + "\n" +
                        "Nicknames: " + nicknamesBuilder + "\n" +
                        "Room ID: " + roomID + "\n" +
                        "Sync: " + sync + "\n" +
                        "User: " + user + "\n" +
                        "Insert Date: " + insertString + "\n" +
                        "Edit Date: " + editString + "\n" +
                        "Source: " + source + "\n" +
                        "Send Date: " + sendDateString + "\n" +
                        "Receive Date: " + receiveDateString + "\n");
            }

            defaultBgRealm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            defaultBgRealm.close();
        }

        return stringArrayList;
    }

    /**
     * Gives the same output as the one-argument version, with the day's rows sorted by column.
     * column must name a DomainProgramMetaData field, or the query throws and null is returned. A
     * sort of "ASC" gives ascending order, any other value gives descending, and a null sort
     * returns null.
     */
    public ArrayList<String> getDataToArrayList(Date timeStart, String column, String sort)  {


        SimpleDateFormat oneWayDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        ArrayList<String> stringArrayList = new ArrayList<>();
        Realm defaultBgRealm = Realm.getDefaultInstance();

        try {
            defaultBgRealm.beginTransaction();

            //First, decide on what sort type to use
            Sort sortOrder;

            // The comparison is case-sensitive, so "asc" sorts descending.
            if (sort.equals("ASC")){
                sortOrder = Sort.ASCENDING;
            } else {
                sortOrder = Sort.DESCENDING;
            }

            //this represents the 24 hours for the day
            RealmQuery programRealmQuery = defaultBgRealm.where(DomainProgramMetaData.class);
            programRealmQuery.greaterThanOrEqualTo("start", DateConversion.atStartOfDay(timeStart));
            //make sure the realm is still valid before adding the next condition
            programRealmQuery.and();
            programRealmQuery.lessThan("start", DateConversion.atEndOfDay(timeStart));

            programRealmQuery.sort(column, sortOrder);
            RealmResults chartData = programRealmQuery.findAll();

            for (int i=0; i<chartData.size();i++){

                //get and save all the data into their respective forms
                //convert the dates according to the default formater
                String id = ((DomainProgramMetaData) chartData.get(i)).getId();
                Date lastUpdate = ((DomainProgramMetaData) chartData.get(i)).getLastUpdate();
                String programName = ((DomainProgramMetaData) chartData.get(i)).getProgramName();
                String code = ((DomainProgramMetaData) chartData.get(i)).getCode();

                RealmList<String> fields = ((DomainProgramMetaData) chartData.get(i)).getFields();
                StringBuilder fieldsBuilder = new StringBuilder();
                for (int j = 0; j < fields.size(); j++) {
                    fieldsBuilder.append(fields.get(j) + ",");
                }
                RealmList<String> nicknames = ((DomainProgramMetaData) chartData.get(i)).getNicknames();
                StringBuilder nicknamesBuilder = new StringBuilder();
                for (int j = 0; j < nicknames.size(); j++) {
                    nicknamesBuilder.append(nicknames.get(j) + ",");
                }

                String roomID = ((DomainProgramMetaData) chartData.get(i)).getRoomID();
                String sync = ((DomainProgramMetaData) chartData.get(i)).getSync();
                String user = ((DomainProgramMetaData) chartData.get(i)).getUser();
                Date edit = ((DomainProgramMetaData) chartData.get(i)).getEdit();
                Date insert = ((DomainProgramMetaData) chartData.get(i)).getInsert();
                String source = ((DomainProgramMetaData) chartData.get(i)).getSource();
                Date sendDate = ((DomainProgramMetaData) chartData.get(i)).getSendDate();
                Date receiveDate = ((DomainProgramMetaData) chartData.get(i)).getReceiveDate();

                String editString = "";
                try{
                    // As in the one-argument version, a null date leaves the empty string and the
                    // same applies to the next three dates.
                    editString = formatter.format(formatter.parse(oneWayDateFormat.format(edit)));
                } catch (Exception e){
                    //do nothing
                }

                String insertString = "";
                try{
                    insertString = formatter.format(formatter.parse(oneWayDateFormat.format(insert)));
                } catch (Exception e){
                    //do nothing
                }

                String sendDateString = "";
                try {
                    sendDateString = formatter.format(formatter.parse(oneWayDateFormat.format(sendDate)));
                } catch (Exception e){
                    //do nothing
                }

                String receiveDateString = "";
                try {
                    receiveDateString = formatter.format(formatter.parse(oneWayDateFormat.format(receiveDate)));
                } catch (Exception e){
                    //do nothing
                }

                // Same layout as the one-argument version, including the midnight Date.toString()
                // form of Last Update and the null result when lastUpdate is null.
                stringArrayList.add("ID: " + id + "\n" +
                        "Program Name: " + programName + "\n" +
                        "Last Update: " + formatter.parse(oneWayDateFormat.format(lastUpdate)) + "\n" +
                        "Code: " + code + "\n" +
                        "Fields: " + fieldsBuilder + "\n" +
                        "Nicknames: " + nicknamesBuilder + "\n" +
                        "Room ID: " + roomID + "\n" +
                        "Sync: " + sync + "\n" +
                        "User: " + user + "\n" +
                        "Insert Date: " + insertString + "\n" +
                        "Edit Date: " + editString + "\n" +
                        "Source: " + source + "\n" +
                        "Send Date: " + sendDateString + "\n" +
                        "Receive Date: " + receiveDateString + "\n");
            }

            defaultBgRealm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            defaultBgRealm.close();
        }

        return stringArrayList;
    }

}
