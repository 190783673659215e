/*
 * Keeps per-day step summaries (DomainSummarySteps) in Realm and exposes them for display and
 * export. Step count health entries enter through populate or UpdateTransaction and reach
 * updateDataWithGivenRealm, which adds each entry's value to the summary for that entry's start
 * day, derives a distance with the factor 0.762 and passes both totals to RealmGoal. The write
 * paths take a Realm that must already be in a write transaction, because they create and delete
 * objects. The readers getDataToArraylist and dataToCSVFile open and close their own default
 * Realm. dataToCSVFile and CSVtoSteps share a seven-value CSV row format, and the nested
 * Realm.Transaction classes let single-day updates run through Realm's transaction methods.
 */
package ca.fenvomex.atlys.data.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import ca.fenvomex.atlys.data.model.DomainHealth;
import ca.fenvomex.atlys.data.model.DomainPreferences;
import ca.fenvomex.atlys.data.model.DomainSummarySteps;
import ca.fenvomex.atlys.data.preferences.PreferenceMethods;
import ca.fenvomex.atlys.data.utils.DateConversion;
import ca.fenvomex.atlys.data.utils.FileUtils;
import ca.fenvomex.atlys.domain.model.Constants;

import io.realm.RealmModel;
import io.realm.Sort;
import io.realm.ImportFlag;
import io.realm.RealmResults;
import io.realm.Realm;

import io.realm.RealmQuery;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Collections;
import java.util.UUID;

/**
 * SummarySteps
 */

public class RealmSummarySteps {
    public String TAG = "RealmSummarySteps";
    public Context context;
    /**
     * Encrypted preferences, obtained in the constructor and handed to
     * RealmBackupRestore.startRealm.
     */
    public SharedPreferences preferences;
    /**
     * Read once in the constructor and used only to convert stored distances when the entries are
     * formatted as text.
     */
    public DomainPreferences domainPreferences;

    public RealmSummarySteps(Context context) {
        this.context = context;
        preferences = PreferenceMethods.getEncryptedSharedPreferences(context);

        // Runs before RealmPreferences is created, so the Realm setup from the encrypted
        // preferences is done before any preferences are loaded.
        RealmBackupRestore.startRealm(context, preferences);
        domainPreferences = new RealmPreferences(context).getPreferences();
    }


