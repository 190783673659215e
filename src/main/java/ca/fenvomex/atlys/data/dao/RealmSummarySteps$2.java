package ca.fenvomex.atlys.data.dao;

import ca.fenvomex.atlys.data.model.DomainHealth;

import e.b.y;

/**
 * Runs the additive update on the realm handed to execute.
 */
public class RealmSummarySteps$2 implements y.a_2 {
    public final RealmSummarySteps outer;
    public final DomainHealth health;
    public final RealmGoal realmGoal;

    public RealmSummarySteps$2(RealmSummarySteps outer, DomainHealth health, RealmGoal realmGoal) {
        this.outer = outer;
        this.health = health;
        this.realmGoal = realmGoal;
    }

    @Override
    public void execute(y r) {
        try {
            outer.updateDataWithGivenRealm(r, health, realmGoal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
