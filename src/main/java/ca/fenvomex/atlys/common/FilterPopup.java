/*
 * Builds a PopupMenu whose items are column titles for one named data source, and reloads a
 * caller-owned list of display rows when a title is clicked. createFilterPopup first tries, by
 * reflection, to force menu icons on. It then fills the menu from a switch on currentSource and
 * installs a listener that switches on the same string to pick a DAO class from the data.dao
 * package and a key string for the clicked title. Each matched click empties databaseData, refills
 * it from that DAO for currentDate in ASC or DESC order, and notifies the adapter. The static
 * fields sortFlag and currentSort carry the toggle state from one click to the next and are shared
 * by every popup built here, so the menu titles and the titles tested in the listener must stay
 * spelled alike.
 */
package ca.fenvomex.atlys.common;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import ca.fenvomex.atlys.data.dao.RealmApps;
import ca.fenvomex.atlys.data.dao.RealmCounter;
import ca.fenvomex.atlys.data.dao.RealmFitnessChallenge;
import ca.fenvomex.atlys.data.dao.RealmGoal;
import ca.fenvomex.atlys.data.dao.RealmHealth;
import ca.fenvomex.atlys.data.dao.RealmLocation;
import ca.fenvomex.atlys.data.dao.RealmPhone;
import ca.fenvomex.atlys.data.dao.RealmRoute;
import ca.fenvomex.atlys.data.dao.RealmSummaryAppUsage;
import ca.fenvomex.atlys.data.dao.RealmSummaryCalories;
import ca.fenvomex.atlys.data.dao.RealmSummaryHeartRate;
import ca.fenvomex.atlys.data.dao.RealmSummaryScreenTime;
import ca.fenvomex.atlys.data.dao.RealmSummarySleep;
import ca.fenvomex.atlys.data.dao.RealmSummarySteps;
import ca.fenvomex.atlys.data.dao.RealmSummaryWeight;
import ca.fenvomex.atlys.data.dao.RealmTravelMode;
import ca.fenvomex.atlys.viewElements.DatabaseRecyclerViewAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds no instance state of its own. The per-call data lives in createFilterPopup's parameters
 * and in the listener it builds, and the sort toggle lives in static fields. Any instance
 * therefore behaves the same for the same arguments and the same static state.
 */
public class FilterPopup {

    public static int sort = 1;
    /**
     * Static, so one value is shared by every popup of every source for as long as the class is
     * loaded. It changes only on a repeat click of currentSort's title: false becomes true with a
     * DESC fetch, and true becomes false with an ASC fetch. A click on a new title leaves it
     * alone, so after ID, ID, Date it is still true even though Date was fetched ASC.
     */
    public static boolean sortFlag = false;
    /**
     * Starts as the four-letter text "null", not a null reference, so the equals checks in the
     * listener never receive null. No menu title reads "null", so unless other code assigns this
     * field first, the first matched click takes the plain ASC path. Only the title is stored, not
     * the source, so an ID click under Location followed by an ID click under Steps compares
     * equal.
     */
    public static String currentSort = "null";


    /**
     * Sets nothing, so a new instance starts with no state; everything createFilterPopup needs
     * comes in through its arguments or the static fields.
     */
    public FilterPopup(){

    }

