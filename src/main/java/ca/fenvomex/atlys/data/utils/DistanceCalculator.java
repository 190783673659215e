/*
 * Turns a time-ordered list of location fixes into stays and the routes between them. createStays
 * grows a window of consecutive fixes while isCluster finds every fix within a radius of their
 * mean point. It keeps windows that last at least the given minutes, and createStayFromCluster
 * turns each one into a stay. createRouters then walks the same fixes against consecutive stay
 * pairs. For each gap it sums getDistance over the fixes in it and builds a route and a travel
 * mode, with speed mapped to a mode by getTransportationMode. All methods are static and share no
 * state.
 */
package ca.fenvomex.atlys.data.utils;

import android.content.Context;

import ca.fenvomex.atlys.data.model.DomainLocation;
import ca.fenvomex.atlys.data.model.DomainRoute;
import ca.fenvomex.atlys.data.model.DomainStay;
import ca.fenvomex.atlys.data.model.DomainTravelMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DistanceCalculator {

    /**
     * Builds a route from the stays before and after a gap. Places, likelihoods and addresses come
     * from the stays; times and ids come from the gap's edge fixes. For example, 1200 m over
     * 600000 ms is 600 s, which gives 2 m/s, 7.2 km/h and so the mode Foot.
     */
    public static DomainRoute createRoute(DomainLocation lastPrevClusterLocation, DomainLocation firstNextClusterLocation,
                                          DomainStay prevDomainStay, DomainStay nextDomainStay, double distance) {

        DomainRoute domainRoute = new DomainRoute();

        domainRoute.setBeginPlace(prevDomainStay.getPlace());
        domainRoute.setBeginPlaceLikelihood(prevDomainStay.getPlaceLikelihood());

        domainRoute.setEndPlace(nextDomainStay.getPlace());
        domainRoute.setEndPlaceLikelihood(nextDomainStay.getPlaceLikelihood());

        domainRoute.setmBeginAddress(prevDomainStay.getmAddress());
        domainRoute.setmEndAddress(nextDomainStay.getmAddress());

        Date beginRouteTimestamp = lastPrevClusterLocation.getTimestamp();
        Date endRouteTimestamp = firstNextClusterLocation.getTimestamp();
        domainRoute.setBeginTimestamp(beginRouteTimestamp);
        domainRoute.setEndTimestamp(endRouteTimestamp);

        long routeDuration = endRouteTimestamp.getTime() - beginRouteTimestamp.getTime();
        domainRoute.setDuration(routeDuration);

        domainRoute.setDistance(distance);

        // Duration is in milliseconds, so it is divided by 1000.0 to give metres per second, the
        // unit getTransportationMode expects.
        double speed = distance / (domainRoute.getDuration() / 1000.0);
        domainRoute.setAverageSpeed(speed);
        String transportationMode = getTransportationMode(speed);
        domainRoute.setTransportationMode(transportationMode);

        domainRoute.setBeginLocationId(lastPrevClusterLocation.getId());
        domainRoute.setEndLocationId(firstNextClusterLocation.getId());

        return domainRoute;
    }

    /**
     * Returns a two-element list: the routes first, then the travel modes in the same order, one
     * per route. Null or empty locations, or fewer than two stays, give two empty lists. Stays are
     * taken as consecutive pairs, so stays A, B, C give at most the routes A to B and B to C.
     */
    public static ArrayList<List> createRouters(List<DomainLocation> domainLocations,
                                                          List<DomainStay> domainStays) {

        List<DomainRoute> domainRouteList = new ArrayList<DomainRoute>();
        List<DomainTravelMode> domainTransportationModes = new ArrayList<DomainTravelMode>();
        ArrayList<List> listArrayList = new ArrayList<List>();

        if (domainLocations == null || domainLocations.isEmpty() || domainStays == null || domainStays.size() <= 1) {
            listArrayList.add(domainRouteList);
            listArrayList.add(domainTransportationModes);
            return listArrayList;
        }

        DomainStay prevDomainStay = domainStays.get(0);
        DomainStay nextDomainStay = domainStays.get(1);
        int indexStayList = 0;

        // State for the current gap: the path length summed between consecutive gap fixes, the
        // first fix after the previous stay ends, and the latest fix seen in the gap.
        double distance = 0.0;
        DomainLocation lastPrevClusterLocation = null;
        DomainLocation firstNextClusterLocation = null;
        long currentTimestamp;
        for (DomainLocation currentLocation : domainLocations) {
            currentTimestamp = currentLocation.getTimestamp().getTime();

            // Location lies between the end of the previous stay and the begin of the next one
            if (currentTimestamp >= prevDomainStay.getmEndLocationTimestamp().getTime() && currentTimestamp <= nextDomainStay.getmBeginLocationTimestamp().getTime()) {
                if (lastPrevClusterLocation == null)
                    lastPrevClusterLocation = currentLocation;
                // Distance is added only from the second gap fix on, with each leg measured from
                // the previous gap fix.
                if (firstNextClusterLocation != null) {
                    distance += getDistance(firstNextClusterLocation.getLatitude(), firstNextClusterLocation.getLongitude(), currentLocation.getLatitude(), currentLocation.getLongitude());
                }
                firstNextClusterLocation = currentLocation;
            }

            // The first fix at or after the next stay's begin closes the gap; a gap that never
            // received a fix is not turned into a route.
            if (currentTimestamp >= nextDomainStay.getmBeginLocationTimestamp().getTime() && lastPrevClusterLocation != null) {
                DomainRoute domainRoute = createRoute(lastPrevClusterLocation, firstNextClusterLocation, prevDomainStay, nextDomainStay, distance);
                domainRouteList.add(domainRoute);
                domainTransportationModes.add(createTravelMode(lastPrevClusterLocation, firstNextClusterLocation, distance, domainRoute.getTransportationMode()));

                // Moves to the next stay pair while one remains; with three stays the index goes
                // from 0 to 1 once, and the route from the last pair ends the walk.
                if (indexStayList < domainStays.size() - 2) {
                    indexStayList++;
                    prevDomainStay = domainStays.get(indexStayList);
                    nextDomainStay = domainStays.get(indexStayList + 1);
                    distance = 0.0;
                    firstNextClusterLocation = null;
                    lastPrevClusterLocation = null;
                    continue;
                }
                break;
            }
        }
        listArrayList.add(domainRouteList);
        listArrayList.add(domainTransportationModes);
        return listArrayList;
    }

    /**
     * Builds a stay spanning the cluster's first and last fixes. The place is the one whose fixes
     * have the highest summed accuracy, and that sum is stored as the likelihood. For example,
     * places P, P, Q with accuracies 10, 10 and 15 sum to P=20 and Q=15, giving P with 20. A null
     * or empty cluster yields a freshly constructed stay.
     */
    public static DomainStay createStayFromCluster(List<DomainLocation> cluster, Context context) {

        DomainStay domainStay = new DomainStay();
        if (cluster == null || cluster.isEmpty())
            return domainStay;

        DomainLocation beginLocation = cluster.get(0);
        DomainLocation endLocation = cluster.get(cluster.size() - 1);
        domainStay.setBeginLocationId(beginLocation.getId());
        domainStay.setmBeginLocationTimestamp(beginLocation.getTimestamp());
        domainStay.setmAddress(beginLocation.getAddress());
        // Provisional place values from the first fix; a non-empty cluster always puts at least
        // one entry in the map, so these are overwritten below.
        domainStay.setPlace(beginLocation.getPlace());
        domainStay.setPlaceLikelihood(beginLocation.getAccuracy());
        domainStay.setEndLocationId(endLocation.getId());
        domainStay.setmEndLocationTimestamp(endLocation.getTimestamp());

        HashMap<String, Double> map = new HashMap<String, Double>();
        Double likelihood;
        for (DomainLocation domainLocation : cluster) {
            // A missing key counts as zero, so each place's total starts from its first fix.
            likelihood = (map.get(domainLocation.getPlace()));
            if (likelihood == null)
                likelihood = 0.0;
            likelihood += domainLocation.getAccuracy();
            map.put(domainLocation.getPlace(), likelihood);
        }
        Map.Entry<String, Double> placeMaxLikelihood = getMaxEntry(map);
        if (placeMaxLikelihood != null) {
            domainStay.setPlace(placeMaxLikelihood.getKey());
            likelihood = placeMaxLikelihood.getValue();
            domainStay.setPlaceLikelihood(likelihood);
        }
        return domainStay;
    }

    /**
     * Groups consecutive fixes greedily. Each fix is added to the working window. If the window
     * then fails isCluster, up to five following fixes are tried in its place; on the first that
     * fits, the loop jumps to it and drops the fixes skipped over. When no candidate fits, or at
     * the last fix, the last fitting snapshot becomes a stay if its time span reaches
     * clusterMinutes, and the window restarts from the current fix.
     */
    public static List<DomainStay> createStays(List<DomainLocation> domainLocations,
                                               int maxDistanceFromClusterCenter, int clusterMinutes, Context context) {

        List<DomainStay> domainStays = new ArrayList<DomainStay>();

        int allClusters = domainLocations.size();
        DomainLocation currentLocation;
        List<DomainLocation> currentCluster = null;
        ArrayList<DomainLocation> currentClusterLocations = new ArrayList<DomainLocation>();
        boolean isItroCluster;
        // Minutes to milliseconds; for example 10 minutes gives 600000.
        long clusterTime = clusterMinutes * 60 * 1000;

        if (allClusters < 2)
            return domainStays;

        for (int i = 0; i < allClusters; i++) {
            isItroCluster = false;
            currentLocation = domainLocations.get(i);
            currentClusterLocations.add(currentLocation);
            if (!isCluster(currentClusterLocations, maxDistanceFromClusterCenter)) {
                for (int j = 1; j <= 5; j++) {
                    if ((i + j) < allClusters) {
                        // Swaps out only the last tried fix, so the window keeps its earlier
                        // members and tests one candidate at a time.
                        currentClusterLocations.remove(currentClusterLocations.size() - 1);
                        currentClusterLocations.add(domainLocations.get(i + j));
                        if (isCluster(currentClusterLocations, maxDistanceFromClusterCenter)) {
                            isItroCluster = true;
                            i = i + j;
                            break;
                        }
                    }
                }
            } else {
                isItroCluster = true;
            }

            if (isItroCluster)
                currentCluster = (List<DomainLocation>) currentClusterLocations.clone();

            // add to cluster list
            if (!isItroCluster || (i == allClusters - 1)) //last round of loop
            {
                if (currentCluster != null) {
                    // Windows shorter than clusterTime from first to last fix are dropped, but the
                    // window still restarts.
                    if ((currentCluster.get(currentCluster.size() - 1).getTimestamp().getTime() - currentCluster.get(0).getTimestamp().getTime()) >= clusterTime) {
                        DomainStay domainStay = createStayFromCluster(currentCluster, context);
                        domainStays.add(domainStay);
                    }
                    currentCluster = null;
                }
                // Initialize again curent entry cluster
                currentClusterLocations.clear();
                // After a failed lookahead, i is unchanged, so the new window starts with the fix
                // that broke the cluster.
                currentClusterLocations.add(domainLocations.get(i));
            }
        }
        return domainStays;
    }

    /**
     * The travel mode is dated at the last fix, and its duration is the time between the two fixes
     * in milliseconds, matching the route built from the same pair.
     */
    public static DomainTravelMode createTravelMode(DomainLocation firstLocation, DomainLocation lastLocation,
                                                    double distance, String transportationModeTag) {

        DomainTravelMode domainTravelMode = new DomainTravelMode();

        long date = firstLocation.getTimestamp().getTime();
        long endTime = lastLocation.getTimestamp().getTime();

        domainTravelMode.setDate(lastLocation.getTimestamp());
        domainTravelMode.setMode(transportationModeTag);
        domainTravelMode.setDuration(endTime - date);
        domainTravelMode.setDistance(distance);

        return domainTravelMode;
    }

    /**
     * Computes great-circle distance by the spherical law of cosines. Identical points return 0
     * directly. Otherwise the cosine is clamped to [-1, 1], so rounding can't push acos out of its
     * domain and yield NaN. The angle in degrees is then scaled by 111189.577 into the length unit
     * the callers treat as metres.
     */
    public static double getDistance(double fromPlaceLat, double fromPlaceLng, double toPlaceLat, double toPlaceLng) {

        if ((fromPlaceLat == toPlaceLat) && (fromPlaceLng == toPlaceLng)) {
            return 0;
        } else {
            double theta = fromPlaceLng - toPlaceLng;
            double distance = Math.sin(Math.toRadians(fromPlaceLat))
                    * Math.sin(Math.toRadians(toPlaceLat))
                    + Math.cos(Math.toRadians(fromPlaceLat))
                    * Math.cos(Math.toRadians(toPlaceLat))
                    * Math.cos(Math.toRadians(theta));
            return (Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, distance))))) * 111189.577;
        }
    }

    /**
     * Returns the entry with the largest value, or null for an empty map; on ties the first entry
     * met wins, and HashMap iteration order is not defined.
     */
    public static Map.Entry<String, Double> getMaxEntry(HashMap<String, Double> map) {
        Map.Entry<String, Double> maxEntry = null;
        for (Map.Entry<String, Double> entry : map.entrySet()) {
            if (maxEntry == null || entry.getValue().compareTo(maxEntry.getValue()) > 0) {
                maxEntry = entry;
            }
        }
        return maxEntry;
    }

    /**
     * Converts metres per second to km/h and picks by upper bound: up to 10 is Foot, up to 25 is
     * Bike, anything above is Car. For example, 5 m/s is 18 km/h and so Bike.
     */
    public static String getTransportationMode(double speedMeterInSec) {
        double speedKmInHours = speedMeterInSec * 3.6;

        if (speedKmInHours <= 10)
            return "Foot";
        else if (speedKmInHours <= 25)
            return "Bike";
        else
            return "Car";
    }

    /**
     * True when every fix lies within the given distance of the plain mean of their latitudes and
     * longitudes; a single fix is always a cluster, and an empty or null list never is.
     */
    public static boolean isCluster(List<DomainLocation> domainLocations, int maxDistanceFromClusterCenter) {

        if (domainLocations == null || domainLocations.isEmpty())
            return false;

        int allEntriesCount = domainLocations.size();
        double clusterCenterLat = 0.0;
        double clusterCenterLng = 0.0;
        // Find Arithmetical Midpoint
        for (DomainLocation domainLocation : domainLocations) {
            clusterCenterLat += domainLocation.getLatitude();
            clusterCenterLng += domainLocation.getLongitude();
        }
        clusterCenterLat = clusterCenterLat / allEntriesCount;
        clusterCenterLng = clusterCenterLng / allEntriesCount;
        // Check the Radius
        for (DomainLocation domainLocation : domainLocations) {
            if (getDistance(clusterCenterLat, clusterCenterLng, domainLocation.getLatitude(), domainLocation.getLongitude()) > maxDistanceFromClusterCenter)
                return false;
        }
        return true;
    }
}
