/*
 * Keeps the DomainSummaryWeight table of daily weights in Realm. populate rebuilds recent rows: it
 * finds the latest summary date, calls dropEntriesIfNotEdited from that day on, and turns each
 * weight DomainHealth row from that day on into a raw summary row. generateAvg then collapses all
 * summary rows into one average per calendar day and passes each average to RealmGoal. The class
 * also moves the table to and from a seven-column CSV file and formats one day's rows as display
 * strings in the user's weight unit. populate, generateAvg and updateDataWithGivenRealm create
 * objects on the Realm they are given, so the caller must already be inside a write transaction.
 */
package ca.fenvomex.atlys.data.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import ca.fenvomex.atlys.data.model.DomainHealth;
import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.model.DomainSummaryWeight;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;

public class RealmSummaryWeight {
    public String TAG = "RealmSummaryWeight";
    /**
     * Encrypted preferences, handed to RealmBackupRestore.startRealm when the object is built.
     */
    public SharedPreferences preferences;
    public Context context;
    /**
     * Read once in the constructor, so a unit change made later is not seen by the
     * getDataToArraylist formatting.
     */
    public DomainPreferences domainPreferences;

    public RealmSummaryWeight(Context context) {
        this.context = context;
        this.preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        RealmBackupRestore.startRealm(context, this.preferences);
        this.domainPreferences = new RealmPreferences(context).getPreferences();
    }

