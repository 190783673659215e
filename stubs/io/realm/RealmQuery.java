/*
 * Stand-in for Realm (io.realm.RealmQuery): Realm's native library is built for Android only and
 * can't run on the JVM. Conditions are checked against the model's fields when they are added
 * (unknown field or wrong value type: IllegalArgumentException, as in Realm) and evaluated on the
 * stored objects; AND binds tighter than or(); sort and distinct apply in the order called.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private static final Object OR = new Object();

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object> conditions = new ArrayList<>();
    private final Deque<List<Object>> groups = new ArrayDeque<>();
    private final List<Ordering> orderings = new ArrayList<>();

    /** A sort (field, direction) or, with a null direction, a distinct on the field. */
    private static final class Ordering {
        final Field field;
        final Sort sort;

        Ordering(Field field, Sort sort) {
            this.field = field;
            this.sort = sort;
        }
    }

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.push(conditions);
    }

    private Field field(String name, Class<?> kind) {
        realm.checkIfValid();
        Field f = RealmStore.field(clazz, name);
        Class<?> fieldKind = RealmStore.kind(f.getType());
        if (kind != null && fieldKind != kind) {
            throw new IllegalArgumentException(String.format("Invalid query: field '%s' in class '%s' is of invalid type '%s'.",
                    name, clazz.getSimpleName(), f.getType().getSimpleName()));
        }
        return f;
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        groups.peek().add(condition);
        return this;
    }

    private RealmQuery<E> equal(String fieldName, Class<?> kind, Object value) {
        Field f = field(fieldName, kind);
        if (value == null && f.getType().isPrimitive()) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not support null values in the existing Realm file.");
        }
        return add(o -> {
            Object v = RealmStore.get(f, o);
            if (v == null || value == null) return v == value;
            if (v instanceof Number && kind == Long.class) return ((Number) v).longValue() == ((Number) value).longValue();
            return v.equals(value);
        });
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, String.class, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, Long.class, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, Long.class, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Double value) {
        return equal(fieldName, Double.class, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, Boolean.class, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return equal(fieldName, Date.class, value);
    }

    /** passes: which results of comparing the stored value with the given one match. */
    private RealmQuery<E> compare(String fieldName, Class<?> kind, Comparable<?> value, Predicate<Integer> passes) {
        if (value == null) {
            throw new IllegalArgumentException(kind.getSimpleName() + " value in query criteria must not be null.");
        }
        Field f = field(fieldName, kind);
        return add(o -> {
            Object v = RealmStore.get(f, o);
            return v != null && passes.test(compareValues(v, value));
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a instanceof Number && !(a instanceof Double || a instanceof Float)) {
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ((Comparable) a).compareTo(b);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return compare(fieldName, Long.class, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, double value) {
        return compare(fieldName, Double.class, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        return compare(fieldName, Date.class, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return compare(fieldName, Long.class, value, c -> c >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, double value) {
        return compare(fieldName, Double.class, value, c -> c >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return compare(fieldName, Date.class, value, c -> c >= 0);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return compare(fieldName, Long.class, value, c -> c < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, double value) {
        return compare(fieldName, Double.class, value, c -> c < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return compare(fieldName, Date.class, value, c -> c < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return compare(fieldName, Long.class, value, c -> c <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, double value) {
        return compare(fieldName, Double.class, value, c -> c <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        return compare(fieldName, Date.class, value, c -> c <= 0);
    }

    public RealmQuery<E> between(String fieldName, Date from, Date to) {
        beginGroup();
        compare(fieldName, Date.class, from, c -> c >= 0);
        compare(fieldName, Date.class, to, c -> c <= 0);
        return endGroup();
    }

    public RealmQuery<E> beginGroup() {
        realm.checkIfValid();
        List<Object> group = new ArrayList<>();
        groups.peek().add(group);
        groups.push(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        realm.checkIfValid();
        if (groups.size() == 1) {
            throw new UnsupportedOperationException("Unbalanced endGroup(): no group to close.");
        }
        groups.pop();
        return this;
    }

    public RealmQuery<E> or() {
        realm.checkIfValid();
        groups.peek().add(OR);
        return this;
    }

    public RealmQuery<E> and() {
        realm.checkIfValid();
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        orderings.add(new Ordering(sortable(fieldName), sortOrder));
        return this;
    }

    public RealmQuery<E> distinct(String fieldName) {
        orderings.add(new Ordering(sortable(fieldName), null));
        return this;
    }

    private Field sortable(String fieldName) {
        Field f = field(fieldName, null);
        Class<?> kind = RealmStore.kind(f.getType());
        if (kind == RealmList.class || kind == byte[].class) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' of type "
                    + f.getType().getSimpleName() + " can't be used to sort or distinct.");
        }
        return f;
    }

    public Date maximumDate(String fieldName) {
        Field f = field(fieldName, Date.class);
        Date max = null;
        for (E object : evaluate()) {
            Date d = (Date) RealmStore.get(f, object);
            if (d != null && (max == null || d.after(max))) max = d;
        }
        return max;
    }

    public RealmResults<E> findAll() {
        realm.checkIfValid();
        return new RealmResults<>(realm, this);
    }

    public E findFirst() {
        realm.checkIfValid();
        List<E> all = evaluate();
        return all.isEmpty() ? null : all.get(0);
    }

    /** The matching objects now, in table order unless sorted. */
    List<E> evaluate() {
        List<E> found = new ArrayList<>();
        for (RealmObject object : realm.store.rows(clazz)) {
            if (matches(conditions, object)) found.add(clazz.cast(object));
        }
        for (Ordering ordering : orderings) {
            if (ordering.sort == null) {
                Set<Object> seen = new HashSet<>();
                found.removeIf(o -> !seen.add(RealmStore.get(ordering.field, o)));
            } else {
                Comparator<E> byField = (a, b) -> {
                    Object x = RealmStore.get(ordering.field, a), y = RealmStore.get(ordering.field, b);
                    if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
                    return compareValues(x, y);
                };
                found.sort(ordering.sort == Sort.ASCENDING ? byField : byField.reversed());
            }
        }
        return found;
    }

    /** OR of AND-chains; a nested list is a group. */
    @SuppressWarnings("unchecked")
    private static boolean matches(List<Object> items, Object object) {
        boolean all = true;
        for (Object item : items) {
            // An or() with no condition on one side, leading or trailing, ends an empty chain
            // while all is still true, so the whole list matches every object. Realm's query
            // engine rejects such a query instead.
            if (item == OR) {
                if (all) return true;
                all = true;
            } else if (all) {
                all = item instanceof List ? matches((List<Object>) item, object) : ((Predicate<Object>) item).test(object);
            }
        }
        return all;
    }
}
