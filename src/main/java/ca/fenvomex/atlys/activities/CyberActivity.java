/*
 * Shows a themed screen with two lists of privacy resources, pinned and linked, both read from
 * PrivacyTools. Tapping a row opens its link in a viewer app, or runs a permission scan of
 * installed apps when the row's link is "Scan". onCreate must run in a fixed order. It loads
 * preferences, picks the layout, builds the drawer toggle, initialises privacyTools and finds the
 * list views, then calls fillLists, which depends on all of them. The toolbar's breadcrumb popup
 * offers "Unhide All", which restarts the activity so both lists are re-read.
 */
package ca.fenvomex.atlys.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.common.PrivacyTools;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.Message;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.domain.model.Links;
import ca.fenvomex.atlys.overlays.NavView;
import ca.fenvomex.atlys.viewElements.CustomListViewAdapter;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the privacy, files and connections entries and the idea button,
 * all routed through onClick.
 */
public class CyberActivity extends AppCompatActivity implements View.OnClickListener {
    public Toolbar mTopToolbar;
    public NavigationView navigationView;
    public DrawerLayout drawerLayout;
    /**
     * Both adapters are rebuilt on every fillLists call, each with the row layout that matches the
     * current theme.
     */
    public CustomListViewAdapter linkAdapter;
    public CustomListViewAdapter pinAdapter;
    /**
     * Created in onCreate and consulted first in onOptionsItemSelected, so it must exist before
     * any menu item is handled.
     */
    public androidx.appcompat.app.ActionBarDrawerToggle toggle;
    public String TAG= "CyberActivity";
    public ListView listViewCyberLinks;
    public ListView listViewCyberPinned;
    /**
     * Item click handlers index these lists by position, relying on them being the same lists
     * handed to the adapters.
     */
    public ArrayList<Links> linkTools;
    public ArrayList<Links> pinTools;
    public Button btnCyberIdea;
    /**
     * Loaded through PreferenceMethods.getEncryptedSharedPreferences. The theme key defaults to
     * "Light", and only the exact value "Dark" selects dark resources.
     */
    public SharedPreferences preferences;

