/*
 * Stand-in for Realm (generated io.realm.ca_fenvomex_atlys_data_model_DomainLocationRealmProxyInterface): Realm's native
 * library is built for Android only and can't run on the JVM; Realm's annotation processor
 * writes one such interface per model, with an accessor pair per stored field.
 */
package io.realm;

import java.util.Date;

public interface ca_fenvomex_atlys_data_model_DomainLocationRealmProxyInterface {
    double realmGet$accuracy();
    String realmGet$address();
    double realmGet$altitude();
    Date realmGet$edit();
    String realmGet$id();
    Date realmGet$insert();
    double realmGet$latitude();
    double realmGet$longitude();
    String realmGet$place();
    String realmGet$source();
    Date realmGet$timestamp();
    void realmSet$accuracy(double accuracy);
    void realmSet$address(String address);
    void realmSet$altitude(double altitude);
    void realmSet$edit(Date edit);
    void realmSet$id(String id);
    void realmSet$insert(Date insert);
    void realmSet$latitude(double latitude);
    void realmSet$longitude(double longitude);
    void realmSet$place(String place);
    void realmSet$source(String source);
    void realmSet$timestamp(Date timestamp);
}