    /**
     * Deletes the entries of the given day whose edit time lies within
     * EDIT_INSERT_TIME_DIFFERENCE of their insert time.
     *
     * @return true unless the query failed
     */
    public boolean dropEntriesIfNotEdited(Date date, Realm realm) {
        try {
            RealmQuery<DomainSummarySteps> query = realm.where(DomainSummarySteps.class);
            // Only a lower bound is set, so the query matches every summary dated at or after the
            // start of the given day, not only that day.
            query.greaterThanOrEqualTo("date", DateConversion.atStartOfDay(date));
            RealmResults steps = query.findAll();
            // Runs from the end toward the start so that deleting an entry does not shift the
            // entries still to be visited.
            for (int i = steps.size() - 1; i >= 0; i--) {
                try {
                    Date insertTime = ((DomainSummarySteps) steps.get(i)).getInsert();
                    Date editTime = ((DomainSummarySteps) steps.get(i)).getEdit();
                    // A missing insert or edit time becomes the current time. If both are missing,
                    // the difference is only the few milliseconds between the two new Date calls.
                    if (insertTime == null)
                        insertTime = new Date();
                    if (editTime == null)
                        editTime = new Date();

                    // Example: inserted at 10:00:00.000 and edited at 10:00:00.500 gives 500 ms.
                    // The entry is deleted when this is below
                    // Constants.EDIT_INSERT_TIME_DIFFERENCE.
                    final long editAndInsert = editTime.getTime() - insertTime.getTime();
                    if (editAndInsert < Constants.EDIT_INSERT_TIME_DIFFERENCE) {
                        ((DomainSummarySteps) Objects.requireNonNull(steps.get(i))).deleteFromRealm();
                    }
                } catch (Exception ignored) {
                    // A failure on one entry, such as deleteFromRealm outside a write transaction,
                    // is printed and the loop moves on to the next entry.
                    ignored.printStackTrace();
                }
            }
            // Returns true even if some or all of the single deletions failed. Only a failure of
            // the query itself returns false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rebuilds the summary of the most recent day from the stored step count entries.
     */
    public boolean populate(Realm realm, final RealmGoal realmGoal) {
        // The long returned here is read as epoch milliseconds for the newest summary date.
        final long mostRecent = BasicRealm.getMostRecentEntry(DomainSummarySteps.class, "date", realm);
        final Date specificDay = new Date(mostRecent);

        // updateDataWithGivenRealm adds values to an existing summary, so re-adding the day's
        // entries on top of an old total would count them twice. Dropping the unedited summaries
        // first lets them be rebuilt from zero, while summaries that survive the drop get the
        // entries added to their current count.
        dropEntriesIfNotEdited(specificDay, realm);

        try {
            RealmQuery<DomainHealth> query = realm.where(DomainHealth.class);
            query.equalTo("type", "com.google.step_count.delta");
            // With no upper bound, entries from every later day are re-added as well. Each one
            // goes to the summary of its own start day.
            query.greaterThanOrEqualTo("start", DateConversion.atStartOfDay(specificDay));

            RealmResults list = query.findAll();
            for (int i = 0; i < list.size(); i++) {
                try {
                    // copyFromRealm gives a detached copy, so the setValue calls in
                    // updateDataWithGivenRealm change the copy and not the stored health entry. An
                    // entry that fails is printed and skipped.
                    updateDataWithGivenRealm(realm, (DomainHealth) realm.copyFromRealm((RealmModel) Objects.requireNonNull(list.get(i))), realmGoal);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Aggregates steps for a specific day based on a given realm.
     *
     * @param domainHealth health entry whose value is added to the day's summary
     * @param realmGoal    goals updated with the new values
     */
    public boolean updateDataWithGivenRealm(Realm realm, final DomainHealth domainHealth, final RealmGoal realmGoal) {
        final DomainSummarySteps domainSummarySteps;
        final double count;
        final double distance;
        try {
            final RealmQuery<DomainSummarySteps> query = realm.where(DomainSummarySteps.class);
            // Summaries are keyed by the start of the entry's start day. findFirst returns null
            // when no summary exists for that day yet.
            query.equalTo("date", DateConversion.atStartOfDay(domainHealth.getStart()));
            domainSummarySteps = query.findFirst();

            count = domainHealth.getValue();
            // Example: a value of 1000 gives a distance of 762.0.
            distance = count * 0.762;

            if (domainSummarySteps == null) {
                DomainSummarySteps summarySteps = new DomainSummarySteps();
                summarySteps.setCount(count);
                summarySteps.setDistance(distance);
                summarySteps.setDate(DateConversion.atStartOfDay(domainHealth.getStart()));
                summarySteps.setInsert(new Date());
                summarySteps.setEdit(new Date());
                summarySteps.setSource(Constants.SOURCE_EXTERNAL);
                // copyToRealm fails outside a write transaction, and that failure returns false
                // from the catch below.
                realm.copyToRealm(summarySteps);

                // At this point domainHealth still holds the raw step value for the step goal. It
                // is then overwritten with the distance for the distance goal, so the caller's
                // object is changed.
                realmGoal.updateDataWithGivenRealm(realm, domainHealth, Constants.STEP_GOAL, 10000);
                domainHealth.setValue(distance);
                realmGoal.updateDataWithGivenRealm(realm, domainHealth, Constants.DISTANCE_GOAL, 5000);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            // Example: a stored summary of 4000 steps and 3048.0 distance, plus an entry of 1000,
            // becomes 5000 and 3810.0.
            domainSummarySteps.setCount(domainSummarySteps.getCount() + count);
            domainSummarySteps.setDistance(domainSummarySteps.getDistance() + distance);
            // The goals get the day's running totals (5000, then 3810.0 in the example), not just
            // this entry's value.
            domainHealth.setValue(domainSummarySteps.getCount());
            realmGoal.updateDataWithGivenRealm(realm, domainHealth, Constants.STEP_GOAL, 10000);
            domainHealth.setValue(domainSummarySteps.getDistance());
            realmGoal.updateDataWithGivenRealm(realm, domainHealth, Constants.DISTANCE_GOAL, 5000);
        } catch (Exception ignored) {
        }
        // A failure while updating an existing summary is swallowed silently, so this path always
        // returns true.
        return true;
    }

    /**
     * Returns data from Realm database as arraylist
     *
     * @param day the day to filter
     * @return the formatted entries, or null on error
     */
    public ArrayList<String> getDataToArraylist(final Date day) {
        // Date-only pattern, so the edit and insert times show only their day.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Opens its own default instance and closes it in finally, on success and on error alike.
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            final RealmQuery<DomainSummarySteps> query = realm.where(DomainSummarySteps.class);
            // Both ends are inclusive, covering the whole day from atStartOfDay to atEndOfDay.
            query.greaterThanOrEqualTo("date", DateConversion.atStartOfDay(day));
            query.lessThanOrEqualTo("date", DateConversion.atEndOfDay(day));
            final RealmResults summarySteps = query.findAll();

            ArrayList<String> exported = new ArrayList<>();

            for (int i = 0; i < summarySteps.size(); i++) {
                final String id = ((DomainSummarySteps) summarySteps.get(i)).getId();
                final Date date = ((DomainSummarySteps) summarySteps.get(i)).getDate();
                final double count = ((DomainSummarySteps) summarySteps.get(i)).getCount();
                final double distance = ((DomainSummarySteps) summarySteps.get(i)).getDistance();
                final Date edit = ((DomainSummarySteps) summarySteps.get(i)).getEdit();
                final Date insert = ((DomainSummarySteps) summarySteps.get(i)).getInsert();
                final String source = ((DomainSummarySteps) summarySteps.get(i)).getSource();

                String finalInsert;
                String finalEdit;

                // A null insert or edit date makes format throw, and the field is then written as
                // an empty string.
                try {
                    finalInsert = sdf.format(insert);
                } catch (Exception ignored) {
                    finalInsert = "";
                }

                try {
                    finalEdit = sdf.format(edit);
                } catch (Exception ignored) {
                    finalEdit = "";
                }

                // The date field is not guarded, so a null date throws here and the whole call
                // returns null. The distance is converted through the stored preferences.
                exported.add(
                        "ID: " + id + "\n" +
                                "Date: " + sdf.format(date) + "\n" +
                                "Count: " + count + "\n" +
                                "Distance: " + RealmPreferences.originalDistanceToPreference(domainPreferences, distance) + "\n" +
                                "Edit: " + finalEdit + "\n" +
                                "Insert: " + finalInsert + "\n" +
                                "Source: " + source + " \n"
                );
            }
            // The write transaction only wraps reads here and is committed before the list is
            // returned.
            realm.commitTransaction();
            return exported;
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return null;
        } finally {
            realm.close();
        }
    }

    /**
     * Same output as the single-argument overload, but ordered by the field named in sortBy.
     */
    public ArrayList<String> getDataToArraylist(final Date day, final String sortBy, final String sortType) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();

            final Sort sort;
            // Only the exact string "ASC" sorts ascending. Any other value, including "asc", sorts
            // descending, and a null sortType throws and returns null.
            if (sortType.equals("ASC")) {
                sort = Sort.ASCENDING;
            } else {
                sort = Sort.DESCENDING;
            }

            final RealmQuery<DomainSummarySteps> query = realm.where(DomainSummarySteps.class);
            query.greaterThanOrEqualTo("date", DateConversion.atStartOfDay(day));
            query.lessThanOrEqualTo("date", DateConversion.atEndOfDay(day));
            // An unknown field name makes the query throw, so the method returns null.
            query.sort(sortBy, sort);
            final RealmResults summarySteps = query.findAll();

            ArrayList<String> exported = new ArrayList<>();

            for (int i = 0; i < summarySteps.size(); i++) {
                final String id = ((DomainSummarySteps) summarySteps.get(i)).getId();
                final Date date = ((DomainSummarySteps) summarySteps.get(i)).getDate();
                final double count = ((DomainSummarySteps) summarySteps.get(i)).getCount();
                final double distance = ((DomainSummarySteps) summarySteps.get(i)).getDistance();
                final Date edit = ((DomainSummarySteps) summarySteps.get(i)).getEdit();
                final Date insert = ((DomainSummarySteps) summarySteps.get(i)).getInsert();
                final String source = ((DomainSummarySteps) summarySteps.get(i)).getSource();

                String finalInsert;
                String finalEdit;

                try {
                    finalInsert = sdf.format(insert);
                } catch (Exception ignored) {
                    finalInsert = "";
                }

                try {
                    finalEdit = sdf.format(edit);
                } catch (Exception ignored) {
                    finalEdit = "";
                }

                exported.add(
                        "ID: " + id + "\n" +
                                "Date: " + sdf.format(date) + "\n" +
                                "Count: " + count + "\n" +
                                "Distance: " + RealmPreferences.originalDistanceToPreference(domainPreferences, distance) + "\n" +
                                "Edit: " + finalEdit + "\n" +
                                "Insert: " + finalInsert + "\n" +
                                "Source: " + source + " \n"
                );
            }
            realm.commitTransaction();
            return exported;
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return null;
        } finally {
            realm.close();
        }
    }

    /**
     * Writes all entries of the Realm database to RealmSummarySteps.csv in the given directory.
     *
     * @return the csv file, or null on error
     */
    public File dataToCSVFile(String path) {
        StringBuffer data = new StringBuffer();

        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            final RealmQuery<DomainSummarySteps> query = realm.where(DomainSummarySteps.class);
            // No filter is applied, so every stored summary is exported.
            final RealmResults summarySteps = query.findAll();

            // The header names six columns while each row holds seven values, with source last.
            // CSVtoSteps skips this header line because it splits into only six fields.
            data.append("id,date,count,distance,edit,insert\n");

            for (int i = 0; i < summarySteps.size(); i++) {
                final String id = ((DomainSummarySteps) summarySteps.get(i)).getId();
                final Date date = ((DomainSummarySteps) summarySteps.get(i)).getDate();
                final double count = ((DomainSummarySteps) summarySteps.get(i)).getCount();
                final double distance = ((DomainSummarySteps) summarySteps.get(i)).getDistance();
                final Date edit = ((DomainSummarySteps) summarySteps.get(i)).getEdit();
                final Date insert = ((DomainSummarySteps) summarySteps.get(i)).getInsert();
                final String source = ((DomainSummarySteps) summarySteps.get(i)).getSource();

                // Concatenating a Date uses Date.toString, such as "Mon Jan 06 00:00:00 UTC 2020",
                // which is the pattern CSVtoSteps parses. Null dates are written as "null".
                data.append(id
                        + "," + date
                        + "," + count
                        + "," + distance
                        + "," + edit
                        + "," + insert
                        + "," + source
                        + "\n");
            }
            realm.commitTransaction();
            // The file name is fixed, so an earlier export in the same directory is overwritten.
            File file = new File(path, "RealmSummarySteps.csv");
            try (PrintWriter out = new PrintWriter(file)) {
                out.write(data.toString());
                System.out.println("done!");
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
            }
            return file;
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return null;
        } finally {
            realm.close();
        }
    }

    /**
     * Imports the entries of a csv file written by dataToCSVFile.
     */
    public boolean CSVtoSteps(File file) {
        try {
            // Matches the Date.toString form written by dataToCSVFile. Locale.US keeps the day and
            // month names parseable whatever the device locale is.
            final SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
            String fileString = FileUtils.convertStreamToString(new FileInputStream(file));
            // The input is first copied under the same name into the app's cache directory, and
            // all reading below is done from that copy.
            File tempFile = new File(context.getCacheDir(), file.getName());

            try (PrintWriter out = new PrintWriter(tempFile)) {
                out.write(fileString);
                System.out.println("done!");
            } catch (FileNotFoundException e) {
                System.out.println(e.getMessage());
            }

            Uri uri = Uri.fromFile(tempFile);
            // The copy is read back line by line through the content resolver using a file Uri.
            InputStream in = context.getContentResolver().openInputStream(uri);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;

            while ((line = reader.readLine()) != null) {
                // A plain comma split means a source value that contains a comma changes the field
                // count.
                String[] row = line.split(",");
                // Any row without exactly seven fields is skipped, the six-field header line
                // included.
                if (row.length != 7) {
                    Log.d("CSVParser", "Skipping Bad CSV Row");
                    continue;
                }
                try {
                    DomainSummarySteps obj = new DomainSummarySteps();
                    obj.setId(row[0].trim());
                    // A value that does not parse, such as "null" written for a missing date,
                    // throws, and only this row is skipped.
                    obj.setDate(sdf.parse(row[1].trim()));
                    obj.setCount(Double.parseDouble(row[2].trim()));
                    obj.setDistance(Double.parseDouble(row[3].trim()));
                    obj.setEdit(sdf.parse(row[4].trim()));
                    obj.setInsert(sdf.parse(row[5].trim()));
                    obj.setSource(row[6].trim());
                    // Each row is handed to BasicRealm.basicInsertAsync one at a time, using the
                    // id from the file.
                    BasicRealm.basicInsertAsync(obj);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            Log.d("Table Health", "CSV values added to DB");
            // Returns true even if every row was skipped. Only a failure to read or copy the file
            // returns false.
            return true;
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return false;
        }
    }

    /**
     * Keeps the largest value seen for the day of the health entry's end time rather than summing
     * values.
     */
    static class EndDayMaxTransaction implements Realm.Transaction {
        public final RealmSummarySteps outer;
        public final DomainHealth health;

        public EndDayMaxTransaction(RealmSummarySteps outer, DomainHealth health) {
            this.outer = outer;
            this.health = health;
        }

        @Override
        public void execute(Realm r) {
            try {
                RealmQuery<DomainSummarySteps> query = r.where(DomainSummarySteps.class);
                query.equalTo("date", DateConversion.atStartOfDay(health.getEnd()));
                // A match needs both the same end day and a value equal to the health value.
                query.equalTo("value", health.getValue().doubleValue());
                final DomainSummarySteps domainSummarySteps = query.findFirst();

                // With no match, a new summary with a random UUID key is created. Only its date,
                // count and distance are set.
                if (domainSummarySteps == null) {
                    String primaryKey = UUID.randomUUID().toString();
                    DomainSummarySteps summarySteps = r.createObject(DomainSummarySteps.class, primaryKey);
                    summarySteps.setDate(DateConversion.atStartOfDay(health.getEnd()));
                    summarySteps.setCount(health.getValue());
                    summarySteps.setDistance(health.getValue() * 0.762);
                } else {
                    // Example: a stored 3000 against an incoming 2500 stays unchanged, while an
                    // incoming 4200 sets the count to 4200 and the distance to 3200.4.
                    if (domainSummarySteps.getCount() < health.getValue()) {
                        domainSummarySteps.setCount(health.getValue());
                        domainSummarySteps.setDistance(health.getValue() * 0.762);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs updateDataWithGivenRealm inside the Realm transaction it is given, which supplies the
     * write transaction that method needs. The boolean result is discarded.
     */
    static class UpdateTransaction implements Realm.Transaction {
        public final RealmSummarySteps outer;
        public final DomainHealth health;
        public final RealmGoal realmGoal;

        public UpdateTransaction(RealmSummarySteps outer, DomainHealth health, RealmGoal realmGoal) {
            this.outer = outer;
            this.health = health;
            this.realmGoal = realmGoal;
        }

        @Override
        public void execute(Realm r) {
            try {
                outer.updateDataWithGivenRealm(r, health, realmGoal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces every summary on the same day that has the same count and distance with a single
     * new one.
     */
    static class CopyWithoutDuplicatesTransaction implements Realm.Transaction {
        public final RealmSummarySteps outer;
        public final DomainSummarySteps domainSummarySteps;

        public CopyWithoutDuplicatesTransaction(RealmSummarySteps outer, DomainSummarySteps domainSummarySteps) {
            this.outer = outer;
            this.domainSummarySteps = domainSummarySteps;
        }

        @Override
        public void execute(Realm r) {
            try {
                RealmQuery<DomainSummarySteps> query = r.where(DomainSummarySteps.class);
                query.equalTo("distance", Double.valueOf(domainSummarySteps.getDistance()));
                query.equalTo("count", Double.valueOf(domainSummarySteps.getCount()));
                query.greaterThanOrEqualTo("date", DateConversion.atStartOfDay(domainSummarySteps.getDate()));
                // The day range here excludes atEndOfDay itself, while the readers above include
                // it.
                query.lessThan("date", DateConversion.atEndOfDay(domainSummarySteps.getDate()));
                // Example: two stored entries of 5000 steps and 3810.0 on one day are both
                // deleted, and the object created below takes their place.
                query.findAll().deleteAllFromRealm();

                // The new object gets a fresh UUID and copies only date, distance and count. Any
                // id, edit, insert or source on domainSummarySteps is not carried over.
                final String primaryKey = UUID.randomUUID().toString();
                DomainSummarySteps steps = r.createObject(DomainSummarySteps.class, primaryKey);
                steps.setDate(domainSummarySteps.getDate());
                steps.setDistance(domainSummarySteps.getDistance());
                steps.setCount(domainSummarySteps.getCount());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