    /**
     * currentSource picks both the column titles and the DAO queried on click. databaseData is
     * cleared and refilled in place on each matching click. currentDate is passed unchanged to
     * every query, and adapter is notified after every click. Returns the PopupMenu built from activity
     * and view, with the click listener set on it.
     */
    public PopupMenu createFilterPopup(final Activity activity,
                                View view,
                                final String currentSource,
                                ArrayList<String> databaseData,
                                final Date currentDate,
                                final DatabaseRecyclerViewAdapter adapter
    ){
        // The popup is tied to activity as its context and anchored to view. Its menu starts with
        // no items, and the switch below fills it according to currentSource.
        PopupMenu popup = new PopupMenu(activity, view);
        // Looks up a declared field named "mPopup" on the PopupMenu instance and calls a public
        // setForceShowIcon(boolean) on its value with true. Any failure in this block is only
        // printed, and the popup is still built and returned.
        try {
            // getDeclaredFields lists the fields declared on the runtime class itself, at any
            // access level, but none inherited from superclasses. The search below can succeed
            // only if that exact class declares the field.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                // The name match is exact and case-sensitive. If no field has this name, the loop
                // ends with no effect and no exception, and the icons keep their default behavior.
                if ("mPopup".equals(field.getName())) {
                    // Lifts the access check so that a private or otherwise non-public field can
                    // be read. Without this call, field.get would throw IllegalAccessException,
                    // which the catch below would absorb.
                    field.setAccessible(true);
                    // If the field holds null, the getClass call on the next line throws
                    // NullPointerException, which the catch below also absorbs.
                    Object menuPopupHelper = field.get(popup);
                    // Resolves the helper's class by name, giving the class whose public methods
                    // are searched on the next line.
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    // getMethod finds only public methods, inherited ones included, whose single
                    // parameter is the primitive boolean type. A missing method raises
                    // NoSuchMethodException into the catch.
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    // The literal true is boxed to Boolean for invoke and unboxed for the target
                    // call. An exception thrown inside the target method arrives here wrapped in
                    // InvocationTargetException, which the catch also takes.
                    setForceIcons.invoke(menuPopupHelper, true);
                    // Stops at the first field named mPopup. One class cannot declare two fields
                    // with the same name, so no later match is skipped.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A String switch compares with equals, so the source name must match exactly, case
        // included, and a null currentSource throws NullPointerException here. A name with no case
        // adds no items, so the menu stays empty.
        switch (currentSource) {
            case "Screen Time":
                // Clearing first guarantees the menu holds exactly the titles that follow, shown
                // in the order they are added. Each title added here needs a matching branch in
                // the listener below; otherwise a click on it reloads nothing and only redraws the
                // current rows.
                popup.getMenu().clear();
                popup.getMenu().add("ID");
                popup.getMenu().add("Open Time");
                popup.getMenu().add("Close Time");
                popup.getMenu().add("Duration");
                popup.getMenu().add("Insert");
                popup.getMenu().add("Edit");
                break;
            // Google Fit offers six titles and no Insert or Edit, which matches the six titles its
            // listener case tests.
            case "Google Fit":
                popup.getMenu().clear();
                popup.getMenu().add("ID");
                popup.getMenu().add("Type");
                popup.getMenu().add("Start");
                popup.getMenu().add("End");
                popup.getMenu().add("Field");
                popup.getMenu().add("Value");
                break;
            // Location lists Time, and the listener passes that title to its DAO as the key
            // "timestamp", not "time".
            case "Location":
                popup.getMenu().clear();
                popup.getMenu().add("ID");
                popup.getMenu().add("Accuracy");
                popup.getMenu().add("Altitude");
                popup.getMenu().add("Latitude");
                popup.getMenu().add("Longitude");
                popup.getMenu().add("Time");
                popup.getMenu().add("Insert");
                popup.getMenu().add("Edit");
                break;
            // The Start Time and End Time titles of App Usage reach the DAO as the keys "start"
            // and "end".
            case "App Usage":
                popup.getMenu().clear();
                popup.getMenu().add("ID");
                popup.getMenu().add("Name");
                popup.getMenu().add("Start Time");
                popup.getMenu().add("End Time");
                popup.getMenu().add("Duration");
                popup.getMenu().add("Insert");
                popup.getMenu().add("Edit");
                break;
            // Route has the longest list, with thirteen titles. Each data title maps to a key with
            // an m prefix, for example Average Speed to "mAverageSpeed", while ID, Insert and Edit
            // map to the plain keys "id", "insert" and "edit".
            case "Route":
                popup.getMenu().clear();
                popup.getMenu().add("ID");
                popup.getMenu().add("Begin Timestamp");
                popup.getMenu().add("Begin Place");
                popup.getMenu().add("End Timestamp");
                popup.getMenu().add("End Place");
                popup.getMenu().add("Duration");
                popup.getMenu().add("Distance");
                popup.getMenu().add("Average Speed");
                popup.getMenu().add("Begin Location Id");
                popup.getMenu().add("End Location Id");
                popup.getMenu().add("Transportation Mode");
                popup.getMenu().add("Insert");
                popup.getMenu().add("Edit");
                break;
            // The Custom Counter titles map onto lower-case keys: Timestamp to "timestamp", Count
            // to "count", Color to "color" and Label to "label".
            case "Custom Counter":
                popup.getMenu().clear();
                popup.getMenu().add("ID");
                popup.getMenu().add("Timestamp");
                popup.getMenu().add("Count");
                popup.getMenu().add("Color");
                popup.getMenu().add("Label");
                popup.getMenu().add("Insert");
                popup.getMenu().add("Edit");
                break;
            // The five data titles of Travel Mode map to "id", "mode", "distance", "date" and
            // "duration".
            case "Travel Mode":
                popup.getMenu().clear();
                popup.getMenu().add("ID");
                popup.getMenu().add("Mode");
                popup.getMenu().add("Distance");
                popup.getMenu().add("Date");
                popup.getMenu().add("Duration");
                popup.getMenu().add("Insert");
                popup.getMenu().add("Edit");
                break;
            // Calories falls through to the Weight case, so both sources get the same six titles.
            // The listener still handles them in separate cases, each with its own DAO class.
            case "Calories":
            case "Weight":
                popup.getMenu().clear();
                popup.getMenu().add("ID");
                popup.getMenu().add("Date");
                popup.getMenu().add("Value");
                popup.getMenu().add("Delta");
                popup.getMenu().add("Insert");
                popup.getMenu().add("Edit");
                break;
            // Steps shows Count and Distance, which its listener case queries as "count" and
            // "distance".
            case "Steps":
                popup.getMenu().clear();
                popup.getMenu().add("ID");
                popup.getMenu().add("Date");
                popup.getMenu().add("Count");
                popup.getMenu().add("Distance");
                popup.getMenu().add("Insert");
                popup.getMenu().add("Edit");
                break;
            // Sleep has the shortest list, with five titles. Date Start is queried under the key
            // "dateStart".
            case "Sleep":
                popup.getMenu().clear();
                popup.getMenu().add("ID");
                popup.getMenu().add("Date Start");
                popup.getMenu().add("Duration");
                popup.getMenu().add("Insert");
                popup.getMenu().add("Edit");
                break;
            // The Min, Max and Avg titles of Heart Rate map to the keys "min", "max" and "avg".
            case "Heart Rate":
                popup.getMenu().clear();
                popup.getMenu().add("ID");
                popup.getMenu().add("Date");
                popup.getMenu().add("Min");
                popup.getMenu().add("Max");
                popup.getMenu().add("Avg");
                popup.getMenu().add("Insert");
                popup.getMenu().add("Edit");
                break;
            // App Usage Summary reuses the Name, Duration and Count titles and sends them as
            // "name", "duration" and "count" to its own summary DAO.
            case "App Usage Summary":
                popup.getMenu().clear();
                popup.getMenu().add("ID");
                popup.getMenu().add("Date");
                popup.getMenu().add("Name");
                popup.getMenu().add("Duration");
                popup.getMenu().add("Count");
                popup.getMenu().add("Insert");
                popup.getMenu().add("Edit");
                break;
            // Screen Time Summary adds Unlocks, queried as "unlocks". It is a separate source from
            // Screen Time, with a different DAO class and a different set of titles.
            case "Screen Time Summary":
                popup.getMenu().clear();
                popup.getMenu().add("ID");
                popup.getMenu().add("Date");
                popup.getMenu().add("Duration");
                popup.getMenu().add("Unlocks");
                popup.getMenu().add("Insert");
                popup.getMenu().add("Edit");
                break;
            // Both Insert Date and Insert appear here, and the listener sends both to the same
            // "insertDate" query. currentSort stores whichever title was clicked, so Insert
            // followed by Insert Date is not a repeat and fetches ASC.
            case "Health Goal Tracker":
                popup.getMenu().clear();
                popup.getMenu().add("ID");
                popup.getMenu().add("Date");
                popup.getMenu().add("Insert Date");
                popup.getMenu().add("Attribute");
                popup.getMenu().add("Value");
                popup.getMenu().add("Goal");
                popup.getMenu().add("Insert");
                popup.getMenu().add("Edit");
                break;
            // Group Fitness maps Date to "dateDay", Distance to "sumDistance", Steps to
            // "sumSteps", Calories to "sumCalories" and Heart Rate to "maxHR". Only ID, Nickname,
            // Insert and Edit use keys spelled like their titles.
            case "Group Fitness":
                popup.getMenu().clear();
                popup.getMenu().add("ID");
                popup.getMenu().add("Nickname");
                popup.getMenu().add("Date");
                popup.getMenu().add("Distance");
                popup.getMenu().add("Steps");
                popup.getMenu().add("Calories");
                popup.getMenu().add("Heart Rate");
                popup.getMenu().add("Insert");
                popup.getMenu().add("Edit");
                break;
        }
        // The listener is attached once per popup and runs on each item click. It captures
        // activity, currentSource, databaseData, currentDate and adapter from this call, so
        // databaseData must stay effectively final in this method. The list it refills is the
        // caller's own object, so the caller sees the new rows.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // stays true only if the clicked title matched a sortable column
                boolean sorted = true;
                // Switches on the same currentSource that built the menu, so the source chosen at
                // creation fixes which DAO every click on this popup queries. Within a case, the
                // title is tested against literals in order, and the first match wins.
                switch (currentSource) {
                    // Screen Time rows come from RealmPhone through getDataToArrayList. Across the
                    // DAO classes this method is spelled either getDataToArrayList or
                    // getDataToArraylist, and Java treats the two as different names, so each call
                    // must match its class.
                    case "Screen Time":
                        // Every branch follows the same toggle rule. When the clicked title
                        // equals currentSort, sortFlag flips and the fetch order follows its old value:
                        // false gives DESC, true gives ASC. Otherwise the fetch is ASC and
                        // sortFlag keeps its value. For example, with sortFlag true, a click on
                        // another title fetches ASC and leaves sortFlag true. The next click
                        // on the same title then fetches ASC again and sets sortFlag to false.
                        if (item.getTitle().equals("ID")) {
                            // Emptied before the query so the new rows replace the old ones
                            // instead of being appended. If the DAO call throws, the list stays
                            // empty, and because the exception leaves the listener,
                            // notifyDataSetChanged below is not reached.
                            databaseData.clear();
                            // toString is needed because getTitle returns a CharSequence while
                            // currentSort is a String, and String.equals matches only another
                            // String with the same characters.
                            if (item.getTitle().toString().equals(currentSort)) {
                                // With sortFlag false, this repeat click is the first toggle:
                                // sortFlag becomes true and the query asks for DESC. From a fresh
                                // start, clicking ID twice gives ASC and then DESC.
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Passes currentDate unchanged, with the key "id" and "DESC".
                                    // addAll appends the returned rows, in the DAO's order, to the
                                    // list that was emptied above.
                                    databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "id", "DESC"));
                                } else if (sortFlag) {
                                    // A further repeat of the same title flips sortFlag back to
                                    // false and asks for ASC, so a third ID click in a row returns
                                    // to ascending order.
                                    sortFlag = false;
                                    databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "id", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "id", "ASC"));
                        } else if (item.getTitle().equals("Open Time")) {
                            databaseData.clear();
                            // The Open Time title reaches the DAO as the key "open". Trace: with
                            // currentSort "ID" and sortFlag false, clicking Open Time fetches ASC
                            // and stores Open Time; clicking it again fetches DESC and sets
                            // sortFlag to true.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "open", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "open", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "open", "ASC"));
                        } else if (item.getTitle().equals("Close Time")) {
                            databaseData.clear();
                            // The Close Time title uses the key "close". This test passes only
                            // when Close Time was also the last matched title, since currentSort
                            // is updated only after a match.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // This DESC fetch for "close" runs only on a repeat click made
                                    // while sortFlag was false. Afterwards sortFlag is true, so
                                    // the next repeat goes to the ASC call two lines below.
                                    databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "close", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "close", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "close", "ASC"));
                        } else if (item.getTitle().equals("Duration")) {
                            databaseData.clear();
                            // A Duration click after any other title skips this test and goes to
                            // the final else, which fetches ASC without touching sortFlag, even if
                            // an earlier column left sortFlag true.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "duration", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "duration", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "duration", "ASC"));
                        } else if (item.getTitle().equals("Insert")) {
                            databaseData.clear();
                            // Insert is passed as the key "insert". Example with sortFlag left
                            // true by an earlier column: the first Insert click fetches ASC, the
                            // second also fetches ASC but clears sortFlag, and a third then
                            // fetches DESC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "insert", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "insert", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "insert", "ASC"));
                        } else if (item.getTitle().equals("Edit")) {
                            databaseData.clear();
                            // Edit is the last title in this source's menu and is passed as the
                            // key "edit". The same three-way choice applies: new title gives ASC,
                            // first repeat gives DESC when sortFlag is false, next repeat gives
                            // ASC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "edit", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "edit", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "edit", "ASC"));
                        } else if (item.getTitle().equals("First")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "first", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "first", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "first", "ASC"));
                        } else if (item.getTitle().equals("Last")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "last", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "last", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmPhone(activity)).getDataToArrayList(currentDate, "last", "ASC"));
                        } else
                            sorted = false;
                        // Leaves the source switch so that the shared sorted check and the adapter
                        // notification below run once for this click.
                        break;
                    // Google Fit rows come from RealmHealth through getDataToArraylist. Its six
                    // title branches line up one to one with the six titles added to its menu.
                    case "Google Fit":
                        if (item.getTitle().equals("ID")) {
                            // The list is cleared only after a title has matched. A click that
                            // matches none of these branches leaves the old rows in place.
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // ID maps to the key "id" here, as it does in every source
                                    // this listener handles.
                                    databaseData.addAll((new RealmHealth(activity)).getDataToArraylist(currentDate, "id", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmHealth(activity)).getDataToArraylist(currentDate, "id", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmHealth(activity)).getDataToArraylist(currentDate, "id", "ASC"));
                        } else if (item.getTitle().equals("Type")) {
                            databaseData.clear();
                            // Type maps to "type". From a fresh start, clicking Type three times
                            // fetches ASC, DESC and then ASC, and leaves sortFlag false.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmHealth(activity)).getDataToArraylist(currentDate, "type", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmHealth(activity)).getDataToArraylist(currentDate, "type", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmHealth(activity)).getDataToArraylist(currentDate, "type", "ASC"));
                        } else if (item.getTitle().equals("Start")) {
                            databaseData.clear();
                            // Start maps to "start". Clicking Start after End is not a repeat, so
                            // it fetches ASC regardless of sortFlag.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmHealth(activity)).getDataToArraylist(currentDate, "start", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmHealth(activity)).getDataToArraylist(currentDate, "start", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmHealth(activity)).getDataToArraylist(currentDate, "start", "ASC"));
                        } else if (item.getTitle().equals("End")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // End maps to "end". Start and End are different titles, so
                                    // alternating between them never toggles and always fetches
                                    // ASC.
                                    databaseData.addAll((new RealmHealth(activity)).getDataToArraylist(currentDate, "end", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmHealth(activity)).getDataToArraylist(currentDate, "end", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmHealth(activity)).getDataToArraylist(currentDate, "end", "ASC"));
                        } else if (item.getTitle().equals("Field")) {
                            databaseData.clear();
                            // Field maps to "field". A repeat click here moves sortFlag as on any
                            // other column, since the flag is not tied to a particular title.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmHealth(activity)).getDataToArraylist(currentDate, "field", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmHealth(activity)).getDataToArraylist(currentDate, "field", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmHealth(activity)).getDataToArraylist(currentDate, "field", "ASC"));
                        } else if (item.getTitle().equals("Value")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Value maps to "value". Titles are compared case-sensitively,
                                    // so the item must read exactly Value for this branch to run.
                                    databaseData.addAll((new RealmHealth(activity)).getDataToArraylist(currentDate, "value", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmHealth(activity)).getDataToArraylist(currentDate, "value", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmHealth(activity)).getDataToArraylist(currentDate, "value", "ASC"));
                        } else
                            sorted = false;
                        // Ends the Google Fit case; the sorted flag then decides whether
                        // currentSort takes the clicked title.
                        break;
                    // Location rows come from RealmLocation through getDataToArraylist. The case
                    // tests eight titles, each sent as its own key.
                    case "Location":
                        if (item.getTitle().equals("ID")) {
                            // As elsewhere, the list is emptied first, so the adapter sees either
                            // the full new result or, if the DAO call throws, an empty list.
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // A repeat ID click with sortFlag false asks RealmLocation for
                                    // "id" in DESC order and leaves sortFlag true for the next
                                    // repeat.
                                    databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "id", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "id", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "id", "ASC"));
                        } else if (item.getTitle().equals("Accuracy")) {
                            databaseData.clear();
                            // Accuracy maps to "accuracy". With currentSort "Altitude", an
                            // Accuracy click is a new title and fetches ASC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "accuracy", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "accuracy", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "accuracy", "ASC"));
                        } else if (item.getTitle().equals("Altitude")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Altitude maps to "altitude". This DESC call needs both a
                                    // repeat of Altitude and sortFlag false at the moment of the
                                    // click.
                                    databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "altitude", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "altitude", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "altitude", "ASC"));
                        } else if (item.getTitle().equals("Latitude")) {
                            databaseData.clear();
                            // Latitude maps to "latitude". Trace with sortFlag true and
                            // currentSort "ID": Latitude fetches ASC, Latitude again fetches ASC
                            // and clears sortFlag, and a third Latitude fetches DESC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "latitude", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "latitude", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "latitude", "ASC"));
                        } else if (item.getTitle().equals("Longitude")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Longitude maps to "longitude"; the DESC order is requested
                                    // only on the first repeat while sortFlag is false.
                                    databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "longitude", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "longitude", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "longitude", "ASC"));
                        } else if (item.getTitle().equals("Time")) {
                            databaseData.clear();
                            // The Time title is sent as "timestamp", so the key does not repeat
                            // the menu wording here.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "timestamp", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "timestamp", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "timestamp", "ASC"));
                        } else if (item.getTitle().equals("Insert")) {
                            databaseData.clear();
                            // Insert maps to "insert". The currentDate passed here is the one
                            // captured when the popup was built, not a value read at click time.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "insert", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "insert", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "insert", "ASC"));
                        } else if (item.getTitle().equals("Edit")) {
                            databaseData.clear();
                            // Edit maps to "edit". A click on this title with any other
                            // currentSort fetches ASC through the final else.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "edit", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "edit", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmLocation(activity)).getDataToArraylist(currentDate, "edit", "ASC"));
                        } else
                            sorted = false;
                        // Ends the Location case; the shared currentSort update and the adapter
                        // notification follow below.
                        break;
                    // App Usage rows come from RealmApps through getDataToArrayList, with seven
                    // title branches.
                    case "App Usage":
                        if (item.getTitle().equals("ID")) {
                            // Emptying the list here is what makes the result a full replacement;
                            // skipping it would append the new rows after the old ones.
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmApps(activity)).getDataToArrayList(currentDate, "id", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmApps(activity)).getDataToArrayList(currentDate, "id", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmApps(activity)).getDataToArrayList(currentDate, "id", "ASC"));
                        } else if (item.getTitle().equals("Name")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Name maps to "name". A repeat Name click with sortFlag false
                                    // asks for DESC and sets sortFlag to true.
                                    databaseData.addAll((new RealmApps(activity)).getDataToArrayList(currentDate, "name", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmApps(activity)).getDataToArrayList(currentDate, "name", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmApps(activity)).getDataToArrayList(currentDate, "name", "ASC"));
                        } else if (item.getTitle().equals("Start Time")) {
                            databaseData.clear();
                            // The Start Time title is sent as "start". Clicking Start Time after
                            // End Time counts as a new title and fetches ASC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmApps(activity)).getDataToArrayList(currentDate, "start", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmApps(activity)).getDataToArrayList(currentDate, "start", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmApps(activity)).getDataToArrayList(currentDate, "start", "ASC"));
                        } else if (item.getTitle().equals("End Time")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // End Time is sent as "end"; this DESC call is the first
                                    // toggle of a repeated End Time click.
                                    databaseData.addAll((new RealmApps(activity)).getDataToArrayList(currentDate, "end", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmApps(activity)).getDataToArrayList(currentDate, "end", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmApps(activity)).getDataToArrayList(currentDate, "end", "ASC"));
                        } else if (item.getTitle().equals("Duration")) {
                            databaseData.clear();
                            // Duration maps to "duration". Because only the title is stored, a
                            // Duration click here right after a Duration click under another
                            // source is treated as a repeat.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmApps(activity)).getDataToArrayList(currentDate, "duration", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmApps(activity)).getDataToArrayList(currentDate, "duration", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmApps(activity)).getDataToArrayList(currentDate, "duration", "ASC"));
                        } else if (item.getTitle().equals("Insert")) {
                            databaseData.clear();
                            // Insert maps to "insert". Example: currentSort "Insert" and sortFlag
                            // true, so the click clears sortFlag and fetches ASC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmApps(activity)).getDataToArrayList(currentDate, "insert", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmApps(activity)).getDataToArrayList(currentDate, "insert", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmApps(activity)).getDataToArrayList(currentDate, "insert", "ASC"));
                        } else if (item.getTitle().equals("Edit")) {
                            databaseData.clear();
                            // Edit maps to "edit". Any title not tested in this case falls to the
                            // final else and sets sorted to false.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmApps(activity)).getDataToArrayList(currentDate, "edit", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmApps(activity)).getDataToArrayList(currentDate, "edit", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmApps(activity)).getDataToArrayList(currentDate, "edit", "ASC"));
                        } else
                            sorted = false;
                        // Ends the App Usage case.
                        break;
                    // Route rows come from RealmRoute through getDataToArrayList. Its data titles
                    // use m-prefixed keys, while ID, Insert and Edit use plain keys.
                    case "Route":
                        if (item.getTitle().equals("ID")) {
                            // The list is cleared only once a Route title has matched, so an
                            // unmatched title leaves the current rows untouched.
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // ID still maps to the plain key "id" here, unlike the
                                    // m-prefixed keys used by the other Route data titles.
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "id", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "id", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "id", "ASC"));
                        } else if (item.getTitle().equals("Begin Timestamp")) {
                            databaseData.clear();
                            // Begin Timestamp maps to "mBeginTimestamp". From a fresh start, two
                            // Begin Timestamp clicks give ASC and then DESC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mBeginTimestamp", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mBeginTimestamp", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mBeginTimestamp", "ASC"));
                        } else if (item.getTitle().equals("Begin Place")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Begin Place maps to "mBeginPlace"; this DESC call is the
                                    // first toggle of a repeated Begin Place click.
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mBeginPlace", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mBeginPlace", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mBeginPlace", "ASC"));
                        } else if (item.getTitle().equals("End Timestamp")) {
                            databaseData.clear();
                            // End Timestamp maps to "mEndTimestamp". Switching from Begin
                            // Timestamp to End Timestamp is a new title and fetches ASC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mEndTimestamp", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mEndTimestamp", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mEndTimestamp", "ASC"));
                        } else if (item.getTitle().equals("End Place")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // End Place maps to "mEndPlace". After this call sortFlag is
                                    // true, so the next End Place click fetches ASC.
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mEndPlace", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mEndPlace", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mEndPlace", "ASC"));
                        } else if (item.getTitle().equals("Duration")) {
                            databaseData.clear();
                            // Duration maps to "mDuration" here, while Duration in other sources
                            // maps to "duration", so keys are chosen per source and not per title.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mDuration", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mDuration", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mDuration", "ASC"));
                        } else if (item.getTitle().equals("Distance")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Distance maps to "mDistance"; the DESC request needs a
                                    // repeat click with sortFlag false.
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mDistance", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mDistance", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mDistance", "ASC"));
                        } else if (item.getTitle().equals("Average Speed")) {
                            databaseData.clear();
                            // Average Speed maps to "mAverageSpeed". Trace: currentSort "Distance"
                            // and sortFlag true, so clicking Average Speed fetches ASC and leaves
                            // sortFlag true.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mAverageSpeed", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mAverageSpeed", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mAverageSpeed", "ASC"));
                        } else if (item.getTitle().equals("Begin Location Id")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Begin Location Id maps to "mBeginLocationId"; this runs on
                                    // the first repeat of that title while sortFlag is false.
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mBeginLocationId", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mBeginLocationId", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mBeginLocationId", "ASC"));
                        } else if (item.getTitle().equals("End Location Id")) {
                            databaseData.clear();
                            // End Location Id maps to "mEndLocationId". Titles must match exactly,
                            // lower-case "Id" included, for this branch to run.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mEndLocationId", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mEndLocationId", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mEndLocationId", "ASC"));
                        } else if (item.getTitle().equals("Transportation Mode")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Transportation Mode maps to "mTransportationMode". This DESC
                                    // fetch leaves sortFlag true for whichever title is clicked
                                    // next.
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mTransportationMode", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mTransportationMode", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "mTransportationMode", "ASC"));
                        } else if (item.getTitle().equals("Insert")) {
                            databaseData.clear();
                            // Insert maps to the plain key "insert" even within Route.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "insert", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "insert", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "insert", "ASC"));
                        } else if (item.getTitle().equals("Edit")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Edit maps to the plain key "edit". A repeat with sortFlag
                                    // false asks RealmRoute for DESC.
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "edit", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "edit", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmRoute(activity)).getDataToArrayList(currentDate, "edit", "ASC"));
                        } else
                            sorted = false;
                        // Ends the Route case.
                        break;
                    // Custom Counter rows come from RealmCounter through getDataToArrayList, with
                    // seven title branches.
                    case "Custom Counter":
                        if (item.getTitle().equals("ID")) {
                            // Clearing waits until a Counter title has matched; the branch then
                            // always adds the DAO's rows for currentDate.
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // A repeat ID click with sortFlag false requests "id" in DESC
                                    // order from RealmCounter.
                                    databaseData.addAll((new RealmCounter(activity)).getDataToArrayList(currentDate, "id", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmCounter(activity)).getDataToArrayList(currentDate, "id", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmCounter(activity)).getDataToArrayList(currentDate, "id", "ASC"));
                        } else if (item.getTitle().equals("Timestamp")) {
                            databaseData.clear();
                            // Timestamp maps to "timestamp". Example: Timestamp, Count, Timestamp
                            // fetches ASC three times, because no click repeats the one before it.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmCounter(activity)).getDataToArrayList(currentDate, "timestamp", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmCounter(activity)).getDataToArrayList(currentDate, "timestamp", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmCounter(activity)).getDataToArrayList(currentDate, "timestamp", "ASC"));
                        } else if (item.getTitle().equals("Count")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Count maps to "count"; this DESC call sets sortFlag true, so
                                    // a further Count click returns to ASC.
                                    databaseData.addAll((new RealmCounter(activity)).getDataToArrayList(currentDate, "count", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmCounter(activity)).getDataToArrayList(currentDate, "count", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmCounter(activity)).getDataToArrayList(currentDate, "count", "ASC"));
                        } else if (item.getTitle().equals("Color")) {
                            databaseData.clear();
                            // Color maps to "color". A Color click after Label is a new title and
                            // fetches ASC without touching sortFlag.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmCounter(activity)).getDataToArrayList(currentDate, "color", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmCounter(activity)).getDataToArrayList(currentDate, "color", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmCounter(activity)).getDataToArrayList(currentDate, "color", "ASC"));
                        } else if (item.getTitle().equals("Label")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Label maps to "label", and a repeat with sortFlag false asks
                                    // for DESC.
                                    databaseData.addAll((new RealmCounter(activity)).getDataToArrayList(currentDate, "label", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmCounter(activity)).getDataToArrayList(currentDate, "label", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmCounter(activity)).getDataToArrayList(currentDate, "label", "ASC"));
                        } else if (item.getTitle().equals("Insert")) {
                            databaseData.clear();
                            // Insert maps to "insert". The same RealmCounter class is constructed
                            // anew for every click; no DAO instance is kept between clicks.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmCounter(activity)).getDataToArrayList(currentDate, "insert", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmCounter(activity)).getDataToArrayList(currentDate, "insert", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmCounter(activity)).getDataToArrayList(currentDate, "insert", "ASC"));
                        } else if (item.getTitle().equals("Edit")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Edit maps to "edit"; the DESC fetch happens only on a repeat
                                    // click with sortFlag false.
                                    databaseData.addAll((new RealmCounter(activity)).getDataToArrayList(currentDate, "edit", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmCounter(activity)).getDataToArrayList(currentDate, "edit", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmCounter(activity)).getDataToArrayList(currentDate, "edit", "ASC"));
                        } else
                            sorted = false;
                        // Ends the Custom Counter case.
                        break;
                    // Travel Mode rows come from RealmTravelMode through getDataToArrayList, with
                    // seven title branches.
                    case "Travel Mode":
                        if (item.getTitle().equals("ID")) {
                            // The list is cleared inside each branch, so an unknown title reaches
                            // the final else with the list still holding its old rows.
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // A repeat ID click with sortFlag false requests "id" in DESC
                                    // order.
                                    databaseData.addAll((new RealmTravelMode(activity)).getDataToArrayList(currentDate, "id", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmTravelMode(activity)).getDataToArrayList(currentDate, "id", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmTravelMode(activity)).getDataToArrayList(currentDate, "id", "ASC"));
                        } else if (item.getTitle().equals("Mode")) {
                            databaseData.clear();
                            // Mode maps to "mode". From a fresh start, Mode, Mode, Mode fetches
                            // ASC, DESC and then ASC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmTravelMode(activity)).getDataToArrayList(currentDate, "mode", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmTravelMode(activity)).getDataToArrayList(currentDate, "mode", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmTravelMode(activity)).getDataToArrayList(currentDate, "mode", "ASC"));
                        } else if (item.getTitle().equals("Distance")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Distance maps to "distance" here, whereas Route sends its
                                    // Distance title as "mDistance".
                                    databaseData.addAll((new RealmTravelMode(activity)).getDataToArrayList(currentDate, "distance", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmTravelMode(activity)).getDataToArrayList(currentDate, "distance", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmTravelMode(activity)).getDataToArrayList(currentDate, "distance", "ASC"));
                        } else if (item.getTitle().equals("Date")) {
                            databaseData.clear();
                            // Date maps to "date". A Date click right after Duration is a new
                            // title, so it fetches ASC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmTravelMode(activity)).getDataToArrayList(currentDate, "date", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmTravelMode(activity)).getDataToArrayList(currentDate, "date", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmTravelMode(activity)).getDataToArrayList(currentDate, "date", "ASC"));
                        } else if (item.getTitle().equals("Duration")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Duration maps to "duration"; this DESC call runs on the
                                    // first repeat of Duration while sortFlag is false.
                                    databaseData.addAll((new RealmTravelMode(activity)).getDataToArrayList(currentDate, "duration", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmTravelMode(activity)).getDataToArrayList(currentDate, "duration", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmTravelMode(activity)).getDataToArrayList(currentDate, "duration", "ASC"));
                        } else if (item.getTitle().equals("Insert")) {
                            databaseData.clear();
                            // Insert maps to "insert". With sortFlag true and a repeat of Insert,
                            // the next branch clears the flag and fetches ASC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmTravelMode(activity)).getDataToArrayList(currentDate, "insert", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmTravelMode(activity)).getDataToArrayList(currentDate, "insert", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmTravelMode(activity)).getDataToArrayList(currentDate, "insert", "ASC"));
                        } else if (item.getTitle().equals("Edit")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Edit maps to "edit", and a repeat with sortFlag false
                                    // requests DESC.
                                    databaseData.addAll((new RealmTravelMode(activity)).getDataToArrayList(currentDate, "edit", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmTravelMode(activity)).getDataToArrayList(currentDate, "edit", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmTravelMode(activity)).getDataToArrayList(currentDate, "edit", "ASC"));
                        } else
                            sorted = false;
                        // Ends the Travel Mode case.
                        break;
                    // Weight rows come from RealmSummaryWeight through getDataToArraylist. This
                    // case shares its menu with Calories but queries its own DAO.
                    case "Weight":
                        if (item.getTitle().equals("ID")) {
                            // The existing rows are discarded only once a Weight title has
                            // matched.
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // A repeat ID click with sortFlag false asks
                                    // RealmSummaryWeight for "id" in DESC order.
                                    databaseData.addAll((new RealmSummaryWeight(activity)).getDataToArraylist(currentDate, "id", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryWeight(activity)).getDataToArraylist(currentDate, "id", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryWeight(activity)).getDataToArraylist(currentDate, "id", "ASC"));
                        } else if (item.getTitle().equals("Date")) {
                            databaseData.clear();
                            // Date maps to "date". A Date click right after Value fetches ASC and
                            // leaves sortFlag as it was.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmSummaryWeight(activity)).getDataToArraylist(currentDate, "date", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryWeight(activity)).getDataToArraylist(currentDate, "date", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryWeight(activity)).getDataToArraylist(currentDate, "date", "ASC"));
                        } else if (item.getTitle().equals("Value")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Value maps to "value"; this DESC fetch leaves sortFlag true.
                                    databaseData.addAll((new RealmSummaryWeight(activity)).getDataToArraylist(currentDate, "value", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryWeight(activity)).getDataToArraylist(currentDate, "value", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryWeight(activity)).getDataToArraylist(currentDate, "value", "ASC"));
                        } else if (item.getTitle().equals("Delta")) {
                            databaseData.clear();
                            // Delta maps to "delta". Trace: with currentSort "Delta" and sortFlag
                            // false, the click sets sortFlag to true and fetches DESC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmSummaryWeight(activity)).getDataToArraylist(currentDate, "delta", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryWeight(activity)).getDataToArraylist(currentDate, "delta", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryWeight(activity)).getDataToArraylist(currentDate, "delta", "ASC"));
                        } else if (item.getTitle().equals("Insert")) {
                            databaseData.clear();
                            // Insert maps to "insert". A repeat Insert click while sortFlag is
                            // true fetches ASC and clears the flag.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmSummaryWeight(activity)).getDataToArraylist(currentDate, "insert", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryWeight(activity)).getDataToArraylist(currentDate, "insert", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryWeight(activity)).getDataToArraylist(currentDate, "insert", "ASC"));
                        } else if (item.getTitle().equals("Edit")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Edit maps to "edit", the last title Weight tests.
                                    databaseData.addAll((new RealmSummaryWeight(activity)).getDataToArraylist(currentDate, "edit", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryWeight(activity)).getDataToArraylist(currentDate, "edit", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryWeight(activity)).getDataToArraylist(currentDate, "edit", "ASC"));
                        } else
                            sorted = false;
                        // Ends the Weight case.
                        break;
                    // Steps rows come from RealmSummarySteps through getDataToArraylist, with six
                    // title branches.
                    case "Steps":
                        if (item.getTitle().equals("ID")) {
                            // The list is cleared only once a Steps title has matched.
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // A repeat ID click with sortFlag false requests "id" in DESC
                                    // order.
                                    databaseData.addAll((new RealmSummarySteps(activity)).getDataToArraylist(currentDate, "id", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummarySteps(activity)).getDataToArraylist(currentDate, "id", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummarySteps(activity)).getDataToArraylist(currentDate, "id", "ASC"));
                        } else if (item.getTitle().equals("Date")) {
                            databaseData.clear();
                            // Date maps to "date". Date, Date from a fresh start gives ASC and
                            // then DESC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmSummarySteps(activity)).getDataToArraylist(currentDate, "date", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummarySteps(activity)).getDataToArraylist(currentDate, "date", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummarySteps(activity)).getDataToArraylist(currentDate, "date", "ASC"));
                        } else if (item.getTitle().equals("Count")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Count maps to "count"; reached on a repeat Count click with
                                    // sortFlag false.
                                    databaseData.addAll((new RealmSummarySteps(activity)).getDataToArraylist(currentDate, "count", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummarySteps(activity)).getDataToArraylist(currentDate, "count", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummarySteps(activity)).getDataToArraylist(currentDate, "count", "ASC"));
                        } else if (item.getTitle().equals("Distance")) {
                            databaseData.clear();
                            // Distance maps to "distance". A Distance click after Count fetches
                            // ASC and keeps sortFlag.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmSummarySteps(activity)).getDataToArraylist(currentDate, "distance", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummarySteps(activity)).getDataToArraylist(currentDate, "distance", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummarySteps(activity)).getDataToArraylist(currentDate, "distance", "ASC"));
                        } else if (item.getTitle().equals("Insert")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Insert maps to "insert", and this DESC call leaves sortFlag
                                    // true.
                                    databaseData.addAll((new RealmSummarySteps(activity)).getDataToArraylist(currentDate, "insert", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummarySteps(activity)).getDataToArraylist(currentDate, "insert", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummarySteps(activity)).getDataToArraylist(currentDate, "insert", "ASC"));
                        } else if (item.getTitle().equals("Edit")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Edit maps to "edit"; the next repeat of Edit would fetch ASC
                                    // and clear sortFlag.
                                    databaseData.addAll((new RealmSummarySteps(activity)).getDataToArraylist(currentDate, "edit", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummarySteps(activity)).getDataToArraylist(currentDate, "edit", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummarySteps(activity)).getDataToArraylist(currentDate, "edit", "ASC"));
                        } else
                            sorted = false;
                        // Ends the Steps case.
                        break;
                    // Calories rows come from RealmSummaryCalories through getDataToArraylist, a
                    // different DAO from Weight even though the two share one menu.
                    case "Calories":
                        if (item.getTitle().equals("ID")) {
                            // As in the other cases, the list is emptied just before the DAO call
                            // so the result replaces it.
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // A repeat ID click with sortFlag false asks
                                    // RealmSummaryCalories for "id" in DESC order.
                                    databaseData.addAll((new RealmSummaryCalories(activity)).getDataToArraylist(currentDate, "id", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryCalories(activity)).getDataToArraylist(currentDate, "id", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryCalories(activity)).getDataToArraylist(currentDate, "id", "ASC"));
                        } else if (item.getTitle().equals("Date")) {
                            databaseData.clear();
                            // Date maps to "date". Example: with currentSort "Date" and sortFlag
                            // true, the click fetches ASC and sets sortFlag to false.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmSummaryCalories(activity)).getDataToArraylist(currentDate, "date", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryCalories(activity)).getDataToArraylist(currentDate, "date", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryCalories(activity)).getDataToArraylist(currentDate, "date", "ASC"));
                        } else if (item.getTitle().equals("Value")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Value maps to "value"; this DESC fetch runs on the first
                                    // repeat of Value while sortFlag is false.
                                    databaseData.addAll((new RealmSummaryCalories(activity)).getDataToArraylist(currentDate, "value", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryCalories(activity)).getDataToArraylist(currentDate, "value", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryCalories(activity)).getDataToArraylist(currentDate, "value", "ASC"));
                        } else if (item.getTitle().equals("Insert")) {
                            databaseData.clear();
                            // Insert maps to "insert". An Insert click after Value is a new title
                            // and fetches ASC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmSummaryCalories(activity)).getDataToArraylist(currentDate, "insert", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryCalories(activity)).getDataToArraylist(currentDate, "insert", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryCalories(activity)).getDataToArraylist(currentDate, "insert", "ASC"));
                        } else if (item.getTitle().equals("Edit")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Edit maps to "edit", and a repeat with sortFlag false
                                    // requests DESC.
                                    databaseData.addAll((new RealmSummaryCalories(activity)).getDataToArraylist(currentDate, "edit", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryCalories(activity)).getDataToArraylist(currentDate, "edit", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryCalories(activity)).getDataToArraylist(currentDate, "edit", "ASC"));
                        } else
                            sorted = false;
                        // Ends the Calories case.
                        break;
                    // Sleep rows come from RealmSummarySleep through getDataToArraylist, with five
                    // title branches.
                    case "Sleep":
                        if (item.getTitle().equals("ID")) {
                            // The list is cleared only once a Sleep title has matched.
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // A repeat ID click with sortFlag false requests "id" in DESC
                                    // order.
                                    databaseData.addAll((new RealmSummarySleep(activity)).getDataToArraylist(currentDate, "id", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummarySleep(activity)).getDataToArraylist(currentDate, "id", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummarySleep(activity)).getDataToArraylist(currentDate, "id", "ASC"));
                        } else if (item.getTitle().equals("Date Start")) {
                            databaseData.clear();
                            // The Date Start title is sent as "dateStart". From a fresh start, two
                            // clicks give ASC and then DESC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmSummarySleep(activity)).getDataToArraylist(currentDate, "dateStart", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummarySleep(activity)).getDataToArraylist(currentDate, "dateStart", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummarySleep(activity)).getDataToArraylist(currentDate, "dateStart", "ASC"));
                        } else if (item.getTitle().equals("Duration")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Duration maps to "duration"; this DESC call leaves sortFlag
                                    // true for the next repeat.
                                    databaseData.addAll((new RealmSummarySleep(activity)).getDataToArraylist(currentDate, "duration", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummarySleep(activity)).getDataToArraylist(currentDate, "duration", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummarySleep(activity)).getDataToArraylist(currentDate, "duration", "ASC"));
                        } else if (item.getTitle().equals("Insert")) {
                            databaseData.clear();
                            // Insert maps to "insert". An Insert click after Duration fetches ASC
                            // and leaves sortFlag alone.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmSummarySleep(activity)).getDataToArraylist(currentDate, "insert", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummarySleep(activity)).getDataToArraylist(currentDate, "insert", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummarySleep(activity)).getDataToArraylist(currentDate, "insert", "ASC"));
                        } else if (item.getTitle().equals("Edit")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Edit maps to "edit", requested in DESC order on the first
                                    // repeat while sortFlag is false.
                                    databaseData.addAll((new RealmSummarySleep(activity)).getDataToArraylist(currentDate, "edit", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummarySleep(activity)).getDataToArraylist(currentDate, "edit", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummarySleep(activity)).getDataToArraylist(currentDate, "edit", "ASC"));
                        } else
                            sorted = false;
                        // Ends the Sleep case.
                        break;
                    // Heart Rate rows come from RealmSummaryHeartRate through getDataToArraylist,
                    // with seven title branches.
                    case "Heart Rate":
                        if (item.getTitle().equals("ID")) {
                            // The list is cleared only once a Heart Rate title has matched.
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // A repeat ID click with sortFlag false requests "id" in DESC
                                    // order.
                                    databaseData.addAll((new RealmSummaryHeartRate(activity)).getDataToArraylist(currentDate, "id", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryHeartRate(activity)).getDataToArraylist(currentDate, "id", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryHeartRate(activity)).getDataToArraylist(currentDate, "id", "ASC"));
                        } else if (item.getTitle().equals("Date")) {
                            databaseData.clear();
                            // Date maps to "date". Date after Avg is a new title and fetches ASC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmSummaryHeartRate(activity)).getDataToArraylist(currentDate, "date", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryHeartRate(activity)).getDataToArraylist(currentDate, "date", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryHeartRate(activity)).getDataToArraylist(currentDate, "date", "ASC"));
                        } else if (item.getTitle().equals("Min")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Min maps to "min"; this DESC fetch runs when Min is clicked
                                    // twice in a row and sortFlag was false.
                                    databaseData.addAll((new RealmSummaryHeartRate(activity)).getDataToArraylist(currentDate, "min", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryHeartRate(activity)).getDataToArraylist(currentDate, "min", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryHeartRate(activity)).getDataToArraylist(currentDate, "min", "ASC"));
                        } else if (item.getTitle().equals("Max")) {
                            databaseData.clear();
                            // Max maps to "max". Trace: Min, Max, Max from a fresh start fetches
                            // ASC, ASC and then DESC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmSummaryHeartRate(activity)).getDataToArraylist(currentDate, "max", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryHeartRate(activity)).getDataToArraylist(currentDate, "max", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryHeartRate(activity)).getDataToArraylist(currentDate, "max", "ASC"));
                        } else if (item.getTitle().equals("Avg")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Avg maps to "avg", and this call leaves sortFlag true.
                                    databaseData.addAll((new RealmSummaryHeartRate(activity)).getDataToArraylist(currentDate, "avg", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryHeartRate(activity)).getDataToArraylist(currentDate, "avg", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryHeartRate(activity)).getDataToArraylist(currentDate, "avg", "ASC"));
                        } else if (item.getTitle().equals("Insert")) {
                            databaseData.clear();
                            // Insert maps to "insert". A repeat Insert click with sortFlag true
                            // fetches ASC and clears the flag.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmSummaryHeartRate(activity)).getDataToArraylist(currentDate, "insert", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryHeartRate(activity)).getDataToArraylist(currentDate, "insert", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryHeartRate(activity)).getDataToArraylist(currentDate, "insert", "ASC"));
                        } else if (item.getTitle().equals("Edit")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Edit maps to "edit", requested in DESC order on the first
                                    // repeat while sortFlag is false.
                                    databaseData.addAll((new RealmSummaryHeartRate(activity)).getDataToArraylist(currentDate, "edit", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryHeartRate(activity)).getDataToArraylist(currentDate, "edit", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryHeartRate(activity)).getDataToArraylist(currentDate, "edit", "ASC"));
                        } else
                            sorted = false;
                        // Ends the Heart Rate case.
                        break;
                    // App Usage Summary rows come from RealmSummaryAppUsage through
                    // getDataToArraylist, with seven title branches.
                    case "App Usage Summary":
                        if (item.getTitle().equals("ID")) {
                            // The list is cleared only once an App Usage Summary title has
                            // matched.
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // A repeat ID click with sortFlag false requests "id" in DESC
                                    // order.
                                    databaseData.addAll((new RealmSummaryAppUsage(activity)).getDataToArraylist(currentDate, "id", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryAppUsage(activity)).getDataToArraylist(currentDate, "id", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryAppUsage(activity)).getDataToArraylist(currentDate, "id", "ASC"));
                        } else if (item.getTitle().equals("Date")) {
                            databaseData.clear();
                            // Date maps to "date". A Date click after Name fetches ASC and keeps
                            // sortFlag.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmSummaryAppUsage(activity)).getDataToArraylist(currentDate, "date", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryAppUsage(activity)).getDataToArraylist(currentDate, "date", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryAppUsage(activity)).getDataToArraylist(currentDate, "date", "ASC"));
                        } else if (item.getTitle().equals("Name")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Name maps to "name"; this DESC call needs a repeat Name
                                    // click made while sortFlag was false.
                                    databaseData.addAll((new RealmSummaryAppUsage(activity)).getDataToArraylist(currentDate, "name", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryAppUsage(activity)).getDataToArraylist(currentDate, "name", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryAppUsage(activity)).getDataToArraylist(currentDate, "name", "ASC"));
                        } else if (item.getTitle().equals("Duration")) {
                            databaseData.clear();
                            // Duration maps to "duration". Duration, Duration, Duration from a
                            // fresh start gives ASC, DESC and then ASC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmSummaryAppUsage(activity)).getDataToArraylist(currentDate, "duration", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryAppUsage(activity)).getDataToArraylist(currentDate, "duration", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryAppUsage(activity)).getDataToArraylist(currentDate, "duration", "ASC"));
                        } else if (item.getTitle().equals("Count")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Count maps to "count", and this DESC fetch leaves sortFlag
                                    // true.
                                    databaseData.addAll((new RealmSummaryAppUsage(activity)).getDataToArraylist(currentDate, "count", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryAppUsage(activity)).getDataToArraylist(currentDate, "count", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryAppUsage(activity)).getDataToArraylist(currentDate, "count", "ASC"));
                        } else if (item.getTitle().equals("Insert")) {
                            databaseData.clear();
                            // Insert maps to "insert". With sortFlag true and a repeat of Insert,
                            // the click fetches ASC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmSummaryAppUsage(activity)).getDataToArraylist(currentDate, "insert", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryAppUsage(activity)).getDataToArraylist(currentDate, "insert", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryAppUsage(activity)).getDataToArraylist(currentDate, "insert", "ASC"));
                        } else if (item.getTitle().equals("Edit")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Edit maps to "edit", requested in DESC order on the first
                                    // repeat while sortFlag is false.
                                    databaseData.addAll((new RealmSummaryAppUsage(activity)).getDataToArraylist(currentDate, "edit", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryAppUsage(activity)).getDataToArraylist(currentDate, "edit", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryAppUsage(activity)).getDataToArraylist(currentDate, "edit", "ASC"));
                        } else
                            sorted = false;
                        // Ends the App Usage Summary case.
                        break;
                    // Screen Time Summary rows come from RealmSummaryScreenTime through
                    // getDataToArrayList, with six title branches.
                    case "Screen Time Summary":
                        if (item.getTitle().equals("ID")) {
                            // The list is cleared only once a Screen Time Summary title has
                            // matched.
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // A repeat ID click with sortFlag false requests "id" in DESC
                                    // order.
                                    databaseData.addAll((new RealmSummaryScreenTime(activity)).getDataToArrayList(currentDate, "id", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryScreenTime(activity)).getDataToArrayList(currentDate, "id", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryScreenTime(activity)).getDataToArrayList(currentDate, "id", "ASC"));
                        } else if (item.getTitle().equals("Date")) {
                            databaseData.clear();
                            // Date maps to "date". A Date click after Unlocks is a new title, so
                            // it fetches ASC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmSummaryScreenTime(activity)).getDataToArrayList(currentDate, "date", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryScreenTime(activity)).getDataToArrayList(currentDate, "date", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryScreenTime(activity)).getDataToArrayList(currentDate, "date", "ASC"));
                        } else if (item.getTitle().equals("Duration")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Duration maps to "duration"; this DESC call leaves sortFlag
                                    // true.
                                    databaseData.addAll((new RealmSummaryScreenTime(activity)).getDataToArrayList(currentDate, "duration", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryScreenTime(activity)).getDataToArrayList(currentDate, "duration", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryScreenTime(activity)).getDataToArrayList(currentDate, "duration", "ASC"));
                        } else if (item.getTitle().equals("Unlocks")) {
                            databaseData.clear();
                            // Unlocks maps to "unlocks". Trace: with currentSort "Unlocks" and
                            // sortFlag false, the click fetches DESC and sets sortFlag to true.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmSummaryScreenTime(activity)).getDataToArrayList(currentDate, "unlocks", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryScreenTime(activity)).getDataToArrayList(currentDate, "unlocks", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryScreenTime(activity)).getDataToArrayList(currentDate, "unlocks", "ASC"));
                        } else if (item.getTitle().equals("Insert")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Insert maps to "insert", requested in DESC order on the
                                    // first repeat while sortFlag is false.
                                    databaseData.addAll((new RealmSummaryScreenTime(activity)).getDataToArrayList(currentDate, "insert", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryScreenTime(activity)).getDataToArrayList(currentDate, "insert", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryScreenTime(activity)).getDataToArrayList(currentDate, "insert", "ASC"));
                        } else if (item.getTitle().equals("Edit")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Edit maps to "edit". The next Edit click after this one
                                    // would fetch ASC and clear sortFlag.
                                    databaseData.addAll((new RealmSummaryScreenTime(activity)).getDataToArrayList(currentDate, "edit", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmSummaryScreenTime(activity)).getDataToArrayList(currentDate, "edit", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmSummaryScreenTime(activity)).getDataToArrayList(currentDate, "edit", "ASC"));
                        } else
                            sorted = false;
                        // Ends the Screen Time Summary case.
                        break;
                    // Health Goal Tracker rows come from RealmGoal through getDataToArrayList.
                    // Several titles here map to keys that differ from their wording.
                    case "Health Goal Tracker":
                        if (item.getTitle().equals("ID")) {
                            // The list is cleared only once a goal title has matched.
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // A repeat ID click with sortFlag false requests "id" in DESC
                                    // order.
                                    databaseData.addAll((new RealmGoal(activity)).getDataToArrayList(currentDate, "id", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmGoal(activity)).getDataToArrayList(currentDate, "id", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmGoal(activity)).getDataToArrayList(currentDate, "id", "ASC"));
                        } else if (item.getTitle().equals("Date")) {
                            databaseData.clear();
                            // Date maps to "date". A Date click right after Insert Date is a new
                            // title and fetches ASC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmGoal(activity)).getDataToArrayList(currentDate, "date", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmGoal(activity)).getDataToArrayList(currentDate, "date", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmGoal(activity)).getDataToArrayList(currentDate, "date", "ASC"));
                        } else if (item.getTitle().equals("Insert Date") || item.getTitle().equals("Insert")) {
                            databaseData.clear();
                            // Reached by either Insert Date or Insert, and both query
                            // "insertDate". The repeat test still uses the exact clicked title, so
                            // Insert Date, Insert fetches ASC twice instead of toggling.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmGoal(activity)).getDataToArrayList(currentDate, "insertDate", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmGoal(activity)).getDataToArrayList(currentDate, "insertDate", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmGoal(activity)).getDataToArrayList(currentDate, "insertDate", "ASC"));
                        } else if (item.getTitle().equals("Attribute")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Attribute maps to "attribute"; this DESC call needs a repeat
                                    // Attribute click while sortFlag was false.
                                    databaseData.addAll((new RealmGoal(activity)).getDataToArrayList(currentDate, "attribute", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmGoal(activity)).getDataToArrayList(currentDate, "attribute", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmGoal(activity)).getDataToArrayList(currentDate, "attribute", "ASC"));
                        } else if (item.getTitle().equals("Goal")) {
                            databaseData.clear();
                            // The Goal title is sent as "goals", with a trailing s. Goal, Goal
                            // from a fresh start gives ASC and then DESC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmGoal(activity)).getDataToArrayList(currentDate, "goals", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmGoal(activity)).getDataToArrayList(currentDate, "goals", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmGoal(activity)).getDataToArrayList(currentDate, "goals", "ASC"));
                        } else if (item.getTitle().equals("Value")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Value maps to "value", and this DESC fetch leaves sortFlag
                                    // true.
                                    databaseData.addAll((new RealmGoal(activity)).getDataToArrayList(currentDate, "value", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmGoal(activity)).getDataToArrayList(currentDate, "value", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmGoal(activity)).getDataToArrayList(currentDate, "value", "ASC"));
                        } else if (item.getTitle().equals("Edit")) {
                            databaseData.clear();
                            // The Edit title is sent as "editDate" in this source, unlike the
                            // "edit" key used by the others.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmGoal(activity)).getDataToArrayList(currentDate, "editDate", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmGoal(activity)).getDataToArrayList(currentDate, "editDate", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmGoal(activity)).getDataToArrayList(currentDate, "editDate", "ASC"));
                        } else
                            sorted = false;
                        // Ends the Health Goal Tracker case.
                        break;
                    // Group Fitness rows come from RealmFitnessChallenge through
                    // getDataToArrayList, with nine title branches.
                    case "Group Fitness":
                        if (item.getTitle().equals("ID")) {
                            // The list is cleared only once a Group Fitness title has matched.
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // A repeat ID click with sortFlag false requests "id" in DESC
                                    // order.
                                    databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "id", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "id", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "id", "ASC"));
                        } else if (item.getTitle().equals("Date")) {
                            databaseData.clear();
                            // The Date title is sent as "dateDay". A Date click after Nickname
                            // fetches ASC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "dateDay", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "dateDay", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "dateDay", "ASC"));
                        } else if (item.getTitle().equals("Nickname")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Nickname maps to "nickname"; this DESC fetch runs on a
                                    // repeat click while sortFlag was false.
                                    databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "nickname", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "nickname", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "nickname", "ASC"));
                        } else if (item.getTitle().equals("Distance")) {
                            databaseData.clear();
                            // The Distance title is sent as "sumDistance". Trace: with currentSort
                            // "Steps" and sortFlag true, clicking Distance fetches ASC and leaves
                            // sortFlag true.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "sumDistance", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "sumDistance", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "sumDistance", "ASC"));
                        } else if (item.getTitle().equals("Steps")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // The Steps title is sent as "sumSteps", requested in DESC
                                    // order on the first repeat while sortFlag is false.
                                    databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "sumSteps", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "sumSteps", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "sumSteps", "ASC"));
                        } else if (item.getTitle().equals("Calories")) {
                            databaseData.clear();
                            // The Calories title is sent as "sumCalories". Calories, Calories,
                            // Calories from a fresh start gives ASC, DESC and then ASC.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "sumCalories", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "sumCalories", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "sumCalories", "ASC"));
                        } else if (item.getTitle().equals("Heart Rate")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // The Heart Rate title is sent as "maxHR"; this DESC call
                                    // leaves sortFlag true.
                                    databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "maxHR", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "maxHR", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "maxHR", "ASC"));
                        } else if (item.getTitle().equals("Insert")) {
                            databaseData.clear();
                            // Insert maps to "insert". A repeat Insert click while sortFlag is
                            // true fetches ASC and clears the flag.
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "insert", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "insert", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "insert", "ASC"));
                        } else if (item.getTitle().equals("Edit")) {
                            databaseData.clear();
                            if (item.getTitle().toString().equals(currentSort)) {
                                if (!sortFlag) {
                                    //descending
                                    sortFlag = true;
                                    // Edit maps to "edit", requested in DESC order on the first
                                    // repeat while sortFlag is false.
                                    databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "edit", "DESC"));
                                } else if (sortFlag) {
                                    sortFlag = false;
                                    databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "edit", "ASC"));
                                }
                            } else
                                databaseData.addAll((new RealmFitnessChallenge(activity)).getDataToArrayList(currentDate, "edit", "ASC"));
                        } else
                            sorted = false;
                        // Ends the Group Fitness case.
                        break;
                    // Reached by any currentSource without a case above. The list is left as it
                    // was, and sorted becomes false so currentSort is kept.
                    default:
                        sorted = false;
                        break;
                    }
                // The title is recorded only after a branch has matched, so an unmatched click
                // cannot break a toggle sequence: ID, then an unmatched title, then ID again still
                // counts as a repeat of ID.
                if (sorted) {
                    // getTitle returns a CharSequence. Storing its toString form keeps currentSort
                    // a String for the next comparison.
                    currentSort = item.getTitle().toString();
                }
                // Runs after every click, matched or not. With no match the list is unchanged and
                // this only redraws the same rows. The refilled rows show only if adapter displays
                // the same databaseData list.
                adapter.notifyDataSetChanged();
                // Reports every click as handled, including unmatched ones; the PopupMenu click
                // listener uses true to mean the click was consumed.
                return true;
            }
        });
        // The popup is returned without a show call, with its items and click listener already in
        // place, so the caller decides when to display it.
        return popup;
    }
}
