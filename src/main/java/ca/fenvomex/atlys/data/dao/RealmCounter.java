/*
 * Stores, queries and exports DomainCounter rows in the default Realm, with each method opening
 * its own Realm instance. Writes run either as begin/commit transactions on the calling thread or
 * as executeTransactionAsync callbacks. Reads turn rows into display strings or pick a single
 * color. Export feeds RealmResults.asJSON() either into a comma-joined CSV or straight into a JSON
 * file. CSV import parses each row field by field and hands it to BasicRealm.basicInsertAsync. The
 * constructor must run before the other methods, since it is the step that calls
 * RealmBackupRestore.startRealm.
 */
package ca.fenvomex.atlys.data.dao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import ca.fenvomex.atlys.data.model.DomainCounter;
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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data access for DomainCounter rows: single inserts, day and label queries, deletes, and CSV and
 * JSON export and import. Every method opens its own connection with Realm.getDefaultInstance() and closes it in
 * finally or try-with-resources.
 */
public class RealmCounter {
    public String TAG = "RealmCounter";

    public Context context;
    /**
     * Encrypted preferences from PreferenceMethods, loaded in the constructor and passed on to
     * RealmBackupRestore.startRealm.
     */
    public SharedPreferences preferences;

    public RealmCounter(Context context) {
        this.context = context;
        // Preferences must be loaded first because startRealm takes them as an argument, and Realm
        // is started here before any method calls Realm.getDefaultInstance().
        preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        RealmBackupRestore.startRealm(this.context,preferences);
    }

