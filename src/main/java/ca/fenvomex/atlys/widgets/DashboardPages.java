/*
 * Keeps the user's dashboard pages, each an ordered list of Widget, in the dashboard field and
 * stores them as Gson JSON in encrypted SharedPreferences under DASHBOARD_PAGES. Every method that
 * changes a page serialises the whole list again and applies it. A second list, allWidget, holds
 * the widget catalogue read from the raw widgets resource, and some lookups and removals use
 * positions in that catalogue rather than positions on a page. Several reads create an empty first
 * page when none exist, so they write preferences too. Failures are printed and swallowed, and
 * show up only as -1, false, null or an unchanged list.
 */
package ca.fenvomex.atlys.widgets;

import android.content.Context;
import android.content.SharedPreferences;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.RealmProgramMetaData;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.domain.model.Constants;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DashboardPages {

    public android.content.SharedPreferences.Editor editor;
    public android.content.SharedPreferences preferences;
    public Context context;

    public ArrayList<Widget> allWidget;
    public String TAG = "DashboardPages";

    public List<List<Widget>> dashboard = new ArrayList<>();

    public DashboardPages(Context context) {

        this.context = context;
        preferences = PreferenceMethods.getEncryptedSharedPreferences(context);
        editor = preferences.edit();

        //init code
        List<List<Widget>> d;
        // The "[]" default means that when the key is absent on first launch, the result is an
        // empty page list with no special case.
        String placeHolder = preferences.getString(Constants.DASHBOARD_PAGES, new Gson().toJson(new ArrayList<List<Widget>>()));
        Type type = new TypeToken<ArrayList<List<Widget>>>() {
        }.getType();
        d = new Gson().fromJson(placeHolder, type);

        dashboard = d;
        // Passing true overwrites any stored catalogue with the resource contents on each
        // construction. The field is null if the resource cannot be read or parsed.
        allWidget = getAllWidgetsFromJsonFile(true); //list of all the widget

    }

    /**
     * The catalogue is parsed, serialised again and written to ALL_WIDGETS. With update true it
     * replaces the stored copy; with false any stored copy is kept. It is then read back from
     * preferences, which apply updates in memory at once, so with false an earlier stored
     * catalogue wins over the resource.
     */
    private ArrayList<Widget> getAllWidgetsFromJsonFile(boolean update) {
        try {
            InputStream is;
            is = context.getResources().openRawResource(R.raw.widgets);
            try (Reader reader = new InputStreamReader(is)) {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<Widget>>() {
                }.getType();

                ArrayList<Widget> list = gson.fromJson(reader, type);
                String json = new Gson().toJson(list);
                if (update) {
                    editor.putString(Constants.ALL_WIDGETS, json).apply();
                } else {
                    editor.putString(Constants.ALL_WIDGETS, preferences.getString(Constants.ALL_WIDGETS, json)).apply();
                }

                List<Widget> d;
                String placeHolder = preferences.getString(Constants.ALL_WIDGETS, json);
                Type type2 = new TypeToken<ArrayList<Widget>>() {
                }.getType();
                d = new Gson().fromJson(placeHolder, type2);

                return (ArrayList<Widget>) d;
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }


    /**
     * Returns true only when page 0 already holds a widget of the same name and w is neither named
     * "Thing Counter" nor of meta type Program. The exemption is tested on w, not on the stored
     * entry. With no pages, it creates an empty first page and returns false.
     */
    public static boolean checkForWidget(DashboardPages dashboardPages, Widget w) {
        //checks if widget is in first dashboard
        //"Thing Counter" and program widgets may appear more than once
        try {
            if (dashboardPages.getDashboards().isEmpty()) {
                dashboardPages.addDashboard();
                return false;
            } else {
                // A page that is not an ArrayList makes this cast throw; the exception is caught
                // and the method returns false.
                ArrayList<Widget> list = (ArrayList<Widget>) dashboardPages.getDashboards().get(0);
                if(list.size()==0){
                    return false;
                }else{

                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getName().equals(w.getName()) && !w.getName().equals("Thing Counter")
                                 && !w.getMetaType().equals("Program")){
                            return true;
                        }

                    }
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }
    //--------------------------------------------------------
    //dashboard functions
    //--------------------------------------------------------

    public void addDashboard() {
        try {
            dashboard.add(new ArrayList<Widget>());
            editor.putString(Constants.DASHBOARD_PAGES, new Gson().toJson(dashboard));
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At least one page is created first, but an index past the last page throws and is caught, so
     * the widget is not added and nothing is saved.
     */
    public void addWidgetToDashboard(int index, Widget p) {
        try {
            if (dashboard == null || dashboard.isEmpty()) {
                addDashboard();
            }
            dashboard.get(index).add(p);
            editor.putString(Constants.DASHBOARD_PAGES, new Gson().toJson(dashboard));
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void clearAllDashboards() {
        try {
            // The list is replaced rather than cleared, so lists taken earlier from getDashboards
            // keep their old contents.
            dashboard = new ArrayList<>();
            editor.putString(Constants.DASHBOARD_PAGES, new Gson().toJson(dashboard));
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the widget's position in the catalogue allWidget, matched by name, not its place on
     * a page. When no pages exist, it only creates one and returns -1 without searching.
     */
    public int findWidgetByName(Widget widget) {
        try {
            if (dashboard == null || dashboard.isEmpty()) {
                addDashboard();
                return -1;
            }
            for (int i = 0; i < allWidget.size(); i++) {
                if (allWidget.get(i).getName().equals(widget.getName())) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;

    }


     public int findWidgetByName(String name) {
        try {
            if (dashboard == null || dashboard.isEmpty()) {
                addDashboard();
                return -1;
            }

            for (int i = 0; i < allWidget.size(); i++) {
                if (allWidget.get(i).getName().equals(name)) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;

    }

    //finds widget by name within the given dashboard
    public boolean findWidgetByName(int index, Widget widget) {
        // An index with no page makes get throw; the exception is caught and the result is false.
        try {
            for (int i = 0; i < dashboard.get(index).size(); i++) {
                if (dashboard.get(index).get(i).getName().equals(widget.getName())) {
                    return true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    //finds widget by name within the first dashboard
    public int findWidgetByNameDash0(String name) {
        try {

            // With no pages, it creates one and returns -1; otherwise it returns the first
            // matching position on page 0.
            if (dashboard == null || dashboard.isEmpty()) {
                addDashboard();
                return -1;
            }
            for (int i = 0; i < dashboard.get(0).size(); i++) {
                if (dashboard.get(0).get(i).getName().equals(name)) {
                    return i;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;

    }


    public boolean findWidgetByNameWithGivenDashboard(Widget widget, List<Widget> updatedDash) {
        try {

            // Searches only the caller's list, not the stored pages.
            for (int i = 0; i < updatedDash.size(); i++) {
                if (updatedDash.get(i).getName().equals(widget.getName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }


    public ArrayList<Widget> getAllWidget() {
        return allWidget;
    }

    //fetch the entire dash
    public List<Widget> getDashboard(int index) {
        try {
            // When index is out of range, index + 1 empty pages are added whatever the current
            // count, and each addition is saved; with 1 page and index 2, three are added, giving
            // 4. A null dashboard makes addDashboard throw, so null is returned.
            if (dashboard == null || dashboard.size() <= index) {
                for (int i = 0; i <= index; i++) {
                    addDashboard();
                }
            }
            return dashboard.get(index);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    //get dashboards
    public List<List<Widget>> getDashboards() {
        return dashboard;
    }

    public void removeDashboard(int index) {
        try {
            // Later pages shift down by one index; an out-of-range index is caught and nothing is
            // saved.
            dashboard.remove(index);
            editor.putString(Constants.DASHBOARD_PAGES, new Gson().toJson(dashboard));
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean removeWidgetByNameWithGivenDashboard(Widget widget, List<Widget> updatedDash) {
        try {

            // Only the first match is removed from the caller's list, and nothing is written to
            // preferences.
            for (int i = 0; i < updatedDash.size(); i++) {
                if (updatedDash.get(i).getName().equals(widget.getName())) {
                    updatedDash.remove(i);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }


    public void removeWidgetFromDashboard(int index, int position) {
        try {
            // position indexes the catalogue allWidget; every entry on the page with that
            // catalogue widget's name is removed. Entries of meta type Program also have their
            // program metadata removed through RealmProgramMetaData.
            for (int pos = 0; pos < dashboard.get(index).size(); pos++) {
                if (dashboard.get(index).get(pos).getName().equals(allWidget.get(position).getName())) {

                    if (dashboard.get(index).get(pos).getMetaType().equals("Program")) {
                        RealmProgramMetaData realmProgramMetaData = new RealmProgramMetaData(context);
                        realmProgramMetaData.removeProgram(dashboard.get(index).get(pos).getName());

                    }
                    dashboard.get(index).remove(pos);
                    // Stepping back re-checks the element that slid into pos, so adjacent
                    // duplicates are not skipped; the pages are saved after each removal.
                    pos--;

                    editor.putString(Constants.DASHBOARD_PAGES, new Gson().toJson(dashboard));
                    editor.apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeWidgetFromDashboard(int index, Widget w) {
        try {
            for (int i = 0; i < dashboard.get(index).size(); i++) {
                if (dashboard.get(index).get(i).getName().equals(w.getName())) {

                    // Unlike the catalogue-position overload, this one calls removeProgram for
                    // every match, whatever its meta type.
                    RealmProgramMetaData realmProgramMetaData = new RealmProgramMetaData(context);
                    realmProgramMetaData.removeProgram(dashboard.get(index).get(i).getName());

                    dashboard.get(index).remove(i);
                    i--;
                    editor.putString(Constants.DASHBOARD_PAGES, new Gson().toJson(dashboard));
                    editor.apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void removeWidgetFromDashboard(int index, String name) {
        try {
            for (int pos = 0; pos < dashboard.get(index).size(); pos++) {
                // Removes every entry with this name and leaves program metadata alone.
                if (dashboard.get(index).get(pos).getName().equals(name)) {
                    dashboard.get(index).remove(pos);
                    pos--;

                    editor.putString(Constants.DASHBOARD_PAGES, new Gson().toJson(dashboard));
                    editor.apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void removeWidgetFromDashboardUsingPosition(int dashPosition, int realPosition) {
        try {
            dashboard.get(dashPosition).remove(realPosition);
            editor.putString(Constants.DASHBOARD_PAGES, new Gson().toJson(dashboard));
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAllWidget(ArrayList<Widget> list) {
        // Replaces only the in-memory catalogue; ALL_WIDGETS in preferences is not rewritten.
        allWidget = list;
    }


    //push 1 dash on
    public void setDashboards(int index, List<Widget> modifiedWidgets) {

        try {
            // As in getDashboard, index + 1 pages are added when index is out of range, so index 0
            // with no pages adds one. The caller's list object itself is then stored at index, so
            // later changes to that list show up in dashboard.
            if (dashboard == null || dashboard.size() <= index) {
                for (int i = index; i >= 0; i--) {
                    addDashboard();
                }
            }
            dashboard.set(index, modifiedWidgets);
            editor.putString(Constants.DASHBOARD_PAGES, new Gson().toJson(dashboard));
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void swap(int pages, int i, int j) {
        try {
            // If either position is out of range, a get throws before any set, so the page stays
            // unchanged.
            Widget wid = dashboard.get(pages).get(i);
            dashboard.get(pages).set(i, dashboard.get(pages).get(j));
            dashboard.get(pages).set(j, wid);
            editor.putString(Constants.DASHBOARD_PAGES, new Gson().toJson(dashboard));
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void updateWidgetFromDashboard(int dashPosition, int realPosition, Widget w) {
        try {
            // This only makes sure one page exists; dashPosition and realPosition must already be
            // valid, or the exception is caught and nothing is saved.
            if (dashboard == null || dashboard.isEmpty()) {
                addDashboard();
            }
            dashboard.get(dashPosition).set(realPosition, w);
            editor.putString(Constants.DASHBOARD_PAGES, new Gson().toJson(dashboard));
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
