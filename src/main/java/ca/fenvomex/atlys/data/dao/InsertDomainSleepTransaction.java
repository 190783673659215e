package ca.fenvomex.atlys.data.dao;

import ca.fenvomex.atlys.data.model.DomainSummarySleep;
import ca.fenvomex.atlys.data.utils.DateConversion;

import e.b.v;
import e.b.y;

import io.realm.RealmQuery;

import java.util.Collections;
import java.util.UUID;

/**
 * Copies start, duration and type of the given summary into a new record under a fresh random id.
 * The argument's own id is not reused, and insert, edit and source stay unset.
 */
class InsertDomainSleepTransaction implements y.a_2 {

    private DomainSummarySleep domainSummarySleep;
    private RealmSummarySleep fatherClass;

    public InsertDomainSleepTransaction(RealmSummarySleep fatherClass, DomainSummarySleep realmSummarySleep) {
        this.fatherClass = fatherClass;
        this.domainSummarySleep = realmSummarySleep;
    }

    @Override
    public void execute(y realm) {
        try {
            RealmQuery<DomainSummarySleep> query;
            realm.c();
            query = new RealmQuery<>(realm, DomainSummarySleep.class);
            // Select the entries of this day with the same type and duration
            query.a("type", domainSummarySleep.getType());
            query.b.c();
            query.a("duration", domainSummarySleep.getDuration());
            query.b.c();
            // The day bounds come from the argument's dateStart, so both ends of the range lie on
            // the same calendar day.
            query.b("dateStart", DateConversion.atStartOfDay(domainSummarySleep.getDateStart()));
            query.b.c();
            query.d("dateStart", DateConversion.atEndOfDay(domainSummarySleep.getDateStart()));
            v<DomainSummarySleep> list = query.c();
            list.c();
            String dateKey = UUID.randomUUID().toString();
            realm.c();
            DomainSummarySleep realmDomainSummary = realm.a(DomainSummarySleep.class, dateKey, true, Collections.emptyList());


            realmDomainSummary.setDateStart(domainSummarySleep.getDateStart());
            realmDomainSummary.setDuration(domainSummarySleep.getDuration());
            realmDomainSummary.setType(domainSummarySleep.getType());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
