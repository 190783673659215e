/*
 * Checks that every table's CSV export can be imported back, and that bad rows are dropped on the
 * way in. Each table has a DAO built on the Robolectric application context. roundTripEveryTable
 * pairs each model class with its DAO's export and import methods, and roundTrip runs the same
 * store, export, empty, append-bad-rows and import sequence for each pair. The locale test repeats
 * the whole sweep under a German default locale, and a separate test checks that commas and quotes
 * in a location survive the trip.
 */
package ca.fenvomex.atlys.data.dao;

import android.content.Context;

import ca.fenvomex.atlys.data.model.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;

import io.realm.RealmObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Export of one table to CSV and import of a CSV into a table, for every table. */
@RunWith(RobolectricTestRunner.class)
public class TableCsvTest {
    /**
     * Shared by every DAO and used for the files directory that exports are written into.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void everyTableExportsAndImportsBackAndSkipsBadRows() throws Exception {
        roundTripEveryTable();
    }

    /** Exports write English day and month names whatever the device's language. */
    @Test
    public void everyTableImportsBackOnAGermanDevice() throws Exception {
        // The previous default is restored in the finally block, so the German locale cannot leak
        // into later tests in the same JVM even if an assertion fails.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            roundTripEveryTable();
        } finally {
            Locale.setDefault(device);
        }
    }

    /** A fix whose place and address hold commas and quotes comes back as it was. */
    @Test
    public void aFixWithCommasInItsAddressImportsBack() throws Exception {
        RealmLocation locations = new RealmLocation(ctx);
        DomainLocation fix = Store.filled(new DomainLocation(), "fix", Store.at(2024, 3, 5, 10));
        // The embedded comma and double quotes only come back intact if the export quotes or
        // escapes fields, so the import does not split inside them.
        fix.setPlace("Caf\u00e9 \"Le Coin\", Main St");
        fix.setAddress("12 Main St, Springfield, IL");
        assertTrue(BasicRealm.basicInsertSync(fix));
        File csv = locations.dataToCSVFile(ctx.getFilesDir().getPath());
        // The row is deleted first so that its reappearance can only come from the import.
        assertTrue(BasicRealm.delete("fix", DomainLocation.class));
        assertTrue(locations.CSVtoLocation(csv));
        // Polls for exactly one location row before reading it back by id.
        Store.await(() -> BasicRealm.getClassArrayList(DomainLocation.class).size() == 1);
        DomainLocation back = BasicRealm.getDataById("fix", DomainLocation.class);
        assertEquals(fix.getPlace(), back.getPlace());
        assertEquals(fix.getAddress(), back.getAddress());
    }

    private void roundTripEveryTable() throws Exception {
        // Export and import each get their own DAO instance, and tables are processed one after
        // another in this order.
        roundTrip(DomainApps.class, new RealmApps(ctx)::dataToCSVFile, new RealmApps(ctx)::CSVtoApps);
        roundTrip(DomainCounter.class, new RealmCounter(ctx)::dataToCSVFile, new RealmCounter(ctx)::importCSV);
        roundTrip(DomainHealth.class, new RealmHealth(ctx)::dataToCSVFile, new RealmHealth(ctx)::CSVtoHealth);
        roundTrip(DomainPhoneActivity.class, new RealmPhone(ctx)::dataToCSVFile, new RealmPhone(ctx)::CSVtoPhoneActivity);
        roundTrip(DomainLocation.class, new RealmLocation(ctx)::dataToCSVFile, new RealmLocation(ctx)::CSVtoLocation);
        roundTrip(DomainRoute.class, new RealmRoute(ctx)::dataToCSVFile, new RealmRoute(ctx)::CSVtoRoute);
        roundTrip(DomainTravelMode.class, new RealmTravelMode(ctx)::dataToCSVFile, new RealmTravelMode(ctx)::importCSV);
        roundTrip(DomainGoal.class, new RealmGoal(ctx)::dataToCSVFile, new RealmGoal(ctx)::CSVtoGoal);
        roundTrip(DomainFitnessChallenge.class, new RealmFitnessChallenge(ctx)::dataToCSVFile, new RealmFitnessChallenge(ctx)::CSVtoFitnessChallenge);
        roundTrip(DomainProgramMetaData.class, new RealmProgramMetaData(ctx)::dataToCSVFile, new RealmProgramMetaData(ctx)::CSVtoProgramMetadata);
        roundTrip(DomainSummarySteps.class, new RealmSummarySteps(ctx)::dataToCSVFile, new RealmSummarySteps(ctx)::CSVtoSteps);
        roundTrip(DomainSummaryCalories.class, new RealmSummaryCalories(ctx)::dataToCSVFile, new RealmSummaryCalories(ctx)::CSVtoCalories);
        roundTrip(DomainSummarySleep.class, new RealmSummarySleep(ctx)::dataToCSVFile, new RealmSummarySleep(ctx)::CSVtoSleep);
        roundTrip(DomainSummaryHeartRate.class, new RealmSummaryHeartRate(ctx)::dataToCSVFile, new RealmSummaryHeartRate(ctx)::CSVtoHeartRate);
        roundTrip(DomainSummaryWeight.class, new RealmSummaryWeight(ctx)::dataToCSVFile, new RealmSummaryWeight(ctx)::CSVtoWeight);
        roundTrip(DomainSummaryScreenTime.class, new RealmSummaryScreenTime(ctx)::dataToCSVFile, new RealmSummaryScreenTime(ctx)::CSVtoSummaryScreenTime);
        roundTrip(DomainSummaryAppUsage.class, new RealmSummaryAppUsage(ctx)::dataToCSVFile, new RealmSummaryAppUsage(ctx)::CSVtoSummaryAppUsage);
    }

    /**
     * Two rows stored, exported, the table emptied, the file imported with two bad rows added
     * (a column short, a date that does not parse): two rows come back, nothing else.
     */
    private <T extends RealmObject> void roundTrip(Class<T> table, Function<String, File> export,
                                                   Predicate<File> importCsv) throws Exception {
        // One fixed date goes into both rows, so its printed forms can be found and replaced in
        // the bad-date row below.
        Date date = Store.at(2024, 3, 5, 10);
        List<String> ids = new ArrayList<>();
        for (String id : new String[]{"a-1", "a-2"}) {
            assertTrue(BasicRealm.basicInsertSync(Store.filled(table.newInstance(), id, date)));
            ids.add(id);
        }
        // Each table exports into its own subdirectory named after the class, for example
        // files/DomainApps.
        File dir = new File(ctx.getFilesDir(), table.getSimpleName());
        dir.mkdirs();
        File csv = export.apply(dir.getPath());
        String text = new String(Files.readAllBytes(csv.toPath()));
        // Index 1 is the line after the first, taken as a well-formed data row and used as the
        // template for both bad rows.
        String good = text.split("\n")[1];
        // An id followed by a comma shows that the id was written as a whole field, not just
        // somewhere in the text.
        for (String id : ids) assertTrue(table + " export has " + id, text.contains(id + ","));

        for (String id : ids) assertTrue(BasicRealm.delete(id, table));
        assertEquals(0, BasicRealm.getClassArrayList(table).size());
        // The writer is opened with append set to true, so the bad rows go after the exported
        // ones.
        try (FileWriter w = new FileWriter(csv, true)) {
            // Dropping everything up to the first comma removes the id column, and prefixing
            // "short-" gives the row one field fewer; for example "a-1,x,y" becomes "short-x,y".
            w.write(good.substring(good.indexOf(',') + 1).replaceFirst("^", "short-") + "\n");
            // The column count is kept, but every Date.toString() form and every yyyy-MM-dd
            // HH:mm:ss timestamp becomes "someday". For example "a-1,2024-01-01 10:00:00,5"
            // becomes "bad-date,someday,5".
            w.write("bad-date," + good.substring(good.indexOf(',') + 1).replace(date.toString(), "someday")
                    .replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "someday") + "\n");
        }
        assertTrue(importCsv.test(csv));
        // Waiting for two rows is not enough on its own, because a bad row landing late could push
        // the count to three.
        Store.await(() -> BasicRealm.getClassArrayList(table).size() >= 2);
        // The extra pause gives any late bad-row insert time to appear before the exact count is
        // checked.
        Thread.sleep(100);
        Store.await(() -> true);
        // Exactly two rows means both good rows came back and neither bad row was stored.
        assertEquals(table.getSimpleName(), 2, BasicRealm.getClassArrayList(table).size());
    }
}
