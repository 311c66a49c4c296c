// Stands in for Realm's RealmModel, the mark of a storable class.
package io.realm;

public interface RealmModel {
}
