/*
 * Stand-in for Realm (io.realm.RealmResults): Realm's native library is built for Android only
 * and can't run on the JVM. Live results: re-evaluated on access after the realm changed, and on
 * every access inside a write transaction; an iterator walks a snapshot taken when it is made.
 */
package io.realm;

import com.google.gson.JsonArray;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private List<E> current;
    private long seenChanges = -1;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    private List<E> current() {
        realm.checkIfValid();
        if (current == null || seenChanges != realm.store.changes || realm.isInTransaction()) {
            seenChanges = realm.store.changes;
            current = query.evaluate();
        }
        return current;
    }

    @Override
    public E get(int location) {
        return current().get(location);
    }

    @Override
    public int size() {
        return current().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(current()).iterator();
    }

    public boolean deleteAllFromRealm() {
        realm.checkIfValid();
        realm.checkIfInTransaction();
        List<E> all = current();
        if (all.isEmpty()) return false;
        for (int i = all.size() - 1; i >= 0; i--) realm.store.remove((RealmObject) all.get(i));
        return true;
    }

    /** Like Realm core: an array of the objects' fields, dates as "yyyy-MM-dd HH:mm:ss" in UTC. */
    public String asJSON() {
        JsonArray array = new JsonArray();
        for (E object : current()) array.add(RealmStore.toJson(object, true));
        return array.toString();
    }
}
