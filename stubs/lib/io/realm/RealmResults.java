// Stands in for Realm's RealmResults: here a fixed snapshot of query matches.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Not updated after later writes, unlike Realm's live results, which follow changes to the store.
 */
public class RealmResults<E> extends AbstractList<E> {
    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = items;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    public E first() {
        return items.get(0);
    }

    // Ascending, with null values first.
    public RealmResults<E> sort(final String fieldName) {
        List<E> sorted = new ArrayList<>(items);
        @SuppressWarnings("unchecked")
        Comparator<E> order = Comparator.comparing(e -> (Comparable<Object>) Realm.value(e, fieldName),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        sorted.sort(order);
        return new RealmResults<>(sorted);
    }
}
