/*
 * Stand-in for Realm (io.realm.BaseRealm): Realm's native library is built for Android only and
 * can't run on the JVM. What Realm and DynamicRealm share: the thread an instance belongs to,
 * write transactions (one writer per file at a time) and copies of the file.
 */
package io.realm;

import android.content.Context;
import android.util.Log;

import io.realm.exceptions.RealmFileException;

import java.io.Closeable;
import java.io.File;

public abstract class BaseRealm implements Closeable {

    static Context applicationContext;

    final RealmConfiguration configuration;
    final RealmStore store;
    final Thread thread = Thread.currentThread();
    boolean closed;
    private boolean inTransaction;
    private boolean autoRefresh = true;

    BaseRealm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
    }

    void checkIfInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    public void beginTransaction() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + getPath()
                    + ". Nested transactions are not allowed. Use either beginTransaction() or executeTransaction(), not both.");
        }
        store.writeLock.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkIfValid();
        checkIfInTransaction();
        try {
            store.persist();
        } finally {
            inTransaction = false;
            store.writeLock.unlock();
        }
    }

    public void cancelTransaction() {
        checkIfValid();
        checkIfInTransaction();
        try {
            store.restore();
        } finally {
            inTransaction = false;
            store.writeLock.unlock();
        }
    }

    public boolean isInTransaction() {
        // Gives false on a closed instance and answers from any thread, where Realm's
        // isInTransaction calls checkIfValid and throws.
        return !closed && inTransaction;
    }

    /** Marks an instance made for a migration, which runs inside the opener's write lock. */
    void migrating() {
        inTransaction = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public String getPath() {
        return configuration.getPath();
    }

    public long getVersion() {
        return store.version;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        // No Looper check here; Realm throws IllegalStateException when auto-refresh is turned on
        // in a thread without a Looper.
        checkIfValid();
        this.autoRefresh = autoRefresh;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    /** Writes an unencrypted copy to a file that must not exist yet. */
    public void writeCopyTo(File destination) {
        writeEncryptedCopyTo(destination, null);
    }

    public void writeEncryptedCopyTo(File destination, byte[] key) {
        if (destination == null) {
            throw new IllegalArgumentException("The destination argument cannot be null");
        }
        if (key != null && key.length != RealmConfiguration.KEY_LENGTH) {
            throw new IllegalArgumentException("The provided key must be " + RealmConfiguration.KEY_LENGTH + " bytes. Yours was: " + key.length);
        }
        checkIfValid();
        if (destination.exists()) {
            throw new RealmFileException("File at path '" + destination.getPath() + "' already exists.");
        }
        store.writeTo(destination, key);
    }

    /** Ends this instance for good: an open transaction is discarded, the file let go. */
    void end() {
        if (inTransaction) {
            try {
                store.restore();
            } finally {
                inTransaction = false;
                store.writeLock.unlock();
            }
        }
        closed = true;
        store.release();
    }

    static void warnClosed(String path) {
        Log.w("REALM_JAVA", path + " has been closed already. refCount is 0");
    }
}
