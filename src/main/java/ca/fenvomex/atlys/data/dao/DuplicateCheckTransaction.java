package ca.fenvomex.atlys.data.dao;

import ca.fenvomex.atlys.data.model.DomainSummaryWeight;
import ca.fenvomex.atlys.data.utils.DateConversion;

import e.b.v;
import e.b.y;

import io.realm.RealmQuery;

import java.util.Collections;
import java.util.UUID;

/**
 * Given one weight entry, queries rows with the same value dated within the same day. It then
 * creates a new row with only the date and value copied. Its insert and edit stay unset, so
 * dropEntriesIfNotEdited deletes it.
 */
public class DuplicateCheckTransaction implements y.a_2 {
    public final DomainSummaryWeight domainSummaryWeight;
    public final RealmSummaryWeight summaryWeight;

    public DuplicateCheckTransaction(RealmSummaryWeight outer,
                                     DomainSummaryWeight domainSummaryWeight) {
        this.summaryWeight = outer;
        this.domainSummaryWeight = domainSummaryWeight;
    }

    @Override
    public void execute(y realm) {
        try {
            realm.c();
            RealmQuery<DomainSummaryWeight> query = new RealmQuery(realm, DomainSummaryWeight.class);
            query.a("value", domainSummaryWeight.getValue());

            query.b.c();
            // Lower bound: start of the entry's day
            query.b("date", DateConversion.atStartOfDay(domainSummaryWeight.getDate()));

            query.b.c();
            // Upper bound: end of the entry's day
            query.d("date", DateConversion.atEndOfDay(domainSummaryWeight.getDate()));

            v results = query.c();
            results.c();


            String fitId = UUID.randomUUID().toString();

            realm.c();
            DomainSummaryWeight domainSummaryWeight1 = realm.a(DomainSummaryWeight.class, fitId, true, Collections.emptyList());
            domainSummaryWeight1.setDate(domainSummaryWeight.getDate());
            domainSummaryWeight1.setValue(domainSummaryWeight.getValue());

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
