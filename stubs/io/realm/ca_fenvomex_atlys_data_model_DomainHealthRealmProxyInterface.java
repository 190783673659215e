/*
 * Stand-in for Realm (generated io.realm.ca_fenvomex_atlys_data_model_DomainHealthRealmProxyInterface): Realm's native
 * library is built for Android only and can't run on the JVM; Realm's annotation processor
 * writes one such interface per model, with an accessor pair per stored field.
 */
package io.realm;

import java.util.Date;

public interface ca_fenvomex_atlys_data_model_DomainHealthRealmProxyInterface {
    Date realmGet$end();
    String realmGet$field();
    String realmGet$id();
    String realmGet$source();
    Date realmGet$start();
    String realmGet$type();
    Double realmGet$value();
    void realmSet$end(Date end);
    void realmSet$field(String field);
    void realmSet$id(String id);
    void realmSet$source(String source);
    void realmSet$start(Date start);
    void realmSet$type(String type);
    void realmSet$value(Double value);
}
