/*
 * Stand-in for Realm (io.realm.RealmObjectSchema): Realm's native library is built for Android
 * only and can't run on the JVM. One stored class: its fields, which a migration adds or removes
 * on every stored row.
 */
package io.realm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashSet;
import java.util.Set;

public class RealmObjectSchema {

    private final BaseRealm realm;
    private final String className;

    RealmObjectSchema(BaseRealm realm, String className) {
        this.realm = realm;
        this.className = className;
    }

    private RealmStore.RawTable table() {
        realm.checkIfValid();
        return realm.store.rawTable(className);
    }

    public String getClassName() {
        return className;
    }

    public Set<String> getFieldNames() {
        return new LinkedHashSet<>(table().fields);
    }

    public boolean hasField(String fieldName) {
        return table().fields.contains(fieldName);
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        // fieldType is not checked here, so any non-primitive class gives null in every row, while
        // Realm throws IllegalArgumentException for a type it cannot store.
        JsonElement initial = !fieldType.isPrimitive() ? JsonNull.INSTANCE
                : fieldType == boolean.class ? new JsonPrimitive(false) : new JsonPrimitive(0);
        return add(fieldName, initial);
    }

    public RealmObjectSchema addRealmListField(String fieldName, Class<?> primitiveType) {
        // primitiveType is ignored here; Realm uses it as the new list's element type.
        return add(fieldName, new JsonArray());
    }

    private RealmObjectSchema add(String fieldName, JsonElement initial) {
        RealmStore.RawTable table = table();
        if (table.fields.contains(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        table.fields.add(fieldName);
        for (JsonObject row : table.rows) row.add(fieldName, initial.deepCopy());
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        RealmStore.RawTable table = table();
        if (!table.fields.remove(fieldName)) {
            throw new IllegalStateException(fieldName + " does not exist.");
        }
        for (JsonObject row : table.rows) row.remove(fieldName);
        return this;
    }
}
