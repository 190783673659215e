/*
 * Realm calls migrate with a dynamic view of the stored schema when the schema version it is given
 * rises. For each stored class it loads the matching model class, collects its non-static,
 * non-transient declared fields, adds the ones not yet stored and then removes stored fields it
 * didn't collect. Afterwards it raises a static flag for later startup code to read. Equality is
 * by type alone, so any two instances count as the same migration.
 */
package ca.fenvomex.atlys.data.utils;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

/**
 * Brings a stored database to the current schema by comparing every stored class with its model
 * class in data.model: fields the model gained are added, fields it dropped are removed. Classes
 * the app no longer has are left as stored; new classes need no migration.
 */
public class AutoMigration implements RealmMigration {

    /**
     * Set once a migration ran; startRealm then stamps sources on the migrated rows and resets it.
     */
    public static boolean migrationFlag = false;

    /**
     * The element type of a RealmList field, which reflection can't read from the erased type.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface MigratedList {
        /**
         * The element class given to addRealmListField; a list field without this annotation goes
         * through addField with its raw type.
         */
        Class<?> listType();
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        for (RealmObjectSchema schema : realm.getSchema().getAll()) {
            Class<?> model;
            try {
                // Only the simple stored class name is tried, in the model package; a stored class
                // with no model there is skipped and keeps every field.
                model = Class.forName("ca.fenvomex.atlys.data.model." + schema.getClassName());
            } catch (ClassNotFoundException e) {
                continue;
            }
            // Holds every kept field name, already stored or not, so the removal pass below knows
            // what to keep.
            Set<String> modelFields = new HashSet<>();
            for (Field field : model.getDeclaredFields()) {
                // Static and transient fields are not columns, so they are neither added nor
                // protected from removal.
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                    continue;
                }
                modelFields.add(field.getName());
                // A field whose name is already stored is skipped even if its type changed, so a
                // type change is not migrated.
                if (schema.hasField(field.getName())) {
                    continue;
                }
                MigratedList list = field.getAnnotation(MigratedList.class);
                if (list != null) {
                    schema.addRealmListField(field.getName(), list.listType());
                } else {
                    // Under Realm's rules a primitive type such as long becomes a required column
                    // and a boxed or object type a nullable one.
                    schema.addField(field.getName(), field.getType());
                }
            }
            // Runs after the additions. Example: stored {id, name, old} and model {id, name,
            // count} give count added and old removed, with old's data lost.
            for (String stored : schema.getFieldNames()) {
                if (!modelFields.contains(stored)) {
                    schema.removeField(stored);
                }
            }
        }
        // Set only after every class was handled, so an exception partway leaves it false; being
        // static, it outlives this instance.
        migrationFlag = true;
    }

    // Realm refuses a second configuration for an open file unless the migrations are equal, and
    // every caller builds its configuration with a new AutoMigration.
    @Override
    public boolean equals(Object other) {
        return other instanceof AutoMigration;
    }

    @Override
    public int hashCode() {
        // A constant, matching equals, so every instance hashes alike.
        return AutoMigration.class.hashCode();
    }
}
