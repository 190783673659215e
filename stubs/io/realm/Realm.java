/*
 * Stand-in for Realm (io.realm.Realm): Realm's native library is built for Android only and can't
 * run on the JVM. A small object store written from the app's calls, with Realm 5.x behaviour:
 * one instance per thread and file with reference counting, write transactions (sync, and async
 * on a background thread with the callbacks posted to the caller's Looper), queries on the stored
 * objects, managed and detached copies, JSON import, and the data kept in the realm file on disk.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.exceptions.RealmException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Realm extends BaseRealm {

    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> INSTANCES = ThreadLocal.withInitial(HashMap::new);
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "RealmAsyncTransaction");
        t.setDaemon(true);
        return t;
    });

    private int refCount = 1;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        super(configuration, store);
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context resets the default configuration here; Realm does this
        // setup only on the first init and ignores later calls.
        if (applicationContext != app) {
            applicationContext = app;
            setDefaultConfiguration(new RealmConfiguration.Builder().build());
        }
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException(applicationContext == null
                    ? "Call `Realm.init(Context)` before calling this method."
                    : "Set default configuration by using `Realm.setDefaultConfiguration(RealmConfiguration)`.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        Map<String, Realm> mine = INSTANCES.get();
        // Keyed by path alone, so a different configuration for an open path gets the open
        // instance, where Realm throws IllegalArgumentException for mismatched configurations of
        // one file.
        Realm realm = mine.get(configuration.getPath());
        if (realm != null) {
            realm.refCount++;
            return realm;
        }
        realm = new Realm(configuration, RealmStore.open(configuration, false));
        mine.put(configuration.getPath(), realm);
        return realm;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Object getDefaultModule() {
        return new DefaultRealmModule();
    }

    /** The module of every model class (Realm's annotation processor generates it). */
    static final class DefaultRealmModule {
    }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        if (RealmStore.isOpen(configuration.getPath())) {
            throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. Remove all the open Realms.");
        }
        // Only the main file is removed; Realm also deletes the .lock and .note files and the
        // .management folder beside it.
        java.io.File file = new java.io.File(configuration.getPath());
        return !file.exists() || file.delete();
    }

    @Override
    public void close() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm instance can only be closed on the thread it was created.");
        }
        if (closed) {
            warnClosed(getPath());
            return;
        }
        if (--refCount > 0) return;
        INSTANCES.get().remove(getPath());
        end();
    }

    // ---- queries ----

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    // ---- writes ----

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkIfValid();
        checkIfInTransaction();
        Field pk = RealmStore.primaryKey(clazz);
        if (pk == null) {
            throw new IllegalStateException("class_" + clazz.getSimpleName() + " has no primary key defined.");
        }
        if (primaryKeyValue instanceof Number && RealmStore.kind(pk.getType()) == Long.class) {
            primaryKeyValue = convertNumber((Number) primaryKeyValue, pk.getType());
        }
        RealmObject object = RealmStore.newInstance(clazz);
        try {
            pk.set(object, primaryKeyValue);
        } catch (IllegalArgumentException | IllegalAccessException e) {
            throw new IllegalArgumentException("Primary key field '" + pk.getName() + "' cannot take the value " + primaryKeyValue, e);
        }
        return store.add(object);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkIfValid();
        checkIfInTransaction();
        if (RealmStore.primaryKey(clazz) != null) {
            throw new RealmException("'" + clazz.getSimpleName() + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        return store.add(RealmStore.newInstance(clazz));
    }

    public <E extends RealmModel> E copyToRealm(E object, ImportFlag... flags) {
        return copy(object, false);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object, ImportFlag... flags) {
        if (object != null && RealmStore.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return copy(object, true);
    }

    public void insert(RealmModel object) {
        copy(object, false);
    }

    public void insertOrUpdate(RealmModel object) {
        copy(object, RealmStore.primaryKey(object.getClass()) != null);
    }

    private <E extends RealmModel> E copy(E object, boolean update) {
        checkIfValid();
        checkIfInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        RealmObject source = (RealmObject) object;
        if (source.realm$store == store) return object;
        if (update) {
            Object key = RealmStore.get(RealmStore.primaryKey(object.getClass()), object);
            RealmObject existing = store.findByPrimaryKey(object.getClass(), key);
            if (existing != null) {
                @SuppressWarnings("unchecked") E updated = (E) RealmStore.copyFields(object, existing);
                return updated;
            }
        }
        return store.add(RealmStore.copyFields(object, RealmStore.newInstance(object.getClass())));
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkIfValid();
        if (!(realmObject instanceof RealmObject) || ((RealmObject) realmObject).realm$store == null) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        @SuppressWarnings("unchecked")
        E copy = (E) RealmStore.copyFields(realmObject, RealmStore.newInstance(realmObject.getClass()));
        return copy;
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        ArrayList<E> copies = new ArrayList<>();
        if (realmObjects == null) return copies;
        for (E object : realmObjects) copies.add(copyFromRealm(object));
        return copies;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkIfValid();
        checkIfInTransaction();
        store.clear(clazz);
    }

    public <E extends RealmModel> void createAllFromJson(Class<E> clazz, InputStream inputStream) throws IOException {
        createFromJson(clazz, inputStream, false);
    }

    public <E extends RealmModel> void createOrUpdateAllFromJson(Class<E> clazz, InputStream inputStream) throws IOException {
        createFromJson(clazz, inputStream, true);
    }

    private <E extends RealmModel> void createFromJson(Class<E> clazz, InputStream in, boolean update) throws IOException {
        if (clazz == null || in == null) return;
        checkIfValid();
        checkIfInTransaction();
        JsonElement parsed;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            parsed = JsonParser.parseReader(reader);
        } catch (RuntimeException e) {
            throw new RealmException("Failed to read JSON", e);
        }
        // A top level that is not an array, or an element that is not an object, throws Gson's
        // IllegalStateException unwrapped, where Realm reports bad JSON as RealmException.
        for (JsonElement element : parsed.getAsJsonArray()) {
            JsonObject json = element.getAsJsonObject();
            RealmObject object = RealmStore.newInstance(clazz);
            Field pk = RealmStore.primaryKey(clazz);
            if (update && pk != null) {
                RealmObject existing = store.findByPrimaryKey(clazz, jsonValue(pk, json.get(pk.getName())));
                if (existing != null) object = existing;
            }
            for (Field f : RealmStore.fields(clazz)) {
                if (json.has(f.getName())) RealmStore.set(f, object, jsonValue(f, json.get(f.getName())));
            }
            if (object.realm$store != store) store.add(object);
        }
    }

    /** JSON values as Realm's importer reads them: dates as milliseconds, "/Date(ms)/" or ISO 8601. */
    private static Object jsonValue(Field f, JsonElement e) {
        if (f.getType() == Date.class && e != null && !e.isJsonNull()) {
            String text = e.getAsString();
            try {
                if (text.matches("-?\\d+")) return new Date(Long.parseLong(text));
                // A "/Date(ms+hhmm)/" value with an offset fails Long.parseLong and throws
                // RealmException here, where Realm's importer accepts it and ignores the offset.
                if (text.startsWith("/Date(")) return new Date(Long.parseLong(text.substring(6, text.indexOf(')'))));
                // OffsetDateTime.parse needs a full date-time with an offset, so a date-only value
                // such as 2020-01-01, which Realm's ISO 8601 reader takes, throws RealmException
                // here.
                return Date.from(OffsetDateTime.parse(text).toInstant());
            } catch (RuntimeException ex) {
                throw new RealmException("Could not parse date: " + text, ex);
            }
        }
        Object value = RealmStore.fromJson(e, f);
        if (value == null && f.getType().isPrimitive()) {
            throw new IllegalArgumentException("Field '" + f.getName() + "' does not support null values.");
        }
        return value;
    }

    private static Object convertNumber(Number n, Class<?> type) {
        if (type == int.class || type == Integer.class) return n.intValue();
        if (type == short.class || type == Short.class) return n.shortValue();
        if (type == byte.class || type == Byte.class) return n.byteValue();
        return n.longValue();
    }

    // ---- transactions ----

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction) {
        return executeTransactionAsync(transaction, null, null);
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        return executeTransactionAsync(transaction, onSuccess, null);
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnError onError) {
        return executeTransactionAsync(transaction, null, onError);
    }

    /**
     * Runs the transaction on a background thread with its own instance; the callbacks run on this
     * thread's Looper once it has finished (a paused test looper runs them when it is idled).
     */
    public RealmAsyncTask executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                                  final Transaction.OnError onError) {
        checkIfValid();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        final Looper looper = Looper.myLooper();
        if ((onSuccess != null || onError != null) && looper == null) {
            throw new IllegalStateException("Your Realm is opened from a thread without a Looper. Async transaction with callback are not supported.");
        }
        final RealmConfiguration config = configuration;
        final Future<Throwable> pending = ASYNC.submit(() -> {
            Realm bgRealm = Realm.getInstance(config);
            Throwable error = null;
            try {
                bgRealm.beginTransaction();
                transaction.execute(bgRealm);
                bgRealm.commitTransaction();
            } catch (Throwable e) {
                error = e;
            } finally {
                try {
                    if (bgRealm.isInTransaction()) bgRealm.cancelTransaction();
                } finally {
                    bgRealm.close();
                }
            }
            if (error != null && looper == null) error.printStackTrace();
            return error;
        });
        if (looper != null) {
            final Handler handler = new Handler(looper);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Throwable error;
                    try {
                        error = pending.get(10, TimeUnit.MILLISECONDS);
                    } catch (TimeoutException e) {
                        handler.post(this);
                        return;
                    } catch (InterruptedException | ExecutionException | java.util.concurrent.CancellationException e) {
                        return;
                    }
                    // Callbacks run even if this instance was closed meanwhile; Realm skips them
                    // once the calling Realm is closed.
                    if (error == null) {
                        if (onSuccess != null) onSuccess.onSuccess();
                    } else if (onError != null) {
                        onError.onError(error);
                    } else {
                        throw new RealmException("Async transaction failed", error);
                    }
                }
            });
        }
        return new RealmAsyncTask() {
            @Override
            public void cancel() {
                pending.cancel(true);
            }

            @Override
            public boolean isCancelled() {
                return pending.isCancelled();
            }
        };
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
