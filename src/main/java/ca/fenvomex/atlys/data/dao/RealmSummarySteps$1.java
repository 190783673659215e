package ca.fenvomex.atlys.data.dao;

import ca.fenvomex.atlys.data.model.DomainHealth;
import ca.fenvomex.atlys.data.model.DomainSummarySteps;
import ca.fenvomex.atlys.data.utils.DateConversion;

import e.b.y;

import io.realm.RealmQuery;

import java.util.Collections;
import java.util.UUID;

/**
 * Writes a health reading into the summary of the day on which the reading ends.
 */
public class RealmSummarySteps$1 implements y.a_2 {
    public final RealmSummarySteps outer;
    public final DomainHealth health;

    public RealmSummarySteps$1(RealmSummarySteps outer, DomainHealth health) {
        this.outer = outer;
        this.health = health;
    }

    @Override
    public void execute(y r) {
        try {
            r.c();
            RealmQuery<DomainSummarySteps> query = new RealmQuery<>(r, DomainSummarySteps.class);
            query.a("date", DateConversion.atStartOfDay(health.getEnd()));
            query.b.c();
            // Matches on the day and on a "value" field equal to the reading.
            query.a("value", health.getValue().doubleValue());
            final DomainSummarySteps domainSummarySteps = query.d();

            if (domainSummarySteps == null) {
                // A new entry gets a random UUID key and only date, count and distance are set;
                // insert, edit and source stay unset.
                String primaryKey = UUID.randomUUID().toString();
                r.c();
                DomainSummarySteps summarySteps = r.a(DomainSummarySteps.class,
                        primaryKey, true, Collections.emptyList());
                summarySteps.setDate(DateConversion.atStartOfDay(health.getEnd()));
                summarySteps.setCount(health.getValue());
                summarySteps.setDistance(health.getValue() * 0.762);
            } else {
                // The count only ever rises: a smaller reading leaves the entry unchanged, so the
                // entry keeps the maximum seen.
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
