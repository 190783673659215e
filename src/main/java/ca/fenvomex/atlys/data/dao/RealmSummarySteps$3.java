package ca.fenvomex.atlys.data.dao;

import ca.fenvomex.atlys.data.model.DomainSummarySteps;
import ca.fenvomex.atlys.data.utils.DateConversion;

import e.b.y;

import io.realm.RealmQuery;

import java.util.Collections;
import java.util.UUID;

public class RealmSummarySteps$3 implements y.a_2 {
    public final RealmSummarySteps outer;
    public final DomainSummarySteps domainSummarySteps;

    public RealmSummarySteps$3(RealmSummarySteps outer, DomainSummarySteps domainSummarySteps) {
        this.outer = outer;
        this.domainSummarySteps = domainSummarySteps;
    }

    @Override
    public void execute(y r) {
        try {
            r.c();
            RealmQuery<DomainSummarySteps> query = new RealmQuery<>(r, DomainSummarySteps.class);
            // Matches entries with the same distance and count that fall on the same day as the
            // given entry.
            query.a("distance", Double.valueOf(domainSummarySteps.getDistance()));
            query.b.c();
            query.a("count", Double.valueOf(domainSummarySteps.getCount()));
            query.b.c();
            query.b("date", DateConversion.atStartOfDay(domainSummarySteps.getDate()));
            query.b.c();
            query.d("date", DateConversion.atEndOfDay(domainSummarySteps.getDate()));
            query.c().c();

            // The copy gets a fresh UUID; id, edit, insert and source of the given entry are not
            // carried over.
            final String primaryKey = UUID.randomUUID().toString();
            r.c();
            DomainSummarySteps steps = r.a(DomainSummarySteps.class, primaryKey, true, Collections.emptyList());
            // The date is copied as given, not moved to the start of the day.
            steps.setDate(domainSummarySteps.getDate());
            steps.setDistance(domainSummarySteps.getDistance());
            steps.setCount(domainSummarySteps.getCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
