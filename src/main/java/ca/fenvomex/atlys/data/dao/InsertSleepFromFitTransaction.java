/*
 * Realm write transaction that adds one sleep summary built from a health record: dateStart is the
 * record's start, duration is end minus start in milliseconds, and type comes from
 * RealmSummarySleep.fieldToType. For example, start 22:00, end 23:30 and value 110 give 5,400,000
 * ms of "Deep Sleep". Insert, edit and source stay unset, and any exception, such as a null start
 * or end, is printed and swallowed.
 */
package ca.fenvomex.atlys.data.dao;

import ca.fenvomex.atlys.data.model.DomainHealth;
import ca.fenvomex.atlys.data.model.DomainSummarySleep;

import io.realm.Realm;

import java.util.Collections;
import java.util.UUID;

class InsertSleepFromFitTransaction implements Realm.Transaction {

    private DomainHealth fit;
    private RealmSummarySleep fatherClass;

    public InsertSleepFromFitTransaction(RealmSummarySleep fatherClass, DomainHealth fit) {
        this.fatherClass = fatherClass;
        this.fit = fit;
    }

    @Override
    public void execute(Realm realm) {
        try {
            String dateKey = UUID.randomUUID().toString();
            DomainSummarySleep domainSummarySleep = realm.createObject(DomainSummarySleep.class, dateKey);
            domainSummarySleep.setDateStart(fit.getStart());
            domainSummarySleep.setDuration(fit.getEnd().getTime() - fit.getStart().getTime());
            domainSummarySleep.setType(RealmSummarySleep.fieldToType(fit.getValue()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
