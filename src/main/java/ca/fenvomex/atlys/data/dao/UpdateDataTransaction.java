package ca.fenvomex.atlys.data.dao;

import ca.fenvomex.atlys.data.model.DomainHealth;

import e.b.y;

/**
 * Runs updateDataWithGivenRealm inside the transaction's realm; its false result is ignored.
 */
class UpdateDataTransaction implements y.a_2 {

    private DomainHealth fit;
    private RealmSummarySleep fatherClass;

    public UpdateDataTransaction(RealmSummarySleep fatherClass, DomainHealth fit) {
        this.fatherClass = fatherClass;
        this.fit = fit;
    }

    @Override
    public void execute(y realm) {
        try {
            fatherClass.updateDataWithGivenRealm(realm, fit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
