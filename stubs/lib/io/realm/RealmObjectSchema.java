// Stands in for Realm's RealmObjectSchema. Fields are those of the Java model, so addField has
// nothing to add; transform visits every stored object of the class.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RealmObjectSchema {
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final String className;

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (Map.Entry<Class<?>, List<Object>> table : Realm.tables.entrySet()) {
            if (table.getKey().getSimpleName().equals(className)) {
                for (Object object : new ArrayList<>(table.getValue())) {
                    function.apply(new DynamicRealmObject(object));
                }
            }
        }
        return this;
    }
}
