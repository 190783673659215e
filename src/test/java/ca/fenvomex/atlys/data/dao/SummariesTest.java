/*
 * Feeds raw inputs to RealmHealth, RealmApps and RealmPhone, then checks the day summaries they
 * write. The writes are asynchronous, so each test polls the store with Store.await until the
 * expected row counts appear and reads values only after that. Inputs sit at fixed times built
 * with Store.at, most of them on one day.
 */
package ca.fenvomex.atlys.data.dao;

import android.app.usage.UsageStats;
import android.content.Context;

import ca.fenvomex.atlys.data.model.DomainApps;
import ca.fenvomex.atlys.data.model.DomainHealth;
import ca.fenvomex.atlys.data.model.DomainPhoneActivity;
import ca.fenvomex.atlys.data.model.DomainSummaryAppUsage;
import ca.fenvomex.atlys.data.model.DomainSummaryHeartRate;
import ca.fenvomex.atlys.data.model.DomainSummaryScreenTime;
import ca.fenvomex.atlys.data.model.DomainSummarySteps;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The day summaries RealmHealth, RealmApps and RealmPhone compute from raw rows. */
@RunWith(RobolectricTestRunner.class)
public class SummariesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * One minute in milliseconds.
     */
    private static final long MINUTE = 60_000;

    @Test
    public void fitBucketsGiveHealthRowsStepTotalsAndHeartRateRange() throws Exception {
        RealmHealth health = new RealmHealth(ctx);
        long t = Store.at(2024, 3, 5, 9).getTime();
        DataType steps = DataType.TYPE_STEP_COUNT_DELTA, bpm = DataType.TYPE_HEART_RATE_BPM;
        // A one-day bucket starting at t, holding two step deltas of 1200 and 800 and two
        // heart-rate points of 60 and 90 bpm.
        Bucket bucket = new Bucket(t, t + 1440 * MINUTE, Arrays.asList(
                new DataSet(steps, Arrays.asList(new DataPoint(steps, t, t + MINUTE, new double[]{1200}),
                        new DataPoint(steps, t + 60 * MINUTE, t + 61 * MINUTE, new double[]{800}))),
                new DataSet(bpm, Arrays.asList(new DataPoint(bpm, t, t, new double[]{60}),
                        new DataPoint(bpm, t + 5 * MINUTE, t + 5 * MINUTE, new double[]{90})))));
        health.updateDataWithBuckets(Collections.singletonList(bucket));

        // The four raw points give four health rows, which roll up into one steps summary and one
        // heart-rate summary for the day.
        Store.await(() -> BasicRealm.getClassArrayList(DomainHealth.class).size() == 4
                && BasicRealm.getClassArrayList(DomainSummarySteps.class).size() == 1
                && BasicRealm.getClassArrayList(DomainSummaryHeartRate.class).size() == 1);
        DomainSummarySteps day = BasicRealm.getClassArrayList(DomainSummarySteps.class).get(0);
        assertEquals(2000, day.getCount(), 0);
        // The distance is the step total times 0.762, so 2000 steps give 1524.
        assertEquals(2000 * 0.762, day.getDistance(), 1e-9);
        DomainSummaryHeartRate hr = BasicRealm.getClassArrayList(DomainSummaryHeartRate.class).get(0);
        // Minimum 60, maximum 90, and average (60 + 90) / 2 = 75.
        assertEquals(Arrays.asList(60.0, 90.0, 75.0), Arrays.asList(hr.getMin(), hr.getMax(), hr.getAvg()));
    }

    @Test
    public void usageStatsGiveAppRowsAndALongestUsePerAppAndDay() throws Exception {
        long t = Store.at(2024, 3, 5, 9).getTime();
        // Two uses of the app's own package: 20 minutes ending at t, and 5 minutes ending two
        // hours later.
        List<UsageStats> stats = Arrays.asList(usage(t, 20 * MINUTE), usage(t + 120 * MINUTE, 5 * MINUTE));
        new RealmApps(ctx).updateData(stats);

        Store.await(() -> BasicRealm.getClassArrayList(DomainApps.class).size() == 2
                && BasicRealm.getClassArrayList(DomainSummaryAppUsage.class).size() == 1);
        // A pause so that any late second summary write lands before the count is checked again.
        Thread.sleep(200);
        List<DomainSummaryAppUsage> summary = BasicRealm.getClassArrayList(DomainSummaryAppUsage.class);
        assertEquals(1, summary.size());
        // The summary keeps the longest single use, 20 minutes, not the 25-minute sum.
        assertEquals(20 * MINUTE, summary.get(0).getDuration());
    }

    @Test
    public void phoneSessionsGiveScreenTimeAndUnlocksPerDay() throws Exception {
        RealmPhone phone = new RealmPhone(ctx);
        // a later, longer session keeps the earlier one; a longer record of the same session replaces its first
        for (int[] session : new int[][]{{10, 5}, {12, 10}, {12, 12}}) {
            DomainPhoneActivity activity = new DomainPhoneActivity();
            activity.setOpen(Store.at(2024, 3, 5, session[0]));
            activity.setClose(new java.util.Date(activity.getOpen().getTime() + session[1] * MINUTE));
            activity.setDuration(session[1] * MINUTE);
            phone.update(activity);
            // Waiting for a row with this duration makes each update land before the next one is
            // sent.
            Store.await(() -> BasicRealm.getClassArrayList(DomainPhoneActivity.class).stream()
                    .anyMatch(row -> row.getDuration() == session[1] * MINUTE));
        }
        // Screen time is 5 + 12 = 17 minutes, because the 10-minute record of the 12:00 session is
        // replaced by its 12-minute record.
        Store.await(() -> BasicRealm.getClassArrayList(DomainSummaryScreenTime.class).size() == 1
                && BasicRealm.getClassArrayList(DomainSummaryScreenTime.class).get(0).getDuration() == 17 * MINUTE);
        // The 12:00 session, recorded twice, is stored once, so two rows remain.
        assertEquals(2, BasicRealm.getClassArrayList(DomainPhoneActivity.class).size());
        // One unlock for each of the two sessions.
        assertEquals(2, BasicRealm.getClassArrayList(DomainSummaryScreenTime.class).get(0).getUnlocks());
    }

    /** A day's screen time the user edited stays as entered when that day's sessions are merged again. */
    @Test
    public void anEditedDayOfScreenTimeKeepsItsValue() throws Exception {
        RealmPhone phone = new RealmPhone(ctx);
        // A day-5 summary with the id "edited", an edit date later than its insert date and a
        // duration of 60 minutes, where that day's sessions alone would give 10.
        DomainSummaryScreenTime edited = Store.filled(new DomainSummaryScreenTime(), "edited", Store.at(2024, 3, 5, 0));
        edited.setInsert(Store.at(2024, 3, 5, 1));
        edited.setEdit(Store.at(2024, 3, 5, 2));
        edited.setDuration(60 * MINUTE);
        BasicRealm.basicInsertSync(edited);
        // two sessions that day, then one the next day, whose summary shows the merges have run
        for (int[] session : new int[][]{{5, 10}, {5, 12}, {6, 9}}) {
            DomainPhoneActivity activity = new DomainPhoneActivity();
            // Two 5-minute sessions on day 5 at 10 and 12, and one on day 6 at 9.
            activity.setOpen(Store.at(2024, 3, session[0], session[1]));
            activity.setClose(new java.util.Date(activity.getOpen().getTime() + 5 * MINUTE));
            activity.setDuration(5 * MINUTE);
            phone.update(activity);
            Store.await(() -> BasicRealm.getClassArrayList(DomainPhoneActivity.class).stream()
                    .anyMatch(row -> row.getOpen().getTime() == activity.getOpen().getTime()));
        }
        // Two summaries, one for day 5 and one for day 6. The day-6 summary appearing shows the
        // merges have run.
        Store.await(() -> BasicRealm.getClassArrayList(DomainSummaryScreenTime.class).size() == 2);
        // Still 60 minutes, not the 10 minutes that day's sessions add up to.
        assertEquals(60 * MINUTE, BasicRealm.getDataById("edited", DomainSummaryScreenTime.class).getDuration());
    }

    private UsageStats usage(long end, long foreground) {
        // The first timestamp is end minus the foreground time, so each usage spans exactly its
        // foreground duration.
        return UsageStatsBuilder.newBuilder().setPackageName(ctx.getPackageName())
                .setFirstTimeStamp(end - foreground).setLastTimeStamp(end)
                .setTotalTimeInForeground(foreground).build();
    }
}
