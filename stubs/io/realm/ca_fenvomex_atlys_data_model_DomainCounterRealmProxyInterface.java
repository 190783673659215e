/*
 * Stand-in for Realm (generated io.realm.ca_fenvomex_atlys_data_model_DomainCounterRealmProxyInterface): Realm's native
 * library is built for Android only and can't run on the JVM; Realm's annotation processor
 * writes one such interface per model, with an accessor pair per stored field.
 */
package io.realm;

import java.util.Date;

public interface ca_fenvomex_atlys_data_model_DomainCounterRealmProxyInterface {
    String realmGet$color();
    long realmGet$count();
    Date realmGet$edit();
    String realmGet$id();
    Date realmGet$insert();
    String realmGet$label();
    String realmGet$source();
    Date realmGet$timestamp();
    void realmSet$color(String color);
    void realmSet$count(long count);
    void realmSet$edit(Date edit);
    void realmSet$id(String id);
    void realmSet$insert(Date insert);
    void realmSet$label(String label);
    void realmSet$source(String source);
    void realmSet$timestamp(Date timestamp);
}
