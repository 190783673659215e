/*
 * Realm transaction that writes one DomainApps by id: when no row has id cid, it creates one with
 * that primary key; otherwise it overwrites the existing row. Only name, start, end and duration
 * are copied from the given object, and edit, insert and source keep their old values, or stay
 * unset on a new row.
 */
package ca.fenvomex.atlys.data.dao;

import ca.fenvomex.atlys.data.model.DomainApps;

import io.realm.Realm;

import io.realm.RealmQuery;

import java.util.Collections;

public class UpsertDomainApps implements Realm.Transaction {
    private RealmApps realmApps;
    private String cid;
    private DomainApps domainApps;
    public UpsertDomainApps(RealmApps _realmJournal, String _cid, DomainApps _domainJournal) {
        realmApps = _realmJournal;
        cid = _cid;
        domainApps =_domainJournal;
    }
    @Override
    public void execute(Realm realmInstance) {
        try {
            RealmQuery<DomainApps> queryApps = realmInstance.where(DomainApps.class);
            queryApps.equalTo("id", cid);
            DomainApps existing = queryApps.findFirst();
            if(existing == null) {
                String id = cid;
                DomainApps row = realmInstance.createObject(DomainApps.class, id);
                row.setName(domainApps.getName());
                row.setStart(domainApps.getStart());
                row.setEnd(domainApps.getEnd());
                row.setDuration(domainApps.getDuration());
            }else{
                existing.setName(domainApps.getName());
                existing.setStart(domainApps.getStart());
                existing.setEnd(domainApps.getEnd());
                existing.setDuration(domainApps.getDuration());
            }
        } catch(Exception e) {
            // Exceptions are swallowed here, so the enclosing transaction still commits even if
            // the copy stopped part way.
            e.printStackTrace();
        }
    }
}
