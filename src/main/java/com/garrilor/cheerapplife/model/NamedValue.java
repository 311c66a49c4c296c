/*
 * Holds a key with a value and compares pairs by key alone, so pairs can be deduplicated in
 * hash-based collections.
 */
package com.garrilor.cheerapplife.model;

import java.util.Locale;

/*
 * Key/value pair; two pairs are equal when their keys match, ignoring case.
 */
public class NamedValue {

    private String value;
    private String key;

    public NamedValue(String value, String key) {
        this.value = value;
        this.key = key;
    }

    @Override
    public boolean equals(Object obj) {
        if( obj instanceof NamedValue ) {
            NamedValue value = (NamedValue) obj;

            return key.equalsIgnoreCase(value.key);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Folding the key to one case before hashing gives equal keys, such as "Name" and "NAME",
        // the same hash, as equals requires.
        return key.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode();
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
