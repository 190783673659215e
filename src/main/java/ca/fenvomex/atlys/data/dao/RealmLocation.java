package ca.fenvomex.atlys.data.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import ca.fenvomex.atlys.data.model.DomainLocation;
import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.model.DomainStay;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.DateConversion;
import ca.fenvomex.atlys.data.utils.DistanceCalculator;
import ca.fenvomex.atlys.data.utils.FileUtils;
import ca.fenvomex.atlys.domain.model.Constants;

import com.mapbox.geojson.Point;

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
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Reads and writes DomainLocation fixes in the default Realm, and turns the stored fixes into
 * stays, routes and travel modes with DistanceCalculator. Each method opens its own instance and
 * closes it before returning.
 */
public class RealmLocation {

    public String TAG = "RealmLocation";
    public SharedPreferences preferences;
    public Context context;
    public DomainPreferences domainPreferences;

    // A stay is a run of fixes within this many metres of their mean, lasting at least
    // STAY_MINUTES.
    public static final int STAY_RADIUS_METRES = 100;
    public static final int STAY_MINUTES = 10;

    public RealmLocation(Context context) {
        this.context = context;
        preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        RealmBackupRestore.startRealm(context, preferences);
        domainPreferences = new RealmPreferences(context).getPreferences();
    }

