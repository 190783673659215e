/*
 * Stand-in for Realm (io.realm.RealmList): Realm's native library is built for Android only and
 * can't run on the JVM. The list field type of models; stored with its owner.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RealmList<E> extends AbstractList<E> {

    private final List<E> items;

    public RealmList() {
        items = new ArrayList<>();
    }

    @SafeVarargs
    public RealmList(E... objects) {
        if (objects == null) {
            throw new IllegalArgumentException("The objects argument cannot be null");
        }
        items = new ArrayList<>(Arrays.asList(objects));
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int location, E element) {
        items.add(location, element);
    }

    @Override
    public E set(int location, E element) {
        return items.set(location, element);
    }

    @Override
    public E remove(int location) {
        return items.remove(location);
    }
}
