/*
 * Turns Realm records from a date range into pie-chart entries: travel modes are summed per mode
 * by distance and duration, and app usage is summed per app and cut to its five largest slices
 * plus an "Other" slice. Each reader queries inside a transaction, detaches the results with
 * copyFromRealm, and closes the Realm before aggregating. The aggregation then relies on
 * removeDupPie to merge entries with the same label by summing their values, on filterServices to
 * drop launcher and store labels, and on an ascending sort by value.
 */
package ca.fenvomex.atlys.data.widgets;

import android.content.Context;

import ca.fenvomex.atlys.data.dao.RealmPreferences;
import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.model.DomainSummaryAppUsage;
import ca.fenvomex.atlys.data.model.DomainTravelMode;
import ca.fenvomex.atlys.data.model.NameArrayListValue;

import com.github.mikephil.charting.data.PieEntry;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DataPie {
    /**
     * Needed only by getTransportModes, which builds RealmPreferences from it to convert distances
     * into the user's unit.
     */
    public Context context;

    /**
     * Drops every entry whose label contains any of the listed substrings, so a plain "launcher"
     * also removes any other package with that word; the input list is left unchanged.
     */
    public List<PieEntry> filterServices(List<PieEntry> entries) {
        String[] service = {"net.oneplus.launcher", "com.microsoft.launcher", "vending", "launcher"};
        List<PieEntry> newEntries = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            if (!stringContainsItemFromList(entries.get(i).getLabel(), service)) {
                newEntries.add(entries.get(i));
            }
        }
        return newEntries;
    }

    /**
     * Fills two sets of index-aligned lists: name34 with value3 and value4 holds distance and
     * duration totals per mode for every record the query returns, while name12 with value1 and
     * value2 holds only records whose day lies strictly between the bounds.
     */
    public NameArrayListValue getTransportModes(Date sMonth, Date eMonth) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        DomainPreferences preferences = new RealmPreferences(context).getPreferences();


        NameArrayListValue nameArrayListValue = new NameArrayListValue();

        ArrayList<DomainTravelMode> query = new ArrayList<>();
        Realm r = Realm.getDefaultInstance();
        try {
            r.beginTransaction();
            RealmQuery<DomainTravelMode> realmQuery = r.where(DomainTravelMode.class);

            realmQuery.between("date", sMonth, eMonth);
            // copyFromRealm detaches the objects, so they stay usable after the Realm is closed in
            // the finally block.
            query.addAll(r.copyFromRealm(realmQuery.findAll()));
            r.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            r.close();
        }
        try {
            Date tempDateChk;

            for (DomainTravelMode services : query) {

                // Formatting then parsing cuts the time off, leaving midnight of the record's day;
                // if sMonth is itself a midnight, a record on that day equals it and fails the
                // strict before test.
                tempDateChk = dateFormat.parse(dateFormat.format(services.getDate()));
                String strTemp = services.getMode();
                if (nameArrayListValue.getName34().contains(strTemp)) {
                    int indexTemp = nameArrayListValue.getName34().lastIndexOf(strTemp);
                    long valueTemp;
                    if (sMonth.before(tempDateChk) && eMonth.after(tempDateChk)) {
                        // A mode can already be in name34 but not in name12 when its earlier
                        // records fell outside the strict window, so it may need appending here.
                        int index12 = nameArrayListValue.getName12().lastIndexOf(strTemp);
                        if (index12 < 0) {
                            nameArrayListValue.getName12().add(strTemp);
                            nameArrayListValue.getValue1().add((long) services.getDistance());
                            nameArrayListValue.getValue2().add(services.getDuration());
                        } else {
                            valueTemp = nameArrayListValue.getValue1().get(index12);
                            long valueOfUser = nameArrayListValue.getValue2().get(index12);
                            nameArrayListValue.getValue1().set(index12, valueTemp + (long) services.getDistance());
                            nameArrayListValue.getValue2().set(index12, valueOfUser + services.getDuration());
                        }
                    }
                    // indexTemp comes from name34, which keeps one slot per mode, so lastIndexOf
                    // finds the same slot as indexOf.
                    valueTemp = nameArrayListValue.getValue3().get(indexTemp);
                    long valueOfUser = nameArrayListValue.getValue4().get(indexTemp);
                    nameArrayListValue.getValue3().set(indexTemp, valueTemp + (long) services.getDistance());
                    nameArrayListValue.getValue4().set(indexTemp, valueOfUser + services.getDuration());

                } else {
                    if (sMonth.before(tempDateChk) && eMonth.after(tempDateChk)) {
                        nameArrayListValue.getName12().add(strTemp);
                        nameArrayListValue.getValue1().add((long) services.getDistance());
                        nameArrayListValue.getValue2().add(services.getDuration());
                    }
                    nameArrayListValue.getName34().add(strTemp);
                    nameArrayListValue.getValue3().add((long) services.getDistance());
                    nameArrayListValue.getValue4().add(services.getDuration());
                }
            }
            for (int i = 0; i < nameArrayListValue.getName12().size(); i++) {
                if (nameArrayListValue.getValue1().get(i) > 0) {
                    // Only modes with a positive in-window distance get a slice; the converted
                    // distance is cast to long, so any fractional part is dropped.
                    PieEntry temp = new PieEntry((long) RealmPreferences.originalDistanceToPreference(preferences,nameArrayListValue.getValue1().get(i)));
                    temp.setLabel(nameArrayListValue.getName12().get(i));
                    nameArrayListValue.getArrayList().add(temp);
                }
            }
            for (int i = 0; i < nameArrayListValue.getName12().size(); i++) {
                // Merges slices with equal labels, then sorts them ascending by value.
                List<PieEntry> pieEntryTemp = removeDupPie(nameArrayListValue.getArrayList());
                nameArrayListValue.setArrayList(pieEntryTemp);
                Collections.sort(nameArrayListValue.getArrayList(), new Comparator<PieEntry>() {
                    @Override
                    public int compare(PieEntry o1, PieEntry o2) {
                        float diff = o1.getValue() - o2.getValue();
                        if (diff == 0) {
                            return 0;
                        } else if (diff > 0) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                });
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return nameArrayListValue;
    }

    public List<PieEntry> getUsageEntriesLimited(Date sMonth, Date eMonth) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        List<PieEntry> temp = new ArrayList<>();
        List<PieEntry> finalTemp = new ArrayList<>();
        Date tempDateChk;

        ArrayList<DomainSummaryAppUsage> query = new ArrayList<>();
        Realm r = Realm.getDefaultInstance();
        try {
            r.beginTransaction();
            RealmQuery<DomainSummaryAppUsage> realmQuery = r.where(DomainSummaryAppUsage.class);
            realmQuery.between("date", sMonth, eMonth);
            query.addAll(r.copyFromRealm(realmQuery.findAll()));
            r.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            r.close();
        }

        try {
            for (DomainSummaryAppUsage services : query) {
                tempDateChk = dateFormat.parse(dateFormat.format(services.getDate()));
                // Keep only the last word of the app name
                String strTemp = services.getName().replaceAll("^.*?(\\w+)\\W*$", "$1");
                if (services.getDuration() != 0) {
                    // Date.compareTo returns -1, 0 or 1, so the product is non-negative when the
                    // day lies between the bounds inclusive, including when it equals either
                    // bound.
                    if (sMonth.compareTo(tempDateChk) * tempDateChk.compareTo(eMonth) >= 0) {
                        // The duration goes through double before the long cast, so any fraction
                        // is truncated.
                        long valueTemp = (long) (double) services.getDuration();
                        for (PieEntry it : temp) {
                            if (it.getLabel().equals(strTemp)) {
                                float existingValue = it.getValue();
                            }
                        }
                        PieEntry pieEntryTemp = new PieEntry(valueTemp);
                        pieEntryTemp.setLabel(strTemp);
                        temp.add(pieEntryTemp);

                    }
                }
            }
            // Merging by label sums all records of the same app into one slice before filtering
            // and sorting.
            temp = removeDupPie(temp);
            temp = filterServices(temp);
            Collections.sort(temp, new Comparator<PieEntry>() {
                @Override
                public int compare(PieEntry o1, PieEntry o2) {
                    float diff = o1.getValue() - o2.getValue();
                    if (diff == 0) {
                        return 0;
                    } else if (diff > 0) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });
            // At most five slices are kept; with fewer entries, all of them are kept.
            int maxEntry = 5;
            if (temp.size() < maxEntry) {
                maxEntry = temp.size();
            }
            float valueOther = 0;
            // Reading from the end of the ascending list yields the largest values first; with
            // values 1 to 7 the kept slices are 7, 6, 5, 4, 3 and "Other" is 2 + 1 = 3.
            for (int i = 0; i < temp.size(); i++) {
                if (i < maxEntry) {
                    finalTemp.add(temp.get(temp.size() - i - 1));
                } else {
                    valueOther += temp.get(temp.size() - i - 1).getValue();
                }
            }
            // The "Other" slice is appended even when its value is zero.
            finalTemp.add(new PieEntry(valueOther, "Other"));
            return finalTemp;
        } catch (Exception e) {
            e.printStackTrace();
            return temp;
        }
    }

    /**
     * Keeps the first entry seen for each label and adds each later match's value to it with setY,
     * so the entry objects from the input are changed in place; for A=2, B=1, A=3 the result is
     * A=5, B=1.
     */
    public List<PieEntry> removeDupPie(List<PieEntry> obj) {
        ArrayList<PieEntry> temp = new ArrayList<>();
        for (PieEntry it : obj) {
            boolean added = false;
            for (PieEntry that : temp) {
                if (it.getLabel().equals(that.getLabel())) {
                    added = true;
                    that.setY(it.getValue() + that.getValue());
                }
            }
            if (!added) {
                temp.add(it);
            }
        }
        return temp;
    }

    public static boolean stringContainsItemFromList(String inputStr, String[] items) {
        // Returns true when any item is a substring of the input.
        return Arrays.stream(items).parallel().anyMatch(inputStr::contains);
    }


    public DataPie(Context context) {
        this.context = context;
    }

}
