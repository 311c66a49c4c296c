// Stands in for Realm's RealmQuery: conditions joined by and() bind tighter than or(); field
// names may be dotted link paths.
package io.realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Field names are checked only when an object is tested, so a query on an empty table never
 * rejects a bad name, whereas Realm throws IllegalArgumentException as the condition is added;
 * contains here matches any field through toString, where Realm accepts only string fields.
 */
public class RealmQuery<E> {
    private final Class<E> clazz;
    private final List<List<Predicate<Object>>> anyOf = new ArrayList<>();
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

    public RealmQuery<E> between(String fieldName, Date from, Date to) {
        return add(object -> {
            Date date = (Date) Realm.value(object, fieldName);
            return date != null && !date.before(from) && !date.after(to);
        });
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return add(object -> {
            Object found = Realm.value(object, fieldName);
            return found != null && found.toString().contains(value);
        });
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> or() {
        anyOf.add(new ArrayList<>());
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
            if (anyOf.stream().anyMatch(all -> all.stream().allMatch(condition -> condition.test(object)))) {
                found.add(clazz.cast(object));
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

    RealmQuery<E> matching(String fieldName, Object value) {
        return add(object -> Objects.equals(Realm.value(object, fieldName), value));
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        anyOf.get(anyOf.size() - 1).add(condition);
        return this;
    }
}
