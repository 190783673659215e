/*
 * Checks that the routes map draws a chosen day's line from stored locations. Four locations are
 * inserted: two for today at hour 0 and two for two days ago at hours 11 and 9. The map is then
 * opened through the dashboard's Routes Map card. The line is read back from the style's
 * line-source GeoJSON source. After another day is picked in the date dialog, the line must hold
 * that day's locations ordered by time.
 */
package ca.fenvomex.atlys.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.widget.TextView;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.RealmLocation;

import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The route of a day on the map (reached from its dashboard card), from locations stored for two days. */
@RunWith(RobolectricTestRunner.class)
public class RouteMapTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Stores one location with the given coordinates at the given hour of the given day, keeping
     * that day's minutes and seconds.
     */
    private void fix(RealmLocation store, Date day, int hour, double lat, double lng) {
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(c.getTimeInMillis());
        store.insert(location);
    }

    /**
     * Reads the route as the coordinates of the first feature's LineString in the source named
     * line-source; this throws if the source has no feature.
     */
    private static List<Point> route(RouteMapActivity a) {
        GeoJsonSource source = (GeoJsonSource) a.mapboxMap.getStyle().getSource("line-source");
        return ((LineString) source.querySourceFeatures(null).get(0).geometry()).coordinates();
    }

    @Test
    public void theLineHoldsThePickedDaysFixesInOrder() throws Exception {
        // Location permissions are granted before launch so the map's location component can be
        // enabled, which is asserted below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        RealmLocation store = new RealmLocation(ctx);
        Date today = new Date();
        Date earlier = Views.daysAgo(2);
        // Both of today's locations get the same timestamp, so the asserted order of their points
        // follows insertion order.
        fix(store, today, 0, 45.51, -73.57);
        fix(store, today, 0, 45.52, -73.58);
        // The earlier day's locations are inserted out of time order, hour 11 before hour 9, so
        // the line must show sorting by time.
        fix(store, earlier, 11, 43.70, -79.40);
        fix(store, earlier, 9, 43.65, -79.38);

        // A logged-in user with the Routes Map widget placed lets the dashboard show that card.
        Screens.placeWidgets(Screens.loggedIn(), "Routes Map");
        DashboardActivity dashboard = Screens.launchDashboard();
        // The card's button appears asynchronously, so the test waits for its text before clicking
        // it.
        Screens.await(() -> Views.text(dashboard.findViewById(R.id.DashScrollLL), "Go To Routes Map") != null);
        Views.text(dashboard.findViewById(R.id.DashScrollLL), "Go To Routes Map").performClick();
        RouteMapActivity a = Robolectric.buildActivity(RouteMapActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        Screens.await(() -> a.mapboxMap != null && a.mapboxMap.getStyle() != null);
        List<Point> line = route(a);
        // Only today's two locations appear on the first load.
        assertEquals(2, line.size());
        assertEquals(45.51, line.get(0).latitude(), 1e-9);
        assertEquals(-73.58, line.get(1).longitude(), 1e-9);
        assertTrue(a.mapboxMap.getLocationComponent().isLocationComponentEnabled());

        // Tapping the date opens a date picker; setting it to two days ago and confirming reloads
        // the route.
        a.findViewById(R.id.txtCurrentDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.setTime(earlier);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date callback and the reload before the checks.
        ShadowLooper.idleMainLooper();

        // The date label must show the picked day in dd/MM/yy form.
        assertEquals(new SimpleDateFormat("dd/MM/yy").format(earlier), ((TextView) a.findViewById(R.id.txtCurrentDate)).getText().toString());
        line = route(a);
        assertEquals(2, line.size());
        // The hour-9 location at 43.65 comes before the hour-11 one at 43.70, even though it was
        // inserted second.
        assertEquals(43.65, line.get(0).latitude(), 1e-9);
        assertEquals(43.70, line.get(1).latitude(), 1e-9);
    }
}
