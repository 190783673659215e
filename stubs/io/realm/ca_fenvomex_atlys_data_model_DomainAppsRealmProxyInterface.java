/*
 * Stand-in for Realm (generated io.realm.ca_fenvomex_atlys_data_model_DomainAppsRealmProxyInterface): Realm's native
 * library is built for Android only and can't run on the JVM; Realm's annotation processor
 * writes one such interface per model, with an accessor pair per stored field.
 */
package io.realm;

import java.util.Date;

public interface ca_fenvomex_atlys_data_model_DomainAppsRealmProxyInterface {
    long realmGet$duration();
    Date realmGet$edit();
    Date realmGet$end();
    String realmGet$id();
    Date realmGet$insert();
    String realmGet$name();
    String realmGet$source();
    Date realmGet$start();
    void realmSet$duration(long duration);
    void realmSet$edit(Date edit);
    void realmSet$end(Date end);
    void realmSet$id(String id);
    void realmSet$insert(Date insert);
    void realmSet$name(String name);
    void realmSet$source(String source);
    void realmSet$start(Date start);
}
