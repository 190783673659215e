/*
 * Replaces a day's weight entry inside a Realm write transaction. execute deletes each
 * DomainSummaryWeight row that has the same value and a date strictly between the day-start and
 * day-end bounds of the given entry. It then creates one fresh row under a random UUID key with
 * that date and value.
 */
package ca.fenvomex.atlys.data.dao;

import ca.fenvomex.atlys.data.model.DomainSummaryWeight;
import ca.fenvomex.atlys.data.utils.DateConversion;

import io.realm.RealmResults;
import io.realm.Realm;

import io.realm.RealmQuery;

import java.util.Collections;
import java.util.UUID;

public class DuplicateCheckTransaction implements Realm.Transaction {
    public final DomainSummaryWeight domainSummaryWeight;
    public final RealmSummaryWeight summaryWeight;

    public DuplicateCheckTransaction(RealmSummaryWeight outer,
                                     DomainSummaryWeight domainSummaryWeight) {
        this.summaryWeight = outer;
        this.domainSummaryWeight = domainSummaryWeight;
    }

    @Override
    public void execute(Realm realm) {
        try {
            RealmQuery<DomainSummaryWeight> query = realm.where(DomainSummaryWeight.class);
            query.equalTo("value", domainSummaryWeight.getValue());

            // Lower bound: start of the entry's day
            query.greaterThan("date", DateConversion.atStartOfDay(domainSummaryWeight.getDate()));

            // Upper bound: end of the entry's day
            query.lessThan("date", DateConversion.atEndOfDay(domainSummaryWeight.getDate()));

            // Both comparisons are strict, so a row dated exactly on either bound is not matched.
            RealmResults results = query.findAll();
            results.deleteAllFromRealm();


            String fitId = UUID.randomUUID().toString();

            // Only date and value are copied, so insert, edit, delta and source are not set on the
            // new row.
            DomainSummaryWeight domainSummaryWeight1 = realm.createObject(DomainSummaryWeight.class, fitId);
            domainSummaryWeight1.setDate(domainSummaryWeight.getDate());
            domainSummaryWeight1.setValue(domainSummaryWeight.getValue());

        } catch (Exception exception) {
            exception.printStackTrace();
            // Rethrowing lets Realm cancel the transaction, so a failure after the delete does not
            // commit a day with its rows removed.
            throw new RuntimeException(exception);
        }
    }
}
