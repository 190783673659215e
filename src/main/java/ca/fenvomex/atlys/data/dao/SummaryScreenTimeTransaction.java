/*
 * A Realm transaction that merges one summary into the stored row for the same day. The summary's
 * date is truncated to the start of its day, and the row with the longest duration for that day is
 * the one matched. With no match, a new row is created under a random id, with that date, duration
 * and unlocks. With a match, the summary's duration and unlocks are added to the stored values.
 * Exceptions are printed and not rethrown.
 */
package ca.fenvomex.atlys.data.dao;

import ca.fenvomex.atlys.data.model.DomainSummaryScreenTime;
import ca.fenvomex.atlys.data.utils.DateConversion;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.UUID;

public class SummaryScreenTimeTransaction implements Realm.Transaction {

    /**
     * Not read in execute.
     */
    public final RealmSummaryScreenTime owner;
    public final DomainSummaryScreenTime domainSummaryScreenTime;

    public SummaryScreenTimeTransaction(RealmSummaryScreenTime owner, DomainSummaryScreenTime domainSummaryScreenTime) {
        this.owner = owner;
        this.domainSummaryScreenTime = domainSummaryScreenTime;
    }

    @Override
    public void execute(Realm realm) {
        try {
            // get the data from the database
            RealmQuery<DomainSummaryScreenTime> query =
                    realm.where(DomainSummaryScreenTime.class)
                            .equalTo("date", DateConversion.atStartOfDay(domainSummaryScreenTime.getDate()))
                            .sort("duration", Sort.DESCENDING);
            DomainSummaryScreenTime summaryScreenTime = query.findFirst();

            // If no entry in the database for the valid day, then add a day
            if (summaryScreenTime == null) {
                // Create an unique-id
                String id = UUID.randomUUID().toString();
                // Add the data to the database
                DomainSummaryScreenTime domainSummaryScreenTime =
                        realm.createObject(DomainSummaryScreenTime.class, id);
                // The local variable shadows the field, so "this." is needed to read the incoming
                // summary. Fields other than date, duration and unlocks are left unset on the new
                // row.
                domainSummaryScreenTime.setDate(DateConversion.atStartOfDay(this.domainSummaryScreenTime.getDate()));
                domainSummaryScreenTime.setDuration(this.domainSummaryScreenTime.getDuration());
                domainSummaryScreenTime.setUnlocks(this.domainSummaryScreenTime.getUnlocks());

            } else {
                // else,
                // update the old summary for screen time
                summaryScreenTime.setDuration(summaryScreenTime.getDuration() +
                        this.domainSummaryScreenTime.getDuration());
                // Unlocks are added from the summary, not counted up by one as in
                // RealmSummaryScreenTime.updateDataWithGivenRealm.
                summaryScreenTime.setUnlocks(summaryScreenTime.getUnlocks() +
                        this.domainSummaryScreenTime.getUnlocks());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
