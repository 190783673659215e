/*
 * Covers the privacy tools: the resources list with its installed-app permission scan and
 * hide/unhide, the email breach check, the app permission report and the Google activity clean-up
 * page. Installed apps are faked by registering PackageInfo entries with Robolectric's package
 * manager. Dashboard tool cards are reached by building a card with Charts.createTool and clicking
 * its first clickable view, not by searching the dashboard's layout. The breach check runs against
 * a local BreachService serving fixed JSON. Screens that load asynchronously are waited on with
 * Screens.await before anything is asserted.
 */
package ca.fenvomex.atlys.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.widgets.Charts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.breach.BreachService;

/** Privacy resources, breach check, permission report, Google activity clean-up. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyToolsTest {

    /**
     * Registers a fake installed package that requests the given permissions; when none are
     * passed, the varargs array is empty, not null.
     */
    private static void installApp(String name, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.requestedPermissions = permissions;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void resourceListsOpenLinksAndScanInstalledApps() {
        installApp("org.example.tracker", "android.permission.CAMERA");
        CyberActivity activity = Robolectric.buildActivity(CyberActivity.class).setup().get();
        ListView pinned = activity.findViewById(R.id.listViewCyberPinned);
        ListView linked = activity.findViewById(R.id.listViewCyberLinks);
        // Two pinned entries and three link entries are expected; the link count of three is the
        // baseline the hide test compares against.
        assertEquals(2, pinned.getAdapter().getCount());
        assertEquals(3, linked.getAdapter().getCount());

        // The "Scan" entry lists every installed app with its requested permissions.
        pinned.performItemClick(null, 0, 0);
        // The scan report appears in a dialog whose standard message view holds the whole report
        // as text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("org.example.tracker"));
        assertTrue(message.getText().toString().contains("android.permission.CAMERA"));

        // Any other entry opens its page.
        linked.performItemClick(null, 0, 0);
        // A link entry starts an ACTION_VIEW intent with the entry's page as its data.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://ssd.eff.org", view.getDataString());
    }

    @Test
    public void hiddenToolsComeBackWithUnhideAll() throws Exception {
        CyberActivity activity = Robolectric.buildActivity(CyberActivity.class).setup().get();
        ListView linked = activity.findViewById(R.id.listViewCyberLinks);
        // The row is built straight from the adapter with getView, so its breadcrumb can be
        // clicked without laying out the list.
        View row = linked.getAdapter().getView(0, null, linked);
        row.findViewById(R.id.cyber_row_breadcrumb).performClick();
        Screens.clickPopupItem(activity, "Hide");
        // Hiding persists, so a newly built activity shows one link fewer: three becomes two.
        activity = Robolectric.buildActivity(CyberActivity.class).setup().get();
        linked = activity.findViewById(R.id.listViewCyberLinks);
        assertEquals(2, linked.getAdapter().getCount());

        // unhideAll is called on the activity's privacyTools field directly; a rebuilt screen must
        // show all three links again.
        activity.privacyTools.unhideAll();
        activity = Robolectric.buildActivity(CyberActivity.class).setup().get();
        linked = activity.findViewById(R.id.listViewCyberLinks);
        assertEquals(3, linked.getAdapter().getCount());
    }

    /** Taps the dashboard's tool card with this label, as built by Charts.createTool. */
    private static void tapToolCard(Activity dashboard, String label) {
        // The card is built new with the dashboard as its context rather than found in the
        // dashboard's layout, so its click acts through that context.
        View card = new Charts(dashboard).createTool(label);
        findClickable(card).performClick();
    }

    /**
     * Searches depth-first for the first view that has a click listener, checking the view itself
     * before its children in child order. It returns null when none has one, and the caller's
     * performClick would then throw.
     */
    private static View findClickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findClickable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void emailBreachCheckListsTheBreachesOfTheAddress() throws Exception {
        // Only one address has entries in the served JSON, with two breaches in a fixed order, so
        // any other address should come back with none.
        BreachService service = new BreachService(0, "{\"me@example.com\": ["
                + "{\"Name\":\"ShopLeak\",\"Title\":\"Shop\",\"Domain\":\"shop.example\",\"BreachDate\":\"2019-03-01\","
                + "\"AddedDate\":\"2019-04-02T10:00:00Z\",\"ModifiedDate\":\"2019-04-02T10:00:00Z\",\"PwnCount\":1200,"
                + "\"Description\":\"Emails leaked\",\"DataClasses\":[\"Email addresses\"],\"IsVerified\":true},"
                + "{\"Name\":\"ForumLeak\",\"Title\":\"Forum\",\"Domain\":\"forum.example\",\"BreachDate\":\"2020-07-15\","
                + "\"AddedDate\":\"2020-08-01T10:00:00Z\",\"ModifiedDate\":\"2020-08-01T10:00:00Z\",\"PwnCount\":5,"
                + "\"Description\":\"Passwords leaked\",\"DataClasses\":[\"Passwords\"],\"IsVerified\":true}]}");
        try {
            // The service URL is stored as a preference before the dashboard and breach screen are
            // built, so both use it.
            PreferenceMethods.setStringPref(RuntimeEnvironment.getApplication(), EmailBreachActivity.BREACH_SERVICE, service.url());
            DashboardActivity host = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            tapToolCard(host, "Email Breach");
            Dialog overlay = ShadowDialog.getLatestDialog();
            ((TextView) overlay.findViewById(R.id.editTextEmailOverlayAddress)).setText("not an address");
            // An address the overlay rejects starts no activity.
            overlay.findViewById(R.id.btnEmailOverlaySubmit).performClick();
            assertNull(shadowOf(host).getNextStartedActivity());

            ((TextView) overlay.findViewById(R.id.editTextEmailOverlayAddress)).setText("me@example.com");
            overlay.findViewById(R.id.btnEmailOverlaySubmit).performClick();
            // A valid address starts the breach screen and passes the address as the "address"
            // extra.
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals("me@example.com", started.getStringExtra("address"));

            EmailBreachActivity found = Robolectric.buildActivity(EmailBreachActivity.class, started).setup().get();
            // Results arrive asynchronously, so the test waits for both breaches. They keep the
            // served order, with ShopLeak first.
            Screens.await(() -> found.breaches.size() == 2);
            RecyclerView list = found.findViewById(R.id.rvEmailBreach);
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals("ShopLeak", found.breaches.get(0).getName());
            // A row's "see details" shows the whole record, its added date from Joda-Time.
            Screens.layout(list);
            // View holders exist only after layout, which the call above forces.
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtEmailBreachHolderSeeDetails).performClick();
            Dialog details = ShadowDialog.getLatestDialog();
            // A count of 1200 must be shown with a thousands separator, as 1,200; the added date
            // must carry its year from the served record.
            assertTrue(((TextView) details.findViewById(R.id.txtBreachDetailsPwnCount)).getText().toString().contains("1,200"));
            assertTrue(((TextView) details.findViewById(R.id.txtBreachDetailsAddedDate)).getText().toString().contains("2019"));

            // An address with no entries must end with a summary saying it was not found.
            EmailBreachActivity clean = Robolectric.buildActivity(EmailBreachActivity.class,
                    new Intent().putExtra("address", "nobody@example.com")).setup().get();
            TextView summary = clean.findViewById(R.id.txtEmailBreachSummary);
            Screens.await(() -> summary.getText().toString().contains("not found"));
            assertTrue(summary.getText().toString().contains("not found"));
        } finally {
            // Stopping the service in finally means a failed assertion does not leave it running
            // for later tests.
            service.stop();
        }
    }

    @Test
    public void permissionReportCountsAppsThatRequestPermissions() throws Exception {
        // One app requests a permission and one requests none, so at least one report row is
        // expected.
        installApp("org.example.camera", "android.permission.CAMERA");
        installApp("org.example.quiet");
        DashboardActivity host = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        tapToolCard(host, "App Permission Report");
        Intent started = shadowOf(host).getNextStartedActivity();
        AppPermissionsReportActivity activity = Robolectric.buildActivity(AppPermissionsReportActivity.class, started).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerViewAppPermissionsReport);
        // The adapter is attached only once the report is ready, so its presence is what the test
        // waits for.
        Screens.await(() -> list.getAdapter() != null);
        TextView number = activity.findViewById(R.id.txtAppPermissionsReportNumber);
        int count = list.getAdapter().getItemCount();
        // The headline number must equal the list's row count.
        assertEquals(String.valueOf(count), number.getText().toString());
        assertTrue(count >= 1);
    }

    @Test
    public void cleanGoogleActivityOpensTheActivityPageWithScripts() {
        DashboardActivity host = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        tapToolCard(host, "Clean Google Activity");
        Dialog overlay = ShadowDialog.getLatestDialog();
        ((android.widget.Switch) overlay.findViewById(R.id.switchCleanGoogleOverlay)).setChecked(true);
        // With the overlay switch turned on, the web view launch carries "flag" set to true; the
        // false default makes a missing extra fail.
        overlay.findViewById(R.id.btnCleanGoogleOverlayClean).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("flag", false));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        // The WebView is found by type under the decor view, without going through an id.
        WebView view = Views.first(web.getWindow().getDecorView(), WebView.class);
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // The loaded page must be the activity page, with JavaScript on and a JavaScript interface
        // registered under the name HTMLOUT.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("https://myactivity.google.com/myactivity"));
        assertFalse(shadowOf(view).getJavascriptInterface("HTMLOUT") == null);
    }
}