    /**
     * Stores one fix under a fresh random UUID. A null location throws inside the try and gives
     * false.
     */
    public boolean insert(Location location) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            DomainLocation domainLocation = realm.createObject(DomainLocation.class, UUID.randomUUID().toString());
            domainLocation.setLatitude(location.getLatitude());
            domainLocation.setLongitude(location.getLongitude());
            domainLocation.setAltitude(location.getAltitude());
            domainLocation.setAccuracy(location.getAccuracy());
            domainLocation.setTimestamp(new Date(location.getTime()));
            domainLocation.setInsert(new Date());
            domainLocation.setEdit(new Date());
            domainLocation.setSource(Constants.SOURCE_SENSOR);
            realm.commitTransaction();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            realm.close();
        }
    }

    public ArrayList<String> getDataToArraylist(Date day) {
        return getDataToArraylist(day, null, null);
    }

    /**
     * Fixes whose timestamp falls on the given day, sorted by field when one is given. Only the
     * exact string "ASC" sorts ascending. Null on any failure, such as an unknown field.
     */
    public ArrayList<String> getDataToArraylist(Date day, String field, String order) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmQuery<DomainLocation> query = realm.where(DomainLocation.class);
            query.greaterThanOrEqualTo("timestamp", DateConversion.atStartOfDay(day));
            query.lessThanOrEqualTo("timestamp", DateConversion.atEndOfDay(day));
            if (field != null) {
                query.sort(field, "ASC".equals(order) ? Sort.ASCENDING : Sort.DESCENDING);
            }
            RealmResults<DomainLocation> result = query.findAll();
            ArrayList<String> list = new ArrayList<>();
            for (DomainLocation location : result) {
                String edit = location.getEdit() == null ? "" : format.format(location.getEdit());
                String insert = location.getInsert() == null ? "" : format.format(location.getInsert());
                list.add("ID: " + location.getId()
                        + "\nTimestamp: " + format.format(location.getTimestamp())
                        + "\nLatitude: " + location.getLatitude()
                        + "\nLongitude: " + location.getLongitude()
                        + "\nAltitude: " + location.getAltitude()
                        + "\nAccuracy: " + location.getAccuracy()
                        + "\nEdit: " + edit
                        + "\nInsert: " + insert
                        + "\nSource: " + location.getSource() + " \n");
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            realm.close();
        }
    }

    /**
     * Writes every fix to RealmLocation.csv in directory, dates in Date.toString() form as
     * CSVtoLocation reads them, place and address in double quotes as they may hold commas. Null if
     * reading the rows fails.
     */
    public File dataToCSVFile(String directory) {
        StringBuilder data = new StringBuilder("id,timestamp,latitude,longitude,altitude,accuracy,place,address,edit,insert,source\n");
        Realm realm = Realm.getDefaultInstance();
        try {
            for (DomainLocation l : realm.where(DomainLocation.class).findAll()) {
                data.append(l.getId()).append(",").append(l.getTimestamp()).append(",")
                        .append(l.getLatitude()).append(",").append(l.getLongitude()).append(",")
                        .append(l.getAltitude()).append(",").append(l.getAccuracy()).append(",")
                        .append(quoted(l.getPlace())).append(",").append(quoted(l.getAddress())).append(",")
                        .append(l.getEdit()).append(",").append(l.getInsert()).append(",")
                        .append(l.getSource()).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            realm.close();
        }
        File file = new File(directory, "RealmLocation.csv");
        try (PrintWriter out = new PrintWriter(file)) {
            out.write(data.toString());
        } catch (FileNotFoundException e) {
            System.out.println(e.getMessage());
        }
        return file;
    }

    /**
     * Imports rows written by dataToCSVFile. Rows without eleven fields, or whose numbers or dates
     * don't parse (the header among them), are skipped. True once the file was read.
     */
    public boolean CSVtoLocation(File csvFile) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
            String content = FileUtils.convertStreamToString(new FileInputStream(csvFile));
            File file = new File(context.getCacheDir(), csvFile.getName());
            try (PrintWriter out = new PrintWriter(file)) {
                out.write(content);
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
            }
            InputStream stream = context.getContentResolver().openInputStream(Uri.fromFile(file));
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] row = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
                if (row.length != 11) {
                    Log.d("CSVParser", "Skipping Bad CSV Row");
                    continue;
                }
                try {
                    DomainLocation location = new DomainLocation();
                    location.setId(row[0].trim());
                    location.setTimestamp(format.parse(row[1].trim()));
                    location.setLatitude(Double.parseDouble(row[2].trim()));
                    location.setLongitude(Double.parseDouble(row[3].trim()));
                    location.setAltitude(Double.parseDouble(row[4].trim()));
                    location.setAccuracy(Double.parseDouble(row[5].trim()));
                    location.setPlace(unquoted(row[6].trim()));
                    location.setAddress(unquoted(row[7].trim()));
                    location.setEdit(format.parse(row[8].trim()));
                    location.setInsert(format.parse(row[9].trim()));
                    location.setSource(row[10].trim());
                    BasicRealm.basicInsertAsync(location);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d("Table Location", "CSV values added to DB");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** A CSV field in double quotes, its own quotes doubled; null as "null". */
    private static String quoted(String value) {
        return value == null ? "null" : "\"" + value.replace("\"", "\"\"") + "\"";
    }

    /** The text of a field written by quoted. */
    private static String unquoted(String field) {
        return field.startsWith("\"") && field.endsWith("\"") && field.length() > 1
                ? field.substring(1, field.length() - 1).replace("\"\"", "\"") : field;
    }

    /**
     * Every stored fix as a map point, oldest first.
     */
    public List<Point> locationToArraylist() {
        return locationToArraylistWithDateFilter(null);
    }

    /**
     * The fixes of the given day (all fixes when day is null) as map points, oldest first.
     */
    public List<Point> locationToArraylistWithDateFilter(Date day) {
        List<Point> points = new ArrayList<>();
        for (DomainLocation location : getLocations(day)) {
            points.add(Point.fromLngLat(location.getLongitude(), location.getLatitude()));
        }
        return points;
    }

    /**
     * Returns [fixes, stays, routes, travel modes] for all stored fixes in time order: stays from
     * DistanceCalculator.createStays, routes and travel modes from createRouters.
     */
    public ArrayList<List> getLocationStaysRoutes() {
        List<DomainLocation> locations = getLocations(null);
        List<DomainStay> stays = DistanceCalculator.createStays(locations, STAY_RADIUS_METRES, STAY_MINUTES, context);
        ArrayList<List> routes = DistanceCalculator.createRouters(locations, stays);
        ArrayList<List> result = new ArrayList<>();
        result.add(locations);
        result.add(stays);
        result.add(routes.get(0));
        result.add(routes.get(1));
        return result;
    }

    /**
     * Detached copies of the fixes of one day (all when day is null), sorted by timestamp.
     */
    private List<DomainLocation> getLocations(Date day) {
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmQuery<DomainLocation> query = realm.where(DomainLocation.class);
            if (day != null) {
                query.greaterThanOrEqualTo("timestamp", DateConversion.atStartOfDay(day));
                query.lessThanOrEqualTo("timestamp", DateConversion.atEndOfDay(day));
            }
            query.sort("timestamp", Sort.ASCENDING);
            return realm.copyFromRealm(query.findAll());
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        } finally {
            realm.close();
        }
    }
}
