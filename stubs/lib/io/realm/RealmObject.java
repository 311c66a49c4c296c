// Stands in for Realm's RealmObject: the base of the stored models.
package io.realm;

public abstract class RealmObject implements RealmModel {
    public final void deleteFromRealm() {
        Realm.remove(this);
    }

    public final boolean isManaged() {
        return Realm.contains(this);
    }
}
