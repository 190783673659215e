/*
 * Stand-in for Realm (io.realm.exceptions.RealmException): Realm's native library is built for
 * Android only and can't run on the JVM. Thrown for a failure inside Realm (here: an async transaction or a JSON import).
 */
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String detailMessage) {
        super(detailMessage);
    }

    public RealmException(String detailMessage, Throwable exception) {
        super(detailMessage, exception);
    }
}
