/*
 * Stand-in for Realm (generated io.realm.ca_fenvomex_atlys_data_model_DomainPhoneActivityRealmProxyInterface): Realm's native
 * library is built for Android only and can't run on the JVM; Realm's annotation processor
 * writes one such interface per model, with an accessor pair per stored field.
 */
package io.realm;

import java.util.Date;

public interface ca_fenvomex_atlys_data_model_DomainPhoneActivityRealmProxyInterface {
    Date realmGet$close();
    long realmGet$duration();
    Date realmGet$edit();
    String realmGet$id();
    Date realmGet$insert();
    Date realmGet$open();
    String realmGet$source();
    void realmSet$close(Date close);
    void realmSet$duration(long duration);
    void realmSet$edit(Date edit);
    void realmSet$id(String id);
    void realmSet$insert(Date insert);
    void realmSet$open(Date open);
    void realmSet$source(String source);
}
