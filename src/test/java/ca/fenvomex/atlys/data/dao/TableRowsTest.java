/*
 * Exercises the row-level operations behind the day listings: inserting, editing by id, deleting,
 * filtering to one day, and sorting by a named column. Counter rows cover the whole
 * insert-edit-delete cycle, and route rows check a descending sort. A series of location fixes
 * checks that one stay, a move, and another stay yield two stays, one route and a travel mode.
 * Listings are lists of strings that begin with "ID: <id>", which is how rows are found again for
 * editing.
 */
package ca.fenvomex.atlys.data.dao;

import android.content.Context;
import android.location.Location;

import ca.fenvomex.atlys.data.model.DomainCounter;
import ca.fenvomex.atlys.data.model.DomainRoute;
import ca.fenvomex.atlys.data.model.DomainTravelMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rows inserted, edited and deleted, as the day listings show them; day ranges and sort orders. */
@RunWith(RobolectricTestRunner.class)
public class TableRowsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void counterRowsInsertEditDeleteWithinTheirDayAndSorted() {
        // Counters at 10:00 and 12:00 share one day; the midnight row on the next day must stay
        // out of that day's listing, which is why the count is 2 and not 3.
        RealmCounter counters = new RealmCounter(ctx);
        Date day = Store.at(2024, 3, 5, 10);
        counters.insert(day, 5, "#111111", "water");
        counters.insert(Store.at(2024, 3, 5, 12), 9, "#222222", "water");
        counters.insert(Store.at(2024, 3, 6, 0), 1, "#333333", "next day");
        assertEquals(2, counters.getDataToArraylist(day).size());

        // Only the exact "ASC" sorts ascending; anything else, "asc" too, sorts descending.
        List<String> ascending = counters.getDataToArrayList(day, "count", "ASC");
        // Ascending by count puts the 5 before the 9.
        assertTrue(ascending.get(0).contains("Count: 5"));
        // A lowercase direction falls through to descending, so the 9 comes first.
        assertTrue(counters.getDataToArrayList(day, "count", "asc").get(0).contains("Count: 9"));
        // An unknown column name gives null rather than an empty list.
        assertEquals(null, counters.getDataToArrayList(day, "no such field", "ASC"));

        // Edit as the insert/edit screen stores it: the same id, new values.
        String id = ascending.get(0).split("\\s+")[1];
        DomainCounter edited = BasicRealm.getDataById(id, DomainCounter.class);
        edited.setCount(6);
        // Inserting an object with an existing id replaces that row, so the listing still has two
        // rows and the edited one now shows 6.
        assertTrue(BasicRealm.basicInsertSync(edited));
        List<String> listed = counters.getDataToArrayList(day, "count", "ASC");
        assertEquals(2, listed.size());
        assertTrue(listed.get(0).startsWith("ID: " + id) && listed.get(0).contains("Count: 6"));

        assertTrue(BasicRealm.delete(id, DomainCounter.class));
        assertEquals(1, counters.getDataToArraylist(day).size());
        // removeAllByLabel takes the remaining "water" row; the next-day row has another label and
        // is checked to survive.
        assertTrue(counters.removeAllByLabel("water"));
        assertEquals(0, counters.getDataToArraylist(day).size());
        assertEquals(1, counters.getDataToArraylist(Store.at(2024, 3, 6, 9)).size());
    }

    @Test
    public void routesListedForTheirDaySortedByAColumn() throws Exception {
        RealmRoute routes = new RealmRoute(ctx);
        Date day = Store.at(2024, 3, 5, 8);
        for (int i = 1; i <= 3; i++) {
            // r1 and r2 fall on the listed day, at 9:00 and 10:00, while r3 falls two days later
            // and must be left out.
            DomainRoute route = Store.filled(new DomainRoute(), "r" + i, Store.at(2024, 3, i == 3 ? 7 : 5, 8 + i));
            route.setDistance(100 * i);
            assertTrue(BasicRealm.basicInsertSync(route));
        }
        // Sorting by distance descending puts r2 (200) ahead of r1 (100).
        List<String> rows = routes.getDataToArrayList(day, "mDistance", "DESC");
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).startsWith("ID: r2") && rows.get(1).startsWith("ID: r1"));
    }

    @Test
    public void locationFixesGiveStaysAndTheRouteBetweenThem() {
        RealmLocation locations = new RealmLocation(ctx);
        // Fixes are taken every 5 minutes from this time, minutes 0 to 40 inclusive, which is nine
        // fixes.
        long t = Store.at(2024, 3, 5, 9).getTime();
        // 15 minutes at one place, 10 minutes moving 2.8 km east, 15 minutes at the other place.
        for (int minute = 0; minute <= 40; minute += 5) {
            // Longitude is unchanged up to minute 15, fixed 0.036 degrees east from minute 25, and
            // interpolated in between; at 45 degrees latitude 0.036 degrees is about 111.3 km ×
            // cos 45° × 0.036 ≈ 2.83 km.
            double east = minute <= 15 ? 0 : minute >= 25 ? 0.036 : 0.036 * (minute - 15) / 10;
            Location fix = new Location("gps");
            fix.setLatitude(45.0);
            fix.setLongitude(-75.0 + east);
            fix.setTime(t + minute * 60_000L);
            assertTrue(locations.insert(fix));
        }
        // All nine fixes fall on the same day, so both day listings return nine.
        assertEquals(9, locations.getDataToArraylist(new Date(t)).size());
        assertEquals(9, locations.locationToArraylistWithDateFilter(new Date(t)).size());

        // Index 1 of the result holds stays, index 2 routes and index 3 travel modes, as the casts
        // and counts below show.
        List<List> found = locations.getLocationStaysRoutes();
        assertEquals(2, found.get(1).size());
        DomainRoute route = (DomainRoute) found.get(2).get(0);
        assertEquals(1, found.get(2).size());
        // The route distance must match the 2.83 km computed above to within 30 m.
        assertEquals(2830, route.getDistance(), 30);
        assertEquals("Bike", ((DomainTravelMode) found.get(3).get(0)).getMode());
    }
}
