/*
 * Keeps the list of data sources shown to the user as UserTables objects. The list is serialized
 * with Gson into encrypted shared preferences under Constants.USER_TABLES. init builds the
 * in-memory list allTables from a fixed set of 17 names and writes or keeps the stored JSON.
 * getUserTableByName, updatePermissionsAndLastUpdated and saveUserTable then work on allTables.
 * For this reason init must run before those methods, since allTables is null until then.
 * getSavedTable reads the stored JSON back on its own and does not depend on allTables.
 */
package ca.fenvomex.atlys.data.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ca.fenvomex.atlys.data.dao.BasicRealm;
import ca.fenvomex.atlys.data.model.DomainApps;
import ca.fenvomex.atlys.data.model.DomainCounter;
import ca.fenvomex.atlys.data.model.DomainFitnessChallenge;
import ca.fenvomex.atlys.data.model.DomainGoal;
import ca.fenvomex.atlys.data.model.DomainHealth;
import ca.fenvomex.atlys.data.model.DomainLocation;
import ca.fenvomex.atlys.data.model.DomainPhoneActivity;
import ca.fenvomex.atlys.data.model.DomainProgramMetaData;
import ca.fenvomex.atlys.data.model.DomainRoute;
import ca.fenvomex.atlys.data.model.DomainSummaryAppUsage;
import ca.fenvomex.atlys.data.model.DomainSummaryCalories;
import ca.fenvomex.atlys.data.model.DomainSummaryHeartRate;
import ca.fenvomex.atlys.data.model.DomainSummaryScreenTime;
import ca.fenvomex.atlys.data.model.DomainSummarySleep;
import ca.fenvomex.atlys.data.model.DomainSummarySteps;
import ca.fenvomex.atlys.data.model.DomainSummaryWeight;
import ca.fenvomex.atlys.data.model.DomainTravelMode;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.domain.model.UserTables;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataSetUtils {
    /**
     * Table names in the order init adds them; each name becomes the table id of one UserTables
     * entry.
     */
    public ArrayList<String> tableList;
    /**
     * Stays null until init runs; any lookup or save before that throws on allTables.size().
     */
    public ArrayList<UserTables> allTables = null;
    public SharedPreferences preferences;
    public Context context;

    public DataSetUtils(Context mContext) {
        preferences = PreferenceMethods.getEncryptedSharedPreferences(mContext);
        context = mContext;
    }

    /**
     * Deserializes the stored JSON into a new list. When the key is absent, the default is the
     * JSON of an empty list, so the result is an empty list rather than null.
     */
    public ArrayList<UserTables> getSavedTable() {

        Type listOfObject = new TypeToken<List<UserTables>>() {
        }.getType();
        ArrayList<UserTables> userTables = new ArrayList<>();
        userTables = (ArrayList<UserTables>) new Gson().fromJson(preferences.getString(Constants.USER_TABLES, new Gson().toJson(userTables)), listOfObject);

        return userTables;
    }

    public ArrayList<UserTables> getTable() {
        return allTables;
    }

    /**
     * Linear search by table id; returns the first match, or null when no id equals tableName.
     */
    public UserTables getUserTableByName(String tableName) {
        for (int i = 0; i < allTables.size(); i++) {
            if (allTables.get(i).getTableId().equals(tableName)) {
                return allTables.get(i);
            }
        }
        return null;
    }

    /**
     * Always rebuilds allTables with one entry per name, each holding only its id. needString
     * decides whether the stored JSON is replaced by this default list or left as it is.
     */
    public ArrayList<UserTables> init(boolean needString) {
        allTables = new ArrayList<>();
        tableList = new ArrayList<>();

        tableList.add("Custom Counter");
        tableList.add("Google Fit");
        tableList.add("Location");
        tableList.add("Route");
        tableList.add("Screen Time");
        tableList.add("Travel Mode");
        tableList.add("App Usage");
        tableList.add("Steps");
        tableList.add("Calories");
        tableList.add("Sleep");
        tableList.add("Heart Rate");
        tableList.add("Weight");

        tableList.add("Screen Time Summary");
        tableList.add("App Usage Summary");

        tableList.add("Health Goal Tracker");

        tableList.add("Group Fitness");
        tableList.add("Program Metadata");

        for (int x = 0; x < tableList.size(); x++) {
            UserTables table = new UserTables();
            table.setTableId(tableList.get(x));
            allTables.add(table);
        }

        String defaultTable = new Gson().toJson(allTables);
        if (needString) {
            // true overwrites whatever was stored, which resets every saved table to its bare
            // default.
            preferences.edit().putString(Constants.USER_TABLES, defaultTable).apply();
        } else {
            // false keeps an existing stored string and writes the default list only when the key
            // is missing.
            preferences.edit().putString(Constants.USER_TABLES, preferences.getString(Constants.USER_TABLES, defaultTable)).apply();
        }
        // After either branch the key is present, so save keeps the value just written rather than
        // replacing it.
        save();
        return allTables;
    }

    /**
     * Refreshes one table in allTables: it sets the permission from a stored access flag and the
     * last-update date from the newest database record. It returns that time in milliseconds, or 0
     * when there is none.
     */
    public long updatePermissionsAndLastUpdated(String userTable) {

        for (int i = 0; i < allTables.size(); i++) {
            if (!allTables.get(i).getTableId().equals(userTable)) {
                continue;
            }
            try {
                long value;
                // Each name picks an access flag (digital activity, fit or GPS) and the entity
                // class and field that hold its timestamp. A name not listed falls to default with
                // value 0.
                switch (userTable) {
                    case "App Usage":
                        allTables.get(i).setPermission(preferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false));
                        value = BasicRealm.getMostRecentEntry(DomainApps.class, "end");
                        break;
                    case "Screen Time":
                        allTables.get(i).setPermission(preferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false));
                        value = BasicRealm.getMostRecentEntry(DomainPhoneActivity.class, "close");
                        break;
                    case "Google Fit":
                        allTables.get(i).setPermission(preferences.getBoolean(Constants.FIT_ACCESS, false));
                        value = BasicRealm.getMostRecentEntry(DomainHealth.class, "start");
                        break;
                    case "Location":
                        allTables.get(i).setPermission(preferences.getBoolean(Constants.GPS_ACCSES, false));
                        value = BasicRealm.getMostRecentEntry(DomainLocation.class, "timestamp");
                        break;
                    case "Route":
                        allTables.get(i).setPermission(preferences.getBoolean(Constants.GPS_ACCSES, false));
                        value = BasicRealm.getMostRecentEntry(DomainRoute.class, "mBeginTimestamp");
                        break;
                    case "Travel Mode":
                        allTables.get(i).setPermission(preferences.getBoolean(Constants.GPS_ACCSES, false));
                        value = BasicRealm.getMostRecentEntry(DomainTravelMode.class, "date");
                        break;
                    case "Custom Counter":
                        // Custom Counter needs no access grant, so its permission is always true.
                        allTables.get(i).setPermission(true);
                        value = BasicRealm.getMostRecentEntry(DomainCounter.class, "timestamp");
                        break;
                    case "Steps":
                        allTables.get(i).setPermission(preferences.getBoolean(Constants.FIT_ACCESS, false));
                        value = BasicRealm.getMostRecentEntry(DomainSummarySteps.class, "date");
                        break;
                    case "Calories":
                        allTables.get(i).setPermission(preferences.getBoolean(Constants.FIT_ACCESS, false));
                        value = BasicRealm.getMostRecentEntry(DomainSummaryCalories.class, "date");
                        break;
                    case "Sleep":
                        allTables.get(i).setPermission(preferences.getBoolean(Constants.FIT_ACCESS, false));
                        value = BasicRealm.getMostRecentEntry(DomainSummarySleep.class, "dateStart");
                        break;
                    case "Heart Rate":
                        allTables.get(i).setPermission(preferences.getBoolean(Constants.FIT_ACCESS, false));
                        value = BasicRealm.getMostRecentEntry(DomainSummaryHeartRate.class, "date");
                        break;
                    case "Weight":
                        allTables.get(i).setPermission(preferences.getBoolean(Constants.FIT_ACCESS, false));
                        value = BasicRealm.getMostRecentEntry(DomainSummaryWeight.class, "date");
                        break;
                    case "Screen Time Summary":
                        allTables.get(i).setPermission(preferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false));
                        value = BasicRealm.getMostRecentEntry(DomainSummaryScreenTime.class, "date");
                        break;
                    case "App Usage Summary":
                        allTables.get(i).setPermission(preferences.getBoolean(Constants.DIGITAL_ACTIVITY_ACCESS, false));
                        value = BasicRealm.getMostRecentEntry(DomainSummaryAppUsage.class, "date");
                        break;
                    case "Health Goal Tracker":
                        allTables.get(i).setPermission(preferences.getBoolean(Constants.FIT_ACCESS, false));
                        value = BasicRealm.getMostRecentEntry(DomainGoal.class, "date");
                        break;
                    case "Group Fitness":
                        allTables.get(i).setPermission(preferences.getBoolean(Constants.FIT_ACCESS, false));
                        value = BasicRealm.getMostRecentEntry(DomainFitnessChallenge.class, "dateDay");
                        break;
                    case "Program Metadata":
                        allTables.get(i).setPermission(preferences.getBoolean(Constants.FIT_ACCESS, false));
                        value = BasicRealm.getMostRecentEntry(DomainProgramMetaData.class, "lastUpdate");
                        break;
                    default:
                        value = 0;
                        break;
                }
                // The value is read as epoch milliseconds. A value of 0 clears the date to null.
                // Either result only changes allTables in memory, and nothing is written to
                // preferences here.
                if (value != 0) {
                    allTables.get(i).setLastUpdate(new Date(value));
                    return value;
                } else {
                    allTables.get(i).setLastUpdate(null);
                    return 0L;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return 0L;
    }

    /**
     * Writes the stored string back when one exists, and the JSON of allTables only when the key
     * is absent, so this call never replaces an existing saved list.
     */
    public void save() {
        String json = new Gson().toJson(allTables);
        preferences.edit().putString(Constants.USER_TABLES, preferences.getString(Constants.USER_TABLES, json)).apply();
    }

    /**
     * Replaces the entry whose id matches and then writes the whole list unconditionally. Returns
     * false and writes nothing when no id matches.
     */
    public boolean saveUserTable(UserTables userTable) {
        for (int x = 0; x < allTables.size(); x++) {
            if (allTables.get(x).getTableId().equals(userTable.getTableId())) {
                allTables.set(x, userTable);
                preferences.edit().putString(Constants.USER_TABLES, new Gson().toJson(allTables)).apply();
                return true;
            }
        }
        return false;
    }

}
