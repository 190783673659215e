/*
 * Reads and writes route entries (DomainRoute) in the default Realm. It can replace an entry
 * matched by its begin and end timestamps, delete today's entries whose edit time is close to
 * their insert time, and format one day's entries as readable text in the user's units. It also
 * exports every entry to a CSV file, imports such a file back, and stores routes and travel modes
 * derived from location data. The constructor starts Realm and loads the unit preferences. After
 * that, every method opens its own Realm instance and closes it in a finally block. Export and
 * import share one sixteen-column layout: export swaps commas in place and address text for
 * hyphens and writes dates with Date.toString(), and import reverses both.
 */
package ca.fenvomex.atlys.data.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.model.DomainRoute;
import ca.fenvomex.atlys.data.model.DomainTravelMode;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

// Data access for the route entries stored in Realm
public class RealmRoute {
    public Context context;
    public SharedPreferences preferences;
    /**
     * Log tag used only by the success callback in updateData.
     */
    public String TAG = "RealmCounter";
    /**
     * Read once in the constructor; both getDataToArrayList overloads use it to convert duration,
     * distance and speed and to label the distance and speed units.
     */
    public DomainPreferences domainPreferences;
    public RealmPreferences realmPreferences;


    /**
     * The encrypted preferences are fetched first because startRealm takes them, and Realm is
     * started before RealmPreferences is built and asked for the stored preferences.
     */
    public RealmRoute(Context context) {
        this.context = context;
        preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        RealmBackupRestore.startRealm(context, preferences);
        this.realmPreferences = new RealmPreferences(context);
        this.domainPreferences = realmPreferences.getPreferences();

    }

