/*
 * Stand-in for Realm (generated io.realm.ca_fenvomex_atlys_data_model_DomainFitnessChallengeRealmProxyInterface): Realm's native
 * library is built for Android only and can't run on the JVM; Realm's annotation processor
 * writes one such interface per model, with an accessor pair per stored field.
 */
package io.realm;

import java.util.Date;

public interface ca_fenvomex_atlys_data_model_DomainFitnessChallengeRealmProxyInterface {
    Date realmGet$dateDay();
    Date realmGet$edit();
    String realmGet$id();
    Date realmGet$insert();
    double realmGet$maxHR();
    String realmGet$nickname();
    String realmGet$source();
    double realmGet$sumCalories();
    double realmGet$sumDistance();
    double realmGet$sumSteps();
    void realmSet$dateDay(Date dateDay);
    void realmSet$edit(Date edit);
    void realmSet$id(String id);
    void realmSet$insert(Date insert);
    void realmSet$maxHR(double maxHR);
    void realmSet$nickname(String nickname);
    void realmSet$source(String source);
    void realmSet$sumCalories(double sumCalories);
    void realmSet$sumDistance(double sumDistance);
    void realmSet$sumSteps(double sumSteps);
}
