/*
 * Realm write transaction that stores one sleep summary and removes its same-day duplicates. It
 * first deletes every stored summary that has the same type and duration and whose dateStart falls
 * within the day of the given summary. It then creates a new managed object and copies dateStart,
 * duration and type into it, leaving insert, edit and source unset. Exceptions are printed and
 * swallowed, so execute returns normally even after a partial change.
 */
package ca.fenvomex.atlys.data.dao;

import ca.fenvomex.atlys.data.model.DomainSummarySleep;
import ca.fenvomex.atlys.data.utils.DateConversion;

import io.realm.RealmResults;
import io.realm.Realm;

import io.realm.RealmQuery;

import java.util.Collections;
import java.util.UUID;

class InsertDomainSleepTransaction implements Realm.Transaction {

    private DomainSummarySleep domainSummarySleep;
    private RealmSummarySleep fatherClass;

    public InsertDomainSleepTransaction(RealmSummarySleep fatherClass, DomainSummarySleep realmSummarySleep) {
        this.fatherClass = fatherClass;
        this.domainSummarySleep = realmSummarySleep;
    }

    @Override
    public void execute(Realm realm) {
        try {
            RealmQuery<DomainSummarySleep> query;
            query = realm.where(DomainSummarySleep.class);
            // Select the entries of this day with the same type and duration
            query.equalTo("type", domainSummarySleep.getType());
            query.equalTo("duration", domainSummarySleep.getDuration());
            // Both bounds are exclusive, so a row starting exactly at the day's start or end
            // instant is not deleted.
            query.greaterThan("dateStart", DateConversion.atStartOfDay(domainSummarySleep.getDateStart()));
            query.lessThan("dateStart", DateConversion.atEndOfDay(domainSummarySleep.getDateStart()));
            RealmResults<DomainSummarySleep> list = query.findAll();
            list.deleteAllFromRealm();
            // A fresh random key means nothing is overwritten; duplicates are avoided only by the
            // delete above.
            String dateKey = UUID.randomUUID().toString();
            DomainSummarySleep realmDomainSummary = realm.createObject(DomainSummarySleep.class, dateKey);


            realmDomainSummary.setDateStart(domainSummarySleep.getDateStart());
            realmDomainSummary.setDuration(domainSummarySleep.getDuration());
            realmDomainSummary.setType(domainSummarySleep.getType());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
