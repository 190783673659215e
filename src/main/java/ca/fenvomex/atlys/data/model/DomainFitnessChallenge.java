/*
 * Holds one daily fitness-challenge record as a Realm object keyed by a string id. It stores a
 * source, insert and edit dates, a day date, a nickname and four double totals: steps, distance,
 * calories and maxHR. The constructor injects a proxy's context and then sets a random UUID id.
 * Each public getter and setter routes through its realmGet$ or realmSet$ accessor, which here
 * only read and write the public fields. An overriding proxy subclass can therefore store the
 * values without callers changing.
 */
package ca.fenvomex.atlys.data.model;

import io.realm.ca_fenvomex_atlys_data_model_DomainFitnessChallengeRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;
import java.util.UUID;

public class DomainFitnessChallenge extends RealmObject implements ca_fenvomex_atlys_data_model_DomainFitnessChallengeRealmProxyInterface {
    /**
     * Primary key, generated as a random UUID string in the constructor. setId may overwrite it,
     * and nothing here rejects a duplicate or null.
     */
    @PrimaryKey
    public String id;
    public String source;
    public Date insert;
    public Date edit;
    /**
     * A single Date with no time-of-day handling here; whatever instant is passed in is stored
     * unchanged.
     */
    public Date dateDay;
    public String nickname;
    /**
     * All four totals are doubles that default to 0.0 and are stored as given. Nothing here sums,
     * validates or relates them, so a 0.0 cannot be told apart from a value never set.
     */
    public double sumSteps;
    public double sumDistance;
    public double sumCalories;
    public double maxHR;


    public DomainFitnessChallenge() {
        // Managed proxies need their Realm context before any field is set.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Set via the accessor, after the context injection, so a proxy override receives the
        // generated key.
        realmSet$id(UUID.randomUUID().toString());
    }

    /**
     * Each getter and setter below forwards to its accessor rather than the field. That keeps
     * reads and writes correct when a proxy overrides the accessors.
     */
    public String getId() {
        return realmGet$id();
    }

    public void setId(final String id) {
        realmSet$id(id);
    }

    public String getSource() {
        return realmGet$source();
    }

    public void setSource(final String source) {
        realmSet$source(source);
    }

    public Date getInsert() {
        return realmGet$insert();
    }

    public void setInsert(final Date insert) {
        realmSet$insert(insert);
    }

    public Date getEdit() {
        return realmGet$edit();
    }

    public void setEdit(final Date edit) {
        realmSet$edit(edit);
    }

    public Date getDateDay() {
        return realmGet$dateDay();
    }

    public void setDateDay(final Date dateDay) {
        realmSet$dateDay(dateDay);
    }

    public String getNickname() {
        return realmGet$nickname();
    }

    public void setNickname(final String nickname) {
        realmSet$nickname(nickname);
    }

    /**
     * Steps are held as a double even though they are counts, so fractional values are accepted
     * unchanged.
     */
    public double getSumSteps() {
        return realmGet$sumSteps();
    }

    public void setSumSteps(final double sumSteps) {
        realmSet$sumSteps(sumSteps);
    }

    public double getSumDistance() {
        return realmGet$sumDistance();
    }

    public void setSumDistance(final double sumDistance) {
        realmSet$sumDistance(sumDistance);
    }

    public double getSumCalories() {
        return realmGet$sumCalories();
    }

    public void setSumCalories(final double sumCalories) {
        realmSet$sumCalories(sumCalories);
    }

    public double getMaxHR() {
        return realmGet$maxHR();
    }

    public void setMaxHR(final double maxHR) {
        realmSet$maxHR(maxHR);
    }

    /**
     * Base accessors: each returns or assigns exactly its own field, with no conversion.
     */
    @Override
    public Date realmGet$dateDay() {
        return dateDay;
    }

    @Override
    public Date realmGet$edit() {
        return edit;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public Date realmGet$insert() {
        return insert;
    }

    @Override
    public double realmGet$maxHR() {
        return maxHR;
    }

    @Override
    public String realmGet$nickname() {
        return nickname;
    }

    @Override
    public String realmGet$source() {
        return source;
    }

    @Override
    public double realmGet$sumCalories() {
        return sumCalories;
    }

    @Override
    public double realmGet$sumDistance() {
        return sumDistance;
    }

    @Override
    public double realmGet$sumSteps() {
        return sumSteps;
    }

    @Override
    public void realmSet$dateDay(Date dateDay) {
        this.dateDay = dateDay;
    }

    @Override
    public void realmSet$edit(Date edit) {
        this.edit = edit;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$insert(Date insert) {
        this.insert = insert;
    }

    @Override
    public void realmSet$maxHR(double maxHR) {
        this.maxHR = maxHR;
    }

    @Override
    public void realmSet$nickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public void realmSet$source(String source) {
        this.source = source;
    }

    @Override
    public void realmSet$sumCalories(double sumCalories) {
        this.sumCalories = sumCalories;
    }

    @Override
    public void realmSet$sumDistance(double sumDistance) {
        this.sumDistance = sumDistance;
    }

    @Override
    public void realmSet$sumSteps(double sumSteps) {
        this.sumSteps = sumSteps;
    }
}
