/*
 * Helpers for the dao tests. await polls a condition, idling the main looper each round, for up to
 * 500 rounds 20 ms apart, about ten seconds plus idle time, before an AssertionError. at builds a
 * local date from a 1-based month. filled sets every simple one-argument setter of a model through
 * reflection.
 */
package ca.fenvomex.atlys.data.dao;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import io.realm.RealmList;

/** Test helpers: wait for background transactions, fill a model's setters with sample values. */
final class Store {

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    static Date at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field first, so minutes, seconds and milliseconds are 0 and dates
        // built from equal arguments compare equal.
        c.clear();
        // month is 1-based here and Calendar's is 0-based: month 3 becomes index 2.
        c.set(year, month - 1, day, hour, 0, 0);
        return c.getTime();
    }

    /** Every one-argument setter gets a sample value of its type; id is set last. */
    static <T> T filled(T model, String id, Date date) throws Exception {
        // getMethods includes inherited public setters and returns them in no fixed order.
        for (Method m : model.getClass().getMethods()) {
            if (!m.getName().startsWith("set") || m.getParameterCount() != 1) continue;
            Class<?> t = m.getParameterTypes()[0];
            // A String setter gets "v" plus the setter's name after "set": setLabel gets "vLabel".
            // The (Object) casts stop numeric promotion in the nested conditional, which would
            // otherwise turn 7L and 2 into the doubles 7.0 and 2.0. Boolean and other types get
            // null and are skipped.
            Object v = t == String.class ? "v" + m.getName().substring(3)
                    : t == Date.class ? date
                    : t == double.class || t == Double.class ? 3.0
                    : t == long.class || t == Long.class ? (Object) 7L
                    : t == int.class || t == Integer.class ? (Object) 2
                    : t == RealmList.class ? new RealmList<>("a", "b") : null;
            if (v != null) m.invoke(model, v);
        }
        // Set last so the given id replaces the "vId" the loop gave any setId(String); a model
        // without setId(String) throws NoSuchMethodException.
        model.getClass().getMethod("setId", String.class).invoke(model, id);
        return model;
    }

    private Store() {
    }
}
