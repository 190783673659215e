package ca.fenvomex.atlys.data.dao;

import ca.fenvomex.atlys.data.model.DomainHealth;

import e.b.y;

/**
 * Runs updateDataWithGivenRealm inside a transaction. Its boolean result is ignored, and failures
 * are only printed.
 */
public class RealmSummaryHeartRate$2 implements y.a_2 {
    public final RealmSummaryHeartRate owner;
    public final DomainHealth fit;

    public RealmSummaryHeartRate$2(RealmSummaryHeartRate owner, DomainHealth fit) {
        this.owner = owner;
        this.fit = fit;
    }

    @Override
    public void execute(y transactionRealm) {
        try {
            owner.updateDataWithGivenRealm(transactionRealm, fit);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
