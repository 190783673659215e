package ca.fenvomex.atlys.data.dao;

import ca.fenvomex.atlys.data.model.DomainSummaryHeartRate;
import ca.fenvomex.atlys.data.utils.DateConversion;

import e.b.v;
import e.b.y;

import io.realm.RealmQuery;

import java.util.Collections;
import java.util.UUID;

/**
 * Stores a copy of the given summary under a fresh key. Only date, min, max and avg are copied;
 * edit, insert and source stay at their defaults.
 */
public class RealmSummaryHeartRate$3 implements y.a_2 {
    public final RealmSummaryHeartRate owner;
    public final DomainSummaryHeartRate domainSummaryHeartRate;

    public RealmSummaryHeartRate$3(RealmSummaryHeartRate owner, DomainSummaryHeartRate domainSummaryHeartRate) {
        this.owner = owner;
        this.domainSummaryHeartRate = domainSummaryHeartRate;
    }

    @Override
    public void execute(y transactionRealm) {
        try {

            // remove existing duplicates
            transactionRealm.c();
            RealmQuery query = new RealmQuery<>(transactionRealm, DomainSummaryHeartRate.class);
            // Entries count as duplicates when min, max and avg are all equal and the date falls
            // within the same day as the given summary.
            query.a("min", Double.valueOf(domainSummaryHeartRate.getMin()));
            query.b.c();
            query.a("max", Double.valueOf(domainSummaryHeartRate.getMax()));
            query.b.c();
            query.a("avg", Double.valueOf(domainSummaryHeartRate.getAvg()));
            query.b.c();
            query.b("date", DateConversion.atStartOfDay(domainSummaryHeartRate.getDate()));
            query.b.c();
            query.d("date", DateConversion.atEndOfDay(domainSummaryHeartRate.getDate()));
            v individualHeartRate = query.c();
            individualHeartRate.c();

            String uniqueID = UUID.randomUUID().toString();
            transactionRealm.c();
            // This local variable hides the field, so the source values below are read through
            // this.domainSummaryHeartRate.
            DomainSummaryHeartRate domainSummaryHeartRate = transactionRealm.a(DomainSummaryHeartRate.class, uniqueID, true, Collections.emptyList());
            domainSummaryHeartRate.setDate(this.domainSummaryHeartRate.getDate());
            domainSummaryHeartRate.setMin(this.domainSummaryHeartRate.getMin());
            domainSummaryHeartRate.setMax(this.domainSummaryHeartRate.getMax());
            domainSummaryHeartRate.setAvg(this.domainSummaryHeartRate.getAvg());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
