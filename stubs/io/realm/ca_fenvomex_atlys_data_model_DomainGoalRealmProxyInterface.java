/*
 * Stand-in for Realm (generated io.realm.ca_fenvomex_atlys_data_model_DomainGoalRealmProxyInterface): Realm's native
 * library is built for Android only and can't run on the JVM; Realm's annotation processor
 * writes one such interface per model, with an accessor pair per stored field.
 */
package io.realm;

import java.util.Date;

public interface ca_fenvomex_atlys_data_model_DomainGoalRealmProxyInterface {
    String realmGet$attribute();
    Date realmGet$date();
    Date realmGet$editDate();
    int realmGet$goals();
    String realmGet$id();
    Date realmGet$insertDate();
    String realmGet$source();
    double realmGet$value();
    void realmSet$attribute(String attribute);
    void realmSet$date(Date date);
    void realmSet$editDate(Date editDate);
    void realmSet$goals(int goals);
    void realmSet$id(String id);
    void realmSet$insertDate(Date insertDate);
    void realmSet$source(String source);
    void realmSet$value(double value);
}
