package ca.fenvomex.atlys.data.dao;

import ca.fenvomex.atlys.data.model.DomainSummaryCalories;
import ca.fenvomex.atlys.data.utils.DateConversion;

import e.b.Realm;
import e.b.v;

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
        // Failures are printed and not rethrown.
        try {
            realm.c();
            RealmQuery<DomainSummaryCalories> query = new RealmQuery<>(realm, DomainSummaryCalories.class);
            query.a("value", domainSummaryCalories.getValue());
            query.b.c();
            query.b("date", DateConversion.atStartOfDay(domainSummaryCalories.getDate()));
            query.b.c();
            query.d("date", DateConversion.atEndOfDay(domainSummaryCalories.getDate()));
            v<DomainSummaryCalories> queryResult = query.c();
            queryResult.c();

            realm.c();
            // Each call stores a new row under a random UUID, so repeated calls with the same
            // value and date add rows rather than replace one.
            DomainSummaryCalories domainSummarySteps =
                    realm.a(DomainSummaryCalories.class, UUID.randomUUID().toString(), true, Collections.emptyList());
            // The date is copied as given, not moved to the start of the day as the daily
            // summaries are.
            domainSummarySteps.setDate(domainSummaryCalories.getDate());
            domainSummarySteps.setValue(domainSummaryCalories.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
