// Stands in for Realm (io.realm.Realm), whose native database cannot run on a desktop JVM: one
// in-memory object store shared by every instance, holding the model objects themselves.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    static final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
    private static Map<Class<?>, List<Object>> savedTables;
    private static Map<Object, Object[]> savedFields;
    private static long version;

    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        // The migration runs here, from the last version set while the program runs, whenever the
        // version rises; Realm runs it when a Realm is opened, from the version stored in the
        // file.
        if (version > 0 && configuration.schemaVersion > version && configuration.migration != null) {
            configuration.migration.migrate(new DynamicRealm(), version, configuration.schemaVersion);
        }
        version = configuration.schemaVersion;
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    // Objects stay usable after close, as they do while any instance is open.
    public void close() {
    }

    /**
     * Writes are not refused outside a transaction here, and a second begin replaces the snapshot,
     * whereas Realm throws IllegalStateException in both cases.
     */
    public void beginTransaction() {
        savedTables = new LinkedHashMap<>();
        savedFields = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<Object>> table : tables.entrySet()) {
            savedTables.put(table.getKey(), new ArrayList<>(table.getValue()));
            for (Object object : table.getValue()) {
                List<Field> fields = fields(object.getClass());
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = read(object, fields.get(i));
                }
                savedFields.put(object, values);
            }
        }
    }

    public void commitTransaction() {
        savedTables = null;
        savedFields = null;
    }

    // Undoes the creates, deletes and field writes made since beginTransaction.
    public void cancelTransaction() {
        tables.clear();
        tables.putAll(savedTables);
        for (Map.Entry<Object, Object[]> saved : savedFields.entrySet()) {
            List<Field> fields = fields(saved.getKey().getClass());
            for (int i = 0; i < fields.size(); i++) {
                write(saved.getKey(), fields.get(i), saved.getValue()[i]);
            }
        }
        commitTransaction();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        E object = newInstance(clazz);
        table(clazz).add(object);
        return object;
    }

    /**
     * No check for a key value already stored, where Realm throws; createObject without a key
     * value is also allowed for a class with a primary key, which Realm rejects.
     */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        E object = createObject(clazz);
        write(object, primaryKey(clazz), primaryKeyValue);
        return object;
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        Field key = primaryKey(object.getClass());
        Object stored = new RealmQuery<>(object.getClass()).matching(key.getName(), read(object, key)).findFirst();
        @SuppressWarnings("unchecked")
        E target = (E) (stored != null ? stored : createObject(object.getClass()));
        return copy(object, target);
    }

    /**
     * Copies are shallow here: linked objects and lists stay shared with the stored ones, whereas
     * Realm detaches the whole linked graph.
     */
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            @SuppressWarnings("unchecked")
            E copy = (E) newInstance(object.getClass());
            copies.add(copy(object, copy));
        }
        return copies;
    }

    public void deleteAll() {
        tables.clear();
    }

    static List<Object> table(Class<?> clazz) {
        List<Object> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    static void remove(Object object) {
        table(object.getClass()).removeIf(stored -> stored == object);
    }

    static boolean contains(Object object) {
        return table(object.getClass()).stream().anyMatch(stored -> stored == object);
    }

    // Follows a dotted link path such as "videoCheer.guid"; a null link gives null.
    static Object value(Object object, String path) {
        for (String name : path.split("\\.")) {
            if (object == null) {
                return null;
            }
            object = read(object, field(object.getClass(), name));
        }
        return object;
    }

    static void set(Object object, String name, Object value) {
        write(object, field(object.getClass(), name), value);
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E copy(Object from, E to) {
        for (Field field : fields(from.getClass())) {
            write(to, field, read(from, field));
        }
        return to;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
    }

    private static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field '" + name + "' in " + clazz.getSimpleName());
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object read(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
