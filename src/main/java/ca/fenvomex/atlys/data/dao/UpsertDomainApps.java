package ca.fenvomex.atlys.data.dao;

import ca.fenvomex.atlys.data.model.DomainApps;

import e.b.y;

import io.realm.RealmQuery;

import java.util.Collections;

/**
 * In execute, writes domainApps under the id cid: updates the row with that id if one exists,
 * otherwise creates one with cid as its id.
 */
public class UpsertDomainApps implements y.a_2 {
    private RealmApps realmApps;
    private String cid;
    private DomainApps domainApps;
    public UpsertDomainApps(RealmApps _realmJournal, String _cid, DomainApps _domainJournal) {
        realmApps = _realmJournal;
        cid = _cid;
        domainApps =_domainJournal;
    }
    @Override
    public void execute(y realmInstance) {
        try {
            realmInstance.c();
            RealmQuery<DomainApps> queryApps = new RealmQuery<>(realmInstance, DomainApps.class);
            queryApps.a("id", cid);
            queryApps.b.c();
            DomainApps existing = (DomainApps) queryApps.d();
            if(existing == null) {
                String id = cid;
                realmInstance.c();
                DomainApps row = realmInstance.a(DomainApps.class, id, true, Collections.emptyList());
                // Only name, start, end and duration are copied, in both branches. Edit, insert
                // and source keep their old values, or stay unset on a new row.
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
            // Errors are printed and swallowed, so execute always returns normally.
            e.printStackTrace();
        }
    }
}
