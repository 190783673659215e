/*
 * Realm write transaction that hands its health record and the transaction's Realm to
 * RealmSummarySleep.updateDataWithGivenRealm. The boolean that method returns is ignored, and any
 * exception is printed and swallowed.
 */
package ca.fenvomex.atlys.data.dao;

import ca.fenvomex.atlys.data.model.DomainHealth;

import io.realm.Realm;

class UpdateDataTransaction implements Realm.Transaction {

    private DomainHealth fit;
    private RealmSummarySleep fatherClass;

    public UpdateDataTransaction(RealmSummarySleep fatherClass, DomainHealth fit) {
        this.fatherClass = fatherClass;
        this.fit = fit;
    }

    @Override
    public void execute(Realm realm) {
        try {
            fatherClass.updateDataWithGivenRealm(realm, fit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
