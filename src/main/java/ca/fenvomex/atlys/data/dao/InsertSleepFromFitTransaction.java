package ca.fenvomex.atlys.data.dao;

import ca.fenvomex.atlys.data.model.DomainHealth;
import ca.fenvomex.atlys.data.model.DomainSummarySleep;

import e.b.y;

import java.util.Collections;
import java.util.UUID;

/**
 * Creates a summary with id, start, duration and type only. Unlike updateDataWithGivenRealm, it
 * leaves insert, edit and source unset.
 */
class InsertSleepFromFitTransaction implements y.a_2 {

    private DomainHealth fit;
    private RealmSummarySleep fatherClass;

    public InsertSleepFromFitTransaction(RealmSummarySleep fatherClass, DomainHealth fit) {
        this.fatherClass = fatherClass;
        this.fit = fit;
    }

    @Override
    public void execute(y realm) {
        try {
            String dateKey = UUID.randomUUID().toString();
            realm.c();
            DomainSummarySleep domainSummarySleep = realm.a(DomainSummarySleep.class, dateKey, true, Collections.emptyList());
            domainSummarySleep.setDateStart(fit.getStart());
            domainSummarySleep.setDuration(fit.getEnd().getTime() - fit.getStart().getTime());
            domainSummarySleep.setType(RealmSummarySleep.fieldToType(fit.getValue()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