    /**
     * Adds one row keyed by a fresh random UUID. The caller's date becomes the timestamp, but edit
     * and insert come from two new Date() calls made a moment apart. Their difference is therefore
     * near zero, which is the value dropEntriesIfNotEdited compares against.
     */
    public void insert(Date date, long count, String color, String label) {
        try (Realm realmCon = Realm.getDefaultInstance()) {
            realmCon.beginTransaction();
            String key = UUID.randomUUID().toString();
            DomainCounter counter = realmCon.createObject(DomainCounter.class, key);
            counter.setColor(color);
            counter.setCount(count);
            counter.setTimestamp(date);
            counter.setLabel(label);
            counter.setEdit(new Date());
            counter.setInsert(new Date());
            counter.setSource(Constants.SOURCE_SENSOR);
            realmCon.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true whenever the commit succeeds, including when no row has the label and nothing
     * is deleted. It returns false only on an exception.
     */
    public boolean removeAllByLabel(String label) {
        boolean b;
        Realm realmCon = Realm.getDefaultInstance();
        try{
            realmCon.beginTransaction();
            RealmQuery<DomainCounter> query = realmCon.where(DomainCounter.class);
            query.equalTo("label", label);
            query.findAll().deleteAllFromRealm();
            realmCon.commitTransaction();
            b = true;
        } catch (Exception e) {
            b = false;
            e.printStackTrace();
        } finally {
            realmCon.close();
        }
        return b;
    }

    /**
     * between() includes both day bounds, so a row stamped exactly at the start or end of the day
     * is listed. Rows come back in query order with no sort, as one multi-line string each. No
     * match gives an empty list; an error gives null.
     */
    public ArrayList<String> getDataToArraylist(Date date) {
        ArrayList<String> list;
        Realm realmCon = Realm.getDefaultInstance();
        try{
            RealmQuery<DomainCounter> query = realmCon.where(DomainCounter.class);
            query.between("timestamp", DateConversion.atStartOfDay(date), DateConversion.atEndOfDay(date));
            RealmResults<DomainCounter> result = query.findAll();
            list = new ArrayList<String>();
            for (int i = 0; i < result.size(); i++) {
                list.add("ID: " + result.get(i).getId() + "\nTimestamp: " + result.get(i).getTimestamp() + "\nCount: " + result.get(i).getCount() + "\nColor: " + result.get(i).getColor() + "\nLabel: " + result.get(i).getLabel() + "\nEdit: " + result.get(i).getEdit() + "\nInsert: " + result.get(i).getInsert() + "\nSource: " + result.get(i).getSource() + " \n");
            }
        } catch (Exception e) {
            list = null;
            e.printStackTrace();
        } finally {
            realmCon.close();
        }
        return list;
    }

    /**
     * Only the exact string "ASC" gives ascending order; "asc" or any other value gives
     * descending. A null sortDirection or an unknown sortField throws, and the method returns
     * null.
     */
    public ArrayList<String> getDataToArrayList(Date date, String sortField, String sortDirection) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ArrayList<String> list;
        Realm realmCon = Realm.getDefaultInstance();
        try{
            realmCon.beginTransaction();
            Sort sortOrder = sortDirection.equals("ASC") ? Sort.ASCENDING : Sort.DESCENDING;
            RealmQuery<DomainCounter> query = realmCon.where(DomainCounter.class);
            // The strict greaterThan and lessThan drop rows stamped exactly at the day bounds,
            // unlike the inclusive between() in getDataToArraylist.
            query.greaterThan("timestamp", DateConversion.atStartOfDay(date));
            query.lessThan("timestamp", DateConversion.atEndOfDay(date));
            query.sort(sortField, sortOrder);
            RealmResults<DomainCounter> result = query.findAll();
            list = new ArrayList<String>();

            for (int i = 0; i < result.size(); i++) {
                list.add("ID: " + result.get(i).getId() + "\nTimestamp: " + result.get(i).getTimestamp() + "\nCount: " + result.get(i).getCount() + "\nColor: " + result.get(i).getColor() + "\nLabel: " + result.get(i).getLabel() + "\nEdit: " + result.get(i).getEdit() + "\nInsert: " + result.get(i).getInsert() + "\nSource: " + result.get(i).getSource() + " \n");
            }
            realmCon.commitTransaction();
        } catch (Exception e) {
            list = null;
            e.printStackTrace();
        } finally {
            realmCon.close();
        }
        return list;
    }

    /**
     * Returns the color of a row carrying the newest timestamp; when several rows share that time,
     * findFirst picks one. If nothing is found, counter is null, getColor throws and the
     * hard-coded fallback is returned.
     */
    public String getColor() {
        String color;
        Realm realmCon = Realm.getDefaultInstance();
        try{
            RealmQuery<DomainCounter> query = realmCon.where(DomainCounter.class);
            // separate table query used to find the latest timestamp
            Date maxTimestamp = realmCon.where(DomainCounter.class).maximumDate("timestamp");
            query.equalTo("timestamp", maxTimestamp);
            DomainCounter counter = query.findFirst();
            color = counter.getColor();
        } catch (Exception e) {
            color = "#52fc03";
            e.printStackTrace();

        } finally {
            realmCon.close();
        }
        return color;
    }

    /**
     * Takes the first row in the query's natural order, with no sort, so it is not necessarily the
     * oldest row. On an empty table counter is null and the fallback color is returned.
     */
    public String getFirstColor() {
        String color;
        Realm realmCon = Realm.getDefaultInstance();
        try {
            RealmQuery<DomainCounter> query = realmCon.where(DomainCounter.class);
            DomainCounter counter = query.findFirst();
            color = counter.getColor();
        } catch (Exception e) {
            color = "#52fc03";
            e.printStackTrace();
        } finally {
            realmCon.close();
        }
        return color;
    }

    public File dataToCSVFile(String directory) {
        File file;
        Realm realmCon = Realm.getDefaultInstance();
        try {
            // load every stored counter
            RealmResults<DomainCounter> result = realmCon.where(DomainCounter.class).findAll();

            // result.asJSON() is a JSON array string. Each element must hold the eight keys read below;
            // an absent key throws, and the whole export returns null.
            JSONArray mJSONArray = new JSONArray(result.asJSON());

            // Each inner array is sized from its object's key count before the eight values are
            // filled in by index.
            String[][] data = new String[mJSONArray.length()][];

            StringBuffer lCsvText = new StringBuffer();

            //columns
            lCsvText.append("id,timestamp,count,color,label,edit,insert,source" + '\n');

            for (int i = 0; i < mJSONArray.length(); i++) {
                JSONObject mJSONObject = (JSONObject) mJSONArray.get(i);
                data[i] = new String[mJSONObject.length()];
                Log.d("RealmCounter", Arrays.toString(data[i]));
                data[i][0] = mJSONObject.getString("id");
                data[i][1] = mJSONObject.getString("timestamp");
                data[i][2] = mJSONObject.getString("count");
                data[i][3] = mJSONObject.getString("color");
                data[i][4] = mJSONObject.getString("label");
                data[i][5] = mJSONObject.getString("edit");
                data[i][6] = mJSONObject.getString("insert");
                data[i][7] = mJSONObject.getString("source");


                // Values are joined with bare commas and no quoting. A label such as "a,b"
                // therefore produces nine fields, and importCSV skips that row.
                lCsvText.append(data[i][0] + "," + data[i][1] + "," + data[i][2] + "," + data[i][3] + "," + data[i][4] + "," + data[i][5] + "," + data[i][6] + "," + data[i][7] + '\n');
            }

            // The File is returned even if the write below fails, since that error is caught
            // inside; only a query or JSON failure makes the result null.
            file = new File(directory, "DomainCounter.csv");
            try {
                PrintWriter lPrintWriter;
                // PrintWriter truncates an existing DomainCounter.csv in the directory, so each
                // export replaces the previous one.
                lPrintWriter = new PrintWriter(new File(directory, "DomainCounter.csv"));

                lPrintWriter.write(lCsvText.toString()); //Write the built CSV text to file

                lPrintWriter.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            file = null;
            e.printStackTrace();
        } finally {
            realmCon.close();
        }
        return file;
    }

    /**
     * Serializes all counters inside the Realm.Transaction callback. The file "DomainCounter.json" is
     * written to the app's files directory. Write errors are only printed.
     */
    public void exportJson(){
        Realm realmCon = Realm.getDefaultInstance();
        try {
            // executeTransactionAsync returns at once, so exportJson can return before the file
            // exists. Both callbacks are null, so the caller is never told of success or failure.
            realmCon.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // load every stored counter
                    RealmResults<DomainCounter> result = realm.where(DomainCounter.class).findAll();
                    try {
                        // getBytes() uses the platform default charset, and Files.write creates
                        // the file or replaces its contents.
                        Files.write(new File(context.getFilesDir(), "DomainCounter.json").toPath(), result.asJSON().getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },null,null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realmCon.close();
        }
    }

    /**
     * The whole file is loaded in one transaction. If the JSON fails to parse, the exception skips
     * commitTransaction and the error is only printed.
     */
    public void importJson(String file){
        Realm realmCon = Realm.getDefaultInstance();
        try{
            // A nonexistent path throws FileNotFoundException before createAllFromJson is reached; the
            // error is only printed.
            realmCon.beginTransaction();
            realmCon.createAllFromJson(DomainCounter.class, new FileInputStream(new File(file)));
            realmCon.commitTransaction();
            realmCon.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realmCon.close();
        }
    }

    /**
     * Copies the file into the cache directory under the same name, then reads the copy line by
     * line through the content resolver. It returns true once the file has been read, even if
     * every row was skipped or failed; it returns false only if reading or copying throws.
     */
    public boolean importCSV(File file) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String fileContent = FileUtils.convertStreamToString(new FileInputStream(file));

            // A copy with the same name replaces any earlier one in the cache directory.
            File fileTmp = new File(context.getCacheDir(), file.getName());

            try {
                try(PrintWriter lPrintWriter = new PrintWriter(fileTmp)) {
                    lPrintWriter.write(fileContent);
                    System.out.println("done!");
                }
            } catch (FileNotFoundException e) {
                // If the copy fails, the read below opens whatever fileTmp already holds, or
                // throws if it is absent so the method returns false.
                System.out.println(e.getMessage());
            }

            Uri uri = Uri.fromFile(fileTmp);
            InputStream input = context.getContentResolver().openInputStream(uri);
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields;

                // split drops trailing empty strings, so a row whose source field is empty yields
                // seven fields and is skipped. The header line written by dataToCSVFile has eight
                // fields, so it is not skipped here.
                fields = line.split(",");

                if (fields.length != 8) {
                    Log.d("CSVParser", "Skipping Bad CSV Row");
                    continue;
                }
                try {

                    DomainCounter counter = new DomainCounter();
                    counter.setId(fields[0].trim());
                    // The header's "timestamp" text fails this parse, so the header row lands in
                    // the catch below and is not inserted.
                    counter.setTimestamp(format.parse(fields[1].trim()));
                    counter.setCount(Long.parseLong(fields[2].trim()));
                    counter.setColor(fields[3].trim());
                    counter.setLabel(fields[4].trim());
                    counter.setEdit(format.parse(fields[5].trim()));
                    counter.setInsert(format.parse(fields[6].trim()));
                    counter.setSource(fields[7].trim());

                    // The insert is asynchronous, so rows may still be pending when this method
                    // returns true.
                    BasicRealm.basicInsertAsync(counter);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log.d("Custom Counter", "CSV added to DB");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds one row for label stamped now. Its color is copied from the label's newest row of
     * today, or "#e81a50" when there is none. context must be an Activity; otherwise the cast
     * throws and nothing is caught.
     */
    public void update(final int number, final String label) {
        final Realm backgroundRealm = Realm.getDefaultInstance();
        ((Activity) context).runOnUiThread(new Runnable() {
            // The async transaction is posted to the UI thread because executeTransactionAsync
            // needs a Looper thread to deliver its callbacks.
            @Override
            public void run() {
                backgroundRealm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmQuery<DomainCounter> query = realm.where(DomainCounter.class);
                        String label_color = "#e81a50";
                        query.equalTo("label", label);
                        query.between("timestamp", DateConversion.atStartOfDay(new Date()), DateConversion.atEndOfDay(new Date()));
                        query.sort("timestamp", Sort.DESCENDING);
                        // Sorting by timestamp descending makes findFirst return today's latest
                        // row for the label. With no such row, custom_result is null and getColor
                        // throws into the fallback.
                        DomainCounter custom_result = query.findFirst();
                        try {
                            label_color = custom_result.getColor();
                        } catch (Exception e) {
                            label_color = "#e81a50";
                            e.printStackTrace();
                        }

                        String key = UUID.randomUUID().toString();
                        DomainCounter counter = realm.createObject(DomainCounter.class, key);
                        counter.setColor(label_color);
                        counter.setLabel(label);
                        // The int argument is widened to the long count field.
                        counter.setCount(number);
                        counter.setTimestamp(new Date());
                        counter.setInsert(new Date());
                        counter.setEdit(new Date());
                        counter.setSource(Constants.SOURCE_SENSOR);
                    }
                }, new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                    }
                }, new Realm.Transaction.OnError() {
                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                    }
                });
            }
        });
        backgroundRealm.close();
    }

    /**
     * Deletes every row whose edit time is less than Constants.EDIT_INSERT_TIME_DIFFERENCE after
     * its insert time. For example, insert 10:00:00.000 and edit 10:00:00.005 give 5 ms, so the
     * row is deleted when the constant is above 5. The method returns true even if single rows
     * failed inside the loop.
     */
    public boolean dropEntriesIfNotEdited(){
        boolean b;
        Realm realmCon = Realm.getDefaultInstance();
        try{
            realmCon.beginTransaction();
            // load every stored counter
            RealmResults<DomainCounter> result = realmCon.where(DomainCounter.class).findAll();
            // The loop runs from the last index down, so deleting row i leaves the indices of rows
            // not yet visited unchanged.
            for (int i = result.size() - 1; i >= 0; i--) {
                try{
                    Date insertDate = result.get(i).getInsert();
                    Date editDate = result.get(i).getEdit();

                    // A null date is replaced with now. Both null give a difference near zero,
                    // usually meaning deletion; only edit null gives a large positive difference,
                    // so the row stays.
                    insertDate = insertDate != null ? insertDate : new Date();
                    editDate = editDate != null ? editDate : new Date();

                    if (editDate.getTime() - insertDate.getTime() < Constants.EDIT_INSERT_TIME_DIFFERENCE) {
                        result.get(i).deleteFromRealm();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            realmCon.commitTransaction();
            b = true;
        } catch (Exception e) {
            b = false;
            e.printStackTrace();
        } finally {
            realmCon.close();
        }
        return b;
    }

    /**
     * Moves every row from old_label to new_label, optionally recolors them, then adds a
     * zero-count row under new_label that copies the insert date of the newest old_label row. It
     * returns false only if the transaction itself fails.
     */
    public boolean updateAndInsert(String old_label, String new_label, String color) {
        Realm realmCon = Realm.getDefaultInstance();
        boolean b;
        try{
            realmCon.beginTransaction();
            RealmQuery<DomainCounter> query = realmCon.where(DomainCounter.class);
            query.equalTo("label", old_label);
            // Both queries run before relabelling, while the rows still carry old_label.
            RealmResults<DomainCounter> result = query.findAll();

            RealmQuery<DomainCounter> query1 = realmCon.where(DomainCounter.class);
            query1.equalTo("label", old_label);
            RealmQuery<DomainCounter> query3 = realmCon.where(DomainCounter.class);
            query3.equalTo("label", old_label);
            // query3 yields the newest timestamp among old_label rows, and query1 then selects a
            // row with exactly that timestamp.
            query1.equalTo("timestamp", query3.maximumDate("timestamp"));
            DomainCounter counter = query1.findFirst();

            try {
                Iterator iterator = result.iterator();
                while (iterator.hasNext()) {
                    DomainCounter item = (DomainCounter) iterator.next();
                    item.setLabel(new_label);
                    // A color that is null or only whitespace, such as "  ", leaves existing
                    // colors unchanged. The new row below still receives the raw value.
                    if (color != null && !color.replaceAll("\\s", "").equals("")) {
                        item.setColor(color);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String key = UUID.randomUUID().toString();
                DomainCounter newCounter = realmCon.createObject(DomainCounter.class, key);
                newCounter.setColor(color);
                newCounter.setLabel(new_label);
                // The new row adds nothing to the relabelled rows' count. When query1 found no
                // row, counter is null; getInsert() below throws, and no new counter is added.
                newCounter.setCount(0);
                newCounter.setTimestamp(new Date());
                newCounter.setInsert(counter.getInsert());
                newCounter.setEdit(new Date());
                newCounter.setSource(Constants.SOURCE_SENSOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The commit keeps whatever the inner blocks did before throwing, including a row that
            // createObject had already added.
            realmCon.commitTransaction();
            b = true;
        }catch (Exception e){
            e.printStackTrace();
            b = false;
        } finally {
            realmCon.close();
        }
        return b;
    }

    /**
     * Realm.Transaction callback that upserts one counter by id. It copies label, color, count and timestamp from
     * domainCounter. Edit, insert and source are never set here.
     */
    static class UpsertCounterTransaction implements Realm.Transaction {
        /**
         * Primary key used both to look up the existing row and to create a new one.
         */
        public final String id;

        public final DomainCounter domainCounter;

        public final RealmCounter realmCounter;

        /**
         * The create and update branches copy the same four fields, so a newly created row leaves
         * its other fields at their defaults. Exceptions are only printed, so the enclosing
         * transaction can still commit partial changes.
         */
        @Override
        public void execute(Realm realm) {
            try {
                RealmQuery<DomainCounter> query = realm.where(DomainCounter.class);
                query.equalTo("id",id);
                DomainCounter counter = query.findFirst();
                if(counter == null) {
                    counter = realm.createObject(DomainCounter.class, id);
                    counter.setLabel(domainCounter.getLabel());
                    counter.setColor(domainCounter.getColor());
                    counter.setCount(domainCounter.getCount());
                    counter.setTimestamp(domainCounter.getTimestamp());
                }
                else {
                    counter.setLabel(domainCounter.getLabel());
                    counter.setColor(domainCounter.getColor());
                    counter.setCount(domainCounter.getCount());
                    counter.setTimestamp(domainCounter.getTimestamp());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Argument order is owner, then id, then the source counter whose values are copied.
         */
        public UpsertCounterTransaction(RealmCounter realmCounter, String paramString, DomainCounter paramDomainCounter) {
            this.realmCounter = realmCounter;
            this.id = paramString;
            this.domainCounter = paramDomainCounter;
        }
    }
}
