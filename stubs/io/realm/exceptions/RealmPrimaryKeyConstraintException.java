/*
 * Stand-in for Realm (io.realm.exceptions.RealmPrimaryKeyConstraintException): Realm's native library is built for
 * Android only and can't run on the JVM. Thrown for a second object with a primary key value already stored.
 */
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String detailMessage) {
        super(detailMessage);
    }

    public RealmPrimaryKeyConstraintException(String detailMessage, Throwable exception) {
        super(detailMessage, exception);
    }
}
