/*
 * Stand-in for Realm (io.realm.exceptions.RealmFileException): Realm's native library is built for
 * Android only and can't run on the JVM. Thrown for a realm file that can't be opened or written (wrong key, not a realm file).
 */
package io.realm.exceptions;

public class RealmFileException extends RuntimeException {
    public RealmFileException(String detailMessage) {
        super(detailMessage);
    }

    public RealmFileException(String detailMessage, Throwable exception) {
        super(detailMessage, exception);
    }
}
