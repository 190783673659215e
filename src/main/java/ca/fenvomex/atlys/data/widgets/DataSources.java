/*
 * Keeps one data-access object per stored data kind plus in-memory lists of stored domain records,
 * so that other code can read everything from one place. initAll stores the context, builds the
 * access objects with it, then loads the lists and stamps the time of that load. refreshDataPoints
 * reads every DomainHealth record and sorts it into a separate list by its type string.
 * dataToArrayList calls it first and then loads the summary, location, route, travel-mode, goal
 * and challenge lists through BasicRealm.getClassArrayList. The static initflag and lastUpdate are
 * shared by every instance, and isSyncRecent tells whether a given time falls within the last 15
 * minutes.
 */
package ca.fenvomex.atlys.data.widgets;

import android.content.Context;

import ca.fenvomex.atlys.data.dao.BasicRealm;
import ca.fenvomex.atlys.data.dao.RealmApps;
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
import ca.fenvomex.atlys.data.model.DomainApps;
import ca.fenvomex.atlys.data.model.DomainFitnessChallenge;
import ca.fenvomex.atlys.data.model.DomainGoal;
import ca.fenvomex.atlys.data.model.DomainHealth;
import ca.fenvomex.atlys.data.model.DomainLocation;
import ca.fenvomex.atlys.data.model.DomainPhoneActivity;
import ca.fenvomex.atlys.data.model.DomainRoute;
import ca.fenvomex.atlys.data.model.DomainStay;
import ca.fenvomex.atlys.data.model.DomainSummaryAppUsage;
import ca.fenvomex.atlys.data.model.DomainSummaryCalories;
import ca.fenvomex.atlys.data.model.DomainSummaryHeartRate;
import ca.fenvomex.atlys.data.model.DomainSummaryScreenTime;
import ca.fenvomex.atlys.data.model.DomainSummarySleep;
import ca.fenvomex.atlys.data.model.DomainSummarySteps;
import ca.fenvomex.atlys.data.model.DomainSummaryWeight;
import ca.fenvomex.atlys.data.model.DomainTravelMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DataSources {

    /**
     * Shared by all instances, so one initialised instance makes isInitflag true for every caller.
     * It is set true by initAll and initSources, and only setInitflag can clear it.
     */
    public static boolean initflag = false;
    /**
     * Null until initSources runs, then the time at which its lists finished loading. Callers must
     * not pass a null value to isSyncRecent, because calling getTime on null throws a
     * NullPointerException.
     */
    public static Date lastUpdate;
    /**
     * The access objects below are null until initTables builds them from a context. If a
     * constructor throws, that one and every later object in initTables keep their previous value.
     */
    public RealmHealth realmHealth;
    public RealmRoute realmDataRoute;
    public RealmLocation realmLocation;
    public RealmPhone realmPhone;
    public RealmTravelMode realmTravelMode;
    public RealmApps realmApps;
    public RealmSummaryAppUsage realmSummaryAppUsage;
    public RealmSummaryScreenTime realmSummaryScreenTime;
    public RealmSummaryCalories realmSummaryCalories;
    public RealmSummarySleep realmSummarySleep;
    public RealmSummaryWeight realmSummaryWeight;
    public RealmSummaryHeartRate realmSummaryHeartRate;
    public RealmSummarySteps realmSummarySteps;
    public RealmGoal realmGoal;
    public RealmFitnessChallenge realmFitnessChallenge;

    /**
     * Filled by refreshDataPoints according to each record's type string. Every refresh replaces
     * these with new list objects, so a list a caller fetched earlier keeps its old contents.
     */
    public ArrayList<DomainHealth> distance, samples, speed, segment, summary, stepCadence, rpm, pedalCadence, power;
    /**
     * Loaded from the DomainSummarySteps records in dataToArrayList, not from the DomainHealth
     * records.
     */
    public ArrayList<DomainSummarySteps> stepCountDelta;
    public ArrayList<DomainGoal> domainGoals;
    public ArrayList<DomainSummaryCalories> calories;
    public ArrayList<DomainStay> stays;
    public ArrayList<DomainSummarySleep> sleep;
    public ArrayList<DomainSummaryWeight> weight;
    public ArrayList<DomainSummaryHeartRate> heartRate;
    public ArrayList<DomainLocation> locations;
    public ArrayList<DomainPhoneActivity> screenTimes;
    public ArrayList<DomainApps> domainApps;
    public ArrayList<DomainSummaryAppUsage> summaryAppUsage;
    public ArrayList<DomainSummaryScreenTime> summaryScreenTime;
    public ArrayList<DomainFitnessChallenge> fitnessChallenges;
    public ArrayList<DomainTravelMode> travelModes;
    public ArrayList<DomainRoute> routes;
    /**
     * Set by initAll or setContext. initTables uses the context passed to it, not this field.
     */
    public Context context;

    public static Date getLastUpdate() {
        return lastUpdate;
    }
    public static boolean isInitflag() {
        return initflag;
    }
    /**
     * Builds a cutoff 15 minutes before the current time and returns true when last is at or after
     * it. For example, with the time now 10:30 the cutoff is 10:15, so 10:20 gives true and 10:14
     * gives false. A time later than now also gives true. The comparison uses epoch milliseconds,
     * so the default time zone of the Calendar does not change the result.
     */
    public static boolean isSyncRecent(Date last){
        Calendar rhs= Calendar.getInstance();
        rhs.setTime(new Date());
        rhs.add( Calendar.MINUTE, -15);
        return last.getTime()>=rhs.getTimeInMillis();
    }
    public static void setInitflag(boolean initflag) {
        DataSources.initflag = initflag;
    }
    public static void setLastUpdate(Date lastUpdate) {
        DataSources.lastUpdate = lastUpdate;
    }

    /**
     * Rebuilds every list that is loaded from storage, and it must run after initTables if a
     * caller needs the access objects. The domainApps, screenTimes and stays lists are not touched
     * here.
     */
    public void dataToArrayList() {
        try {
            // Must run before the loads below. It resets weight to an empty list, and the weight
            // load further down then replaces it with the stored records. Reversing the order
            // would leave weight empty.
            refreshDataPoints();
            summaryAppUsage = BasicRealm.getClassArrayList(DomainSummaryAppUsage.class);
            summaryScreenTime = BasicRealm.getClassArrayList(DomainSummaryScreenTime.class);
            calories = BasicRealm.getClassArrayList(DomainSummaryCalories.class);
            stepCountDelta = BasicRealm.getClassArrayList(DomainSummarySteps.class);
            sleep = BasicRealm.getClassArrayList(DomainSummarySleep.class);
            weight = BasicRealm.getClassArrayList(DomainSummaryWeight.class);
            heartRate = BasicRealm.getClassArrayList(DomainSummaryHeartRate.class);
            locations = BasicRealm.getClassArrayList(DomainLocation.class);
            routes = BasicRealm.getClassArrayList(DomainRoute.class);
            travelModes = BasicRealm.getClassArrayList(DomainTravelMode.class);
            domainGoals = BasicRealm.getClassArrayList(DomainGoal.class);
            fitnessChallenges = BasicRealm.getClassArrayList(DomainFitnessChallenge.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public ArrayList<DomainSummaryCalories> getCalories() {
        return calories;
    }
    public Context getContext() {
        return context;
    }
    public ArrayList<DomainHealth> getDistance() {
        return distance;
    }
    public ArrayList<DomainApps> getDomainApps() {
        return domainApps;
    }
    public ArrayList<DomainGoal> getDomainGoals() {
        return domainGoals;
    }
    public ArrayList<DomainFitnessChallenge> getFitnessChallenges() {
        return fitnessChallenges;
    }
    public ArrayList<DomainSummaryHeartRate> getHeartRate() {
        return heartRate;
    }
    public ArrayList<DomainLocation> getLocations() {
        return locations;
    }
    public ArrayList<DomainHealth> getPedalCadence() {
        return pedalCadence;
    }
    public ArrayList<DomainHealth> getPower() {
        return power;
    }
    public RealmApps getRealmApps() {
        return realmApps;
    }
    public RealmRoute getRealmDataRoute() {
        return realmDataRoute;
    }
    public RealmFitnessChallenge getRealmFitnessChallenge() {
        return realmFitnessChallenge;
    }
    public RealmGoal getRealmGoal() {
        return realmGoal;
    }
    public RealmHealth getRealmHealth() {
        return realmHealth;
    }
    public RealmLocation getRealmLocation() {
        return realmLocation;
    }
    public RealmPhone getRealmPhone() {
        return realmPhone;
    }
    public RealmSummaryAppUsage getRealmSummaryAppUsage() {
        return realmSummaryAppUsage;
    }
    public RealmSummaryCalories getRealmSummaryCalories() {
        return realmSummaryCalories;
    }
    public RealmSummaryHeartRate getRealmSummaryHeartRate() {
        return realmSummaryHeartRate;
    }
    public RealmSummaryScreenTime getRealmSummaryScreenTime() {
        return realmSummaryScreenTime;
    }
    public RealmSummarySleep getRealmSummarySleep() {
        return realmSummarySleep;
    }
    public RealmSummarySteps getRealmSummarySteps() {
        return realmSummarySteps;
    }
    public RealmSummaryWeight getRealmSummaryWeight() {
        return realmSummaryWeight;
    }
    public RealmTravelMode getRealmTravelMode() {
        return realmTravelMode;
    }
    public ArrayList<DomainRoute> getRoutes() {
        return routes;
    }
    public ArrayList<DomainHealth> getRpm() {
        return rpm;
    }
    public ArrayList<DomainHealth> getSamples() {
        return samples;
    }
    public ArrayList<DomainPhoneActivity> getScreenTimes() {
        return screenTimes;
    }
    public ArrayList<DomainHealth> getSegment() {
        return segment;
    }
    public ArrayList<DomainSummarySleep> getSleep() {
        return sleep;
    }
    public ArrayList<DomainHealth> getSpeed() {
        return speed;
    }
    public ArrayList<DomainStay> getStays() {
        return stays;
    }
    public ArrayList<DomainHealth> getStepCadence() {
        return stepCadence;
    }
    public ArrayList<DomainSummarySteps> getStepCountDelta() {
        return stepCountDelta;
    }
    public ArrayList<DomainHealth> getSummary() {
        return summary;
    }
    public ArrayList<DomainSummaryAppUsage> getSummaryAppUsage() {
        return summaryAppUsage;
    }
    public ArrayList<DomainSummaryScreenTime> getSummaryScreenTime() {
        return summaryScreenTime;
    }
    /**
     * Returns the same field as getRealmDataRoute, so both names reach one object.
     */
    public RealmRoute getTableDataRoute() {
        return realmDataRoute;
    }
    public ArrayList<DomainTravelMode> getTravelModes() {
        return travelModes;
    }
    public ArrayList<DomainSummaryWeight> getWeight() {
        return weight;
    }

    /**
     * The order matters: the context is kept, the access objects are built, and then the lists are
     * loaded. The flag ends up true even if initTables or the loads failed, because both catch and
     * print their exceptions without passing them on.
     */
    public void initAll(Context context){
        this.context = context;
        initTables(context);
        initSources();
        initflag = true;
    }
    /**
     * Reloads the lists and resets the timestamp without building the access objects again. A
     * caller can run it on its own to refresh data once the access objects exist. Because
     * lastUpdate is stamped after the load, isSyncRecent(lastUpdate) stays true for 15 minutes
     * after the load.
     */
    public void initSources()
    {
        dataToArrayList();
        lastUpdate = new Date();
        initflag = true;
    }
    /**
     * Each constructor receives the context given here. An exception from one constructor skips
     * all the constructors after it, and it is only printed.
     */
    public void initTables(Context context) {
        try {
            realmHealth = new RealmHealth(context);
            realmDataRoute = new RealmRoute(context);
            realmLocation = new RealmLocation(context);
            realmTravelMode = new RealmTravelMode(context);
            realmPhone = new RealmPhone(context);
            realmApps = new RealmApps(context);

            realmSummaryCalories = new RealmSummaryCalories(context);
            realmSummarySteps = new RealmSummarySteps(context);
            realmSummarySleep = new RealmSummarySleep(context);
            realmSummaryWeight = new RealmSummaryWeight(context);
            realmSummaryHeartRate = new RealmSummaryHeartRate(context);
            realmSummaryAppUsage = new RealmSummaryAppUsage(context);
            realmSummaryScreenTime = new RealmSummaryScreenTime(context);
            realmGoal = new RealmGoal(context);
            realmFitnessChallenge = new RealmFitnessChallenge(context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Splits the stored DomainHealth records into the per-type lists. Each call first creates new
     * empty lists, so records are not added twice across refreshes.
     */
    public void refreshDataPoints() {
        try {
            samples = new ArrayList<DomainHealth>();
            speed = new ArrayList<DomainHealth>();
            distance = new ArrayList<DomainHealth>();
            segment = new ArrayList<DomainHealth>();
            summary = new ArrayList<DomainHealth>();
            stepCadence = new ArrayList<DomainHealth>();
            rpm = new ArrayList<DomainHealth>();
            pedalCadence = new ArrayList<DomainHealth>();
            power = new ArrayList<DomainHealth>();
            // Cleared here along with the health lists, although weight holds DomainSummaryWeight
            // records. Only the later load in dataToArrayList fills it again, so calling this
            // method alone leaves weight empty.
            weight = new ArrayList<DomainSummaryWeight>();

            // Loads all DomainHealth records in a single read, and the loop below sorts them in
            // the order they are returned.
            ArrayList<DomainHealth> temp = BasicRealm.getClassArrayList(DomainHealth.class);
            // A record whose type matches no case is dropped from every list. A null type makes
            // the string switch throw a NullPointerException, which the catch below prints,
            // leaving the lists filled only up to that record.
            for (int i = 0; i < temp.size(); i++) {
                // Activity summary points are kept in samples, activity sample points in summary.
                switch (temp.get(i).getType()) {
                    // The cases compare exact strings with equals, so the match is case-sensitive.
                    // A record with an extra suffix or different casing goes into no list.
                    case "com.google.activity.summary":
                        samples.add(temp.get(i));
                        break;
                    case "com.google.activity.samples":
                        summary.add(temp.get(i));
                        break;
                    case "com.google.speed.summary":
                        speed.add(temp.get(i));
                        break;
                    case "com.google.distance.delta":
                        distance.add(temp.get(i));
                        break;
                    case "com.google.activity.segment":
                        segment.add(temp.get(i));
                        break;
                    case "com.google.step_count.cadence":
                        stepCadence.add(temp.get(i));
                        break;
                    case "com.google.cycling.wheel_revolution.rpm":
                        rpm.add(temp.get(i));
                        break;
                    case "com.google.cycling.pedaling.cadence":
                        pedalCadence.add(temp.get(i));
                        break;
                    case "com.google.power.sample":
                        power.add(temp.get(i));
                        break;
                }
            }
        } catch (Exception e) {
            // After a failure, the lists keep the records already sorted, so a partial result and
            // an empty result look the same to callers.
            e.printStackTrace();
        }
    }

    /**
     * The setters store the given reference as it is, so the caller and this object share one
     * list. A later refreshDataPoints or dataToArrayList overwrites the list stored here.
     */
    public void setCalories(ArrayList<DomainSummaryCalories> calories) {
        this.calories = calories;
    }
    /**
     * Changing the context here does not rebuild the access objects, which keep the context they
     * were built with.
     */
    public void setContext(Context context) {
        this.context = context;
    }
    /**
     * Stored until the next refreshDataPoints, which replaces distance with a new list.
     */
    public void setDistance(ArrayList<DomainHealth> distance) {
        this.distance = distance;
    }
    public void setDomainApps(ArrayList<DomainApps> domainApps) {
        this.domainApps = domainApps;
    }
    public void setDomainGoals(ArrayList<DomainGoal> domainGoals) {
        this.domainGoals = domainGoals;
    }
    public void setFitnessChallenges(ArrayList<DomainFitnessChallenge> fitnessChallenges) {
        this.fitnessChallenges = fitnessChallenges;
    }
    public void setHeartRate(ArrayList<DomainSummaryHeartRate> heartRate) {
        this.heartRate = heartRate;
    }
    public void setLocations(ArrayList<DomainLocation> locations) {
        this.locations = locations;
    }
    public void setPedalCadence(ArrayList<DomainHealth> pedalCadence) {
        this.pedalCadence = pedalCadence;
    }
    public void setPower(ArrayList<DomainHealth> power) {
        this.power = power;
    }
    public void setRealmApps(RealmApps realmApps) {
        this.realmApps = realmApps;
    }
    /**
     * Writes the same field that setTableDataRoute writes.
     */
    public void setRealmDataRoute(RealmRoute realmDataRoute) {
        this.realmDataRoute = realmDataRoute;
    }
    public void setRealmFitnessChallenge(RealmFitnessChallenge realmFitnessChallenge) {
        this.realmFitnessChallenge = realmFitnessChallenge;
    }
    public void setRealmGoal(RealmGoal realmGoal) {
        this.realmGoal = realmGoal;
    }
    public void setRealmHealth(RealmHealth realmHealth) {
        this.realmHealth = realmHealth;
    }
    public void setRealmLocation(RealmLocation realmLocation) {
        this.realmLocation = realmLocation;
    }
    public void setRealmPhone(RealmPhone realmPhone) {
        this.realmPhone = realmPhone;
    }
    public void setRealmSummaryAppUsage(RealmSummaryAppUsage realmSummaryAppUsage) {
        this.realmSummaryAppUsage = realmSummaryAppUsage;
    }
    public void setRealmSummaryCalories(RealmSummaryCalories realmSummaryCalories) {
        this.realmSummaryCalories = realmSummaryCalories;
    }
    public void setRealmSummaryHeartRate(RealmSummaryHeartRate realmSummaryHeartRate) {
        this.realmSummaryHeartRate = realmSummaryHeartRate;
    }
    public void setRealmSummaryScreenTime(RealmSummaryScreenTime realmSummaryScreenTime) {
        this.realmSummaryScreenTime = realmSummaryScreenTime;
    }
    public void setRealmSummarySleep(RealmSummarySleep realmSummarySleep) {
        this.realmSummarySleep = realmSummarySleep;
    }
    public void setRealmSummarySteps(RealmSummarySteps realmSummarySteps) {
        this.realmSummarySteps = realmSummarySteps;
    }
    public void setRealmSummaryWeight(RealmSummaryWeight realmSummaryWeight) {
        this.realmSummaryWeight = realmSummaryWeight;
    }
    public void setRealmTravelMode(RealmTravelMode realmTravelMode) {
        this.realmTravelMode = realmTravelMode;
    }
    public void setRoutes(ArrayList<DomainRoute> routes) {
        this.routes = routes;
    }
    public void setRpm(ArrayList<DomainHealth> rpm) {
        this.rpm = rpm;
    }
    /**
     * Holds the records typed as activity summary, as the comment in refreshDataPoints notes. A
     * list set here should follow the same rule.
     */
    public void setSamples(ArrayList<DomainHealth> samples) {
        this.samples = samples;
    }
    public void setScreenTimes(ArrayList<DomainPhoneActivity> screenTimes) {
        this.screenTimes = screenTimes;
    }
    public void setSegment(ArrayList<DomainHealth> segment) {
        this.segment = segment;
    }
    public void setSleep(ArrayList<DomainSummarySleep> sleep) {
        this.sleep = sleep;
    }
    public void setSpeed(ArrayList<DomainHealth> speed) {
        this.speed = speed;
    }
    /**
     * Nothing else in this class assigns stays, so this setter is the only way it becomes
     * non-null.
     */
    public void setStays(ArrayList<DomainStay> stays) {
        this.stays = stays;
    }
    public void setStepCadence(ArrayList<DomainHealth> stepCadence) {
        this.stepCadence = stepCadence;
    }
    public void setStepCountDelta(ArrayList<DomainSummarySteps> stepCountDelta) {
        this.stepCountDelta = stepCountDelta;
    }
    /**
     * Holds the records typed as activity samples, as the comment in refreshDataPoints notes. A
     * list set here should follow the same rule.
     */
    public void setSummary(ArrayList<DomainHealth> summary) {
        this.summary = summary;
    }
    public void setSummaryAppUsage(ArrayList<DomainSummaryAppUsage> summaryAppUsage) {
        this.summaryAppUsage = summaryAppUsage;
    }
    public void setSummaryScreenTime(ArrayList<DomainSummaryScreenTime> summaryScreenTime) {
        this.summaryScreenTime = summaryScreenTime;
    }
    /**
     * Writes the same field as setRealmDataRoute, so the last of the two calls wins.
     */
    public void setTableDataRoute(RealmRoute realmDataRoute) {
        this.realmDataRoute = realmDataRoute;
    }
    public void setTravelModes(ArrayList<DomainTravelMode> travelModes) {
        this.travelModes = travelModes;
    }
    /**
     * The stored list is replaced on the next dataToArrayList. A call to refreshDataPoints alone
     * sets weight to an empty list.
     */
    public void setWeight(ArrayList<DomainSummaryWeight> weight) {
        this.weight = weight;
    }
}
