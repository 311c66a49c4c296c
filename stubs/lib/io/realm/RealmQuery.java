// Stands in for Realm's RealmQuery: conditions joined by and() bind tighter than or(); field
// names may be dotted link paths.
package io.realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RealmQuery<E> {
    private interface Condition {
        boolean test(Object object);
    }

    private final Class<E> clazz;
    private final List<List<Condition>> anyOf = new ArrayList<>();
    private String sortField;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        or();
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return matching(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return matching(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return matching(fieldName, value);
    }

    public RealmQuery<E> between(final String fieldName, final Date from, final Date to) {
        return add(new Condition() {
            public boolean test(Object object) {
                Date date = (Date) Realm.value(object, fieldName);
                return date != null && !date.before(from) && !date.after(to);
            }
        });
    }

    public RealmQuery<E> contains(final String fieldName, final String value) {
        return add(new Condition() {
            public boolean test(Object object) {
                Object found = Realm.value(object, fieldName);
                return found != null && found.toString().contains(value);
            }
        });
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> or() {
        anyOf.add(new ArrayList<Condition>());
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        sortField = fieldName;
        return this;
    }

    // A snapshot of the stored objects that match, so callers may delete while iterating.
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (Object object : Realm.table(clazz)) {
            for (List<Condition> all : anyOf) {
                if (matchesAll(all, object)) {
                    found.add(clazz.cast(object));
                    break;
                }
            }
        }
        RealmResults<E> results = new RealmResults<>(found);
        return sortField == null ? results : results.sort(sortField);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.first();
    }

    public long count() {
        return findAll().size();
    }

    RealmQuery<E> matching(final String fieldName, final Object value) {
        return add(new Condition() {
            public boolean test(Object object) {
                Object found = Realm.value(object, fieldName);
                return found == null ? value == null : found.equals(value);
            }
        });
    }

    private RealmQuery<E> add(Condition condition) {
        anyOf.get(anyOf.size() - 1).add(condition);
        return this;
    }

    private static boolean matchesAll(List<Condition> all, Object object) {
        for (Condition condition : all) {
            if (!condition.test(object)) {
                return false;
            }
        }
        return true;
    }
}