    /**
     * Method for updating already inserted data
     */
    public boolean updateData(final DomainRoute data) {

        // create a realm instance and getInstance the current defaultConfig
        boolean success = false;
        // Opened here only to start the async transaction; Realm runs the transaction body with
        // the Realm passed into execute, not with this instance.
        final Realm realm = Realm.getDefaultInstance();
        try {
            // Realm's async transactions need a Looper on the calling thread to deliver their
            // callbacks, so one is prepared when the caller runs on a plain background thread,
            // such as those started in insertDataFromLocation.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    try {
                        // Checking if there is already an entry with that time in the database
                        RealmQuery<DomainRoute> query = realm.where(DomainRoute.class);
                        // The match is on the exact begin and end timestamp pair, not on the id,
                        // so an entry with the same times but a different id is also replaced.
                        query.equalTo("mBeginTimestamp", data.getBeginTimestamp());
                        query.equalTo("mEndTimestamp", data.getEndTimestamp());
                        RealmResults<DomainRoute> result = query.findAll();
                        // Deleting before copying keeps at most one entry per timestamp pair.
                        // Calling this twice with the same route leaves one entry, not two.
                        result.deleteAllFromRealm();
                        realm.copyToRealm(data);

                    } catch (Exception exc) {
                        exc.printStackTrace();
                        throw new RuntimeException(exc);
                    }
                }
            }, () -> Log.d(TAG, "Insertion Successful"), Throwable::printStackTrace);

            // Set as soon as the callback-based call returns, not when a callback reports.
            // Exceptions inside execute are printed and passed on there, so the transaction is
            // cancelled and the error callback reports them.
            success = true;

        } catch (Exception exc) {
            // Reached only when starting the transaction fails, so success stays false.
            exc.printStackTrace();
        } finally {

            // close realm instance
            realm.close();
        }

        return success;
    }

    /**
     * Method for removing the route entries that were not edited after their insertion
     */
    public boolean dropEntriesIfNotEdited() {
        // False when the query or the commit fails; failures on single rows are logged and do not
        // change the result.
        boolean success = false;
        // create a realm instance and getInstance the current defaultConfig
        final Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();
            // create a query on the begin timestamp relative to the start of today and get the result
            RealmQuery<DomainRoute> query = realm.where(DomainRoute.class);
            // Only entries that begin at or after the start of the current day are checked; older
            // entries are never removed here.
            query.greaterThanOrEqualTo("mBeginTimestamp", DateConversion.atStartOfDay(new Date()));
            RealmResults<DomainRoute> result = query.findAll();

            // Walks from the last index down, so an entry that drops out of the live result after
            // deletion does not shift the indices still to be visited.
            for (int i = result.size() - 1; i >= 0; i--) {
                try {

                    Date inserted = null;
                    Date edited = null;
                    inserted = result.get(i).getInsert();
                    edited = result.get(i).getEdit();
                    // A missing time counts as now. If both are missing, the difference is about
                    // zero and the entry is deleted. If only the edit is missing and the insert
                    // was an hour ago, the difference is about 3600000 ms.
                    if (inserted == null)
                        inserted = new Date();
                    if (edited == null)
                        edited = new Date();
                    // Inserted 10:00:00 and edited 10:00:30 gives 30000 ms; the entry is deleted
                    // when that is below EDIT_INSERT_TIME_DIFFERENCE. An edit earlier than the
                    // insert gives a negative difference and is always deleted.
                    if ((edited.getTime() - inserted.getTime()) < Constants.EDIT_INSERT_TIME_DIFFERENCE)
                        result.get(i).deleteFromRealm();

                } catch (Exception exc) {
                    // A failing row is logged and the loop goes on inside the same transaction, so
                    // the other deletions are still committed.
                    exc.printStackTrace();
                }
            }
            // All deletions become visible together at this commit.
            realm.commitTransaction();
            success = true;
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {

            // close realm instance
            realm.close();
        }

        return success;
    }

    /**
     * Returns one multi-line text block per entry that began on the given day. orderBy is a
     * DomainRoute field name such as "mBeginTimestamp", and the list is empty when no entry
     * matches. Any failure returns null, never a partial list.
     */
    public ArrayList<String> getDataToArrayList(Date date, String orderBy, String order) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // hold db data
        RealmResults<DomainRoute> result;

        // create a realm instance and getInstance the current defaultConfig
        final Realm realm = Realm.getDefaultInstance();

        ArrayList<String> fullData = new ArrayList<>();

        try {
            realm.beginTransaction();
            // The comparison is case-sensitive: "ASC" sorts ascending, while "asc", "DESC" or any
            // other value sorts descending.
            Sort sort = order.equals("ASC") ? Sort.ASCENDING : Sort.DESCENDING;

            // create a query to fetch all entries for a date and get the result
            RealmQuery<DomainRoute> query = realm.where(DomainRoute.class);
            // Both bounds are strict, so an entry beginning exactly at atStartOfDay(date) is left
            // out, although dropEntriesIfNotEdited includes that instant.
            query.greaterThan("mBeginTimestamp", DateConversion.atStartOfDay(date));
            query.lessThan("mBeginTimestamp", DateConversion.atEndOfDay(date));
            query.sort(orderBy, sort);
            result = query.findAll();

            for (int i = 0; i < result.size(); i++) {
                String id = result.get(i).getId();
                Date startdate = result.get(i).getBeginTimestamp();
                String startplace = result.get(i).getBeginPlace();
                String startaddress = result.get(i).getmBeginAddress();
                Date enddate = result.get(i).getEndTimestamp();
                String endplace = result.get(i).getEndPlace();
                String endaddress = result.get(i).getmEndAddress();
                double duration = result.get(i).getDuration();
                double distance = result.get(i).getDistance();
                double averageSpeed = result.get(i).getAverageSpeed();
                String startId = result.get(i).getBeginLocationId();
                String endLocationId = result.get(i).getEndLocationId();
                String transportation = result.get(i).getTransportationMode();
                Date editdate = result.get(i).getEdit();
                Date insertdate = result.get(i).getInsert();
                String source = result.get(i).getSource();

                // SimpleDateFormat.format throws on a null Date, so a missing insert or edit time
                // shows as an empty string. A missing begin or end timestamp is not guarded and
                // makes the whole call return null.
                String inserted = "";
                String edited = "";
                try {
                    inserted = sdf.format(insertdate);
                } catch (Exception exc) {
                }
                try {
                    edited = sdf.format(editdate);
                } catch (Exception exc) {
                }
                // Duration, distance and speed are stored in original units and converted by
                // RealmPreferences; the distance and speed unit labels come from
                // domainPreferences.
                fullData.add("ID: " + id + "\n"
                        + "Starting Timestamp: " + sdf.format(startdate) + "\n"
                        + "Starting Place: " + startplace + "\n"
                        + "Starting Address " + startaddress + "\n"
                        + "Ending Timestamp: " + sdf.format(enddate) + "\n"
                        + "Ending Place: " + endplace + "\n"
                        + "Ending Address " + endaddress + "\n"
                        + "Duration: " + realmPreferences.originalTimeToPreference(domainPreferences,duration) + "\n"
                        + "Distance: " + realmPreferences.originalDistanceToPreference(domainPreferences,distance) + " " + domainPreferences.getDistance() + "\n"
                        + "Average Speed: " + realmPreferences.originalSpeedToPreference(domainPreferences,averageSpeed) + " " + domainPreferences.getSpeed() + "\n"
                        + "StartLocationId: " + startId + "\n"
                        + "EndLocationId: " + endLocationId + "\n"
                        + "Transportation Mode: " + transportation + "\n"
                        + "Edit: " + edited + "\n"
                        + "Insert: " + inserted + "\n"
                        + "Source: " + source + " \n");
            }
            // The transaction only wraps reads here; committing it ends the transaction before the
            // list is handed back.
            realm.commitTransaction();
            return fullData;
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {

            // close realm instance
            realm.close();
        }


        return null;
    }

    /**
     * Method for dumping all route entries into a CSV file in the specified directory
     */
    public File dataToCSVFile(String filePath) {
        // create a realm instance and getInstance the current defaultConfig
        final Realm realm = Realm.getDefaultInstance();
        // An exception from the query or the commit lands in the outer catch and makes the method
        // return null.
        try {
            realm.beginTransaction();

            // create a query to fetch all entries and get the result
            RealmQuery<DomainRoute> query = realm.where(DomainRoute.class);
            // All entries are exported, with no date filter and no sort order.
            RealmResults<DomainRoute> dumpresult = query.findAll();


            // The whole CSV is built in memory before anything is written to disk.
            StringBuffer buff = new StringBuffer();
            try {

                // Because of the trailing comma, String.split on import yields 17 fields for
                // this header, so the length check skips it.
                buff.append("id," +
                        "beginTimestamp," +
                        "beginPlace," +
                        "beginAddress," +
                        "endTimestamp," +
                        "endPlace," +
                        "endAddress," +
                        "duration," +
                        "distance," +
                        "averageSpeed," +
                        "beginLocationId," +
                        "endLocationId," +
                        "transportationMode," +
                        "edit," +
                        "insert," +
                        "source," + "\n");

                for (DomainRoute row : dumpresult) {
                        /*
                            CSV Format:
                            id,beginTimestamp,beginPlace,beginAddress,endTimestamp,endPlace,endAddress,duration,distance,averageSpeed,beginLocationId,endLocationId,transportationMode,edit,insert,source
                         */
                    String mBeginAddress;
                    String mBeginPlace;
                    try {
                        // A null place throws on replaceAll and is written as the text "null".
                        // Commas become hyphens, so "12, Main St" is written as "12- Main St".
                        mBeginPlace = row.getBeginPlace().replaceAll(",", "-");
                    } catch (Exception e) {
                        e.printStackTrace();
                        mBeginPlace = null;
                    }
                    try {
                        mBeginAddress = row.getmBeginAddress().replaceAll(",", "-");
                    } catch (Exception e) {
                        e.printStackTrace();
                        mBeginAddress = null;
                    }

                    String mEndAddress;
                    String mEndPlace;

                    try {
                        mEndPlace = row.getEndPlace().replaceAll(",", "-");
                    } catch (Exception e) {
                        e.printStackTrace();
                        mEndPlace = null;
                    }
                    try {
                        mEndAddress = row.getmEndAddress().replaceAll(",", "-");
                    } catch (Exception e) {
                        e.printStackTrace();
                        mEndAddress = null;
                    }
                    // The numbers are written in their stored original units, with no conversion
                    // to the user's preferences.
                    double duration = row.getDuration();
                    double distance = row.getDistance();
                    double averageSpeed = row.getAverageSpeed();
                    // IDs, transportation mode and source are written as they are; a comma inside
                    // them adds columns, and import then skips the row.
                    String beginLocationId = row.getBeginLocationId();
                    String endLocationId = row.getEndLocationId();
                    String transportationMode = row.getTransportationMode();
                    // Dates are written with Date.toString(), which is the "EEE MMM dd HH:mm:ss z
                    // yyyy" shape that CSVtoRoute parses. A null edit or insert is written as
                    // "null", which CSVtoRoute reads back as a missing time.
                    Date edit = row.getEdit();
                    Date insert = row.getInsert();
                    String source = row.getSource();

                    buff.append(
                            row.getId() + "," +
                                    row.getBeginTimestamp() + "," +
                                    mBeginPlace + "," + //Commas are replaced so the value stays in a single CSV column
                                    mBeginAddress + "," + //Check above
                                    row.getEndTimestamp() + "," +
                                    mEndPlace + "," + //Check above
                                    mEndAddress + "," + //Check above
                                    duration + "," +
                                    distance + "," +
                                    averageSpeed + "," +
                                    beginLocationId + "," +
                                    endLocationId + "," +
                                    transportationMode + "," +
                                    edit + "," +
                                    insert + "," +
                                    source + "\n");

                }
                // Committed before the file is written, so a write failure does not leave the
                // transaction open.
                realm.commitTransaction();
                // The name is fixed, so each export replaces any earlier RealmRoute.csv in that
                // directory.
                File outputFile = new File(filePath, "RealmRoute.csv");
                try (PrintWriter out = new PrintWriter(outputFile)) {
                    out.write(buff.toString());
                    System.out.println("done!");
                    return outputFile;
                } catch (FileNotFoundException e) {
                    System.out.println(e.getMessage());
                    // When the file cannot be opened, the File object is still returned, even
                    // though nothing was written to it.
                    return outputFile;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any other failure while building or writing the CSV returns null.
                return null;
            }


        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {

            // close realm instance
            realm.close();
        }

        return null;

    }

    /**
     * Builds the same text blocks, also with strict day bounds, but leaves the order to Realm; it
     * returns null on failure.
     */
    public ArrayList<String> getDataToArrayList(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // hold db data
        RealmResults<DomainRoute> result;

        // create a realm instance and getInstance the current defaultConfig
        final Realm realm = Realm.getDefaultInstance();

        ArrayList<String> fullData = new ArrayList<>();

        try {
            realm.beginTransaction();

            // create a query to fetch all entries for a date and get the result
            RealmQuery<DomainRoute> query = realm.where(DomainRoute.class);
            // Unlike the sorted overload, this one applies no sort order.
            query.greaterThan("mBeginTimestamp", DateConversion.atStartOfDay(date));
            query.lessThan("mBeginTimestamp", DateConversion.atEndOfDay(date));
            result = query.findAll();

            for (int i = 0; i < result.size(); i++) {
                String id = result.get(i).getId();
                Date startdate = result.get(i).getBeginTimestamp();
                String startplace = result.get(i).getBeginPlace();
                String startaddress = result.get(i).getmBeginAddress();
                Date enddate = result.get(i).getEndTimestamp();
                String endplace = result.get(i).getEndPlace();
                String endaddress = result.get(i).getmEndAddress();
                // Raw stored values; they are converted only when the text block is built.
                double duration = result.get(i).getDuration();
                double distance = result.get(i).getDistance();
                double averageSpeed = result.get(i).getAverageSpeed();
                String startId = result.get(i).getBeginLocationId();
                String endLocationId = result.get(i).getEndLocationId();
                String transportation = result.get(i).getTransportationMode();
                Date editdate = result.get(i).getEdit();
                Date insertdate = result.get(i).getInsert();
                String source = result.get(i).getSource();

                String inserted = "";
                String edited = "";
                // A null insert or edit time again gives an empty string, through the caught
                // exception.
                try {
                    inserted = sdf.format(insertdate);
                } catch (Exception exc) {
                }
                try {
                    edited = sdf.format(editdate);
                } catch (Exception exc) {
                }


                fullData.add("ID: " + id + "\n"
                        + "Starting Timestamp: " + sdf.format(startdate) + "\n"
                        + "Starting Place: " + startplace + "\n"
                        + "Starting Address " + startaddress + "\n"
                        + "Ending Timestamp: " + sdf.format(enddate) + "\n"
                        + "Ending Place: " + endplace + "\n"
                        + "Ending Address " + endaddress + "\n"
                        + "Duration: " + realmPreferences.originalTimeToPreference(domainPreferences,duration) + "\n"
                        + "Distance: " + realmPreferences.originalDistanceToPreference(domainPreferences,distance) + " " + domainPreferences.getDistance() + "\n"
                        + "Average Speed: " + realmPreferences.originalSpeedToPreference(domainPreferences,averageSpeed) + " " + domainPreferences.getSpeed() + "\n"
                        + "StartLocationId: " + startId + "\n"
                        + "EndLocationId: " + endLocationId + "\n"
                        + "Transportation Mode: " + transportation + "\n"
                        + "Edit: " + edited + "\n"
                        + "Insert: " + inserted + "\n"
                        + "Source: " + source + " \n");
            }
            // Ends the read-only transaction before the list is returned.
            realm.commitTransaction();
            return fullData;
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {

            // close realm instance
            realm.close();
        }


        return null;
    }

    /**
     * CSV Format:
     * id,beginTimestamp,beginPlace,beginAddress,endTimestamp,endPlace,endAddress,duration,distance,averageSpeed,beginLocationId,endLocationId,transportationMode,edit,insert,source
     * Format: "EEE MMM dd HH:mm:ss z yyyy"
     */

    public boolean CSVtoRoute(File file) {
        // Day and month names are parsed in English, as Date.toString() writes them.
        SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
        // Holds the line being parsed; it is reset on each pass of the read loop.
        String line = "";
        try {
            // copy the file into the cache directory before reading it
            String content = FileUtils.convertStreamToString(new FileInputStream(file));
            File outputFile = new File(context.getCacheDir(), file.getName());
            try (PrintWriter out = new PrintWriter(outputFile)) {
                out.write(content);
                System.out.println("done!");
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
            }
            Uri urifile = Uri.fromFile(outputFile);
            InputStream inputStream = context.getContentResolver().openInputStream(urifile);
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            // Each line is parsed on its own, so a bad row is skipped without stopping the import.
            while ((line = r.readLine()) != null) {
                // The split keeps trailing empty fields, so a row ending in an empty source
                // (for example "...,insert,") still gives 16 fields.
                String[] row = line.split(",", -1);
                // Rows without exactly 16 fields are skipped, which also covers the 17-field
                // export header and blank lines.
                if (row.length!= 16){
                    Log.d("CSVParser","Skipping Bad CSV Row");
                    continue;
                }
                try {
                    DomainRoute item = new DomainRoute();
                    item.setId(row[0].trim());
                    // A timestamp that does not match the Date.toString() shape throws
                    // ParseException, and the catch at the end of the row skips the whole row.
                    item.setBeginTimestamp(formatter.parse(row[1].trim()));

                    try {
                        // Hyphens turn back into commas, so "12- Main St" becomes "12, Main St". A
                        // place exported as "null" comes back as the text "null".
                        item.setBeginPlace(row[2].trim().replaceAll("-", ","));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        item.setmBeginAddress(row[3].trim().replaceAll("-", ","));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    item.setEndTimestamp(formatter.parse(row[4].trim()));

                    try {
                        item.setEndPlace(row[5].trim().replaceAll("-", ","));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        item.setmEndAddress(row[6].trim().replaceAll("-", ","));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A value that is not numeric throws NumberFormatException and the row is
                    // skipped.
                    item.setDuration(Double.parseDouble(row[7].trim()));
                    item.setDistance(Double.parseDouble(row[8].trim()));
                    item.setAverageSpeed(Double.parseDouble(row[9].trim()));
                    item.setBeginLocationId(row[10].trim());
                    item.setEndLocationId(row[11].trim());
                    item.setTransportationMode(row[12].trim());
                    // The literal "null" written by export maps back to a missing time; any other
                    // text must parse as a date.
                    item.setEdit("null".equals(row[13].trim()) ? null : formatter.parse(row[13].trim()));
                    item.setInsert("null".equals(row[14].trim()) ? null : formatter.parse(row[14].trim()));
                    item.setSource(row[15].trim());
                    // Rows are handed to BasicRealm.basicInsertAsync one at a time as they are
                    // parsed.
                    BasicRealm.basicInsertAsync(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Only failures in copying, opening or reading the file return false; skipped rows
            // still leave the result true.
            e.printStackTrace();
            return false;
        }
        Log.d("Table Route", "CSV added to DB");
        return true;
    }

    public void insertDataFromLocation() {

        RealmLocation realmLocation = new RealmLocation(context);
        // The returned list is raw; positions 2 and 3 are read as route and travel-mode lists
        // without any type check.
        ArrayList<List> twoLists = realmLocation.getLocationStaysRoutes();
        List<DomainRoute> insertRoutes = twoLists.get(2);
        List<DomainTravelMode> insertTravelModes = twoLists.get(3);

        // One thread is started per travel mode and per route. Nothing waits for them, so this
        // method returns before any write finishes, and the writes can land in any order.
        RealmTravelMode realmTravelMode = new RealmTravelMode(context);
        for (DomainTravelMode data : insertTravelModes) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Prepares a Looper on the new thread, since worker threads start without
                        // one.
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        realmTravelMode.update(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }


        // Routes are written through updateData, so a route whose timestamp pair already exists
        // replaces the stored entry.
        for (DomainRoute data : insertRoutes) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        // Each updateData call gets its own Realm instance inside its own thread.
                        updateData(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    }

}