    /**
     * Adds one raw row under a random UUID key, with its date cut to the start of the health
     * record's day. Insert and edit are both set to now, milliseconds apart, so
     * dropEntriesIfNotEdited treats the row as unedited whenever
     * Constants.EDIT_INSERT_TIME_DIFFERENCE exceeds that gap. Returns false and prints the error
     * instead of throwing.
     */
    public boolean updateDataWithGivenRealm(Realm realm, DomainHealth domainHealth) {
        try {
            String fitId = UUID.randomUUID().toString();

            DomainSummaryWeight domainSummaryWeight = realm.createObject(DomainSummaryWeight.class, fitId);


            domainSummaryWeight.setDate(DateConversion.atStartOfDay(domainHealth.getStart()));

            domainSummaryWeight.setValue(domainHealth.getValue());
            domainSummaryWeight.setInsert(new Date());
            domainSummaryWeight.setEdit(new Date());
            domainSummaryWeight.setSource(Constants.SOURCE_EXTERNAL);
            realm.copyToRealm(domainSummaryWeight);
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Opens the default Realm and queues the insert as an async transaction. A Looper is prepared
     * first if the calling thread has none, because Realm's async API needs one to deliver its
     * callbacks. The method returns true as soon as the transaction is queued, not when it
     * commits; success is only logged and errors are only printed.
     */
    public boolean updateData(DomainHealth domainHealth) {
        Realm realm = Realm.getDefaultInstance();
        try {

            if (Looper.myLooper() == null)
                Looper.prepare();
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    try {
                        updateDataWithGivenRealm(realm, domainHealth);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, () -> Log.d(TAG, "Insertion Successful"), Throwable::printStackTrace);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            realm.close();
        }

        return false;
    }


    /**
     * Rebuilds everything from the day of the newest summary row onward. The long from
     * BasicRealm.getMostRecentEntry is read as epoch milliseconds. For example, if the newest row
     * is dated 14:00 on some day, the unedited rows from 00:00 that day are dropped and recreated
     * from health rows starting at 00:00. Returns false only if the query or averaging step
     * throws.
     */
    public boolean populate(Realm realm, RealmGoal realmGoal) {


        Date date = new Date(BasicRealm.getMostRecentEntry(DomainSummaryWeight.class, "date", realm));

        dropEntriesIfNotEdited(date, realm);
        try {
            RealmQuery<DomainHealth> query1 = realm.where(DomainHealth.class);

            // type is either the weight or the weight summary
            query1.beginGroup();
            // Both the raw weight type and the weight summary type feed the summary table.
            query1.equalTo("type", "com.google.weight");
            query1.or();
            query1.equalTo("type", "com.google.weight.summary");
            query1.endGroup();
            query1.greaterThanOrEqualTo("start", DateConversion.atStartOfDay(date));

            RealmResults results = query1.findAll();

            for (int i = 0; i < results.size(); i++) {

                DomainHealth domainHealth = (DomainHealth) results.get(i);
                // Each row has its own try, so one failing record does not stop the rest.
                // updateDataWithGivenRealm reads only the start and value of the detached copy.
                try {
                    updateDataWithGivenRealm(realm, (DomainHealth) realm.copyFromRealm((RealmModel) Objects.requireNonNull(domainHealth)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


            // Averaging runs over the whole table, including the raw rows just created, and
            // replaces them.
            RealmSummaryWeight.generateAvg(realm, realmGoal);
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Collapses every summary row into one row per local calendar day, holding that day's mean
     * value. Delta is the change from the previous day that has data. For example, day one with 80
     * and 82 gives count 2, sum 162, value 81 and delta 81, because prevVal starts at 0. Day two
     * with just 80 then gives value 80 and delta -1. Each day's mean is also sent to goal as a
     * DomainHealth with field "weight" and start and end set to that day.
     */
    public static void generateAvg(Realm realm, RealmGoal goal) {
        Date d;
        // per day: index 0 holds the entry count, index 1 the sum of values
        Map<Date, ArrayList<Double>> myMap = new TreeMap<>();
        // Uses the default locale and time zone, so day boundaries follow the device's zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        RealmQuery<DomainSummaryWeight> query = realm.where(DomainSummaryWeight.class);
        final Date myDate = new Date(0);
        // The filter is strict after the start of day of epoch zero, so it keeps all later dates
        // and drops only rows at or before that instant.
        query.greaterThan("date", DateConversion.atStartOfDay(myDate));
        RealmResults results = query.findAll();
        try {

            for (int j = 0; j < results.size(); j++) {
                String date = formatter.format(((DomainSummaryWeight) Objects.requireNonNull(results.get(j))).getDate());
                // Formatting to yyyy-MM-dd and parsing back strips the time, giving local midnight
                // as the grouping key.
                d = formatter.parse(date);
                double value = ((DomainSummaryWeight) Objects.requireNonNull(results.get(j))).getValue();
                if (!myMap.containsKey(d)) {
                    ArrayList<Double> initList = new ArrayList<>();
                    initList.add((double) 1);
                    initList.add(value);
                    myMap.put(d, initList);
                } else {
                    ArrayList<Double> initList = myMap.get(d);
                    //noinspection ConstantConditions,ConstantConditions
                    initList.set(0, initList.get(0) + 1);
                    initList.set(1, initList.get(1) + value);
                    myMap.put(d, initList);
                }
            }
            // All counts and sums must be read before this delete, because the results are live.
            // The new per-day rows are created afterwards, so the delete does not touch them.
            results.deleteAllFromRealm();
            Iterator<Map.Entry<Date, ArrayList<Double>>> itr = myMap.entrySet().iterator();
            double prevVal = 0;
            while (itr.hasNext()) {
                Map.Entry<Date, ArrayList<Double>> entry = itr.next();
                ArrayList<Double> curList = entry.getValue();
                double value = (curList.get(1) / curList.get(0));
                String uniqueID = UUID.randomUUID().toString();
                DomainSummaryWeight summaryDomain = realm.createObject(DomainSummaryWeight.class, uniqueID);
                summaryDomain.setDate(entry.getKey());
                summaryDomain.setValue(value);
                summaryDomain.setDelta(value - prevVal);
                // Insert and edit both equal the day key, a zero difference, so a later populate
                // drops these averages from its start day onward whenever the threshold is
                // positive.
                summaryDomain.setEdit(entry.getKey());
                summaryDomain.setInsert(entry.getKey());
                summaryDomain.setSource(Constants.SOURCE_EXTERNAL);

                DomainHealth domainHealth = new DomainHealth();
                domainHealth.setStart(entry.getKey());
                domainHealth.setEnd(entry.getKey());
                domainHealth.setValue(value);
                domainHealth.setField("weight");

                goal.updateDataWithGivenRealm(realm, domainHealth, Constants.WEIGHT_GOAL, 120);

                itr.remove();
                prevVal = value;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Deletes rows dated from the start of the given day onward whose edit time minus insert time
     * is below Constants.EDIT_INSERT_TIME_DIFFERENCE, keeping rows judged as edited. A missing
     * insert or edit date is replaced by the current time. If both are missing, the difference is
     * about zero and the row counts as unedited.
     */
    public boolean dropEntriesIfNotEdited(Date date, Realm realm) {

        try {

            RealmQuery<DomainSummaryWeight> query = realm.where(DomainSummaryWeight.class);

            query.greaterThanOrEqualTo("date", DateConversion.atStartOfDay(date));

            RealmResults results = query.findAll();
            // Walks from the end so that deleting a row does not shift the indexes of rows still
            // to be visited.
            for (int i = results.size() - 1; i >= 0; i--) {
                try {
                    Date dateInsert = ((DomainSummaryWeight) results.get(i)).getInsert();
                    Date dateEdit = ((DomainSummaryWeight) results.get(i)).getEdit();
                    if (dateInsert == null) {
                        dateInsert = new Date();
                    }
                    if (dateEdit == null) {
                        dateEdit = new Date();
                    }
                    if (dateEdit.getTime() - dateInsert.getTime() < Constants.EDIT_INSERT_TIME_DIFFERENCE) {
                        ((DomainSummaryWeight) results.get(i)).deleteFromRealm();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Imports rows in the layout dataToCSVFile writes. The file is first read whole and copied
     * into the cache directory under the same name, then read back line by line through the
     * content resolver. Each line needs exactly seven comma-separated fields: id, date, value,
     * delta, edit, insert, source. Returns false only if opening or reading the file fails; a
     * failed row is printed and skipped.
     */
    public boolean CSVtoWeight(File readFile) {
        //Create Realm Objects from CSV File

        try {


            //Creating date formatter
            SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
            InputStream inputStreamData = new FileInputStream(readFile);

            String strDataTemp = FileUtils.convertStreamToString(inputStreamData);
            //Saving a copy in the cache directory
            File decryptedFile = new File(context.getCacheDir(), readFile.getName());

            // If the copy cannot be created, only the message is printed; the openInputStream call
            // that follows then fails and the method returns false.
            try (PrintWriter out = new PrintWriter(decryptedFile)) {
                out.write(strDataTemp);
                System.out.println("done!");

            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
            }


            Uri uri = Uri.fromFile(decryptedFile);
            InputStream stream = context.getContentResolver().openInputStream(uri);

            String line = "";
            BufferedReader br = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            while ((line = br.readLine()) != null) {
                String[] strAr = line.split(",");
                // The header line also has seven fields, but parsing "date" as a date throws, so
                // it is skipped in the catch. A row with a "null" date, or with a comma inside any
                // field, is dropped the same way.
                if (strAr.length == 7) { //Skipping bad entries
                    try {
                        DomainSummaryWeight DomainSummaryWeight = new DomainSummaryWeight();

                        //Setting Values
                        DomainSummaryWeight.setId(strAr[0].trim());

                        DomainSummaryWeight.setDate(format.parse(strAr[1].trim()));

                        DomainSummaryWeight.setValue(Double.parseDouble(strAr[2].trim()));

                        DomainSummaryWeight.setDelta(Double.parseDouble(strAr[3].trim()));

                        DomainSummaryWeight.setEdit(format.parse(strAr[4].trim()));

                        DomainSummaryWeight.setInsert(format.parse(strAr[5].trim()));

                        DomainSummaryWeight.setSource(strAr[6].trim());


                        // Storing to Realm
                        BasicRealm.basicInsertAsync(DomainSummaryWeight);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d("CSVParser", "Skipping Bad CSV Row");
                }
            }

            Log.d("Table Health", "CSV values added to DB");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes the header and one line per stored row to RealmSummaryWeight.csv in the given
     * directory, and returns that File. Returns null if the query or formatting throws.
     */
    public File dataToCSVFile(String CSVFileLocationDownloads) {
        //Create CSV File From Data

        StringBuffer csvText = new StringBuffer();

        //START REALM
        Realm realm = Realm.getDefaultInstance();

        try {

            realm.beginTransaction();


            // Query over all DomainSummaryWeight rows
            RealmResults realmResults = realm.where(DomainSummaryWeight.class).findAll();

            String col1Name = "id";
            String col2Name = "date";
            String col3Name = "value";
            String col4Name = "delta";
            String col5Name = "edit";
            String col6Name = "insert";
            String col7Name = "source";

            csvText.append(col1Name + "," + col2Name + "," + col3Name + "," + col4Name + "," + col5Name + "," + col6Name + "," + col7Name + "\n");

            for (int i = 0; i < realmResults.size(); i++) {
                String col1Value = ((DomainSummaryWeight) realmResults.get(i)).getId();
                Date col2Value = ((DomainSummaryWeight) realmResults.get(i)).getDate();
                double col3Value = ((DomainSummaryWeight) realmResults.get(i)).getValue();
                double col4Value = ((DomainSummaryWeight) realmResults.get(i)).getDelta();
                Date col5Value = ((DomainSummaryWeight) realmResults.get(i)).getEdit();
                Date col6Value = ((DomainSummaryWeight) realmResults.get(i)).getInsert();
                String col7Value = ((DomainSummaryWeight) realmResults.get(i)).getSource();

                // Dates are joined through Date.toString, the format CSVtoWeight parses. The
                // trailing comma leaves an empty last field, which String.split drops, so
                // re-import still sees seven fields.
                csvText.append(col1Value + "," + col2Value + "," + col3Value + "," + col4Value + "," + col5Value + "," + col6Value + "," + col7Value + ",\n");
            }


            // The transaction only wraps reads and is committed before the file is written.
            realm.commitTransaction();


            File exportDir = new File(CSVFileLocationDownloads, "RealmSummaryWeight.csv");
            try (PrintWriter out = new PrintWriter(exportDir)) {
                out.write(csvText.toString());
                System.out.println("done!");
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
            }

            return exportDir;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();

        }
        return null;
    }

    /**
     * Returns one multi-line string per row dated within the given day, with both bounds
     * inclusive. Value and delta are converted with RealmPreferences.originalWeightToPreference
     * and suffixed with the preferred unit name. Returns null on failure.
     */
    public ArrayList<String> getDataToArraylist(final Date dateFromCalendar) {
        Realm realm = Realm.getDefaultInstance();
        try {

            DateFormat formatterPrint = new SimpleDateFormat("yyyy-MM-dd");
            realm.beginTransaction();

            RealmQuery<DomainSummaryWeight> query = realm.where(DomainSummaryWeight.class);
            query.greaterThanOrEqualTo("date", DateConversion.atStartOfDay(dateFromCalendar));
            query.lessThanOrEqualTo("date", DateConversion.atEndOfDay(dateFromCalendar));

            RealmResults results = query.findAll();


            ArrayList<String> currentRealmValues = new ArrayList<>();

            for (int i = 0; i < results.size(); i++) {
                String gfId = ((DomainSummaryWeight) results.get(i)).getId();

                Date gfDate = ((DomainSummaryWeight) results.get(i)).getDate();
                double gfValue = ((DomainSummaryWeight) results.get(i)).getValue();
                double gfDelta = ((DomainSummaryWeight) results.get(i)).getDelta();
                Date gfEdit = ((DomainSummaryWeight) results.get(i)).getEdit();
                Date gfInsert = ((DomainSummaryWeight) results.get(i)).getInsert();
                String gfSource = ((DomainSummaryWeight) results.get(i)).getSource();

                String dateInsert = "";
                try {
                    // A null insert or edit date makes format throw, and the field is then shown
                    // as an empty string.
                    dateInsert = formatterPrint.format(gfInsert);
                } catch (Exception ignored) {
                }
                String dateEdit = "";
                try {
                    dateEdit = formatterPrint.format(gfEdit);
                } catch (Exception ignored) {
                }

                currentRealmValues.add("ID: " + gfId +
                        "\nDate: " + formatterPrint.format(gfDate) +
                        "\nValue: " + RealmPreferences.originalWeightToPreference(domainPreferences, gfValue) + " " + domainPreferences.getWeight() +
                        "\nDelta: " + RealmPreferences.originalWeightToPreference(domainPreferences, gfDelta) + " " + domainPreferences.getWeight() +
                        "\nEdit: " + dateEdit +
                        "\nInsert: " + dateInsert +
                        "\nSource: " + gfSource + " \n");
            }


            realm.commitTransaction();
            return currentRealmValues;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        return null;
    }

    /**
     * Same output as the other overload, but the day's upper bound is exclusive and rows are
     * sorted by the field named in sortType. Only the exact string "ASC" sorts ascending; any
     * other order sorts descending. A null sortOrder throws inside the try, so the method returns
     * null.
     */
    public ArrayList<String> getDataToArraylist(final Date dateFromCalendar, final String sortType, final String sortOrder) {
        Realm realm = Realm.getDefaultInstance();
        try {

            DateFormat formatterPrint = new SimpleDateFormat("yyyy-MM-dd");
            realm.beginTransaction();

            // A sortType that is not a field of DomainSummaryWeight makes the query throw, so the
            // method returns null.
            Sort sort = sortOrder.equals("ASC") ? Sort.ASCENDING : Sort.DESCENDING;

            RealmQuery<DomainSummaryWeight> query = realm.where(DomainSummaryWeight.class);
            query.greaterThanOrEqualTo("date", DateConversion.atStartOfDay(dateFromCalendar));
            query.lessThan("date", DateConversion.atEndOfDay(dateFromCalendar));
            query.sort(sortType, sort);
            RealmResults results = query.findAll();


            ArrayList<String> currentRealmValues = new ArrayList<>();

            for (int i = 0; i < results.size(); i++) {
                String gfId = ((DomainSummaryWeight) results.get(i)).getId();

                Date gfDate = ((DomainSummaryWeight) results.get(i)).getDate();
                double gfValue = ((DomainSummaryWeight) results.get(i)).getValue();
                double gfDelta = ((DomainSummaryWeight) results.get(i)).getDelta();
                Date gfEdit = ((DomainSummaryWeight) results.get(i)).getEdit();
                Date gfInsert = ((DomainSummaryWeight) results.get(i)).getInsert();
                String gfSource = ((DomainSummaryWeight) results.get(i)).getSource();

                String dateInsert = "";
                try {
                    dateInsert = formatterPrint.format(gfInsert);
                } catch (Exception ignored) {
                }
                String dateEdit = "";
                try {
                    dateEdit = formatterPrint.format(gfEdit);
                } catch (Exception ignored) {
                }

                currentRealmValues.add("ID: " + gfId +
                        "\nDate: " + formatterPrint.format(gfDate) +
                        "\nValue: " + RealmPreferences.originalWeightToPreference(domainPreferences, gfValue) + " " + domainPreferences.getWeight() +
                        "\nDelta: " + RealmPreferences.originalWeightToPreference(domainPreferences, gfDelta) + " " + domainPreferences.getWeight() +
                        "\nEdit: " + dateEdit +
                        "\nInsert: " + dateInsert +
                        "\nSource: " + gfSource + " \n");
            }


            realm.commitTransaction();
            return currentRealmValues;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        return null;
    }


}
