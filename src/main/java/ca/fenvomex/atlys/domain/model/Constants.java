/*
 * Gathers shared constants: integer request codes and timing values, plus string labels and keys
 * grouped by topic. Of these, only APP_THEME is used in the shown code, where both overlays read
 * it from the encrypted preferences and compare the result with "Dark". Most fields are static but
 * not final, so each gets its value once when the class initializes, and any later assignment
 * changes it for every reader.
 */
package ca.fenvomex.atlys.domain.model;

public class Constants {

    public static final String AUTH_PENDING = "auth_state_pending";

    public static final int REQUEST_OAUTH_REQUEST_CODE = 1;
    public static final int LocationRequestCode = 52;
    /**
     * Equal to REQUEST_OAUTH_REQUEST_CODE; both are 1.
     */
    public static final int REQUEST_OAUTH = 1;
    public static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    public static long DEFAULT_INTERVAL_IN_MILLISECONDS = 1000L;
    /**
     * Computed once when the class loads: 1000 * 5 = 5000. Assigning a new value to
     * DEFAULT_INTERVAL_IN_MILLISECONDS later does not change it.
     */
    public static long DEFAULT_MAX_WAIT_TIME = Constants.DEFAULT_INTERVAL_IN_MILLISECONDS * 5;
    /**
     * 1000 * 60 * 5 = 300000, which is five minutes when read as milliseconds.
     */
    public static int EDIT_INSERT_TIME_DIFFERENCE = 1000 * 60 * 5;

    public static String SOURCE_EXTERNAL = "External";
    public static String SOURCE_SENSOR = "Sensor";
    public static String SOURCE_USER = "User";

    /**
     * Goal names; each value is a readable label with spaces, unlike the upper-case USER_ keys
     * further down.
     */
    public static String HEART_RATE_GOAL = "Heart Rate Goal";
    public static String CALORIE_GOAL = "Calorie Goal";
    public static String DISTANCE_GOAL = "Distance Goal";
    public static String STEP_GOAL = "Step Goal";
    public static String SCREEN_ON_TIME_GOAL = "Screen On Time Goal";
    public static String WEIGHT_GOAL = "Weight Goal";
    public static String SLEEP_GOAL = "Sleep Goal";

    public static String APP_PREFERENCES = "APP_PREFERENCES";
    public static String GOT_KEYS = "gotKeys";
    public static String REALM_PASSWORD = "Realm Password";
    /**
     * Key for the theme setting; the overlays treat a missing value as "Light" and switch to dark
     * layouts only on the exact string "Dark".
     */
    public static String APP_THEME = "App_Theme";
    public static String DASHBOARD_PAGES = "Dashboard Pages";
    public static String ALL_WIDGETS = "All Widgets";
    public static String DEFAULT_PRIVACY_TOOLS = "Default Tools";
    public static String GPS_ACCSES = "GPS Access";
    public static String FIT_ACCESS = "Fit Access";
    public static String DIGITAL_ACTIVITY_ACCESS = "Digital Activity Access";
    public static String LOCAL_STORAGE_ACCESS = "Local Storage Access";
    public static String FIT_UPDATE = "Fit Update";
    public static String SCREEN_TIME_UPDATE = "Screen Time Update";
    public static String LOCATION_UPDATE = "Location Update";
    public static String ANALYTICS_UPDATE = "Analytics Update";
    public static String RECENT_UPDATE = "Recent Update";
    public static String ANALYTICS_COLLECTION = "Analytics Collection";
    public static String USER_TABLES = "User Tables";
    public static String WIDGETS = "Widgets";

    public static String GOOGLE_FIT = "Google Fit";
    public static String APP_USAGE = "App Usage";
    public static String LOCATION = "Location";

    public static String RECENT_ACTIVITY = "Recent Activity";

    public static String SCREEN_TIME = "Screen Time";
    public static String SCREEN_ON_TIME = "Screen On Time";
    public static String ROUTE = "Route";

    /**
     * These four use their own constant names as values, unlike most keys here, which use spaced
     * title-case text.
     */
    public static String USER_NAME = "USER_NAME";
    public static String USER_EMAIL = "USER_EMAIL";
    public static String USER_PROFILE_NAME = "USER_PROFILE_NAME";
    public static String USER_PHONE = "USER_PHONE";
    public static String PASSWORD = "Password";
    public static String LOG_IN = "Log In";
    public static String STAY_LOGGED_IN = "Stay Logged In";

    public static String TIME_FORMAT = "Time Format";
    public static String BEDTIME_START = "Bed Time Start";
    public static String BEDTIME_END = "Bed Time End";
    public static String HEIGHT_UNIT = "Height Unit";
    public static String WEIGHT_UNIT = "Weight Unit";
    public static String DISTANCE_UNIT = "Distance Unit";
    public static String SPEED_FORMAT = "Speed Format";
    public static String WIFI_ONLY = "Wifi Only";
    public static String CURRENT_SOURCE = "Current Source";
    public static String RECORDING_DATE = "Recording Date";
    public static String SYNC_FREQUENCY = "Sync Frequency";
    public static String DATE_FORMAT = "Date Format";
    public static String CRASH_REPORT = "Crash Report";
}