    public PrivacyTools privacyTools;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Checked first so that taps on the drawer indicator open or close the drawer instead of
        // reaching the id checks below.
        if(toggle.onOptionsItemSelected(item)){
            return true;
        }
        if(id == R.id.navigation_breadcrumb){
            View menuItemView = findViewById(R.id.navigation_breadcrumb);

            PopupMenu popup = new PopupMenu(this, menuItemView);
            // Force the popup menu to show icons via reflection
            try {
                // Looks for a declared field named mPopup and calls setForceShowIcon(true) on the
                // helper object it holds. Any failure, such as a missing field or method, is
                // caught and printed, and the popup still shows without icons.
                Field[] fields = popup.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popup);
                        Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                        Method setForceShowIcon = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                        setForceShowIcon.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            popup.getMenuInflater().inflate(R.menu.cyber_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {

                    // Matches on the visible title text, so it must equal the title in cyber_menu
                    // exactly; any other item just consumes the click.
                    if (item.getTitle().equals("Unhide All")) {
                        try {
                            privacyTools.unhideAll();
                            // Launching a fresh instance and finishing this one makes onCreate
                            // call fillLists again with the unhidden entries.
                            Intent refresh = new Intent(getApplicationContext(), CyberActivity.class);
                            startActivity(refresh);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    return true;
                }
            });
            popup.show();
            return true;

        }
        if(id == R.id.navigation_feedback){

            Intent intent = new Intent(this, HelpCenterActivity.class);
            startActivity(intent);

            return true;
        }

        // Ids not handled above fall through to the default AppCompat handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * For each installed app, appends the package name followed by one requested permission per
     * line, then a blank line. A package that requests no permissions contributes only its header
     * line. A lookup that throws is printed and that package is skipped. All the text goes into
     * one dialog, built synchronously on the calling thread.
     */
    public  void scan(){
        final PackageManager pm = getPackageManager();

        //get a list of installed apps.
        StringBuffer info= new StringBuffer();

        // Only packageName is read from each entry; the permissions come from a second
        // getPackageInfo call per package.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packageInfo : packages) {
            Log.d("CyberActivity-Scan", "App: " + packageInfo.name + " Package: " + packageInfo.packageName);
            try {
                PackageInfo info1 = pm.getPackageInfo(
                        packageInfo.packageName,
                        PackageManager.GET_PERMISSIONS);

                info.append(info1.packageName + "*******:\n");

                // Get Permissions
                String[] requestedPermissions = info1.requestedPermissions;

                if(requestedPermissions != null) {
                    for (int g = 0; g < requestedPermissions.length; g++) {
                        Log.d("CyberActivity-Scan", requestedPermissions[g]);
                        info.append(requestedPermissions[g]+"\n");
                    }
                    info.append("\n");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // title
        alertDialogBuilder.setTitle("App Permissions");
        String message = info.toString();
        // message
        alertDialogBuilder.setMessage(message);
        // positive button
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // icon
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.show();
    }

    /**
     * Sets the list's height to the sum of its rows, so every row shows without the list
     * scrolling. The work is posted so that it runs after layout, when getMeasuredWidth returns
     * the real width.
     */
    public static void setListViewHeightBasedOnChildren(final ListView listView) {
        listView.post(new Runnable(){
            @Override
            public void run() {
                ListAdapter listAdapter = listView.getAdapter();
                // Without an adapter the height is left as it is.
                if (listAdapter == null) {
                    return;
                }
                int listViewPadding = listView.getPaddingTop() + listView.getPaddingBottom();
                int totalHeight = listViewPadding;
                int listViewWidth = listView.getMeasuredWidth();
                for (int i=0; i < listAdapter.getCount(); i++) {
                    // Passing null as convertView inflates a fresh row for each item, so every row
                    // is measured on its own.
                    View listItem = listAdapter.getView(i, null, listView);
                    // Each row is measured at exactly the list's width with unbounded height, so
                    // wrapped text gets its full height.
                    listItem.measure(View.MeasureSpec.makeMeasureSpec(listViewWidth,View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    totalHeight += listItem.getMeasuredHeight();
                    String k = "listItemHeight "+listItem.getMeasuredHeight();
                    Log.d(k,"********");
                }
                String k = "totalHeight "+totalHeight;
                Log.d(k, "********");
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                int dividerHeight = listView.getDividerHeight();
                // Dividers sit only between rows, hence count minus one. For example, with padding
                // 8+8, three 48px rows and a 2px divider: 16+144 = 160, plus 2*2 gives 164.
                totalHeight += dividerHeight * (listAdapter.getCount() - 1);
                params.height = totalHeight;
                listView.setLayoutParams(params);
                // Applying the new params and requesting layout makes the list redraw at the
                // computed height.
                listView.requestLayout();
            }
        });

    }

    /**
     * Needs privacyTools initialised and preferences and both list views set, which is why
     * onCreate calls it last.
     */
    public void fillLists(){
        linkTools = privacyTools.getLinked();
        pinTools = privacyTools.getPinned();


        if(preferences.getString(Constants.APP_THEME,"Light").equals("Dark")){
            linkAdapter = new CustomListViewAdapter(linkTools,this,privacyTools,R.layout.cyber_row_item_dark);
            pinAdapter = new CustomListViewAdapter(pinTools,this,privacyTools,R.layout.cyber_row_item_dark);
        }
        else{
            linkAdapter = new CustomListViewAdapter(linkTools,this,privacyTools,R.layout.cyber_row_item);
            pinAdapter = new CustomListViewAdapter(pinTools,this,privacyTools,R.layout.cyber_row_item);
        }

        listViewCyberLinks.setAdapter(linkAdapter);
        listViewCyberPinned.setAdapter(pinAdapter);
        listViewCyberPinned.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // "Scan" is a sentinel link that triggers the permission scan; any other link is
                // parsed as a URI and opened with ACTION_VIEW.
                if(pinTools.get(position).getLink().equals("Scan")){scan();}
                else {
                    Uri uri;
                    // Only the pinned list leaves this Crashlytics breadcrumb; the linked list
                    // below does the same thing without it.
                    com.crashlytics.android.Crashlytics.log("Going to privacy resource");
                    uri = Uri.parse(pinTools.get(position).getLink());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }


            }
        });

        listViewCyberLinks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                if(linkTools.get(position).getLink().equals("Scan")){scan();}
                else {
                    Uri uri;
                    uri = Uri.parse(linkTools.get(position).getLink());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                }


            }
        });
        // Called after setAdapter because the posted sizing code reads the adapter when it runs.
        setListViewHeightBasedOnChildren(listViewCyberPinned);
        setListViewHeightBasedOnChildren(listViewCyberLinks);
    }

    /**
     * The three navigation ids start their target and finish this activity, and LLCyberPrivacy
     * relaunches this same screen. The idea button opens an external form and returns without
     * finishing. Unknown ids are ignored.
     */
    @Override
    public void onClick(final View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.LLCyberPrivacy:
                intent = new Intent(getApplicationContext(), CyberActivity.class);
                break;
            case R.id.txtCyberFiles:
                intent = new Intent(this, DataSetsActivity.class);
                break;
            case R.id.txtCyberConnections:
                intent  = new Intent(this, ConnectionsActivity.class);
                break;
            case R.id.btnCyberIdea:
                try {
                    Uri uri;
                    uri = Uri.parse("https://airtable.com/YOUR_FORM_ID");
                    Intent airTableIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(airTableIntent);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // If no app can open the link, the exception is caught and the user gets a
                    // message instead of a crash.
                    Message.message(getApplicationContext(), "Unable to open link");
                }
                return;
            default:
                return;
        }
        startActivity(intent);
        // Finishing keeps this screen from staying beneath the new one on the back stack.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Preferences must be loaded before setContentView because the stored theme decides which
        // layout to inflate.
        preferences = PreferenceMethods.getEncryptedSharedPreferences(this);
        if (preferences.getString(Constants.APP_THEME,"Light").equals("Dark")) {
            setContentView(R.layout.activity_cyber_dark);
        }
        else{
            setContentView(R.layout.activity_cyber);
        }
        BottomNavigationView bottomNav = (BottomNavigationView) findViewById(R.id.nav_view_bot_cyber);

        NavView.populateBottomNav(getApplicationContext(), this, bottomNav);
        // Marks the controls entry as checked to show the current screen in the bottom bar.
        bottomNav.getMenu().findItem(R.id.navigation_controls).setCheckable(true);
        bottomNav.getMenu().findItem(R.id.navigation_controls).setChecked(true);

        mTopToolbar = (Toolbar)findViewById(R.id.toolbarCyber);
        drawerLayout = (DrawerLayout)findViewById( R.id.activity_cyber );

        btnCyberIdea = (Button)findViewById( R.id.btnCyberIdea);


        toggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout,R.string.Open,R.string.Close);
        drawerLayout.addDrawerListener(toggle);
        // Syncs the indicator with the drawer's current open or closed state.
        toggle.syncState();

        privacyTools = new PrivacyTools(this);
        // Must run before fillLists reads the pinned and linked lists.
        privacyTools.init();

        setSupportActionBar(mTopToolbar);

        // The up indicator is replaced with a themed menu icon; taps on it reach the toggle in
        // onOptionsItemSelected.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled( true );
            getSupportActionBar().setDisplayShowHomeEnabled( true );
            if(preferences.getString(Constants.APP_THEME,"Light").equals("Dark")) {
                getSupportActionBar().setHomeAsUpIndicator( androidx.core.content.ContextCompat.getDrawable( this, R.drawable.ic_menu_dark ) );
            }
            else{
                getSupportActionBar().setHomeAsUpIndicator( androidx.core.content.ContextCompat.getDrawable( this, R.drawable.ic_menu ) );

            }

            getSupportActionBar().setTitle("Privacy Resources");
        }


        navigationView = (NavigationView)findViewById( R.id.nav_view_cyber );
        listViewCyberLinks = (ListView) findViewById(R.id.listViewCyberLinks);
        listViewCyberPinned = (ListView) findViewById(R.id.listViewCyberPinned);

        NavView.populateNav(getApplicationContext(), this, navigationView);

        // Analytics collection follows the CRASH_REPORT preference, which defaults to off.
        if(preferences.getBoolean(Constants.CRASH_REPORT,false)){
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        }
        else{
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }

        // Called last, once every field fillLists reads has been set.
        fillLists();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both themed menus supply the breadcrumb and feedback items that onOptionsItemSelected
        // handles; returning true makes the menu show.
        if(preferences.getString(Constants.APP_THEME,"Light").equals("Dark")) {
            getMenuInflater().inflate( R.menu.top_nav_menu_with_feedback_and_breadcrumb_dark, menu);
        }
        else{
            getMenuInflater().inflate( R.menu.top_nav_menu_with_feedback_and_breadcrumb, menu);
        }
        return true;
    }
}
