/*
 * Replaces one day's calorie summary inside a Realm write transaction. It first deletes each
 * stored DomainSummaryCalories whose value equals the given object's value and whose date falls
 * between the start and end of that object's day. It then creates a new managed object under a
 * random UUID primary key and copies only the date and value into it.
 */
package ca.fenvomex.atlys.data.dao;

import ca.fenvomex.atlys.data.model.DomainSummaryCalories;
import ca.fenvomex.atlys.data.utils.DateConversion;

import io.realm.Realm;
import io.realm.RealmResults;

import io.realm.RealmQuery;

import java.util.Collections;
import java.util.UUID;

public class InsertCaloriesTransaction implements Realm.Transaction {
    private final DomainSummaryCalories domainSummaryCalories;
    private final RealmSummaryCalories owner;

    public InsertCaloriesTransaction(RealmSummaryCalories owner, DomainSummaryCalories domainSummaryCalories) {
        this.owner = owner;
        this.domainSummaryCalories = domainSummaryCalories;
    }

    @Override
    public void execute(Realm realm) {
        // Failures are printed and rethrown so the transaction is cancelled.
        try {
            RealmQuery<DomainSummaryCalories> query = realm.where(DomainSummaryCalories.class);
            query.equalTo("value", domainSummaryCalories.getValue());
            // Both bounds are strict, so an entry stamped exactly at the start-of-day or
            // end-of-day instant is not matched and survives the delete.
            query.greaterThan("date", DateConversion.atStartOfDay(domainSummaryCalories.getDate()));
            query.lessThan("date", DateConversion.atEndOfDay(domainSummaryCalories.getDate()));
            RealmResults<DomainSummaryCalories> queryResult = query.findAll();
            queryResult.deleteAllFromRealm();

            DomainSummaryCalories domainSummarySteps =
                    realm.createObject(DomainSummaryCalories.class, UUID.randomUUID().toString());
            domainSummarySteps.setDate(domainSummaryCalories.getDate());
            domainSummarySteps.setValue(domainSummaryCalories.getValue());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
